/*
 * Flattens an AppInfoRecord into a HashMap of upper-case report keys. Version, config, cohort and
 * time fields are always stored, even when null, while the permission flags and player version go
 * through the imported putIfNotNull helper.
 */
package app.report.mapper

import java.util.HashMap

import app.util.MapUtils.putIfNotNull as putValue
import sdk.core.measurement.data.job.result.AppInfoRecord
import sdk.core.measurement.base.mapper.Converter

class AppInfoMapper : Converter {
    override fun convert(input: Any?): Any {
        // The unchecked cast means any input other than an AppInfoRecord makes convert throw
        // instead of returning a map.
        val appInfo = input as AppInfoRecord
        val result = HashMap<String, Any?>()
        result["COHORT_ID"] = appInfo.cohortId
        result["APP_VRS_CODE"] = appInfo.appVersionCode
        result["DC_VRS_CODE"] = appInfo.dcVersionCode
        result["DB_VRS_CODE"] = appInfo.dbVersionCode
        result["ANDROID_VRS"] = appInfo.androidVersion
        result["ANDROID_SDK"] = appInfo.androidSdk
        result["CLIENT_VRS_CODE"] = appInfo.clientVersionCode
        result["REPORT_CONFIG_REVISION"] = appInfo.reportConfigRevision
        result["REPORT_CONFIG_ID"] = appInfo.reportConfigId
        result["CONFIG_HASH"] = appInfo.configHash
        result["TIME"] = appInfo.time
        // Roaming is reported as an integer flag, 1 for true and 0 for false, not as a Boolean.
        result["NETWORK_ROAMING"] = if (appInfo.networkRoaming) 1 else 0
        putValue(result, "PM_READ_PHONE_STATE", appInfo.readPhoneState)
        putValue(result, "PM_ACCESS_FINE_LOCATION", appInfo.accessFineLocation)
        putValue(result, "PM_ACCESS_COARSE_LOCATION", appInfo.accessCoarseLocation)
        putValue(
            result,
            "PM_ACCESS_BACKGROUND_LOCATION",
            appInfo.accessBackgroundLocation
        )
        putValue(result, "EXOPLAYER_VERSION", appInfo.exoplayerVersion)
        return result
    }
}
