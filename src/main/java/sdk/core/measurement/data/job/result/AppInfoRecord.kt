package sdk.core.measurement.data.job.result

/** App and configuration versions at report time; permission fields hold codes, 0 granted and -1 denied. */
data class AppInfoRecord(
    val cohortId: String? = null,
    val appVersionCode: Int? = null,
    val dcVersionCode: String? = null,
    val dbVersionCode: Int? = null,
    val androidVersion: String? = null,
    val androidSdk: Int? = null,
    val clientVersionCode: Int? = null,
    val reportConfigRevision: Int? = null,
    val reportConfigId: Int? = null,
    val configHash: String? = null,
    val time: Long? = null,
    val networkRoaming: Boolean = false,
    val readPhoneState: Int? = null,
    val accessFineLocation: Int? = null,
    val accessCoarseLocation: Int? = null,
    val accessBackgroundLocation: Int? = null,
    val exoplayerVersion: String? = null
)
