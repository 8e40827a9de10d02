/*
 * Holds one SpeedResult per latency endpoint, plus optional reliability and events.
 */
package sdk.core.measurement.data.job.result

data class HttpLatencyStats(
    val statistics: List<SpeedResult>,
    val unreliable: Boolean? = null,
    val events: String? = null
)
