// Stand-in for the Google Maps SDK's model classes (com.google.android.gms.maps.model), which are not
// served outside Google's own repository: only the members the app calls.
package com.google.android.gms.maps.model

import android.content.Context

/**
 * Keeps both as given, unlike the Maps SDK, which clamps latitude to ±90 and wraps longitude.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

/** The four corners of what the camera shows: far is the top edge of the screen, near the bottom. */
class VisibleRegion(
    @JvmField val nearLeft: LatLng,
    @JvmField val nearRight: LatLng,
    @JvmField val farLeft: LatLng,
    @JvmField val farRight: LatLng
)

class MapStyleOptions(val json: String) {
    companion object {
        @JvmStatic
        fun loadRawResourceStyle(context: Context?, resourceId: Int): MapStyleOptions =
            MapStyleOptions(context!!.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}

class Tile(@JvmField val width: Int, @JvmField val height: Int, @JvmField val data: ByteArray?)

interface TileProvider {
    fun getTile(x: Int, y: Int, zoom: Int): Tile?

    companion object {
        @JvmField
        val NO_TILE = Tile(-1, -1, null)
    }
}

class TileOverlayOptions {
    var tileProvider: TileProvider? = null
        private set

    /** Tiles appear at once here: there is no drawing to fade. */
    fun fadeIn(fadeIn: Boolean) = this

    fun tileProvider(tileProvider: TileProvider) = apply { this.tileProvider = tileProvider }
}

/** A tile layer; the map asks its provider again for the tiles on screen once its cache is cleared. */
class TileOverlay internal constructor(private val onCacheCleared: (TileOverlay) -> Unit) {
    fun clearTileCache() = onCacheCleared(this)
}
