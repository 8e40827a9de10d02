/*
 * Exercises, under Robolectric, the app's general utilities: JSON and ContentValues readers,
 * database meta columns and upgrades, HTTP method rules, app, telephony and network information,
 * system properties, log formatting, quiet I/O, SDK state, task scheduling, table queries and
 * trimming, and the bundle round trip that takes routine actions to a routine manager. Several
 * tests seed the "oscontribution" preferences first, because the code under test is expected to
 * read its config and switches from there. stopApp stops Koin after each test.
 */
package app.util

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import app.data.DatabaseHelper
import app.event.RoutineEvents
import app.routine.Routine
import app.routine.RoutineAction
import app.routine.RoutineManagerInterface
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sdk.api.SdkClient
import sdk.api.data.Repository
import sdk.api.data.table.Table
import sdk.api.task.TaskRunner
import sdk.core.network.NetworkGeneration
import sdk.core.network.NetworkType
import sdk.legacy.network.NetworkGenerationM
import sdk.legacy.network.NetworkTypeGroup
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class MapUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("oscontribution", 0)

    @After
    fun stopApp() = stopKoin()

    @Test
    fun jsonHelpers() {
        val json = JSONObject("""{"l": 5, "big": 3000000000, "s": "x", "d": 1.5}""")
        assertEquals(5L, json.getLongIfKeyPresent("l"))
        assertNull(json.getLongIfKeyPresent("none"))
        assertEquals(1.5f, json.getFloatIfKeyPresent("d"))
        // The key exists, but 3000000000 does not fit an Int and parses as a Long, which the float
        // reader is expected to turn down with null.
        assertNull(json.getFloatIfKeyPresent("big"))
        assertEquals("x", json.getStringIfKeyPresent("s"))
        json.putIfNotNull("s", null)
        assertEquals("x", json.getString("s"))
        // Only string elements survive the copy: the number and JSONObject.NULL are dropped, and
        // order is kept.
        assertEquals(listOf("a", "b"), JSONArray(listOf("a", 1, JSONObject.NULL, "b")).copyToStringList())
        assertEquals("""["a",2]""", listOf("a", 2).toJsonArray().toString())
    }

    @Test
    fun contentValuesMetaColumnsAndSchemaStatements() {
        // A null value is stored as an empty string rather than left out.
        assertEquals("", putValue(ContentValues(), "k", null).getAsString("k"))
        // putMetaValues reads the stored config_json, so it is committed first; the expected
        // COHORT_ID, CONFIG_HASH and REPORT_CONFIG_REVISION match its cohort_id, config_hash and
        // metaId.
        prefs.edit().putString("config_json", """{"cohort_id": "c7", "config_hash": "h", "metaId": 12}""").commit()
        val values = putMetaValues(ContentValues())
        assertEquals("c7", values.getAsString("COHORT_ID"))
        assertEquals("h", values.getAsString("CONFIG_HASH"))
        assertEquals(12, values.getAsInteger("REPORT_CONFIG_REVISION"))
        assertEquals(-999, values.getAsInteger("REPORT_CONFIG_ID"))
        assertEquals(3080000, values.getAsInteger("DB_VRS_CODE"))
        assertEquals("TEXT", sqlType(Int::class.javaPrimitiveType!!))
        assertEquals("INTEGER", sqlType(Long::class.javaObjectType))
        assertTrue(metaColumnsDefinition().startsWith("APP_VRS_CODE TEXT,DC_VRS_CODE TEXT,DB_VRS_CODE TEXT,ANDROID_VRS TEXT,ANDROID_SDK INTEGER,"))
        // For this pair of version codes exactly two columns are expected, revision before id,
        // each as its own statement for table t.
        assertEquals(
            listOf("alter table t add column REPORT_CONFIG_REVISION INTEGER", "alter table t add column REPORT_CONFIG_ID INTEGER"),
            alterTableStatements(3031000, 3030000, "t")
        )
    }

    @Test
    fun httpMethodHelpers() {
        assertTrue("PUT".httpMethodRequiresRequestBody)
        assertFalse("GET".httpMethodRequiresRequestBody)
        assertFalse("DELETE".httpMethodRequiresRequestBody)
        assertFalse("HEAD".httpMethodPermitsRequestBody)
        // The name is used as given: a lowercase get is expected to permit a body.
        assertTrue("get".httpMethodPermitsRequestBody)
    }

    @Test
    fun appInfo() {
        assertEquals(29, app.targetSdkVersion)
        assertEquals(0L, app.getAppVersionCode())
        assertTrue(getRelativeTimeString(System.currentTimeMillis() - 3 * 60_000).isNotEmpty())
        assertFalse(isRtlLayout(app))
        val received = CopyOnWriteArrayList<String>()
        // One receiver is registered for both actions; only the action actually broadcast should
        // reach it.
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent.action!!)
            }
        }, "a.one", "a.two")
        app.sendBroadcast(Intent("a.two"))
        // Robolectric delivers broadcasts through the main looper, so it must be idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a.two"), received)
    }

    @Test
    @Config(qualifiers = "ar-ldrtl")
    fun rtlLayoutFlag() = assertTrue(isRtlLayout(app))

    @Test
    fun telephonyNamesAndNetworkMappings() {
        val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(telephony).setSimOperatorName("A")
        shadowOf(telephony).setNetworkOperatorName("B")
        // Different SIM and network operator names are joined with " | ", equal ones appear once,
        // and two empty names give an empty string.
        assertEquals("A | B", telephony.getNetworkName())
        shadowOf(telephony).setNetworkOperatorName("A")
        assertEquals("A", telephony.getNetworkName())
        shadowOf(telephony).setSimOperatorName("")
        shadowOf(telephony).setNetworkOperatorName("")
        assertEquals("", telephony.getNetworkName())
        assertEquals("HSPAP", getNetworkTypeName(TelephonyManager.NETWORK_TYPE_HSPAP))
        assertEquals("99", getNetworkTypeName(99))
        assertEquals(NetworkGeneration.TWO_G_P, toNetworkGeneration(TelephonyManager.NETWORK_TYPE_EDGE))
        assertEquals(NetworkGeneration.UNKNOWN, toNetworkGeneration(TelephonyManager.NETWORK_TYPE_IWLAN))
        assertEquals(NetworkGenerationM.TWO_G, toNetworkTypeL(TelephonyManager.NETWORK_TYPE_EDGE))
        assertEquals(NetworkGenerationM.IWLAN, toNetworkTypeL(TelephonyManager.NETWORK_TYPE_IWLAN))
        assertEquals(NetworkType.THREE_POINT5_G, toNetworkTypeM(TelephonyManager.NETWORK_TYPE_HSPAP))
        assertEquals(NetworkTypeGroup.EVDO, toNetworkTypeGroup(TelephonyManager.NETWORK_TYPE_EVDO_B))
        assertFalse(emptyList<TelephonyManager?>().allNonNull())
        assertFalse(listOf(telephony, null).allNonNull())
    }

    @Test
    fun systemPropertiesWithTheirRangeErrors() {
        // A missing property gives the default; a value outside 1 to Long.MAX_VALUE, such as 0,
        // throws with a message naming the key, the range and the value.
        assertEquals(7L, getSystemPropertyLong("app.test.missing", 7))
        System.setProperty("app.test.zero", "0")
        assertEquals("System property 'app.test.zero' should be in range 1..9223372036854775807, but is '0'",
            assertThrows(IllegalStateException::class.java) { getSystemPropertyLong("app.test.zero", 7) }.message)
        // getIntEnv reads the system property too: non-numeric text throws, while 42 parses.
        System.setProperty("app.test.text", "x")
        assertThrows(IllegalStateException::class.java) { getIntEnv("app.test.text", 1) }
        System.setProperty("app.test.int", "42")
        assertEquals(42, getIntEnv("app.test.int", 1))
    }

    @Test
    fun logFormatting() {
        val extras = Bundle().apply { putString("k", "v") }
        assertEquals(" Intent [{action: go}, {    Bundle extras:  {k:v} }]", Intent("go").putExtras(extras).toLogCatOutput())
        assertEquals("null Intent ", (null as Intent?).toLogCatOutput())
        assertEquals("null PersistableBundle ", (null as Bundle?).toLogCatOutput())
        assertEquals("{a:1,b:{k:v}}", Bundle().apply { putInt("a", 1); putBundle("b", extras) }.logToString())
    }

    @Test
    fun quietIoSleepFilesElapsedTimeAndPadding() {
        closeQuietly(Closeable { throw IOException() })
        val file = File.createTempFile("long", ".txt").apply { writeText("  1234\nx") }
        // Leading spaces are trimmed and only the first line counts; unparsable content and a
        // missing file both give -1.
        assertEquals(1234L, readLongFromFile(file.path))
        file.writeText("x")
        assertEquals(-1L, readLongFromFile(file.path))
        assertEquals(-1L, readLongFromFile(file.path + ".missing"))
        // With the interrupt flag set, sleepQuietly is expected to return without throwing and
        // leave the flag set; Thread.interrupted both checks and clears it so later tests run
        // uninterrupted.
        Thread.currentThread().interrupt()
        sleepQuietly(1000)
        assertTrue(Thread.interrupted())
        assertTrue(elapsedRealtimeNanos() > 0)
        val view = View(app)
        setPaddingRelativeCompat(view, 1, 2, 3, 4)
        assertEquals(listOf(1, 2, 3, 4), listOf(view.paddingStart, view.paddingTop, view.paddingEnd, view.paddingBottom))
    }

    @Test
    fun sdkStateSchedulingAndQuery() {
        // The SDK counts as enabled only after pref_data_collection_enabled is stored as true.
        assertFalse(SdkClient.isSdkEnabled(app))
        prefs.edit().putBoolean("pref_data_collection_enabled", true).commit()
        assertTrue(SdkClient.isSdkEnabled(app))

        val queued = ArrayList<Runnable>()
        val ran = ArrayList<String>()
        // The executor only queues, so the scheduled tasks run when the test chooses: an immediate
        // task runs at once on the caller, a normal one waits in the queue.
        val runner = TaskRunner(Executor { queued.add(it) })
        runner.schedule({ ran.add("later") })
        runner.schedule({ ran.add("now") }, immediate = true)
        assertEquals(listOf("now"), ran)
        queued.forEach { it.run() }
        assertEquals(listOf("now", "later"), ran)

        val helper = DatabaseHelper(app)
        helper.database().execSQL("create table city (_id integer primary key, name text)")
        listOf("A", "B").forEach { helper.database().insert("city", null, ContentValues().apply { put("name", it) }) }
        // queryAll applies selections with their arguments, here name = ? with B, and returns rows
        // as column maps with _id as a Long: B was inserted second, so its id is 2.
        assertEquals(listOf(mapOf("_id" to 2L, "name" to "B")), Repository(helper).queryAll(Table("city"), listOf("name = ?"), listOf("B")))
        assertEquals(2, Repository(helper).queryAll(Table("city")).size)
    }

    @Test
    fun trimTableKeepsTheNewestHalfPastMaxRows() {
        val helper = DatabaseHelper(app)
        helper.database().execSQL("create table report (_id integer primary key, n integer)")
        repeat(1200) { helper.database().insert("report", null, ContentValues().apply { put("n", it) }) }
        // With 1200 rows and a limit of 1000 only the newest half of the limit survives: 500 rows,
        // ids 701 to 1200. A second call finds 500 rows, within the limit, and deletes nothing.
        trimTable(helper, "report", 1000)
        val left = helper.database().rawQuery("select min(_id), count(*) from report", null).use { it.moveToFirst(); it.getLong(0) to it.getLong(1) }
        assertEquals(701L to 500L, left)
        trimTable(helper, "report", 1000)
        assertEquals(500L, helper.database().compileStatement("select count(*) from report").simpleQueryForLong())
    }

    @Test
    fun routineActionsGoOutAsBundlesAndComeBackToTheManager() {
        val calls = CopyOnWriteArrayList<String>()
        val manager = object : RoutineManagerInterface {
            override fun deleteAll(context: Context) { calls.add("deleteAll") }
            override fun addRoutine(context: Context, routine: Routine?) { calls.add("add ${routine?.name}") }
            override fun deleteRoutines(context: Context, routineNames: List<String>?) { calls.add("delete $routineNames") }
            override fun removeRoutine(context: Context, routineName: String) { calls.add("remove $routineName") }
            override fun cancelAlarms(context: Context) { calls.add("alarms") }
            override fun cancelJobs(context: Context) { calls.add("jobs") }
            override fun onEvent(event: RoutineEvents.Event, routineName: String?) { calls.add("event $event $routineName") }
            override fun initSdk(sdkMethod: Int) { calls.add("init $sdkMethod") }
        }
        // handleRoutineAction may reach the manager on another thread, so after each action handle
        // polls for up to 5 s until the expected number of calls has arrived.
        fun handle(action: RoutineAction, expected: Int) {
            handleRoutineAction(toRoutineBundle(action), manager)
            val deadline = System.currentTimeMillis() + 5000
            while (calls.size < expected && System.currentTimeMillis() < deadline) Thread.sleep(10)
        }
        handle(RoutineAction("ACTION_ADD_ROUTINE", routine = Routine("speed")), 1)
        handle(RoutineAction("ACTION_DELETE_ROUTINE", routineNames = listOf("a", "b")), 2)
        // A DEVICE_BOOT event reaches the manager as REFRESH_BASE_ROUTINES, with its one routine
        // name.
        handle(RoutineAction("ACTION_NEW_EVENT", event = RoutineEvents.Event.DEVICE_BOOT, routineNames = listOf("r")), 3)
        handle(RoutineAction("ACTION_INIT_SDK", sdkMethod = 4), 4)
        handle(RoutineAction("ACTION_CANCEL_ALL_JOBS"), 5)
        // An unknown action adds no call; since the count is already met the wait ends at once, so
        // a late call would only show in the final list check.
        handle(RoutineAction("UNKNOWN"), 5)
        assertEquals(listOf("add speed", "delete [a, b]", "event REFRESH_BASE_ROUTINES r", "init 4", "jobs"), calls)

        calls.clear()
        // Refreshing after an update reads these preferences: runSpeed becomes the initSdk
        // argument and config_download_time is reset to 0.
        prefs.edit().putLong("config_download_time", 9).putBoolean("pref_data_collection_enabled", true).putInt("runSpeed", 2).commit()
        handle(RoutineAction("ACTION_REFRESH_SDK_AFTER_UPDATE"), 3)
        // The three calls are compared as a set, so their order is not part of the contract.
        assertEquals(setOf("remove ui_update_routine", "event REFRESH_BASE_ROUTINES null", "init 2"), calls.toSet())
        assertEquals(0L, prefs.getLong("config_download_time", -1))
        assertFalse(toRoutineBundle(RoutineAction("X")).containsKey("extras_sdk_method"))
    }
}
