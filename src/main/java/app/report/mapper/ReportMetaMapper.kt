/*
 * Maps a ReportMeta into a HashMap of report header keys. It shares key names such as TIME,
 * APP_VRS_CODE and CONFIG_HASH with AppInfoMapper and adds REFLECTION.
 */
package app.report.mapper

import java.util.HashMap

import sdk.core.measurement.data.job.result.ReportMeta
import sdk.core.measurement.base.mapper.Converter

class ReportMetaMapper : Converter {

    override fun convert(input: Any?): Any {
        val reportMetaInfo = input as ReportMeta
        val res = HashMap<String, Any?>()
        // Every field is assigned directly, so a null property still produces a key with a null
        // value.
        res["TIME"] = reportMetaInfo.time
        res["APP_VRS_CODE"] = reportMetaInfo.appVersionCode
        res["DC_VRS_CODE"] = reportMetaInfo.dcVersionCode
        res["DB_VRS_CODE"] = reportMetaInfo.dbVersionCode
        res["ANDROID_VRS"] = reportMetaInfo.androidVersion
        res["ANDROID_SDK"] = reportMetaInfo.androidSdk
        res["CLIENT_VRS_CODE"] = reportMetaInfo.clientVersionCode
        res["COHORT_ID"] = reportMetaInfo.cohortId
        res["REPORT_CONFIG_REVISION"] = reportMetaInfo.reportConfigRevision
        res["REPORT_CONFIG_ID"] = reportMetaInfo.reportConfigId
        res["CONFIG_HASH"] = reportMetaInfo.configHash
        res["REFLECTION"] = reportMetaInfo.reflection

        return res
    }
}
