package app.data

import android.content.Context
import app.util.getAppVersionCode

object VersionInfo {
    /** The app's version code, -1 when the package cannot be read. */
    @JvmStatic
    fun getVersion(context: Context): Int = context.getAppVersionCode().toInt()
}
