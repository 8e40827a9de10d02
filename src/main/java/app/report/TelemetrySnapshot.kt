/*
 * Holds one device telemetry sample as plain values. The top-level fields default to 0, the empty
 * string or null, so a snapshot built with no arguments is valid; each group below is a data class
 * whose fields all default to null. A null group means the group was not collected, while a group
 * with null fields was collected with those values missing. Being data classes, all of them get
 * value equality, copy and a toString listing their fields.
 */
package app.report

/** One telemetry sample of the device; every group is null when it was not collected. */
data class TelemetrySnapshot(
    val _id: Long = 0,
    val time: Long = 0,
    val name: String = "",
    val androidSdk: Int = 0,
    val androidVrs: String? = null,
    val appVrsCode: Int = 0,
    val dcVrsCode: String = "",
    val dbVrsCode: Int = 0,
    val reportConfigRevision: Int = 0,
    val reportConfigId: Int = 0,
    val configHash: String = "",
    val cohortId: String = "",
    val networkConnectionType: Int = 0,
    val cellsInfo: String? = null,
    val experimental: String? = null,
    val elapsedRealTime: Long? = null,
    val dataSettings: DataSettings? = null,
    val subscriptionState: SubscriptionState? = null,
    val permissionState: PermissionState? = null,
    val locationInfo: LocationInfo? = null,
    val locationStatus: LocationStatus? = null,
    val simCarrierInfo: SimCarrierInfo? = null,
    val networkState: NetworkState? = null,
    val appStandbyState: AppStandbyState? = null,
    val wifiInfo: WifiInfo? = null,
    val dhcpInfo: DhcpInfo? = null,
    val networkCapabilities: NetworkCapabilitiesInfo? = null,
    val batteryInfo: BatteryInfo? = null,
    val gsmCellInfo: GsmCellInfo? = null,
    val lteCellInfo: LteCellInfo? = null,
    val cdmaCellInfo: CdmaCellInfo? = null,
    val wcdmaCellInfo: WcdmaCellInfo? = null,
    val subscriptionInfo: SubscriptionInfo? = null,
    val lteSignalStrength: LteSignalStrength? = null,
    val screenState: ScreenState? = null,
    val esimInfo: EsimInfo? = null,
    val signalStrength: SignalStrength? = null,
    val displayInfo: DisplayInfo? = null,
    val publicIpInfo: PublicIpInfo? = null,
    val dataTrafficStats: DataTrafficStats? = null,
    val physicalChannelConfig: PhysicalChannelConfig? = null
)

/**
 * Two flags and a mode, each nullable on its own; DataSettings() equals any other DataSettings()
 * and differs from a null group.
 */
data class DataSettings(
    val enabled: Boolean? = null,
    val preferredNetworkMode: Int? = null,
    val adaptiveConnectivityEnabled: Boolean? = null
)

/**
 * Ten values mixing Booleans, Ints, Strings and a Long; cellBandwidths and networkRegistrationInfo
 * are held as Strings whose format nothing here defines.
 */
data class SubscriptionState(
    val isManual: Boolean? = null,
    val operatorAlphaLong: String? = null,
    val operatorNumeric: String? = null,
    val isRoaming: Boolean? = null,
    val state: Int? = null,
    val isUsingCarrierAggregation: Boolean? = null,
    val stringValue: String? = null,
    val cellBandwidths: String? = null,
    val updateTime: Long? = null,
    val networkRegistrationInfo: String? = null
)

/**
 * Each permission is stored as an Int, not a Boolean, so a reader must compare it with the value
 * it expects; null means that permission was not read.
 */
data class PermissionState(
    val readPhoneState: Int? = null,
    val accessFineLocation: Int? = null,
    val accessCoarseLocation: Int? = null,
    val accessBackgroundLocation: Int? = null
)

/**
 * Coordinates and altitude are Double, accuracy and speed Float, age and time Long; any of them
 * may be null on its own.
 */
data class LocationInfo(
    val altitude: Double? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val accuracy: Float? = null,
    val age: Long? = null,
    val mockingEnabled: Boolean? = null,
    val speed: Float? = null,
    val time: Long? = null,
    val provider: String? = null
)

/**
 * One flag with three states: true, false, or null when it was not read.
 */
data class LocationStatus(
    val enabled: Boolean? = null
)

/**
 * Fifteen values for one SIM; the four is...Sim flags are separate Booleans, so nothing stops one
 * SIM from setting several.
 */
data class SimCarrierInfo(
    val activeCount: Int? = null,
    val carrierName: String? = null,
    val dataRoaming: Int? = null,
    val displayName: String? = null,
    val id: Int? = null,
    val isDataSim: Boolean? = null,
    val isDefaultSim: Boolean? = null,
    val isSmsSim: Boolean? = null,
    val isVoiceSim: Boolean? = null,
    val mccMncList: String? = null,
    val networkId: String? = null,
    val slotIndex: Int? = null,
    val cardId: Int? = null,
    val isEmbedded: Boolean? = null,
    val activeDataId: Int? = null
)

/**
 * Twelve values; networkTypeInt and voiceNetworkTypeInt are separate Ints, and the ...Sim fields
 * sit beside networkId and networkName as their own values.
 */
data class NetworkState(
    val callState: Int? = null,
    val dataActivity: Int? = null,
    val dataState: Int? = null,
    val isNetworkRoaming: Boolean? = null,
    val networkId: String? = null,
    val networkIdSim: String? = null,
    val networkName: String? = null,
    val networkNameSim: String? = null,
    val networkTypeInt: Int? = null,
    val voiceNetworkTypeInt: Int? = null,
    val activeModemCount: Int? = null,
    val supportedModemCount: Int? = null
)

/**
 * Four Boolean states plus an Int bucket.
 */
data class AppStandbyState(
    val isAppInactive: Boolean? = null,
    val foregroundAppProcess: Boolean? = null,
    val isDeviceIdle: Boolean? = null,
    val isPowerSaveMode: Boolean? = null,
    val bucket: Int? = null
)

/**
 * Twenty-one Wi-Fi values. The name clashes with android.net.wifi.WifiInfo, so a file using both
 * must alias or fully qualify one.
 */
data class WifiInfo(
    val bssid: String? = null,
    val freq: Int? = null,
    val ssid: String? = null,
    val hiddenSsid: Boolean? = null,
    val linkSpeed: Int? = null,
    val rssi: Int? = null,
    val macAddress: String? = null,
    val ip: String? = null,
    val supplicantState: String? = null,
    val capabilities: String? = null,
    val centerFq0: Int? = null,
    val centerFq1: Int? = null,
    val channelWidth: Int? = null,
    val fq: Int? = null,
    val is80211mc: Boolean? = null,
    val passpoint: Boolean? = null,
    val level: Int? = null,
    val operatorName: String? = null,
    val venueName: String? = null,
    val scanAge: Long? = null,
    val wifiOn: Boolean? = null
)

/**
 * Addresses are Strings and leaseDuration an Int; the name clashes with android.net.DhcpInfo in
 * the same way.
 */
data class DhcpInfo(
    val dns1: String? = null,
    val dns2: String? = null,
    val gateway: String? = null,
    val ip: String? = null,
    val leaseDuration: Int? = null,
    val netmask: String? = null,
    val serverAddress: String? = null
)

/**
 * Thirty-one values: capability flags, transport flags and two bandwidths. Flags named isNot...
 * are stored as named, so true means not congested, not metered and so on; do not invert them when
 * reading.
 */
data class NetworkCapabilitiesInfo(
    val isCaptivePortal: Boolean? = null,
    val isCbsAvailable: Boolean? = null,
    val isDunAvailable: Boolean? = null,
    val isEimsAvailable: Boolean? = null,
    val isForegroundApps: Boolean? = null,
    val isFotaAvailable: Boolean? = null,
    val isIaAvailable: Boolean? = null,
    val isImsAvailable: Boolean? = null,
    val isInternetAvailable: Boolean? = null,
    val isMmsAvailable: Boolean? = null,
    val isRcsAvailable: Boolean? = null,
    val isSuplAvailable: Boolean? = null,
    val isWifiP2pAvailable: Boolean? = null,
    val isXcapAvailable: Boolean? = null,
    val isNotCongested: Boolean? = null,
    val isNotMetered: Boolean? = null,
    val isNotRestricted: Boolean? = null,
    val isNotRoaming: Boolean? = null,
    val isNotSuspended: Boolean? = null,
    val isNotVpn: Boolean? = null,
    val isTrusted: Boolean? = null,
    val isValidated: Boolean? = null,
    val isTransportBluetooth: Boolean? = null,
    val isTransportCellular: Boolean? = null,
    val isTransportEthernet: Boolean? = null,
    val isTransportLowpan: Boolean? = null,
    val isTransportVpn: Boolean? = null,
    val isTransportWifi: Boolean? = null,
    val isTransportWifiAware: Boolean? = null,
    val upstreamBandwidthKbps: Int? = null,
    val downstreamBandwidthKbps: Int? = null
)

/**
 * Level and scale are kept apart, so a percentage is left to the reader: level 45 with scale 100
 * gives 45%, and a null or zero scale gives none.
 */
data class BatteryInfo(
    val level: Int? = null,
    val scale: Int? = null,
    val health: Int? = null,
    val plugged: Int? = null,
    val status: Int? = null,
    val technology: String? = null,
    val temperature: Int? = null,
    val voltage: Int? = null,
    val present: Boolean? = null
)

/**
 * Nine values; same shape as WcdmaCellInfo, except that arfcn and bsic stand where that class has
 * uarfcn and psc.
 */
data class GsmCellInfo(
    val cid: Int? = null,
    val lac: Int? = null,
    val mcc: Int? = null,
    val mnc: Int? = null,
    val arfcn: Int? = null,
    val bsic: Int? = null,
    val asu: Int? = null,
    val dbm: Int? = null,
    val level: Int? = null
)

/**
 * Thirteen values; rsrq and rssnr also appear in LteSignalStrength, and nothing here keeps the two
 * groups equal.
 */
data class LteCellInfo(
    val ci: Int? = null,
    val pci: Int? = null,
    val tac: Int? = null,
    val mcc: Int? = null,
    val mnc: Int? = null,
    val earfcn: Int? = null,
    val asu: Int? = null,
    val rsrq: Int? = null,
    val rssnr: Int? = null,
    val dbm: Int? = null,
    val level: Int? = null,
    val timingAdvance: Int? = null,
    val connectionStatus: Int? = null
)

/**
 * lat and lng are Int here, unlike the Double coordinates of LocationInfo, so the two cannot be
 * mixed without a conversion.
 */
data class CdmaCellInfo(
    val bsid: Int? = null,
    val sysId: Int? = null,
    val netId: Int? = null,
    val lat: Int? = null,
    val lng: Int? = null,
    val asu: Int? = null,
    val dbm: Int? = null,
    val ecio: Int? = null,
    val level: Int? = null,
    val evdoDbm: Int? = null,
    val evdoEcio: Int? = null,
    val evdoLevel: Int? = null,
    val evdoSnr: Int? = null
)

/**
 * Nine values; see GsmCellInfo for the fields they share.
 */
data class WcdmaCellInfo(
    val cid: Int? = null,
    val lac: Int? = null,
    val mcc: Int? = null,
    val mnc: Int? = null,
    val psc: Int? = null,
    val uarfcn: Int? = null,
    val asu: Int? = null,
    val dbm: Int? = null,
    val level: Int? = null
)

/**
 * Carrier id and name come in pairs, general and specific; the name clashes with
 * android.telephony.SubscriptionInfo.
 */
data class SubscriptionInfo(
    val carrierId: Int? = null,
    val carrierName: String? = null,
    val specificCarrierId: Int? = null,
    val specificCarrierName: String? = null
)

/**
 * Four Int values, held apart from the LTE cell group.
 */
data class LteSignalStrength(
    val rsrp: Int? = null,
    val rsrq: Int? = null,
    val rssnr: Int? = null,
    val cqi: Int? = null
)

/**
 * Two independent flags, each true, false or null.
 */
data class ScreenState(
    val on: Boolean? = null,
    val locked: Boolean? = null
)

/**
 * One flag, a version String and a card id.
 */
data class EsimInfo(
    val enabled: Boolean? = null,
    val osVersion: String? = null,
    val cardIdForDefaultEuicc: Int? = null
)

/**
 * Nine values, with a String form and a Long time beside the Int readings; the name clashes with
 * android.telephony.SignalStrength.
 */
data class SignalStrength(
    val gsmSignalStrength: Int? = null,
    val gsmBitErrorRate: Int? = null,
    val cdmaDbm: Int? = null,
    val cdmaEcio: Int? = null,
    val evdoDbm: Int? = null,
    val evdoEcio: Int? = null,
    val evdoSnr: Int? = null,
    val signalStrengthString: String? = null,
    val signalStrengthTime: Long? = null
)

/**
 * networkTypeInt repeats a field of NetworkState; the two are stored separately and nothing keeps
 * them equal.
 */
data class DisplayInfo(
    val networkTypeInt: Int? = null,
    val overrideNetworkTypeInt: Int? = null,
    val networkTypeUpdateTime: Long? = null
)

/**
 * lastPublicIp holds one address and lastPublicIps several in a single String, whose separator
 * nothing here defines.
 */
data class PublicIpInfo(
    val lastPublicIp: String? = null,
    val lastPublicIpTimestamp: Long? = null,
    val lastPublicIps: String? = null
)

/**
 * Twenty-five Long counters: thirteen delta fields, deltaInterval among them, and twelve totals.
 * Long keeps byte counts past Int's limit of 2,147,483,647, about 2 GB, from overflowing.
 */
data class DataTrafficStats(
    val deltaTxBytesWifi: Long? = null,
    val deltaRxBytesWifi: Long? = null,
    val deltaTxBytesCell: Long? = null,
    val deltaRxBytesCell: Long? = null,
    val deltaInterval: Long? = null,
    val deltaTxDropsWifi: Long? = null,
    val deltaTxPacketsWifi: Long? = null,
    val deltaTxDropsCell: Long? = null,
    val deltaTxPacketsCell: Long? = null,
    val deltaRxDropsWifi: Long? = null,
    val deltaRxPacketsWifi: Long? = null,
    val deltaRxDropsCell: Long? = null,
    val deltaRxPacketsCell: Long? = null,
    val totTxDropsWifi: Long? = null,
    val totTxPacketsWifi: Long? = null,
    val totTxDropsCell: Long? = null,
    val totTxPacketsCell: Long? = null,
    val totRxDropsWifi: Long? = null,
    val totRxPacketsWifi: Long? = null,
    val totRxDropsCell: Long? = null,
    val totRxPacketsCell: Long? = null,
    val totRxBytesCell: Long? = null,
    val totRxBytesWifi: Long? = null,
    val totTxBytesCell: Long? = null,
    val totTxBytesWifi: Long? = null
)

/**
 * A config String with its Long timestamp; the name clashes with
 * android.telephony.PhysicalChannelConfig.
 */
data class PhysicalChannelConfig(
    val config: String? = null,
    val timestamp: Long? = null
)
