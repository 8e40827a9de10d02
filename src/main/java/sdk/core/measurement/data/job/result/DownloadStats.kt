/*
 * Holds one download test's results. Every field is nullable with a null default, and fileSizes,
 * times and events are each kept as a single string.
 */
package sdk.core.measurement.data.job.result

data class DownloadStats(
    val tts: Long? = null,
    val speed: Long? = null,
    val speedTrimmed: Long? = null,
    val size: Long? = null,
    val time: Long? = null,
    val fileSizes: String? = null,
    val times: String? = null,
    val cdn: String? = null,
    val ip: String? = null,
    val host: String? = null,
    val threads: Int? = null,
    val unreliable: Boolean? = null,
    val events: String? = null
)
