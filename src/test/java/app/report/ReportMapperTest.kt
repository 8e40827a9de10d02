/*
 * Checks each report mapper on fixed inputs: which keys appear, which keep a null value and which
 * are left out, and how booleans and permission flags become integer codes. Map-producing mappers
 * are cast to Map, and DeviceInfoJsonMapper is cast to JSONObject. Koin is stopped after each test
 * so the next test's application can start it again.
 */
package app.report

import app.report.mapper.AppInfoMapper
import app.report.mapper.DeviceInfoJsonMapper
import app.report.mapper.DownloadStatsMapper
import app.report.mapper.HttpLatencyMapper
import app.report.mapper.IpInfoMapper
import app.report.mapper.ReportMetaMapper
import app.report.mapper.SnapshotMapper
import app.report.mapper.SpeedMapper
import app.report.mapper.SpeedResultConverter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import sdk.core.measurement.base.device.DeviceInfo
import sdk.core.measurement.data.job.result.AppInfoRecord
import sdk.core.measurement.data.job.result.DownloadStats
import sdk.core.measurement.data.job.result.HttpLatencyStats
import sdk.core.measurement.data.job.result.IpInfo
import sdk.core.measurement.data.job.result.ReportMeta
import sdk.core.measurement.data.job.result.SpeedRecord
import sdk.core.measurement.data.job.result.SpeedResult
import sdk.core.measurement.network.test.speed.SpeedTestUtils

@RunWith(RobolectricTestRunner::class)
class ReportMapperTest {

    @After
    fun stopApp() = stopKoin()

    /**
     * Builds a result with mean and median 20, min 10 and max 30 over 3 values, and success 1.
     */
    private fun speedResult(name: String) = SpeedResult(name, "https://$name", "10.0.0.1", 20f, 20f, 10, 30, 3, "[10.0,20.0,30.0]", "h", 1f, "[10.0,20.0,30.0]")

    @Test
    fun appInfoSendsRoamingAsOneOrZeroAndLeavesOutUnknownPermissions() {
        val map = AppInfoMapper().convert(AppInfoRecord(cohortId = "c", time = 5, networkRoaming = true, readPhoneState = -1, accessFineLocation = 0)) as Map<*, *>
        // Roaming true becomes 1. Permission codes -1 and 0 pass through, while null codes and a
        // null exoplayer version are left out.
        assertEquals(1, map["NETWORK_ROAMING"])
        assertEquals("c", map["COHORT_ID"])
        assertEquals(5L, map["TIME"])
        assertEquals(-1, map["PM_READ_PHONE_STATE"])
        assertEquals(0, map["PM_ACCESS_FINE_LOCATION"])
        assertFalse(map.containsKey("PM_ACCESS_COARSE_LOCATION") || map.containsKey("EXOPLAYER_VERSION"))
        // get returns null for both a missing key and a null value, so containsKey shows that
        // APP_VRS_CODE is kept with null.
        assertEquals(null, map["APP_VRS_CODE"])
        assertEquals(true, map.containsKey("APP_VRS_CODE"))
    }

    @Test
    fun deviceInfoGivesPermissionCodesFlagsAndDefaults() {
        val json = DeviceInfoJsonMapper().convert(
            DeviceInfo(model = "M", accessFineLocation = true, accessCoarseLocation = false, coreEnabled = true, latitude = 1.5)
        ) as JSONObject
        // Permission booleans become 0 for granted and -1 for denied, and flags become 1 or 0.
        // Unset fields such as MANUFACTURER are left out, latitude goes to TOS_LATITUDE, and
        // PHONE_COUNT defaults to -1.
        assertEquals("M", json.get("MODEL"))
        assertFalse(json.has("MANUFACTURER") || json.has("PM_READ_PHONE_STATE") || json.has("TOS_LONGITUDE"))
        assertEquals(0, json.get("PM_ACCESS_FINE_LOCATION"))
        assertEquals(-1, json.get("PM_ACCESS_COARSE_LOCATION"))
        assertEquals(1, json.get("IS_CORE_ENABLED"))
        assertEquals(0, json.get("IS_SPEED_WIFI_ENABLED"))
        assertEquals(1.5, json.get("TOS_LATITUDE"))
        assertEquals(-1, json.get("PHONE_COUNT"))
    }

    @Test
    fun downloadStatsKeepsNullScalarsAndLeavesOutNullLists() {
        val map = DownloadStatsMapper().convert(DownloadStats(speed = 100, time = 7, cdn = "cdn")) as Map<*, *>
        // A null scalar such as tts keeps its SP_DL_TTS key, while null string lists such as
        // fileSizes and events are dropped.
        assertEquals(100L, map["SP_DL_SPEED"])
        assertEquals(7L, map["SP_DL_TIME"])
        assertEquals("cdn", map["SP_CDN"])
        assertEquals(true, map.containsKey("SP_DL_TTS"))
        assertFalse(map.containsKey("SP_DL_FILESIZES") || map.containsKey("SP_DL_EVENTS"))
    }

    @Test
    fun httpLatencyIndexesEachEndpoint() {
        val map = HttpLatencyMapper().convert(HttpLatencyStats(listOf(speedResult("a"), speedResult("b")), unreliable = false)) as Map<*, *>
        // Each endpoint's keys carry its list index, 0 and 1 here; the absence of an index-2 key
        // means nothing extra is written, and a null events is dropped.
        assertEquals("a", map["SP_HTTP_LAT_0_NAME"])
        assertEquals("https://b", map["SP_HTTP_LAT_1_URL"])
        assertEquals(20f, map["SP_HTTP_LAT_1_MEAN"])
        assertEquals(3, map["SP_HTTP_LAT_0_NR"])
        assertEquals(false, map["SP_LAT_UNRELIABLE"])
        assertFalse(map.containsKey("SP_LAT_EVENTS") || map.containsKey("SP_HTTP_LAT_2_NAME"))
    }

    @Test
    fun ipInfoLeavesOutUnknownAddresses() {
        // A null localIps is dropped, leaving only PUBLIC_IP.
        assertEquals(mapOf("PUBLIC_IP" to "1.2.3.4"), IpInfoMapper().convert(IpInfo(publicIp = "1.2.3.4")))
    }

    @Test
    fun reportMetaKeepsEveryKeyNullsIncluded() {
        val map = ReportMetaMapper().convert(ReportMeta(time = 3, reflection = "r")) as Map<*, *>
        // All 12 ReportMeta fields appear, null ones included.
        assertEquals(12, map.size)
        assertEquals("r", map["REFLECTION"])
        assertEquals(3L, map["TIME"])
        assertEquals(null, map["CONFIG_HASH"])
    }

    @Test
    fun speedSendsTheRecordsSpeed() {
        assertEquals(mapOf("SPEED" to 4200L), SpeedMapper().convert(SpeedRecord(4200)))
    }

    @Test
    fun snapshotIsFlatWithLocationOnlyWhenBothCoordinatesAreKnown() {
        val snapshot = TelemetrySnapshot(
            _id = 1, name = "n", appVrsCode = 9,
            screenState = ScreenState(on = true, locked = false),
            wifiInfo = WifiInfo(ssid = "w", wifiOn = true),
            lteCellInfo = LteCellInfo(rsrq = -10),
            lteSignalStrength = LteSignalStrength(rsrq = -11),
            locationInfo = LocationInfo(latitude = 51.0, altitude = 3.0),
            dataTrafficStats = DataTrafficStats(totRxBytesWifi = 100)
        )
        // toMap flattens the nested parts into one map with prefixes such as WF_, CS_LTE_, LTE_
        // and DT_, and booleans become 1 or 0.
        val map = SnapshotMapper().toMap(snapshot) as Map<*, *>
        assertEquals(9, map["CLIENT_VRS_CODE"])
        assertEquals(1, map["SCREEN_ON"])
        assertEquals(0, map["SCREEN_LOCKED"])
        assertEquals(1, map["WIFI_ON"])
        assertEquals("w", map["WF_SSID"])
        assertEquals(-10, map["CS_LTE_RSRQ"])
        assertEquals(-11, map["LTE_RSRQ"])
        assertEquals(100L, map["DT_TOT_RX_BYTES_WIFI"])
        // Latitude without longitude gives no location keys at all, altitude included.
        assertFalse(map.containsKey("LATITUDE") || map.containsKey("ALTITUDE") || map.containsKey("BT_LEVEL"))
        assertFalse(map.values.any { it is Map<*, *> })

        val located = SnapshotMapper().toMap(snapshot.copy(locationInfo = LocationInfo(latitude = 51.0, longitude = -0.1, altitude = 3.0))) as Map<*, *>
        // With both coordinates the location keys appear, altitude among them.
        assertEquals(-0.1, located["LONGITUDE"])
        assertEquals(3.0, located["ALTITUDE"])
    }

    @Test
    fun speedResultConverterComputesStatisticsAndConvertsBack() {
        val input = SpeedTestUtils.SpeedResultInput(SpeedTestUtils.Endpoint("e", "https://e"), "10.0.0.1", "host", listOf(30f, -1f, 10f, 20f))
        val result = SpeedResultConverter().convert(input) as SpeedResult
        // From the values 30, -1, 10 and 20: mean 14.75 is 59 / 4, with -1 included; median 15
        // lies halfway between 10 and 20, the middle pair once sorted; min 10 skips the negative
        // value; and success 0.75 means 3 of 4 values are not negative. full keeps the float form,
        // and results keeps the whole-number form.
        assertEquals(SpeedResult("e", "https://e", "10.0.0.1", 14.75f, 15f, 10, 30, 4, "[30.0,-1.0,10.0,20.0]", "host", 0.75f, "[30,-1,10,20]"), result)

        val back = SpeedResultConverter().convertBack(result) as SpeedTestUtils.SpeedResultInput
        // convertBack rebuilds the input from the stored fields and the results JSON, and the
        // values come back unchanged.
        assertEquals(listOf("e", "https://e", "10.0.0.1", "host", listOf(30f, -1f, 10f, 20f)), listOf(back.endpoint.name, back.endpoint.url, back.ip, back.host, back.results))

        val failed = SpeedResultConverter().convert(SpeedTestUtils.SpeedResultInput(SpeedTestUtils.Endpoint("e", "u"), null, null, listOf(-1f, -2f))) as SpeedResult
        // When every value is negative, min falls back to -1.
        assertEquals(-1, failed.min)

        val empty = SpeedResultConverter().convert(SpeedTestUtils.SpeedResultInput(SpeedTestUtils.Endpoint("e", "u"), null, null, emptyList())) as SpeedResult
        // An empty input gives -1 for mean, median, min, max and success, 0 for the count, and
        // empty JSON arrays.
        assertEquals(listOf(-1f, -1f, -1, -1, 0, -1f, "[]", "[]"), listOf(empty.mean, empty.median, empty.min, empty.max, empty.nr, empty.success, empty.full, empty.results))
    }
}
