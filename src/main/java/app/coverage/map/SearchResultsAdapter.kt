/*
 * Shows city results in a plain one-line list, taking its rows from the city filter's results and
 * each row's text from the item's toString.
 */
package app.coverage.map

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import app.coverage.model.CitySearchFilter
import app.coverage.model.SearchResultItem
import com.google.android.gms.maps.model.LatLng

/** The search list: shows what [filter] keeps, ranked against [mapLocation], the map's centre. */
class SearchResultsAdapter(context: Context, private val filter: CitySearchFilter) :
    ArrayAdapter<SearchResultItem>(context, android.R.layout.simple_list_item_1, mutableListOf()) {

    var mapLocation: LatLng?
        get() = filter.centre
        set(value) {
            filter.centre = value
        }

    init {
        // Replaces the rows with the filter's results and sends one change notification instead of
        // one per row.
        filter.onResults = { results ->
            setNotifyOnChange(false)
            clear()
            addAll(results)
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter = filter
}
