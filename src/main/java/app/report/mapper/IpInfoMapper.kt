/*
 * Copies an IpInfo's public IP and local IPs into a HashMap under PUBLIC_IP and LOCAL_IPS, passing
 * both through the putIfNotNull helper.
 */
package app.report.mapper

import java.util.HashMap

import app.util.MapUtils.putIfNotNull as putValue
import sdk.core.measurement.data.job.result.IpInfo
import sdk.core.measurement.base.mapper.Converter

class IpInfoMapper : Converter {
    override fun convert(input: Any?): Any {
        val ipInfo = input as IpInfo
        val result = HashMap<String, Any?>()
        putValue(result, "PUBLIC_IP", ipInfo.publicIp)
        putValue(result, "LOCAL_IPS", ipInfo.localIps)
        return result
    }
}
