/*
 * Flattens a TelemetrySnapshot into a single HashMap keyed by upper-case column names, and returns
 * it as Any through the Converter interface. toMap first assigns the header fields directly. It
 * then walks each nullable section of the snapshot block by block and finally delegates the rest
 * to the add* helpers, which write into the same map. Each optional value goes through
 * MapUtils.putIfNotNull, and flag values go through toInt so they land as 1 or 0. A new map is
 * built on every call, so nothing carries over from one conversion to the next.
 */
package app.report.mapper

import app.core.Converter
import app.report.DataTrafficStats
import app.report.DisplayInfo
import app.report.EsimInfo
import app.report.PhysicalChannelConfig
import app.report.PublicIpInfo
import app.report.ScreenState
import app.report.SignalStrength
import app.report.TelemetrySnapshot
import app.util.MapUtils

/**
 * The class has no fields. Each toMap call builds its own map, so separate calls never see each
 * other's output.
 */
class SnapshotMapper : Converter<TelemetrySnapshot, Any> {

    /**
     * A null section object makes every ?. chain in its block yield null: for example, a null
     * wifiInfo sends null for all WF_ keys and WIFI_ON, and putIfNotNull decides what then
     * appears. HashMap keeps no insertion order, so a consumer must read keys by name and not rely
     * on the order written here.
     */
    override fun toMap(input: TelemetrySnapshot): Any {
        // Values are typed Any, not Any?. The direct assignments below compile only because their
        // properties are non-null types, which is why nullable values are routed through
        // putIfNotNull instead.
        val map = HashMap<String, Any>()
        // The identity, version and config fields down to NETWORK_CONNECTION_TYPE are assigned
        // unconditionally, so every returned map holds these keys however sparse the rest of the
        // snapshot is.
        map["_id"] = input._id
        map["TIME"] = input.time
        map["NAME"] = input.name
        map["ANDROID_SDK"] = input.androidSdk
        // ANDROID_VRS is the only field in this header block that goes through putIfNotNull; its
        // neighbours are assigned directly.
        MapUtils.putIfNotNull(map, "ANDROID_VRS", input.androidVrs)
        map["APP_VRS_CODE"] = input.appVrsCode
        // CLIENT_VRS_CODE is filled from appVrsCode, so it always equals APP_VRS_CODE in the map.
        // The APP_VRS_CODE line below repeats the one above with the same value, so the map holds one APP_VRS_CODE
        // entry either way.
        map["CLIENT_VRS_CODE"] = input.appVrsCode
        map["APP_VRS_CODE"] = input.appVrsCode
        map["DC_VRS_CODE"] = input.dcVrsCode
        map["DB_VRS_CODE"] = input.dbVrsCode
        map["REPORT_CONFIG_REVISION"] = input.reportConfigRevision
        map["REPORT_CONFIG_ID"] = input.reportConfigId
        map["CONFIG_HASH"] = input.configHash
        map["COHORT_ID"] = input.cohortId


        // NETWORK_CONNECTION_TYPE is assigned directly like the header, while CELLS_INFO next to
        // it is optional.
        map["NETWORK_CONNECTION_TYPE"] = input.networkConnectionType
        MapUtils.putIfNotNull(map, "CELLS_INFO", input.cellsInfo)

        // Short locals such as d, ss and p hold each section, so the ?. chains below start from
        // one reference. If the section is null, every chain in its block is null.
        val d = input.dataSettings
        // ?.toInt() leaves null as null and otherwise converts the value. For a Boolean, true
        // becomes 1 and false becomes 0, so DATA_ENABLED reaches putIfNotNull as 1, 0 or null.
        MapUtils.putIfNotNull(map, "DATA_ENABLED", d?.enabled?.toInt())
        MapUtils.putIfNotNull(map, "PREFERRED_NETWORK_MODE", d?.preferredNetworkMode)
        MapUtils.putIfNotNull(map, "ADAPTIVE_CONNECTIVITY_ENABLED", d?.adaptiveConnectivityEnabled?.toInt())

        // All SS_ keys and NETWORK_REGISTRATION_INFO come from subscriptionState. That last key
        // has no SS_ prefix even though it shares this source.
        val ss = input.subscriptionState
        MapUtils.putIfNotNull(map, "SS_IS_MANUAL", ss?.isManual?.toInt())
        MapUtils.putIfNotNull(map, "SS_OPERATOR_ALPHA_LNG", ss?.operatorAlphaLong)
        MapUtils.putIfNotNull(map, "SS_OPERATOR_NUM", ss?.operatorNumeric)
        MapUtils.putIfNotNull(map, "SS_ROAMING", ss?.isRoaming?.toInt())
        MapUtils.putIfNotNull(map, "SS_STATE", ss?.state)
        MapUtils.putIfNotNull(map, "SS_IS_USING_CARRIER_AGGREGATION", ss?.isUsingCarrierAggregation?.toInt())
        MapUtils.putIfNotNull(map, "SS_STRING_VALUE", ss?.stringValue)
        MapUtils.putIfNotNull(map, "SS_CELL_BANDWIDTHS", ss?.cellBandwidths)
        MapUtils.putIfNotNull(map, "SS_UPDATE_TIME", ss?.updateTime)
        MapUtils.putIfNotNull(map, "NETWORK_REGISTRATION_INFO", ss?.networkRegistrationInfo)

        // Unlike most flags in this mapper, the PM_ values are written without toInt, so they keep
        // whatever type permissionState declares.
        val p = input.permissionState
        MapUtils.putIfNotNull(map, "PM_READ_PHONE_STATE", p?.readPhoneState)
        MapUtils.putIfNotNull(map, "PM_ACCESS_FINE_LOCATION", p?.accessFineLocation)
        MapUtils.putIfNotNull(map, "PM_ACCESS_COARSE_LOCATION", p?.accessCoarseLocation)
        MapUtils.putIfNotNull(map, "PM_ACCESS_BACKGROUND_LOCATION", p?.accessBackgroundLocation)

        // Location fields are only added when both latitude and longitude are known
        input.locationInfo?.takeIf { it.latitude != null && it.longitude != null }?.let { li ->
            MapUtils.putIfNotNull(map, "ALTITUDE", li.altitude)
            // Inside this let, latitude and longitude are non-null, but each other field may still
            // be null on its own. A fix with latitude 48.1, longitude 11.5 and no altitude passes
            // the takeIf and still sends null for ALTITUDE.
            MapUtils.putIfNotNull(map, "LATITUDE", li.latitude)
            MapUtils.putIfNotNull(map, "LONGITUDE", li.longitude)
            MapUtils.putIfNotNull(map, "LOC_ACCURACY", li.accuracy)
            MapUtils.putIfNotNull(map, "LOC_AGE", li.age)
            // mockingEnabled is the only location value converted with toInt; the rest are passed
            // as held.
            MapUtils.putIfNotNull(map, "LOC_MOCKING_ENABLED", li.mockingEnabled?.toInt())
            MapUtils.putIfNotNull(map, "LOC_SPEED", li.speed)
            MapUtils.putIfNotNull(map, "LOC_TIME", li.time)
            MapUtils.putIfNotNull(map, "LOC_PROVIDER", li.provider)
        }

        // LOC_ENABLED depends only on locationStatus, so it can still be written when the block
        // above was skipped for a missing coordinate.
        input.locationStatus?.let { ls -> MapUtils.putIfNotNull(map, "LOC_ENABLED", ls.enabled?.toInt()) }

        // SB_DATA_ROAMING, SB_ACTIVE_COUNT and the id fields are passed unconverted, while the
        // SB_IS_ flags go through toInt.
        val sb = input.simCarrierInfo
        MapUtils.putIfNotNull(map, "SB_ACTIVE_COUNT", sb?.activeCount)
        MapUtils.putIfNotNull(map, "SB_CARRIER_NAME", sb?.carrierName)
        MapUtils.putIfNotNull(map, "SB_DATA_ROAMING", sb?.dataRoaming)
        MapUtils.putIfNotNull(map, "SB_DISPLAY_NAME", sb?.displayName)
        MapUtils.putIfNotNull(map, "SB_ID", sb?.id)
        MapUtils.putIfNotNull(map, "SB_IS_DATA_SIM", sb?.isDataSim?.toInt())
        MapUtils.putIfNotNull(map, "SB_IS_DEFAULT_SIM", sb?.isDefaultSim?.toInt())
        MapUtils.putIfNotNull(map, "SB_IS_SMS_SIM", sb?.isSmsSim?.toInt())
        MapUtils.putIfNotNull(map, "SB_IS_VOICE_SIM", sb?.isVoiceSim?.toInt())
        MapUtils.putIfNotNull(map, "SB_MCCMNC_LIST", sb?.mccMncList)
        MapUtils.putIfNotNull(map, "SB_NETWORK_ID", sb?.networkId)
        MapUtils.putIfNotNull(map, "SB_SLOT_INDEX", sb?.slotIndex)
        MapUtils.putIfNotNull(map, "SB_CARD_ID", sb?.cardId)
        MapUtils.putIfNotNull(map, "SB_IS_EMBEDDED", sb?.isEmbedded?.toInt())
        MapUtils.putIfNotNull(map, "SB_ACTIVE_DATA_ID", sb?.activeDataId)

        // NETWORK_ID and NETWORK_NAME here are different keys from SB_NETWORK_ID and
        // SB_CARRIER_NAME, so the network-state and SIM sources never overwrite each other.
        val ns = input.networkState
        MapUtils.putIfNotNull(map, "CALL_STATE", ns?.callState)
        MapUtils.putIfNotNull(map, "DATA_ACTIVITY", ns?.dataActivity)
        MapUtils.putIfNotNull(map, "DATA_STATE", ns?.dataState)
        // IS_NETWORK_ROAMING is stored separately from SS_ROAMING above, so both roaming readings
        // are kept even when they disagree.
        MapUtils.putIfNotNull(map, "IS_NETWORK_ROAMING", ns?.isNetworkRoaming?.toInt())
        MapUtils.putIfNotNull(map, "NETWORK_ID", ns?.networkId)
        MapUtils.putIfNotNull(map, "NETWORK_ID_SIM", ns?.networkIdSim)
        MapUtils.putIfNotNull(map, "NETWORK_NAME", ns?.networkName)
        MapUtils.putIfNotNull(map, "NETWORK_NAME_SIM", ns?.networkNameSim)
        MapUtils.putIfNotNull(map, "NETWORK_TYPE_INT", ns?.networkTypeInt)
        MapUtils.putIfNotNull(map, "VOICE_NETWORK_TYPE_INT", ns?.voiceNetworkTypeInt)
        MapUtils.putIfNotNull(map, "ACTIVE_MODEM_COUNT", ns?.activeModemCount)
        MapUtils.putIfNotNull(map, "SUPPORTED_MODEM_COUNT", ns?.supportedModemCount)

        // Four standby values go through toInt. APP_STANDBY_BUCKET is passed as held.
        val standby = input.appStandbyState
        MapUtils.putIfNotNull(map, "IS_APP_INACTIVE", standby?.isAppInactive?.toInt())
        MapUtils.putIfNotNull(map, "FOREGROUND_APP_PROCESS", standby?.foregroundAppProcess?.toInt())
        MapUtils.putIfNotNull(map, "IS_DEVICE_IDLE", standby?.isDeviceIdle?.toInt())
        MapUtils.putIfNotNull(map, "IS_POWER_SAVE_MODE", standby?.isPowerSaveMode?.toInt())
        MapUtils.putIfNotNull(map, "APP_STANDBY_BUCKET", standby?.bucket)

        // The whole experimental value is stored under one key, without any flattening.
        MapUtils.putIfNotNull(map, "EXPERIMENTAL", input.experimental)

        // WIFI_ON is read from wifiInfo as well, so a null wifiInfo drops the on/off flag together
        // with the connection details.
        val wifi = input.wifiInfo
        MapUtils.putIfNotNull(map, "WF_BSSID", wifi?.bssid)
        MapUtils.putIfNotNull(map, "WF_FREQ", wifi?.freq)
        MapUtils.putIfNotNull(map, "WF_SSID", wifi?.ssid)
        MapUtils.putIfNotNull(map, "WF_HIDDEN_SSID", wifi?.hiddenSsid?.toInt())
        MapUtils.putIfNotNull(map, "WF_LINK_SPD", wifi?.linkSpeed)
        MapUtils.putIfNotNull(map, "WF_RSSI", wifi?.rssi)
        MapUtils.putIfNotNull(map, "WF_MAC_ADDRESS", wifi?.macAddress)
        MapUtils.putIfNotNull(map, "WF_IP", wifi?.ip)
        MapUtils.putIfNotNull(map, "WF_SUPPLICANT_STATE", wifi?.supplicantState)
        MapUtils.putIfNotNull(map, "WF_CAPABILITIES", wifi?.capabilities)
        MapUtils.putIfNotNull(map, "WF_CENTER_FQ_0", wifi?.centerFq0)
        MapUtils.putIfNotNull(map, "WF_CENTER_FQ_1", wifi?.centerFq1)
        MapUtils.putIfNotNull(map, "WF_CHANNEL_WD", wifi?.channelWidth)
        MapUtils.putIfNotNull(map, "WF_FQ", wifi?.fq)
        MapUtils.putIfNotNull(map, "WF_80211MC", wifi?.is80211mc?.toInt())
        MapUtils.putIfNotNull(map, "WF_PASSPOINT", wifi?.passpoint?.toInt())
        MapUtils.putIfNotNull(map, "WF_LEVEL", wifi?.level)
        MapUtils.putIfNotNull(map, "WF_OPERATOR_NAME", wifi?.operatorName)
        MapUtils.putIfNotNull(map, "WF_VENUE_NAME", wifi?.venueName)
        MapUtils.putIfNotNull(map, "WF_SCAN_AGE", wifi?.scanAge)
        MapUtils.putIfNotNull(map, "WIFI_ON", wifi?.wifiOn?.toInt())

        // DHCP addresses, netmask and lease duration are passed unconverted; no formatting of
        // addresses happens here.
        val dhcp = input.dhcpInfo
        MapUtils.putIfNotNull(map, "DHCP_DNS1", dhcp?.dns1)
        MapUtils.putIfNotNull(map, "DHCP_DNS2", dhcp?.dns2)
        MapUtils.putIfNotNull(map, "DHCP_GATEWAY", dhcp?.gateway)
        MapUtils.putIfNotNull(map, "DHCP_IP", dhcp?.ip)
        MapUtils.putIfNotNull(map, "DHCP_LEASE_DUR", dhcp?.leaseDuration)
        MapUtils.putIfNotNull(map, "DHCP_NETMASK", dhcp?.netmask)
        MapUtils.putIfNotNull(map, "DHCP_SERVER_ADDR", dhcp?.serverAddress)

        // Every NC_IS_ flag goes through toInt. The two bandwidth figures at the end of the block
        // are passed as held.
        val nc = input.networkCapabilities
        MapUtils.putIfNotNull(map, "NC_IS_CAPTIVE_PORTAL", nc?.isCaptivePortal?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_CBS_AVAILABLE", nc?.isCbsAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_DUN_AVAILABLE", nc?.isDunAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_EIMS_AVAILABLE", nc?.isEimsAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_FOREGROUND_APPS", nc?.isForegroundApps?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_FOTA_AVAILABLE", nc?.isFotaAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_IA_AVAILABLE", nc?.isIaAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_IMS_AVAILABLE", nc?.isImsAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_INTERNET_AVAILABLE", nc?.isInternetAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_MMS_AVAILABLE", nc?.isMmsAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_RCS_AVAILABLE", nc?.isRcsAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_SUPL_AVAILABLE", nc?.isSuplAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_WIFI_P2P_AVAILABLE", nc?.isWifiP2pAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_XCAP_AVAILABLE", nc?.isXcapAvailable?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_NOT_CONGESTED", nc?.isNotCongested?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_NOT_METERED", nc?.isNotMetered?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_NOT_RESTRICTED", nc?.isNotRestricted?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_NOT_ROAMING", nc?.isNotRoaming?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_NOT_SUSPENDED", nc?.isNotSuspended?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_NOT_VPN", nc?.isNotVpn?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_TRUSTED", nc?.isTrusted?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_VALIDATED", nc?.isValidated?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_BLUETOOTH", nc?.isTransportBluetooth?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_CELLULAR", nc?.isTransportCellular?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_ETHERNET", nc?.isTransportEthernet?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_LOWPAN", nc?.isTransportLowpan?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_VPN", nc?.isTransportVpn?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_WIFI", nc?.isTransportWifi?.toInt())
        MapUtils.putIfNotNull(map, "NC_IS_TRANSPORT_WIFI_AWARE", nc?.isTransportWifiAware?.toInt())
        MapUtils.putIfNotNull(map, "NC_UPSTREAM_BANDWIDTH_KBPS", nc?.upstreamBandwidthKbps)
        MapUtils.putIfNotNull(map, "NC_DOWNSTREAM_BANDWIDTH_KBPS", nc?.downstreamBandwidthKbps)

        // Level and scale are written as two raw values and no percentage is derived here. A
        // reading of level 45 with scale 100 stays 45 and 100 in the map.
        val battery = input.batteryInfo
        MapUtils.putIfNotNull(map, "BT_LEVEL", battery?.level)
        MapUtils.putIfNotNull(map, "BT_SCALE", battery?.scale)
        MapUtils.putIfNotNull(map, "BT_HEALTH", battery?.health)
        MapUtils.putIfNotNull(map, "BT_PLUGGED", battery?.plugged)
        MapUtils.putIfNotNull(map, "BT_STATUS", battery?.status)
        MapUtils.putIfNotNull(map, "BT_TECH", battery?.technology)
        MapUtils.putIfNotNull(map, "BT_TEMP", battery?.temperature)
        MapUtils.putIfNotNull(map, "BT_VOLT", battery?.voltage)
        // BT_PRESENT is the only battery value converted with toInt.
        MapUtils.putIfNotNull(map, "BT_PRESENT", battery?.present?.toInt())

        // Cell identity values take a technology prefix such as GSM_. Measurements from the same
        // object take CS_ plus that prefix, so gsm.dbm goes to CS_GSM_DBM.
        val gsm = input.gsmCellInfo
        MapUtils.putIfNotNull(map, "GSM_CID", gsm?.cid)
        MapUtils.putIfNotNull(map, "GSM_LAC", gsm?.lac)
        MapUtils.putIfNotNull(map, "GSM_MCC", gsm?.mcc)
        MapUtils.putIfNotNull(map, "GSM_MNC", gsm?.mnc)
        MapUtils.putIfNotNull(map, "GSM_ARFCN", gsm?.arfcn)
        MapUtils.putIfNotNull(map, "GSM_BSIC", gsm?.bsic)
        MapUtils.putIfNotNull(map, "CS_GSM_ASU", gsm?.asu)
        MapUtils.putIfNotNull(map, "CS_GSM_DBM", gsm?.dbm)
        MapUtils.putIfNotNull(map, "CS_GSM_LEVEL", gsm?.level)

        // CS_LTE_RSRQ and CS_LTE_RSSNR come from lteCellInfo, while LTE_RSRQ and LTE_RSSNR further
        // down come from lteSignalStrength. The key names differ, so both readings are kept side
        // by side.
        val lte = input.lteCellInfo
        MapUtils.putIfNotNull(map, "LTE_CI", lte?.ci)
        MapUtils.putIfNotNull(map, "LTE_PCI", lte?.pci)
        MapUtils.putIfNotNull(map, "LTE_TAC", lte?.tac)
        MapUtils.putIfNotNull(map, "LTE_MCC", lte?.mcc)
        MapUtils.putIfNotNull(map, "LTE_MNC", lte?.mnc)
        MapUtils.putIfNotNull(map, "LTE_EARFCN", lte?.earfcn)
        MapUtils.putIfNotNull(map, "CS_LTE_ASU", lte?.asu)
        MapUtils.putIfNotNull(map, "CS_LTE_RSRQ", lte?.rsrq)
        MapUtils.putIfNotNull(map, "CS_LTE_RSSNR", lte?.rssnr)
        MapUtils.putIfNotNull(map, "CS_LTE_DBM", lte?.dbm)
        MapUtils.putIfNotNull(map, "CS_LTE_LEVEL", lte?.level)
        MapUtils.putIfNotNull(map, "CS_LTE_TIMING_ADVANCE", lte?.timingAdvance)
        // connectionStatus is stored under an LTE_ key without the CS_ prefix, even though it is
        // read from the same cell object.
        MapUtils.putIfNotNull(map, "LTE_CI_CONNECTION_STATUS", lte?.connectionStatus)

        // CDMA_LAT and CDMA_LNG are taken from the cell object and do not depend on the
        // LATITUDE/LONGITUDE condition applied to locationInfo.
        val cdma = input.cdmaCellInfo
        MapUtils.putIfNotNull(map, "CDMA_BSID", cdma?.bsid)
        MapUtils.putIfNotNull(map, "CDMA_SYS_ID", cdma?.sysId)
        MapUtils.putIfNotNull(map, "CDMA_NET_ID", cdma?.netId)
        MapUtils.putIfNotNull(map, "CDMA_LAT", cdma?.lat)
        MapUtils.putIfNotNull(map, "CDMA_LNG", cdma?.lng)
        MapUtils.putIfNotNull(map, "CS_CDMA_ASU", cdma?.asu)
        MapUtils.putIfNotNull(map, "CS_CDMA_DBM", cdma?.dbm)
        MapUtils.putIfNotNull(map, "CS_CDMA_ECIO", cdma?.ecio)
        MapUtils.putIfNotNull(map, "CS_CDMA_LEVEL", cdma?.level)
        // The CS_EVDO_ values come from cdmaCellInfo. The unprefixed EVDO_ keys written by
        // addSignalStrength come from a different object.
        MapUtils.putIfNotNull(map, "CS_EVDO_DBM", cdma?.evdoDbm)
        MapUtils.putIfNotNull(map, "CS_EVDO_ECIO", cdma?.evdoEcio)
        MapUtils.putIfNotNull(map, "CS_EVDO_LEVEL", cdma?.evdoLevel)
        MapUtils.putIfNotNull(map, "CS_EVDO_SNR", cdma?.evdoSnr)

        val wcdma = input.wcdmaCellInfo
        MapUtils.putIfNotNull(map, "WCDMA_CID", wcdma?.cid)
        MapUtils.putIfNotNull(map, "WCDMA_LAC", wcdma?.lac)
        MapUtils.putIfNotNull(map, "WCDMA_MCC", wcdma?.mcc)
        MapUtils.putIfNotNull(map, "WCDMA_MNC", wcdma?.mnc)
        MapUtils.putIfNotNull(map, "WCDMA_PSC", wcdma?.psc)
        MapUtils.putIfNotNull(map, "WCDMA_UARFCN", wcdma?.uarfcn)
        MapUtils.putIfNotNull(map, "CS_WCDMA_ASU", wcdma?.asu)
        MapUtils.putIfNotNull(map, "CS_WCDMA_DBM", wcdma?.dbm)
        MapUtils.putIfNotNull(map, "CS_WCDMA_LEVEL", wcdma?.level)

        // SIM_CARRIER_NAME comes from subscriptionInfo and is separate from SB_CARRIER_NAME, which
        // comes from simCarrierInfo.
        val sim = input.subscriptionInfo
        MapUtils.putIfNotNull(map, "SIM_CARRIER_ID", sim?.carrierId)
        MapUtils.putIfNotNull(map, "SIM_CARRIER_NAME", sim?.carrierName)
        MapUtils.putIfNotNull(map, "SIM_SPECIFIC_CARRIER_ID", sim?.specificCarrierId)
        MapUtils.putIfNotNull(map, "SIM_SPECIFIC_CARRIER_NAME", sim?.specificCarrierName)

        // These LTE_ signal keys have no CS_ prefix, which keeps them apart from the cell-info
        // measurements written earlier.
        val lteSignal = input.lteSignalStrength
        MapUtils.putIfNotNull(map, "LTE_RSRP", lteSignal?.rsrp)
        MapUtils.putIfNotNull(map, "LTE_RSRQ", lteSignal?.rsrq)
        MapUtils.putIfNotNull(map, "LTE_RSSNR", lteSignal?.rssnr)
        MapUtils.putIfNotNull(map, "LTE_CQI", lteSignal?.cqi)

        // None of the keys written by these helpers is written anywhere else in toMap, so their
        // call order relative to each other and to the blocks above does not change the result.
        addScreenState(input.screenState, map)
        addEsimInfo(input.esimInfo, map)
        addSignalStrength(input.signalStrength, map)
        addDisplayNetworkType(input.displayInfo, map)
        addPublicIpInfo(input.publicIpInfo, map)
        addDataTrafficStats(input.dataTrafficStats, map)
        addPhysicalChannelConfig(input.physicalChannelConfig, map)
        // ELAPSED_REAL_TIME is optional like the section fields, unlike TIME, which is always
        // assigned.
        MapUtils.putIfNotNull(map, "ELAPSED_REAL_TIME", input.elapsedRealTime)

        // At runtime this is the HashMap built above. The Any return type only reflects the
        // Converter signature, so a caller needs a cast to read entries.
        return map
    }

    /**
     * Writes the 25 DT_ counters for Wi-Fi and cellular. A null stats object sends null for every
     * one of them.
     */
    fun addDataTrafficStats(it: DataTrafficStats?, map: HashMap<String, Any>) {
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_BYTES_WIFI", it?.deltaTxBytesWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_BYTES_WIFI", it?.deltaRxBytesWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_BYTES_CELL", it?.deltaTxBytesCell)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_BYTES_CELL", it?.deltaRxBytesCell)
        // DT_DELTA_INTERVAL is written alongside the deltas but is not used to scale them; every
        // counter is stored as given.
        MapUtils.putIfNotNull(map, "DT_DELTA_INTERVAL", it?.deltaInterval)
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_DROPS_WIFI", it?.deltaTxDropsWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_PACKETS_WIFI", it?.deltaTxPacketsWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_DROPS_CELL", it?.deltaTxDropsCell)
        MapUtils.putIfNotNull(map, "DT_DELTA_TX_PACKETS_CELL", it?.deltaTxPacketsCell)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_DROPS_WIFI", it?.deltaRxDropsWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_PACKETS_WIFI", it?.deltaRxPacketsWifi)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_DROPS_CELL", it?.deltaRxDropsCell)
        MapUtils.putIfNotNull(map, "DT_DELTA_RX_PACKETS_CELL", it?.deltaRxPacketsCell)
        // The DT_TOT_ totals are written independently of the DT_DELTA_ values; nothing here
        // derives one from the other.
        MapUtils.putIfNotNull(map, "DT_TOT_TX_DROPS_WIFI", it?.totTxDropsWifi)
        MapUtils.putIfNotNull(map, "DT_TOT_TX_PACKETS_WIFI", it?.totTxPacketsWifi)
        MapUtils.putIfNotNull(map, "DT_TOT_TX_DROPS_CELL", it?.totTxDropsCell)
        MapUtils.putIfNotNull(map, "DT_TOT_TX_PACKETS_CELL", it?.totTxPacketsCell)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_DROPS_WIFI", it?.totRxDropsWifi)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_PACKETS_WIFI", it?.totRxPacketsWifi)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_DROPS_CELL", it?.totRxDropsCell)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_PACKETS_CELL", it?.totRxPacketsCell)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_BYTES_CELL", it?.totRxBytesCell)
        MapUtils.putIfNotNull(map, "DT_TOT_RX_BYTES_WIFI", it?.totRxBytesWifi)
        MapUtils.putIfNotNull(map, "DT_TOT_TX_BYTES_CELL", it?.totTxBytesCell)
        MapUtils.putIfNotNull(map, "DT_TOT_TX_BYTES_WIFI", it?.totTxBytesWifi)
    }

    /**
     * enabled goes through toInt. osVersion and cardIdForDefaultEuicc are passed unconverted.
     */
    fun addEsimInfo(it: EsimInfo?, map: HashMap<String, Any>) {
        MapUtils.putIfNotNull(map, "IS_ESIM_ENABLED", it?.enabled?.toInt())
        MapUtils.putIfNotNull(map, "ESIM_OS_VERSION", it?.osVersion)
        MapUtils.putIfNotNull(map, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", it?.cardIdForDefaultEuicc)
    }

    /**
     * The single LAST_PUBLIC_IP and the plural LAST_PUBLIC_IPS are kept under separate keys and
     * are not merged.
     */
    fun addPublicIpInfo(it: PublicIpInfo?, map: HashMap<String, Any>) {
        MapUtils.putIfNotNull(map, "LAST_PUBLIC_IP", it?.lastPublicIp)
        MapUtils.putIfNotNull(map, "LAST_PUBLIC_IP_TIMESTAMP", it?.lastPublicIpTimestamp)
        MapUtils.putIfNotNull(map, "LAST_PUBLIC_IPS", it?.lastPublicIps)
    }

    /**
     * Both flags go through toInt, so a ScreenState with on true and locked false yields SCREEN_ON
     * 1 and SCREEN_LOCKED 0.
     */
    fun addScreenState(x: ScreenState?, map: HashMap<String, Any>) {
        MapUtils.putIfNotNull(map, "SCREEN_ON", x?.on?.toInt())
        MapUtils.putIfNotNull(map, "SCREEN_LOCKED", x?.locked?.toInt())
    }

    /**
     * These keys carry no CS_ prefix, which keeps CDMA_DBM, CDMA_ECIO and the EVDO_ values apart
     * from the CS_CDMA_ and CS_EVDO_ values taken from cdmaCellInfo.
     */
    fun addSignalStrength(it: SignalStrength?, map: HashMap<String, Any>) {
        MapUtils.putIfNotNull(map, "GSM_SIGNAL_STRENGTH", it?.gsmSignalStrength)
        MapUtils.putIfNotNull(map, "GSM_BIT_ERROR_RATE", it?.gsmBitErrorRate)
        MapUtils.putIfNotNull(map, "CDMA_DBM", it?.cdmaDbm)
        MapUtils.putIfNotNull(map, "CDMA_ECIO", it?.cdmaEcio)
        MapUtils.putIfNotNull(map, "EVDO_DBM", it?.evdoDbm)
        MapUtils.putIfNotNull(map, "EVDO_ECIO", it?.evdoEcio)
        MapUtils.putIfNotNull(map, "EVDO_SNR", it?.evdoSnr)
        // The string form and its time are stored as given; this mapper does not parse the string.
        MapUtils.putIfNotNull(map, "SIGNAL_STRENGTH_STRING", it?.signalStrengthString)
        MapUtils.putIfNotNull(map, "SIGNAL_STRENGTH_TIME", it?.signalStrengthTime)
    }

    /**
     * Uses DISPLAY_ keys so it does not overwrite NETWORK_TYPE_INT from networkState. Both network
     * types end up in the map.
     */
    fun addDisplayNetworkType(x: DisplayInfo?, map: HashMap<String, Any>) {
        MapUtils.putIfNotNull(map, "DISPLAY_NETWORK_TYPE_INT", x?.networkTypeInt)
        MapUtils.putIfNotNull(map, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT", x?.overrideNetworkTypeInt)
        MapUtils.putIfNotNull(map, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", x?.networkTypeUpdateTime)
    }

    /**
     * The config is stored as given under a _STRING key with its own timestamp; nothing here
     * parses it.
     */
    fun addPhysicalChannelConfig(x: PhysicalChannelConfig?, map: HashMap<String, Any>) {
        MapUtils.putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_STRING", x?.config)
        MapUtils.putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", x?.timestamp)
    }

}

// Boolean flags are stored as 1 / 0
private fun Boolean.toInt(): Int = if (this) 1 else 0
