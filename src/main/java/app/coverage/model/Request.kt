package app.coverage.model

/** The map's visible box and zoom, asked of the coverage API for its cities. */
data class Request(
    val north: Double,
    val west: Double,
    val south: Double,
    val east: Double,
    val zoom: Float,
    val operators: List<String>,
    val networkTypes: List<String>
)
