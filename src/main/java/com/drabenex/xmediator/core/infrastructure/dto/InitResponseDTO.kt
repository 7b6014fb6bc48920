/*
 * Mirrors the initialization response JSON through Gson key names and converts it into the domain
 * InitResponse. Each nested DTO is turned into its domain type by its own conversion method.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.infrastructure.dto.buffer.BufferConfigurationDTO
import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields reflectively, so a non-null Kotlin type here can still hold null when its key
 * is missing from the JSON.
 */
internal data class InitResponseDTO(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("partners") val partners: List<PartnerInitDTO>,
    @SerializedName("init_timeout") val initTimeout: Long,
    @SerializedName("auction_timeout") val auctionTimeout: Long,
    @SerializedName("stats") val stats: StatsDTO,
    @SerializedName("retry_load") val retryLoadDTO: RetryLoadDTO?,
    @SerializedName("toggles") val toggles: Set<String>,
    @SerializedName("economic_area") val economicArea: String?,
    @SerializedName("buffering") val bufferConfiguration: BufferConfigurationDTO?,
    @SerializedName("remote_config") val remoteConfig: Map<String, Any>
) {
    /**
     * Optional parts (retry load, economic area and buffering) stay null when absent. The economic
     * area string is wrapped in EconomicArea only when present, and partners keep their JSON order
     * through map.
     */
    fun toInitResponse(): InitResponse {
        return InitResponse(
            sessionId = sessionId,
            partners = partners.map { it.toPartner() },
            initTimeout = initTimeout,
            auctionTimeout = auctionTimeout,
            stats = stats.toStats(),
            retryLoad = retryLoadDTO?.toRetryLoad(),
            economicArea = economicArea?.let { EconomicArea(it) },
            bufferConfiguration = bufferConfiguration?.toBufferConfiguration(),
            remoteConfig = remoteConfig
        )
    }
}
