/*
 * Groups networks by radio family: GSM, WCDMA, CDMA, EVDO, LTE or UNKNOWN.
 */
package sdk.legacy.network

enum class NetworkTypeGroup { UNKNOWN, GSM, WCDMA, CDMA, EVDO, LTE }
