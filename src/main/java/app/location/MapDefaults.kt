package app.location

import com.google.android.gms.maps.model.LatLng

object MapDefaults {
    /** Where the map opens before the user's own position is known. */
    @JvmField
    val DEFAULT_CENTRE = LatLng(51.5074, -0.1278)
}
