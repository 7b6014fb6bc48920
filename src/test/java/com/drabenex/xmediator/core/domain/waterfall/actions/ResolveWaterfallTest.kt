package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.FakeMediationNetwork
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.tracking.AppStatusProvider
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.tracking.NotificationEvent
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.drabenex.xmediator.core.domain.tracking.NotificationPayloadFactory
import com.drabenex.xmediator.core.domain.tracking.NotifierRepository
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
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
    private val fake = FakeMediationNetwork::class.java.name
    private var request: WaterfallRequest? = null

    @Before
    fun reset() = FakeMediationNetwork.reset()

    private fun inst(id: String, confidence: Int, fill: String, params: Map<String, Any> = emptyMap(), classname: String = fake) =
        WaterfallAdapterConfiguration(id, id, classname, mapOf("id" to id, "fill" to fill) + params, 1f, Duration(200), confidence, null)

    private fun resolve(answer: Either<HttpError, Waterfall>) = runBlocking {
        val clock = FakeMediationNetwork.clock
        val app = RuntimeEnvironment.getApplication()
        val d = Dispatchers.Default
        val stats = StatsRepository(SessionParamsRepositoryDefault, clock)
        val details = AppDetails("key", "android", "1", "bundle", "1", null)
        val devices = object : DeviceProvider {
            override suspend fun get() = Device("ES", "ua", "phone", "portrait", "m", "m", "android", "35", "15", "h", 1, 1, 1, "i", "x", "wifi", 1, 1, 1)
        }
        val consent = object : CMPEnrichedConsentRepository {
            override suspend fun get() = CMPEnrichedConsent(null, null, null, null)
        }
        val appStatus = object : AppStatusProvider { override fun get() = AppStatus("foreground") }
        val users = UserPropertiesService()
        val payloads = NotificationPayloadFactory("p1", AdType.INTERSTITIAL, details, users, SessionParamsRepositoryDefault, devices)
        ResolveWaterfall(
            "p1",
            WaterfallRequestFactory(
                "p1", AdType.INTERSTITIAL, false, false, SessionParamsRepositoryDefault, details, devices, stats, users, appStatus, null, consent,
            ),
            object : WaterfallRepository {
                override suspend fun find(request: WaterfallRequest) = answer.also { this@ResolveWaterfallTest.request = request }
            },
            AdapterLoader(
                "u1", CachingMediationNetworkWrapperProvider(ConsentInformationRepository()), CoroutineDispatchers(d, d, d),
                app, WeakReference(null), InterstitialLoadableFactory(), clock,
            ),
            CoroutineDispatchers(d, d, d), clock, stats, "u1",
            NotifierService(payloads, object : NotifierRepository {
                override suspend fun send(event: NotificationEvent, payload: NotificationPayload) = error("tracking is off")
            }, stats, false, "u1"),
            true, AdType.INTERSTITIAL,
        ).invoke(BidResult(emptyList(), emptyList()), CustomProperties())
    }

    private fun waterfall(timeout: Long, vararg instances: WaterfallAdapterConfiguration) =
        Waterfall("w1", "l1", instances.toList(), 20, timeout, AutorefreshTime.Never, mapOf("np" to "v"))

    @Test
    fun triesInOrderSkipsByConfidenceAndStopsAtTheFirstFill() {
        val result = resolve(
            Either.Success(
                waterfall(
                    100,
                    inst("a", -1, "yes"),
                    inst("b", 30, "no", mapOf("advance" to "150")),
                    inst("c", 10, "yes"),
                    inst("d", 30, "yes", mapOf("impression_timeout" to "700")),
                    inst("e", 30, "yes"),
                    inst("f", -1, "yes"),
                )
            )
        ) as Either.Success
        val load = result.value.loadResult
        assertEquals(listOf("b", "d"), FakeMediationNetwork.loads)
        assertEquals(listOf("b"), FakeMediationNetwork.destroyed)
        assertEquals("d", (result.value.adapter as FakeMediationNetwork.Ad).id)
        assertEquals(
            listOf(
                InstanceError.Skipped("no_reason"), InstanceError.RequestFailed(3, "NO_FILL", null),
                InstanceError.Skipped("confidence_timeout"), "d", "e", "f",
            ),
            load.instances.map {
                when (it) {
                    is InternalInstanceResult.Failure -> it.error
                    is InternalInstanceResult.Success -> it.information.id
                    is InternalInstanceResult.Unused -> it.information.id
                }
            },
        )
        assertEquals(listOf(false, false, false, false, true, true), load.instances.map { it is InternalInstanceResult.Unused })
        assertEquals(3, load.winnerInstancePosition)
        assertEquals(700L, load.adConfiguration.impressionTimeout)
        assertEquals(2, load.extras["waterfall_attempt_position"])
        assertEquals(100L, load.extras["waterfall_confidence_timeout"])
        assertEquals("v", load.extras["np"])
        // This request was counted before the stats were sent with it.
        assertEquals(1, request!!.stats["requests"])
    }

    @Test
    fun timeoutsAndFailuresLeaveNoAdapter() {
        FakeMediationNetwork.clock.now = 1000
        val result = resolve(
            Either.Success(
                waterfall(
                    Long.MAX_VALUE,
                    inst("x", 10, "never"),
                    inst("y", 10, "yes", classname = "com.example.Missing"),
                )
            )
        ) as Either.Success
        val load = result.value.loadResult
        assertNull(result.value.adapter)
        assertEquals(listOf("x"), FakeMediationNetwork.destroyed)
        assertEquals(
            listOf(InstanceError.Timeout, InstanceError.InvalidConfiguration),
            load.instances.map { (it as InternalInstanceResult.Failure).error },
        )
        assertNull(load.winnerInstancePosition)
        assertEquals(-1L, load.extras["waterfall_confidence_timeout"])
        assertNull(load.extras["waterfall_attempt_position"])
    }

    @Test
    fun aFailedRequestIsAFailure() {
        assertEquals(
            Either.Error<ResolveWaterfallResult.Failure, Nothing>(ResolveWaterfallResult.Failure(HttpError.SocketTimeout)),
            resolve(Either.Error(HttpError.SocketTimeout)),
        )
        assertEquals(emptyList<String>(), FakeMediationNetwork.loads)
    }
}
