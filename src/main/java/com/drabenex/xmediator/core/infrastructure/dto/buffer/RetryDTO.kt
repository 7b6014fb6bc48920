/*
 * Gson reads retry settings from JSON, and toRetry passes the initial delay in milliseconds, the
 * limit and the base unchanged, in that order, to the domain Retry.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Retry
import com.google.gson.annotations.SerializedName

internal data class RetryDTO(
    @SerializedName("initial_delay_millis") val initialDelayMillis: Long,
    @SerializedName("limit") val limit: Int,
    @SerializedName("base") val base: Int
) {

    fun toRetry(): Retry {
        return Retry(initialDelayMillis, limit, base)
    }

}
