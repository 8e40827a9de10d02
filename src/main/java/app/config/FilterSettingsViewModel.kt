package app.config

import android.content.Context
import meteor.test.and.grade.internet.connection.speed.R

/** Zoom limits and the starting zoom of the coverage map. */
data class MapSettings(val defaultZoom: Float, val minZoom: Float, val maxZoom: Float)

/** The coverage map's settings, read from the app's resources. */
class FilterSettingsViewModel(private val context: Context) {

    /**
     * Read from resources on each call. The integers are widened to Float, e.g. 15 becomes 15.0f.
     */
    fun mapSettings(): MapSettings = context.resources.run {
        MapSettings(
            getInteger(R.integer.map_default_zoom).toFloat(),
            getInteger(R.integer.map_min_zoom).toFloat(),
            getInteger(R.integer.map_max_zoom).toFloat()
        )
    }
}
