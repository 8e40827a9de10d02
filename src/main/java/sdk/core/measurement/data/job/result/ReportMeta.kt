/*
 * Holds a report's time, version, cohort and configuration details; all twelve fields are nullable
 * and default to null.
 */
package sdk.core.measurement.data.job.result

data class ReportMeta(
    val time: Long? = null,
    val appVersionCode: Int? = null,
    val dcVersionCode: String? = null,
    val dbVersionCode: Int? = null,
    val androidVersion: String? = null,
    val androidSdk: Int? = null,
    val clientVersionCode: Int? = null,
    val cohortId: String? = null,
    val reportConfigRevision: Int? = null,
    val reportConfigId: Int? = null,
    val configHash: String? = null,
    val reflection: String? = null
)
