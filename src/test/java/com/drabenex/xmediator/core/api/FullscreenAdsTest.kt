/*
 * Exercises Interstitial and Rewarded over a Fullscreen core fed by a scripted FakeWaterfall. It
 * checks the order of listener events, the show error at each stage, adapter show and destroy
 * counts, and the tracking notifications sent. Loads complete only when idle() drains the main
 * looper, so calls made before that see the ad still loading. Each test builds its own
 * Notifications for its ad type and reads it in order with next().
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.domain.buffer.AdBufferService
import com.drabenex.xmediator.core.domain.fullscreen.Fullscreen
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullscreenAdsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val listener = RecordingListener()

    /**
     * The Fullscreen gets a real AdBufferService with default dispatchers, alongside the fake
     * waterfall and the test's notifier provider.
     */
    private fun fullscreen(adType: AdType, waterfall: FakeWaterfall, notifications: Notifications) = Fullscreen(
        "id", "p1", adType, waterfall, CoroutineDispatchers(Dispatchers.Main, Dispatchers.Unconfined, Dispatchers.Unconfined),
        getBids(app), AdTypeLogger(adType.longName, "id"), notifications.provider, AdBufferService(CoroutineDispatchers(), app),
    )

    /**
     * Runs every task already queued on the main looper without moving its clock, which is enough
     * for the scripted load to complete.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun interstitialReportsShowBeforeLoadWhileLoadingAndAfterUseAndIsShownOnce() {
        val adapter = FakeAdapter()
        val notifications = Notifications(AdType.INTERSTITIAL)
        val ad = Interstitial(fullscreen(AdType.INTERSTITIAL, FakeWaterfall(fill(adapter)), notifications))
        ad.listener = listener
        // A show before any load fails with NotRequested. A show right after load but before idle
        // fails with Loading.
        ad.show(activity)
        ad.load()
        ad.show(activity)
        idle()
        assertTrue(ad.isReady)
        ad.show(activity)
        val shown = adapter.showListener!!
        shown.onShowed()
        shown.onClicked()
        shown.onDismissed()
        // Once dismissed the ad is used: another show fails with AlreadyUsed, and a new load fails
        // with AlreadyUsed as well.
        ad.show(activity)
        ad.load()

        assertEquals(
            listOf("showError:NotRequested", "showError:Loading", "loaded", "showed", "impression:NetA", "clicked",
                "dismissed", "showError:AlreadyUsed", "failed:AlreadyUsed:false"),
            listener.events,
        )
        assertEquals(1, adapter.shown)
        assertTrue(adapter.destroyed)
        // Compared as a set, so only the two kinds are checked, not their order.
        assertEquals(setOf("impression", "click"), setOf(notifications.next(), notifications.next()))
    }

    @Test
    fun anAdapterNoLongerReadyFailsTheShowWithNoLongerAvailable() {
        // The adapter reports it is not ready, so the show never reaches it. shown stays 0, the ad
        // reports NoLongerAvailable, sends impression_error and destroys the adapter.
        val adapter = FakeAdapter(ready = false)
        val notifications = Notifications(AdType.INTERSTITIAL)
        val ad = Interstitial(fullscreen(AdType.INTERSTITIAL, FakeWaterfall(fill(adapter)), notifications))
        ad.listener = listener
        ad.load()
        idle()
        ad.show(activity)
        ad.load()

        assertEquals(listOf("loaded", "showError:NoLongerAvailable", "failed:AlreadyUsed:false"), listener.events)
        assertEquals(0, adapter.shown)
        assertTrue(adapter.destroyed)
        assertFalse(ad.isReady)
        assertEquals("impression_error", notifications.next())
    }

    @Test
    fun rewardedLoadsAgainAfterNoFillOrAFailedRequestAndForwardsTheReward() {
        val adapter = FakeAdapter()
        val notifications = Notifications(AdType.REWARDED)
        val waterfall = FakeWaterfall(fill(null, loadResult(filled = false)), requestFailed, fill(adapter))
        val ad = Rewarded(fullscreen(AdType.REWARDED, waterfall, notifications))
        ad.listener = listener
        // Each load is drained before the next, so the first fails with no fill, the second with a
        // failed request, and the third fills.
        repeat(3) {
            ad.load()
            idle()
        }
        ad.show(activity)
        adapter.reward!!.onEarnReward()
        adapter.showListener!!.onDismissed()

        assertEquals(
            listOf("failed:NoFill:true", "failed:RequestFailed(httpError=SocketTimeout):false", "loaded", "reward", "dismissed"),
            listener.events,
        )
        assertEquals("earned_reward", notifications.next())
        // Dismissing does not destroy the rewarded adapter; only destroy() does.
        assertFalse(adapter.destroyed)
        ad.destroy()
        assertTrue(adapter.destroyed)
    }
}
