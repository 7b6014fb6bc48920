/*
 * Tests AdTrackingLinkManager's queue of tracking links. Links added while the app is stopped wait
 * until an activity starts, and then each is sent with GET. A failing link is retried after
 * retryDelayMillis, and its eleventh failure is reported as an advertising_tracking_error event.
 * Unsent links are kept across a stop. The manager's state lives in static fields, so the tests
 * read executor, readyLinks, retry and isPrepared by reflection to clear them between tests.
 */
package games.my.mrgs.advertising.internal

import android.app.Activity
import games.my.mrgs.json
import games.my.mrgs.startSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class AdTrackingLinkManagerTest {
    /**
     * JUnit builds a new instance for each test, so every test starts the SDK with its own server.
     */
    private val server = startSdk()
    private val app = RuntimeEnvironment.getApplication()
    private var activity: ActivityController<Activity>? = null

    private fun startApp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup()
    }

    /**
     * get(null) reads a static field, and it throws if no field of that name exists.
     */
    private fun field(name: String) =
        AdTrackingLinkManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)

    /** Each test begins stopped, as after a process start, with no send pass left from an earlier test. */
    @Before
    fun stopAsAtProcessStart() {
        // The empty task on the manager's executor waits for any send pass that is still queued.
        AdTrackingLinkManager.onStop(app)
        (field("executor") as ExecutorService).submit {}.get()
    }

    /** Leaves no failed link and no pending retry behind for later tests. */
    @After
    fun stopApp() {
        activity?.pause()?.stop()
        server.stop()
        (field("readyLinks") as MutableList<*>).clear()
        (field("retry") as Future<*>?)?.cancel(false)
    }

    @Test
    fun queuesLinksWhileStoppedAndSendsThemOnceStarted() {
        val link = server.url() + "/ad/track/queued"
        AdTrackingLinkManager.addLinks(app, listOf(link))
        // Nothing arrives within 300 ms while the app is stopped.
        assertEquals(0, server.await("/ad/track", 1, 300).size)

        startApp()
        assertEquals("GET", server.await("/ad/track", 1, 5000).single().method)
    }

    @Test
    fun waitsTheRetryDelayBeforeTryingAFailedLinkAgain() {
        // retryDelayMillis is static, and with 60 s only the first try happens within the test's
        // wait windows.
        AdTrackingLinkManager.retryDelayMillis = 60_000
        server.setLinkStatus(500)
        startApp()
        AdTrackingLinkManager.addLinks(app, listOf(server.url() + "/ad/track/later"))
        assertEquals(1, server.await("/ad/track", 1, 5000).size)
        // Asking for two requests within 1000 ms still finds only the first, because the retry has
        // not come yet.
        assertEquals(1, server.await("/ad/track", 2, 1000).size)
    }

    @Test
    fun retriesAFailingLinkUntilItsEleventhFailureThenReportsIt() {
        // With no delay, all the retries finish within the 10000 ms wait.
        AdTrackingLinkManager.retryDelayMillis = 0
        server.setLinkStatus(500)
        startApp()
        val link = server.url() + "/ad/track/failing"
        AdTrackingLinkManager.addLinks(app, listOf(link))

        val event = server.await("/events", 1, 10000).single().json()
        assertEquals("advertising_tracking_error", event.getString("event"))
        assertEquals(link, event.getJSONObject("params").getJSONObject("customParams").getString("link"))
        // 11 requests: the first try plus ten retries, and the eleventh failure sends the report.
        assertEquals(11, server.requests("/ad/track").size)
    }

    @Test
    fun keepsUnsentLinksAcrossStopAndStart() {
        val link = server.url() + "/ad/track/kept"
        AdTrackingLinkManager.addLinks(app, listOf(link))
        AdTrackingLinkManager.onStop(app)

        // A new process: nothing in memory, and the stored links not read yet.
        (field("readyLinks") as MutableList<*>).clear()
        (field("isPrepared") as AtomicBoolean).set(false)

        startApp()
        assertTrue(server.await("/ad/track/kept", 1, 5000).isNotEmpty())
    }
}
