package app.permissions

import android.Manifest
import android.content.Context
import android.os.Build
import app.util.hasPermissions

/** Location permission checks of the coverage screen. */
class PermissionHelper(private val context: Context) {

    /**
     * Fine or coarse alone is enough, so positions may be approximate.
     */
    fun hasLocationPermission(): Boolean =
        hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
            hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Before Android 10 foreground location also covers the background. */
    fun hasBackgroundLocationPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || hasPermissions(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
}
