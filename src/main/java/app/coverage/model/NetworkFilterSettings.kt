package app.coverage.model

/** The operator and the network types whose coverage tiles are shown; the 5G box is offered only with [has5g]. */
data class NetworkFilterSettings(
    var operatorName: String,
    var show2g: Boolean = true,
    var show4g: Boolean = true,
    var show5g: Boolean = true,
    val has5g: Boolean = true
) {
    /**
     * 5G is listed only when show5g and has5g both hold. All boxes on without has5g gives [2G, 4G]
     * and networkTypeName "2G, 4G".
     */
    val networkTypes: List<String>
        get() = listOfNotNull("2G".takeIf { show2g }, "4G".takeIf { show4g }, "5G".takeIf { show5g && has5g })

    val networkTypeName: String
        get() = networkTypes.joinToString(", ")
}
