/*
 * Drives Banner under Robolectric with a scripted FakeWaterfall. It checks listener events,
 * tracking notifications, adapter destruction, and the times at which the waterfall is asked for a
 * fill. banner() builds each Banner with its timer and main dispatcher on the main looper, so
 * advance() alone moves time and runs scheduled loads. shownBanner() also attaches the view to a
 * visible activity window, which the retry and autorefresh tests need before any timed load fires.
 * relativeCalls() turns the recorded call times into offsets from the first call, rounded to 100
 * ms.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflaterDefault
import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val listener = RecordingListener()
    private val notifications = Notifications(AdType.BANNER)
    private val adapter = FakeAdapter(bannerView = View(app))

    /**
     * Autorefresh is Never here, so a refresh only happens when a load result serves its own
     * autorefresh time. The listener is set before the caller's first load, so no event is missed.
     */
    private fun banner(waterfall: FakeWaterfall, retryLoad: RetryLoad? = null, handler: BannerLifecycleHandler? = null) = Banner(
        placementId = "p1",
        uuid = "id",
        embeddableInflater = EmbeddableInflaterDefault(app, Banner.Size.Phone),
        resolveWaterfall = waterfall,
        autorefreshTimer = Timer(SupervisorJob() + Dispatchers.Main, name = "Autorefresh", bannerUuid = "id"),
        autoRefreshTime = AutorefreshTime.Never,
        bannerLifecycleHandler = handler,
        coroutineDispatchers = CoroutineDispatchers(Dispatchers.Main, Dispatchers.Unconfined, Dispatchers.Unconfined),
        getBidsDefault = getBids(app),
        retryLoad = retryLoad,
        adNotifierProvider = notifications.provider,
        adTypeLogger = AdTypeLogger("Banner", "id"),
    ).also { it.listener = listener }

    /** Shows the banner in an activity's window, under the lifecycle handler the SDK gives it. */
    private fun shownBanner(waterfall: FakeWaterfall, retryLoad: RetryLoad) =
        banner(waterfall, retryLoad, BannerLifecycleHandler()).also {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            activity.setContentView(it.view)
            // Robolectric leaves the window hidden until the window manager tells it the app is visible.
            (activity.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
            // Running 100 ms of main-looper tasks lets the attach and visibility callbacks settle
            // before the test loads. relativeCalls measures from the first call, so this offset
            // drops out of the asserted times.
            advance(100)
        }

    /**
     * idleFor moves the main looper's clock forward and runs every task due within that span,
     * including the banner timer's ticks.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)
    // Robolectric's clock moves on a frame (15 ms) when a view is laid out, hence the rounding.
    private fun FakeWaterfall.relativeCalls() = calls.map { (it - calls[0] + 50) / 100 * 100 }

    @Test
    fun aNewLoadReplacesTheOneInFlightAFillShowsTheAdapterViewWithItsImpressionAfterTheTimeoutAndDestroyEndsIt() {
        // The fill's impression timeout of 500 ms delays the impression until the view has been up
        // that long: at 499 ms only "loaded" is seen, and at 500 ms the impression follows.
        val waterfall = FakeWaterfall(fill(adapter, loadResult(true, impressionTimeout = 500)))
        val banner = banner(waterfall)
        banner.load()
        banner.load() // replaces the load in flight
        advance(499)
        // A single waterfall call shows that the second load replaced the first rather than
        // running alongside it.
        assertEquals(1, waterfall.calls.size)
        assertSame(banner.view, adapter.view.parent)
        assertEquals(listOf("loaded"), listener.events)
        advance(1)
        adapter.showListener!!.onClicked()
        // After destroy the adapter is destroyed, a further load fails with AlreadyUsed, and
        // reading view throws IllegalStateException.
        banner.destroy()
        banner.load()

        assertEquals(listOf("loaded", "impression:NetA", "networkImpression", "clicked", "failed:AlreadyUsed:false"), listener.events)
        assertEquals(listOf("impression", "click"), listOf(notifications.next(), notifications.next()))
        assertTrue(adapter.destroyed)
        assertThrows(IllegalStateException::class.java) { banner.view }
    }

    @Test
    fun failuresRetryWithBackoffUpToTheMaxDelayAndAFillSchedulesTheServedAutorefresh() {
        val noFill = fill(null, loadResult(false))
        // Scripted answers in order: no fill, a failed request, two more no fills, then a fill
        // that serves a 10 s autorefresh.
        val waterfall = FakeWaterfall(noFill, requestFailed, noFill, noFill, fill(adapter, loadResult(true, AutorefreshTime.Milliseconds(10_000))))
        shownBanner(waterfall, RetryLoad(initialDelay = 1000, multiplier = 2f, maxDelay = 3000)).load()
        advance(25_000)

        // The gaps of 1000, 2000, 3000 and 3000 ms trace the backoff: 1000 doubles to 2000, then
        // 4000 is capped at maxDelay 3000 twice. The last gap of 10 000 ms is the served
        // autorefresh after the fill at 9000.
        assertEquals(listOf(0L, 1000L, 3000L, 6000L, 9000L, 19_000L), waterfall.relativeCalls())
        assertEquals("failed:NoFill:true", listener.events[0])
        assertEquals("failed:RequestFailed(httpError=SocketTimeout):false", listener.events[1])
    }

    @Test
    fun autorefreshCountsOnlyWhileTheBannerViewIsVisibleAndAttachedAndItsFillDestroysTheAdapterItReplaces() {
        val refresh = loadResult(true, AutorefreshTime.Milliseconds(10_000))
        val waterfall = FakeWaterfall(fill(adapter, refresh), fill(FakeAdapter(bannerView = View(app)), refresh))
        val banner = shownBanner(waterfall, RetryLoad(1000, 2f, 3000))
        banner.load()
        // Four of the ten autorefresh seconds pass while the view is visible and attached.
        advance(4000)
        banner.view.visibility = View.INVISIBLE
        // Thirty seconds spent invisible must not count toward the refresh.
        advance(30_000)
        banner.view.visibility = View.VISIBLE
        val content = banner.view.parent as ViewGroup
        content.removeView(banner.view)
        // Visible but detached from the window does not count either, so there is still no second
        // call at the next assertion.
        advance(30_000)
        assertEquals(1, waterfall.calls.size)
        content.addView(banner.view)
        // About 6 s of the 10 s are left, give or take one 1 s tick of the timer.
        advance(4500)
        assertEquals(1, waterfall.calls.size)
        // Seven seconds after reattaching, past the roughly 6 s remaining, the second fill arrives
        // and the adapter it replaces is destroyed.
        advance(2500)
        assertEquals(2, waterfall.calls.size)
        assertTrue(adapter.destroyed)
    }
}
