/*
 * Wraps WaterfallRepositoryDefault. Each find first checks under the lock whether the circuit is
 * open. It then calls fetch outside any lock and updates the error count under the lock. Last, it
 * applies the delegate's cache fallback.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO

/**
 * After errorCountThreshold answers in a row whose status is one of errorCodes, the circuit opens
 * for openCircuitTime ms: requests then fail at once, without reaching the server. A success
 * resets the count.
 */
internal class WaterfallRepositoryWithCircuitBreaker(
    private val delegate: WaterfallRepositoryDefault,
    private val config: CircuitBreakerConfigurationDTO,
    private val timeProvider: TimeProvider,
) : WaterfallRepository {
    private var errorCount = 0
    /**
     * Long.MIN_VALUE means the circuit has never been opened, since every current time is later
     * than it.
     */
    private var openUntil = Long.MIN_VALUE

    override suspend fun find(request: WaterfallRequest): Either<HttpError, Waterfall> {
        synchronized(this) {
            // While the circuit is open, no request is sent and orCached is skipped, so no cached
            // waterfall is returned either.
            if (timeProvider.nowInMilliseconds() < openUntil) return HttpError.Unexpected("Circuit breaker open").error()
        }
        // fetch runs between the two synchronized blocks because a suspending call is not allowed
        // inside a synchronized block.
        val result = delegate.fetch(request)
        synchronized(this) {
            // Errors that are not ServerError, or whose code is not in errorCodes, leave the count
            // unchanged. Example: with threshold 3 and 503 among the codes, three 503s in a row
            // open the circuit and reset the count, but 503, timeout, 503 leaves the count at 2.
            when {
                result is Either.Success -> errorCount = 0
                (result as Either.Error).error.let { it is HttpError.ServerError && it.code in config.errorCodes } -> {
                    if (++errorCount >= config.errorCountThreshold) {
                        openUntil = timeProvider.nowInMilliseconds() + config.openCircuitTime
                        errorCount = 0
                    }
                }
            }
        }
        return with(delegate) { result.orCached(request) }
    }
}
