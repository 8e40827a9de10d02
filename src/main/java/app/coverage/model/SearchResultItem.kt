package app.coverage.model

/** A city the coverage API knows; its name is what the search list shows. */
data class SearchResultItem(val name: String, val latitude: Double, val longitude: Double) {
    /**
     * ArrayAdapter's simple_list_item_1 rows show toString, so the list shows the name.
     */
    override fun toString(): String = name
}
