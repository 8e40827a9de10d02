// Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer and device service that is
// not served outside Google's own repository. Only the members the app calls. It draws no map: it keeps
// its camera, reports the visible region computed from it (Web Mercator, 256 dp per tile), calls the
// idle listener after each camera move, asks a tile overlay's provider for the tile under the camera
// when the overlay is added and when its cache is cleared, and logs what it is told under the tag "GoogleMap".
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.google.android.gms.maps.model.VisibleRegion
import org.json.JSONArray
import org.json.JSONException
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.tan

interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

class UiSettings {
    var isMyLocationButtonEnabled = true
    var isMapToolbarEnabled = true
}

class Projection internal constructor(val visibleRegion: VisibleRegion)

open class SupportMapFragment : Fragment() {
    private var map: GoogleMap? = null

    /**
     * Draws no map: the view is a plain tinted rectangle, where the real fragment hosts a rendered
     * map view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context).apply { setBackgroundColor(Color.rgb(0xE3, 0xEA, 0xF0)) }

    fun getMapAsync(callback: OnMapReadyCallback) {
        val map = map ?: GoogleMap { sizeDp() }.also { map = it }
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    private fun sizeDp(): Pair<Double, Double> {
        val view = view?.takeIf { it.width > 0 && it.height > 0 } ?: return TILE to TILE
        val density = view.resources.displayMetrics.density.toDouble()
        return view.width / density to view.height / density
    }
}

class GoogleMap internal constructor(private val sizeDp: () -> Pair<Double, Double>) {

    interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    val uiSettings = UiSettings()
    /**
     * A plain flag in this stub; in the Maps SDK, setting it true throws SecurityException when no
     * location permission is granted, and otherwise shows the location layer.
     */
    var isMyLocationEnabled = false
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set

    private var minZoom = 2f
    private var maxZoom = 21f
    private var cameraIdleListener: OnCameraIdleListener? = null
    private val handler = Handler(Looper.getMainLooper())

    val projection: Projection
        get() {
            val scale = TILE * 2.0.pow(cameraPosition.zoom.toDouble())
            val centreX = (cameraPosition.target.longitude + 180) / 360 * scale
            val sinLat = sin(cameraPosition.target.latitude * PI / 180)
            val centreY = (0.5 - ln((1 + sinLat) / (1 - sinLat)) / (4 * PI)) * scale
            val (width, height) = sizeDp()
            fun corner(dx: Double, dy: Double) = LatLng(
                atan(sinh(PI * (1 - 2 * (centreY + dy * height / 2) / scale))) * 180 / PI,
                (centreX + dx * width / 2) / scale * 360 - 180
            )
            return Projection(VisibleRegion(corner(-1.0, 1.0), corner(1.0, 1.0), corner(-1.0, -1.0), corner(1.0, -1.0)))
        }

    fun setMapStyle(style: MapStyleOptions?): Boolean {
        val rules = try {
            style?.let { JSONArray(it.json).length() }
        } catch (e: JSONException) {
            Log.i(TAG, "style refused: ${e.message}")
            return false
        }
        Log.i(TAG, "style loaded: ${rules ?: 0} rules")
        return true
    }

    fun setMinZoomPreference(zoom: Float) {
        minZoom = zoom
        Log.i(TAG, "min zoom: $zoom")
    }

    fun setMaxZoomPreference(zoom: Float) {
        maxZoom = zoom
        Log.i(TAG, "max zoom: $zoom")
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom.coerceIn(minZoom, maxZoom))
        Log.i(TAG, "camera: ${cameraPosition.target.latitude},${cameraPosition.target.longitude} zoom ${cameraPosition.zoom}")
        handler.post { cameraIdleListener?.onCameraIdle() }
    }

    fun addTileOverlay(options: TileOverlayOptions): TileOverlay? {
        val provider = options.tileProvider ?: return null
        Log.i(TAG, "tile overlay added")
        return TileOverlay { fetchTileUnderCamera(provider) }.also { fetchTileUnderCamera(provider) }
    }

    /**
     * Asks the provider for one tile only, the one under the camera target at the floored zoom,
     * and discards it, whereas the real map requests every tile covering the visible region and
     * draws them.
     */
    private fun fetchTileUnderCamera(provider: TileProvider) {
        val zoom = floor(cameraPosition.zoom).toInt()
        val tiles = 2.0.pow(zoom)
        val latitude = cameraPosition.target.latitude * PI / 180
        val x = floor((cameraPosition.target.longitude + 180) / 360 * tiles).toInt()
        val y = floor((1 - ln(tan(latitude) + 1 / cos(latitude)) / PI) / 2 * tiles).toInt()
        thread(isDaemon = true) {
            val tile = provider.getTile(x, y, zoom)
            Log.i(TAG, "tile $zoom/$x/$y: " + (tile?.data?.let { "${it.size} bytes" } ?: "none"))
        }
    }

    private companion object {
        const val TAG = "GoogleMap"
    }
}

private const val TILE = 256.0
