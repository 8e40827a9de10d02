/*
 * Filters a fixed city list by name on the filter's worker thread and hands the result to
 * onResults on the main thread, nearest first when a centre is set.
 */
package app.coverage.model

import android.location.Location
import android.widget.Filter
import com.google.android.gms.maps.model.LatLng

/** Keeps the cities whose name contains the typed text, nearest to [centre] first. */
class CitySearchFilter(private val cities: List<SearchResultItem>) : Filter() {

    /**
     * Volatile because the main thread sets it while filtering reads it on the worker thread.
     */
    @Volatile
    var centre: LatLng? = null
    var onResults: ((List<SearchResultItem>) -> Unit)? = null

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val text = constraint?.toString()?.trim().orEmpty()
        val matches = if (text.isEmpty()) emptyList() else {
            // Read once, so the whole sort uses one centre; with none, every key is 0 and the
            // stable sort keeps the list's order.
            val centre = centre
            cities.toList().filter { it.name.contains(text, ignoreCase = true) }
                .sortedBy { city -> centre?.let { distance(it, city) } ?: 0f }
        }
        return FilterResults().apply {
            values = matches
            count = matches.size
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        onResults?.invoke(results.values as List<SearchResultItem>)
    }

    private fun distance(from: LatLng, city: SearchResultItem): Float {
        val result = FloatArray(1)
        Location.distanceBetween(from.latitude, from.longitude, city.latitude, city.longitude, result)
        return result[0]
    }
}
