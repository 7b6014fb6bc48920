/*
 * Gson-mapped retry settings for loading, copied field by field into the domain RetryLoad by
 * toRetryLoad with no checks or unit changes.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.google.gson.annotations.SerializedName

internal data class RetryLoadDTO(
    @SerializedName("initial_delay") val initialDelay: Int,
    @SerializedName("multiplier") val multiplier: Float,
    @SerializedName("max_delay") val maxDelay: Int
) {
    fun toRetryLoad(): RetryLoad = RetryLoad(
        initialDelay = initialDelay,
        multiplier = multiplier,
        maxDelay = maxDelay
    )
}
