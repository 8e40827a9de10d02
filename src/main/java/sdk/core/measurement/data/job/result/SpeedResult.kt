package sdk.core.measurement.data.job.result

/** Statistics of one endpoint's results; [results] is the JSON array of the raw values. */
data class SpeedResult(
    val name: String,
    val url: String,
    val ip: String?,
    val mean: Float,
    val median: Float?,
    val min: Int,
    val max: Int,
    val nr: Int,
    val full: String,
    val host: String?,
    val success: Float,
    val results: String
)
