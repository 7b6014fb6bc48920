/*
 * Fetches a placement's waterfall through WaterfallApi and keeps every successful one in
 * WaterfallCache under the placement id. find makes one request and, on any error, answers with
 * the cached waterfall for that placement if one exists. WaterfallRepositoryWithCircuitBreaker
 * calls fetch and orCached separately, counting errors between the two steps.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.utils.handleRequest

/**
 * Keeps each waterfall received for its placement and answers with the kept one when a request fails.
 */
internal class WaterfallRepositoryDefault(
    private val waterfallApi: WaterfallApi,
    private val waterfallCache: WaterfallCache,
) : WaterfallRepository {

    override suspend fun find(request: WaterfallRequest): Either<HttpError, Waterfall> = fetch(request).orCached(request)

    /**
     * One request; a non-2xx answer is a ServerError with its status code.
     */
    suspend fun fetch(request: WaterfallRequest): Either<HttpError, Waterfall> =
        when (val result = handleRequest { waterfallApi.waterfall(WaterfallRequestDTO.from(request)) }) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val response = result.value
                val body = response.body()
                // A 2xx answer with an empty body is treated like a server error and is not
                // cached.
                if (response.isSuccessful && body != null) {
                    body.toWaterfall().also { waterfallCache.save(request.placementId, it) }.success()
                } else {
                    HttpError.ServerError(response.code(), response.message()).error()
                }
            }
        }

    /**
     * Example: a failed request with a cached waterfall for the placement gives Success with the
     * cached one; with nothing cached, the original error is returned. A success passes through
     * untouched.
     */
    fun Either<HttpError, Waterfall>.orCached(request: WaterfallRequest): Either<HttpError, Waterfall> =
        if (this is Either.Error) waterfallCache.get(request.placementId)?.success() ?: this else this
}
