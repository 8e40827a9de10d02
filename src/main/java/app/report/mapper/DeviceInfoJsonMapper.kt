/*
 * Serializes a DeviceInfo into an org.json JSONObject for a report. Identity and version fields
 * are written with JSONObject.put, while network, location and permission fields go through the
 * imported putIfNotNull helper. Three feature switches become 1/0 integers, and the permission
 * flags are first turned into codes by the toCode extension below.
 */
package app.report.mapper

import app.util.MapUtils.putIfNotNull as putJsonValue
import sdk.core.measurement.base.mapper.Converter
import sdk.core.measurement.base.device.DeviceInfo

import org.json.JSONObject

class DeviceInfoJsonMapper : Converter {
    override fun convert(input: Any?): Any {
        val deviceInfo = input as DeviceInfo
        val result = JSONObject()

        // With org.json, putting a null value removes the key, so a null model or other field here
        // leaves that key out.
        result.put("MODEL", deviceInfo.model)
        result.put("MANUFACTURER", deviceInfo.manufacturer)
        result.put("TOS_APP_VERSION_CODE", deviceInfo.appVersionCode)
        result.put("PHONE_TYPE", deviceInfo.phoneType)
        result.put("TOS_TIME", deviceInfo.tosTime)
        result.put("CLIENT_CODE", deviceInfo.clientCode)
        result.put("DEVICE_ID", deviceInfo.deviceId)
        result.put("DEVICE_ID_TIME", deviceInfo.deviceIdTime)
        result.put("SERIAL", deviceInfo.serial)
        result.put("PACKAGE_NAME", deviceInfo.packageName)
        result.put("ANDROID_TARGET_SDK", deviceInfo.targetSdk)

        putJsonValue(result, "MANUFACTURER_CODE", deviceInfo.manufacturerCode)
        putJsonValue(result, "TOS_NETWORK_ID", deviceInfo.networkId)
        putJsonValue(result, "TOS_NETWORK_ID_SIM", deviceInfo.networkIdSim)
        putJsonValue(result, "TYPE_ALLOCATION_CODE", deviceInfo.typeAllocationCode)
        // toCode maps granted to 0 and denied to -1, so readPhoneState true becomes 0; an unknown
        // null flag stays null.
        putJsonValue(result, "PM_READ_PHONE_STATE", deviceInfo.readPhoneState.toCode())
        putJsonValue(result, "PM_ACCESS_FINE_LOCATION", deviceInfo.accessFineLocation.toCode())
        putJsonValue(result, "PM_ACCESS_COARSE_LOCATION", deviceInfo.accessCoarseLocation.toCode())
        putJsonValue(
            result,
            "PM_ACCESS_BACKGROUND_LOCATION",
            deviceInfo.accessBackgroundLocation.toCode()
        )

        // These switches use the opposite scheme to the permission codes: true is 1 and false is
        // 0.
        result.put("IS_CORE_ENABLED", if (deviceInfo.coreEnabled) 1 else 0)
        result.put("IS_SPEED_CELL_ENABLED", if (deviceInfo.speedCellEnabled) 1 else 0)
        result.put("IS_SPEED_WIFI_ENABLED", if (deviceInfo.speedWifiEnabled) 1 else 0)

        result.put("TOS_GOOGLE_PLAY_SERVICES_VERSION", deviceInfo.googlePlayServicesVersion)
        putJsonValue(result, "TOS_SB_NETWORK_ID", deviceInfo.sbNetworkId)
        putJsonValue(result, "TOS_NETWORK_NAME", deviceInfo.networkName)
        putJsonValue(result, "TOS_NETWORK_NAME_SIM", deviceInfo.networkNameSim)

        putJsonValue(result, "TOS_LATITUDE", deviceInfo.latitude)
        putJsonValue(result, "TOS_LONGITUDE", deviceInfo.longitude)
        // A null phone count is replaced by -1, so this entry gets a number even when the count is
        // unknown.
        putJsonValue(result, "PHONE_COUNT", deviceInfo.phoneCount ?: -1)
        result.put("SDK_GENERATION", deviceInfo.sdkGeneration)
        return result
    }

    // Encodes a permission flag as 0 (true), -1 (false) or null (unknown)
    fun Boolean?.toCode(): Int? {
        // As a member extension, it can only be called on a Boolean? inside this class's scope, as
        // convert does.
        return when (this) {
            true -> 0
            false -> -1
            null -> null
        }
    }
}
