/*
 * Gson turns the server's waterfall JSON into WaterfallResponseDTO, and toWaterfall then builds
 * the domain Waterfall. Each instance is converted through its own toConfiguration, and
 * notifyParams is passed on as received.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.google.gson.annotations.SerializedName

/**
 * Example: auto_refresh 0 or -5 gives Never and 30000 gives Milliseconds(30000); a null
 * confidence_timeout gives Long.MAX_VALUE.
 */
internal data class WaterfallResponseDTO(
    @SerializedName("id") val id: String,
    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("instances") val instances: List<WaterfallAdapterConfigurationDTO>,
    @SerializedName("confidence_threshold") val confidenceThreshold: Int,
    @SerializedName("confidence_timeout") val confidenceTimeout: Long?,
    @SerializedName("auto_refresh") val autoRefresh: Long?,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
) {
    /**
     * Without a confidence timeout there is no deadline (Long.MAX_VALUE); an auto refresh that is
     * missing or not positive is Never.
     */
    fun toWaterfall() = Waterfall(
        id,
        lifecycleId,
        instances.map { it.toConfiguration() },
        confidenceThreshold,
        confidenceTimeout ?: Long.MAX_VALUE,
        autoRefresh?.takeIf { it > 0 }?.let { AutorefreshTime.Milliseconds(it) } ?: AutorefreshTime.Never,
        notifyParams,
    )
}
