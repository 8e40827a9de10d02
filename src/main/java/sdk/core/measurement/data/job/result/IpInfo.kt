/*
 * Holds public and local IP addresses as optional strings.
 */
package sdk.core.measurement.data.job.result

data class IpInfo(val publicIp: String? = null, val localIps: String? = null)
