/*
 * Runs WaterfallRepositoryWithCircuitBreaker around the default repository, using an API that
 * answers from a queue of statuses and a clock the test moves by hand. Only 500 is a counted
 * error, two are needed to open the circuit, and it stays open for 1000 ms. The default repository
 * keeps waterfalls in a WaterfallCache, which lets it answer later failures with the last good
 * waterfall.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.testAppDetails
import com.drabenex.xmediator.core.infrastructure.testDevice
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

class WaterfallRepositoryWithCircuitBreakerTest {
    private val statuses = ArrayDeque<Int>()
    /**
     * This is read through the TimeProvider on every call, so changing it moves the repository's
     * clock.
     */
    private var now = 0L
    private val api = object : WaterfallApi {
        override suspend fun waterfall(request: WaterfallRequestDTO): Response<WaterfallResponseDTO> {
            // An empty queue throws, so a find() that queues nothing passes only if the repository
            // makes no request.
            val status = statuses.removeFirst()
            return if (status == 200) Response.success(RESPONSE) else Response.error(status, "".toResponseBody())
        }
    }
    private val repository = WaterfallRepositoryWithCircuitBreaker(
        WaterfallRepositoryDefault(api, WaterfallCache()),
        CircuitBreakerConfigurationDTO(openCircuitTime = 1000, errorCodes = listOf(500), errorCountThreshold = 2),
        object : TimeProvider { override fun nowInMilliseconds() = now },
    )
    private val request = WaterfallRequest(
        "p1", AdType.INTERSTITIAL, false, false, "s1", testAppDetails, testDevice, AppStatus("foreground"), null,
        CMPEnrichedConsent(null, null, null, null), null, emptyMap(), CustomProperties(), BidResult(emptyList(), emptyList()),
    )

    /**
     * With no status, nothing is queued, so any request made here would throw.
     */
    private fun find(status: Int? = null) = runBlocking { status?.let { statuses.add(it) }; repository.find(request) }

    @Test
    fun `counted errors in a row open the circuit, which answers without a request until it closes`() {
        val waterfall = Either.Success<HttpError, Any>(RESPONSE.toWaterfall())
        // A single 500 is below the threshold of 2, so it is returned as a ServerError and the
        // circuit stays closed.
        assertEquals(Either.Error<HttpError, Any>(HttpError.ServerError(500, "Response.error()")), find(500))
        // The success resets the count; later failures answer with the kept waterfall.
        assertEquals(List(4) { waterfall }, listOf(200, 500, 503, 500).map { find(it) })

        // 503 is not a counted code, yet it does not reset the count, so the 500s on either side
        // of it reach 2 and open the circuit at time 0. At 999 ms the 1000 ms window has not
        // passed, so find answers with an error and no request.
        now = 999
        assertEquals(Either.Error<HttpError, Any>(HttpError.Unexpected("Circuit breaker open")), find())
        // At exactly 1000 ms the circuit closes again and the request goes through.
        now = 1000
        assertEquals(waterfall, find(200))
        // Every queued status was used, so no expected call was skipped.
        assertEquals(0, statuses.size)
    }

    private companion object {
        val RESPONSE = WaterfallResponseDTO("w1", "l1", emptyList(), 10, null, null, null)
    }
}
