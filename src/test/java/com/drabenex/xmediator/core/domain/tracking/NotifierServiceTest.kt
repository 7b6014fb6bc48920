/*
 * Builds the notifier that AdNotifierProvider hands out for an interstitial load result, over a
 * NotifierService with a fake API. It checks the event and JSON payload of an impression, the
 * timing it reports, and the impression count kept in StatsRepository. The clock reads the mutable
 * now field, so a test can move time between notifier calls. Every payload the API receives is
 * queued in sent for the test to read.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.dto.NotificationPayloadDto
import com.drabenex.xmediator.core.infrastructure.repositories.NotifierRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.testAppDetails
import com.drabenex.xmediator.core.infrastructure.testDevice
import com.google.gson.Gson
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.time.Duration.Companion.milliseconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.Response

class NotifierServiceTest {
    /**
     * send may run off the test thread, so payloads go through a blocking queue that tests read
     * with poll and a timeout.
     */
    private val sent = LinkedBlockingQueue<Pair<String, NotificationPayloadDto>>()
    private var now = 1000L
    private val clock = object : TimeProvider { override fun nowInMilliseconds() = now }
    private val stats = StatsRepository(SessionParamsRepositoryDefault, clock)

    /**
     * The instance list holds a failure of 7 ms and, when filled, a success of 5 ms and an unused
     * entry. Without fill only the failure is left, and the provider returns null.
     */
    private fun notifier(trackingEnabled: Boolean, filled: Boolean = true): AdNotifier? {
        val api = object : NotifierApi {
            override suspend fun send(event: String, payload: NotificationPayloadDto) = Response.success(Unit).also { sent.put(event to payload) }
        }
        val factory = NotificationPayloadFactory(
            "p1", AdType.INTERSTITIAL, testAppDetails, UserPropertiesService(), SessionParamsRepositoryDefault,
            object : DeviceProvider { override suspend fun get() = testDevice },
        )
        val service = NotifierService(factory, NotifierRepositoryDefault(api), stats, trackingEnabled, "uuid")
        fun info(id: String) = InternalInstanceInformation(id, "net$id", "Net$id", 1f, null)
        val instances = listOf(InternalInstanceResult.Failure(info("a"), 7.milliseconds, InstanceError.Timeout, "t1")) +
            if (filled) listOf(InternalInstanceResult.Success(info("b"), 5.milliseconds, "t2"), InternalInstanceResult.Unused(info("c"))) else emptyList()
        val loadResult = InternalLoadResult("w1", instances, "l1", emptyMap(), emptyMap(), CustomProperties(), null, AdConfiguration(AutorefreshTime.Never, null))
        return AdNotifierProvider(service, clock).get(loadResult)
    }

    private fun impressions() = stats.getAdStats("p1", AdType.INTERSTITIAL)["impressions"]

    @Test
    fun `a filled ad notifies its impression with the load details and counts it`() {
        val notifier = notifier(trackingEnabled = true)!!
        notifier.onLoad()
        now += 250
        notifier.onShow()
        notifier.notifyImpression()
        // onLoad at 1000 and onShow at 1250 give time_to_show 250. waterfall_position 1 is the
        // success's 0-based index in the instance list.
        val (event, payload) = sent.poll(5000, MILLISECONDS)!!
        val json = Gson().toJsonTree(payload).asJsonObject
        assertEquals(listOf("impression", "interstitial", "w1", "1", "250"), listOf(event, json["type"].asString, json["waterfall_id"].asString,
            json["waterfall_position"].asString, json["show_details"].asJsonObject["time_to_show"].asString))
        val instances = json["waterfall_result"].asJsonArray.map { it.asJsonObject }
        // Latencies come from the instance results: 7 ms for the failure, 5 ms for the success,
        // and nothing for the unused entry.
        assertEquals(listOf("failure:7", "success:5", "unused:null"), instances.map { "${it["result"].asString}:${it["latency"]}" })
        assertEquals(1, impressions())
    }

    @Test
    fun `an ad without fill has no notifier, and with tracking off nothing is sent but impressions count`() {
        // With no fill the provider gives no notifier at all.
        assertNull(notifier(trackingEnabled = true, filled = false))
        notifier(trackingEnabled = false)!!.notifyImpression()
        // With tracking off nothing reaches the API within 300 ms, yet the impression is still
        // counted.
        assertNull(sent.poll(300, MILLISECONDS))
        assertEquals(1, impressions())
    }
}
