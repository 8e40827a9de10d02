/*
 * Gives each test instance its own CoverageServer, writes its URL into the "coverage" preferences
 * before the test calls start(), and stops Koin and the server afterwards. Tests drive the
 * activity and wait with idle() or waitFor(), which advance Robolectric's main looper so that
 * posted work runs.
 */
package app

import android.os.Looper
import android.view.View
import app.coverage.map.CoverageMapFragment
import app.main.MainActivity
import coverage.server.CoverageServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Starts the app as a user does, its coverage API pointed at the stand-in server, and waits on its background work. */
@RunWith(RobolectricTestRunner::class)
abstract class CoverageAppTest {
    protected val server = CoverageServer().start()
    protected val app get() = RuntimeEnvironment.getApplication()
    protected lateinit var controller: ActivityController<MainActivity>
    protected val activity: MainActivity get() = controller.get()
    protected val fragment get() = activity.supportFragmentManager.fragments.first { it is CoverageMapFragment } as CoverageMapFragment

    @Before
    fun pointAtStandInServer() = setApiUrl(server.url)

    @After
    fun stopApp() {
        // Koin is global, and stopping it lets the next test's application start it again.
        stopKoin()
        server.stop()
    }

    protected fun setApiUrl(url: String) {
        // commit() writes synchronously, so the URL is stored before the activity is built.
        app.getSharedPreferences("coverage", 0).edit().putString("api_url", url).commit()
    }

    protected fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    protected fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    protected fun waitFor(what: String, condition: () -> Boolean) {
        // Polls every 20 ms, idling the looper between checks, and fails after 10 seconds of
        // wall-clock time; the condition runs on the test thread.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
            idle()
        }
    }

    protected fun mapLog(): List<String> = ShadowLog.getLogsForTag("GoogleMap").map { it.msg }

    protected fun <T : View> view(id: Int): T = activity.findViewById(id)
}
