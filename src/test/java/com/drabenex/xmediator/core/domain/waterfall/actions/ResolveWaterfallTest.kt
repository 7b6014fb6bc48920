/*
 * Runs ResolveWaterfall end to end over FakeMediationNetwork adapters, with a stubbed waterfall
 * repository, fixed device, consent and app status, and tracking off. It checks which instances
 * are loaded, skipped, failed or left unused, along with the winning adapter and the extras and
 * stats recorded in the load result. The confidence timeout is measured on FakeMediationNetwork's
 * shared clock, which adapters move while loading, so each test runs in fake time. The fake
 * network's lists and clock are reset before every test.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.consent.*
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.FakeMediationNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.*
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.*
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault as Session
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResolveWaterfallTest {
    /**
     * Holds the last request the stub repository received, so a test can inspect the stats sent
     * with it.
     */
    private var request: WaterfallRequest? = null

    @Before
    fun reset() = FakeMediationNetwork.reset()

    /**
     * Each instance points at the fake network by class name with a 200 ms Duration. Params added
     * here override "id" or "fill" on a clash, because the right-hand map wins in +.
     */
    private fun inst(id: String, confidence: Int, fill: String, params: Map<String, Any> = emptyMap(), classname: String = FakeMediationNetwork::class.java.name) =
        WaterfallAdapterConfiguration(id, id, classname, mapOf("id" to id, "fill" to fill) + params, 1f, Duration(200), confidence, null)

    /**
     * The notifier's repository always fails and tracking is off, so no result depends on sending
     * events.
     */
    private fun resolve(answer: Either<HttpError, Waterfall>) = runBlocking {
        val clock = FakeMediationNetwork.clock
        val d = CoroutineDispatchers(Dispatchers.Default, Dispatchers.Default, Dispatchers.Default)
        val stats = StatsRepository(Session, clock)
        val app = AppDetails("key", "android", "1", "bundle", "1", null)
        val device = object : DeviceProvider {
            override suspend fun get() = Device("ES", "ua", "phone", "portrait", "m", "m", "android", "35", "15", "h", 1, 1, 1, "i", "x", "wifi", 1, 1, 1)
        }
        val consent = object : CMPEnrichedConsentRepository { override suspend fun get() = CMPEnrichedConsent(null, null, null, null) }
        val status = object : AppStatusProvider { override fun get() = AppStatus("foreground") }
        val users = UserPropertiesService()
        val type = AdType.INTERSTITIAL
        val notifier = NotifierService(
            NotificationPayloadFactory("p1", type, app, users, Session, device),
            object : NotifierRepository { override suspend fun send(event: NotificationEvent, payload: NotificationPayload) = error("off") },
            stats, false, "u1",
        )
        ResolveWaterfall(
            "p1",
            WaterfallRequestFactory("p1", type, false, false, Session, app, device, stats, users, status, null, consent),
            object : WaterfallRepository {
                override suspend fun find(request: WaterfallRequest) = answer.also { this@ResolveWaterfallTest.request = request }
            },
            AdapterLoader(
                "u1", CachingMediationNetworkWrapperProvider(ConsentInformationRepository()), d, RuntimeEnvironment.getApplication(),
                WeakReference(null), InterstitialLoadableFactory(), clock,
            ),
            d, clock, stats, "u1", notifier, true, type,
        ).invoke(BidResult(emptyList(), emptyList()), CustomProperties())
    }

    private fun run(timeout: Long, vararg instances: WaterfallAdapterConfiguration) =
        (resolve(Either.Success(Waterfall("w", "l", instances.toList(), 20, timeout, AutorefreshTime.Never, mapOf("np" to "v")))) as Either.Success).value

    /**
     * Failures map to their InstanceError, so errors and outcome strings can be compared in one
     * list.
     */
    private fun InternalInstanceResult.outcome(): Any = when (this) {
        is InternalInstanceResult.Failure -> error
        is InternalInstanceResult.Success -> "filled"
        is InternalInstanceResult.Unused -> "unused"
    }

    @Test
    fun triesInOrderSkipsByConfidenceAndStopsAtTheFirstFill() {
        // Trace: a (confidence -1) is skipped. b loads, moves the clock to 150 and fails, so it is
        // destroyed. The 100 ms confidence timeout has now passed, so c (confidence 10) is
        // skipped, while d (confidence 30) is still loaded and fills. e and f are left unused.
        val result = run(
            100,
            inst("a", -1, "yes"),
            inst("b", 30, "no", mapOf("advance" to "150")),
            inst("c", 10, "yes"),
            inst("d", 30, "yes", mapOf("impression_timeout" to "700")),
            inst("e", 30, "yes"),
            inst("f", -1, "yes"),
        )
        val load = result.loadResult
        assertEquals(listOf("b", "d"), FakeMediationNetwork.loads)
        assertEquals(listOf("b"), FakeMediationNetwork.destroyed)
        assertEquals("d", (result.adapter as FakeMediationNetwork.Ad).id)
        assertEquals(
            listOf(
                InstanceError.Skipped("no_reason"), InstanceError.RequestFailed(3, "NO_FILL", null),
                InstanceError.Skipped("confidence_timeout"), "filled", "unused", "unused",
            ),
            load.instances.map { it.outcome() },
        )
        // d sits at 0-based index 3 and was the second instance actually loaded, giving attempt
        // position 2. Its impression_timeout param "700" becomes 700 ms.
        assertEquals(3, load.winnerInstancePosition)
        assertEquals(700L, load.adConfiguration.impressionTimeout)
        assertEquals(listOf(2, 100L, "v"), listOf("waterfall_attempt_position", "waterfall_confidence_timeout", "np").map { load.extras[it] })
        // The request is counted before its stats are read.
        assertEquals(1, request!!.stats["requests"])
    }

    @Test
    fun timeoutsAndFailuresLeaveNoAdapter() {
        FakeMediationNetwork.clock.now = 1000
        // x never answers, so it times out and is destroyed. y names a class that does not exist,
        // so it is never loaded and fails with InvalidConfiguration.
        val result = run(Long.MAX_VALUE, inst("x", 10, "never"), inst("y", 10, "yes", classname = "com.example.Missing"))
        assertNull(result.adapter)
        assertEquals(listOf("x"), FakeMediationNetwork.destroyed)
        assertEquals(listOf(InstanceError.Timeout, InstanceError.InvalidConfiguration), result.loadResult.instances.map { it.outcome() })
        assertNull(result.loadResult.winnerInstancePosition)
        // With no winner the attempt position is absent, and a confidence timeout of
        // Long.MAX_VALUE is reported as -1.
        assertEquals(listOf(null, -1L), listOf("waterfall_attempt_position", "waterfall_confidence_timeout").map { result.loadResult.extras[it] })
    }

    @Test
    fun aFailedRequestLoadsNothing() {
        // The repository's error comes back wrapped, with the HttpError under httpError, and no
        // adapter is loaded.
        assertEquals(HttpError.SocketTimeout, ((resolve(Either.Error(HttpError.SocketTimeout))) as Either.Error).error.httpError)
        assertEquals(emptyList<String>(), FakeMediationNetwork.loads)
    }
}
