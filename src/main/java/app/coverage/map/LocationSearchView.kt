/*
 * Builds a search panel of a text field, a close button and a result list, and passes typed text
 * to the attached adapter's filter. Callers set the adapter and the listeners after construction;
 * until an adapter is set, typing and item taps do nothing.
 */
package app.coverage.map

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.coverage.model.SearchResultItem
import meteor.test.and.grade.internet.connection.speed.R

/** The city search box: typed text filters [adapter]; a picked city goes to the item click. */
class LocationSearchView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val searchText: EditText
    private val closeButton: Button
    private val results: ListView

    /**
     * Setting this also hands it to the list, so the rows shown and the filter that is run always
     * come from one adapter.
     */
    var adapter: SearchResultsAdapter? = null
        set(value) {
            field = value
            results.adapter = value
        }

    init {
        orientation = VERTICAL
        // Inflation must come before the lookups below, since findViewById searches the children
        // it adds.
        inflate(context, R.layout.view_location_search, this)
        searchText = findViewById(R.id.searchText)
        closeButton = findViewById(R.id.searchCloseButton)
        results = findViewById(R.id.searchResults)
        searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Filtering runs asynchronously, so the list changes after this call returns, not
                // during it.
                adapter?.filter?.filter(s)
            }
        })
    }

    fun setEditorActionListener(listener: (TextView, Int, KeyEvent?) -> Unit) {
        searchText.setOnEditorActionListener { view, actionId, event ->
            listener(view, actionId, event)
            // Returning true marks every editor action as handled, so the keyboard's own action
            // for the field does not also run.
            true
        }
    }

    fun setCloseClick(listener: () -> Unit) {
        closeButton.setOnClickListener { listener() }
    }

    fun setItemClick(listener: (SearchResultItem) -> Unit) {
        results.setOnItemClickListener { _, _, position, _ -> adapter?.getItem(position)?.let(listener) }
    }
}
