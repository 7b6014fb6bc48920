/*
 * Runs AdBufferService against fake bid and waterfall factories. It checks which placements are
 * preloaded, the order buffered ads are handed out, the refill after each take, and the timing of
 * retries after failed loads. start() builds the service on Dispatchers.Default and starts it with
 * the given placements and retry settings, and every waterfall call is appended to loads with its
 * wall-clock time. Because loads run on background threads, tests poll with waitFor rather than
 * stepping a fake clock.
 */
package com.drabenex.xmediator.core.domain.buffer

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.buffer.entities.*
import com.drabenex.xmediator.core.domain.buffer.utils.BidFactory
import com.drabenex.xmediator.core.domain.buffer.utils.ResolveWaterfallFactory
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBids
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.*
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdBufferServiceTest {
    /**
     * Written from Default-dispatcher threads and read from the test thread, hence a
     * CopyOnWriteArrayList.
     */
    private val loads = CopyOnWriteArrayList<Pair<String, Long>>()
    private val interstitial = Placement(AdType.INTERSTITIAL, "i1")
    private val rewarded = Placement(AdType.REWARDED, "r1")

    /** Each load of a placement fills unless [fails] still holds failures for it. */
    private fun start(retry: Retry, fails: Int, vararg placements: PlacementConfiguration): AdBufferService {
        var failures = fails
        val dispatchers = CoroutineDispatchers(Dispatchers.Default, Dispatchers.Default, Dispatchers.Default)
        val bids = object : BidFactory {
            override fun createBidsDefault(placement: Placement, uuid: String, application: Application, activityWeakReference: WeakReference<Activity?>) =
                object : GetBids { override suspend fun invoke() = BidResult(emptyList(), emptyList()) }
        }
        val waterfalls = object : ResolveWaterfallFactory {
            override fun createResolveWaterfall(
                placement: Placement, requestId: String, testMode: Boolean, application: Application, verbose: Boolean,
                activityWeakReference: WeakReference<Activity?>,
            ) = object : ResolveWaterfallInterface {
                override suspend fun invoke(bidResults: BidResult, customProperties: CustomProperties) =
                    if (failures-- > 0) {
                        error(ResolveWaterfallResult.Failure(HttpError.SocketTimeout))
                    } else {
                        // loads is appended only after the result is built, so the suffix is this
                        // call's 1-based position among all loads. For example, the fifth load
                        // overall, of r1, is "r1#5".
                        val id = "${placement.id}#${loads.size + 1}"
                        val load = InternalLoadResult(id, emptyList(), id, emptyMap(), emptyMap(), customProperties, null, AdConfiguration(AutorefreshTime.Never, null))
                        success(ResolveWaterfallResult.Success(load, null))
                    }.also { loads += placement.id to System.currentTimeMillis() }
            }
        }
        return AdBufferService(dispatchers, RuntimeEnvironment.getApplication(), RetryService(AppVisibilityState(), dispatchers), bids, waterfalls)
            .apply { start(false, false, WeakReference(null), BufferConfiguration(placements.toList(), retry)) }
    }

    /**
     * Polls for up to 5 s, draining the main looper on each pass in case the service posts work
     * there. It fails with "timed out" once the deadline passes.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * getAdBuffered suspends, so runBlocking waits for its answer on the test thread.
     */
    private fun AdBufferService.take(placement: Placement) = runBlocking { getAdBuffered(placement.id, placement.adType) }

    private fun id(adBuffer: AdBuffer?) = (adBuffer?.waterfallResult as Either.Success).value.loadResult.id

    @Test
    fun handsOutOldestFirstRefillsAndLoadsLazyPlacementsOnFirstRequest() {
        val service = start(
            Retry(), 0,
            PlacementConfiguration(rewarded, true, 1, 1),
            PlacementConfiguration(Placement(AdType.BANNER, "b1"), false, 1, 1),
            PlacementConfiguration(interstitial, false, 2, 1),
        )
        // At start only i1 loads, twice, matching its third value of 2. The rewarded placement,
        // flagged true, is not loaded yet.
        waitFor { loads.size == 2 }
        assertEquals("i1#1", id(service.take(interstitial)))
        // Taking i1#1 triggers one refill, i1#3, which leaves i1#2 as the oldest entry for the
        // next take.
        waitFor { loads.size == 3 }
        assertEquals("i1#2", id(service.take(interstitial)))
        // The first request for the lazy rewarded placement returns null and starts its first
        // load, so it is retaken until it fills.
        assertNull(service.take(rewarded))
        var lazy: AdBuffer? = null
        waitFor { lazy = service.take(rewarded); lazy != null }
        assertEquals("r1#5", id(lazy))
        // b1 does not appear among the first five loads.
        assertEquals(listOf("i1", "i1", "i1", "i1", "r1"), loads.take(5).map { it.first })
    }

    @Test
    fun retriesFailedLoadsWithExponentialBackoffUpToTheLimit() {
        // Expected delays are 50 ms, then 50 × 10 = 500 ms, then still 500 ms because growth stops
        // at limit 1. The 2500 bound rules out a further ×10 to 5000 ms.
        start(Retry(initialDelayMillis = 50, limit = 1, base = 10), 3, PlacementConfiguration(interstitial, false, 1, 1))
        // Three failures followed by one fill make four loads.
        waitFor { loads.size == 4 }
        val gaps = loads.zipWithNext { a, b -> b.second - a.second }
        assertTrue("$gaps", gaps[0] >= 50 && gaps[1] >= 500 && gaps[2] >= 500 && gaps[2] < 2500)
    }
}
