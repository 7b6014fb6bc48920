/*
 * Gson reads the buffer settings into BufferConfigurationDTO. toBufferConfiguration converts each
 * placement through its own mapper and, when the retry object is absent, uses Retry() with its
 * defaults.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.buffer.entities.Retry
import com.google.gson.annotations.SerializedName

internal data class BufferConfigurationDTO(
    @SerializedName("placements") val placements: List<PlacementConfigurationDTO>,
    @SerializedName("retry") val retry: RetryDTO?,
) {
    fun toBufferConfiguration() = BufferConfiguration(
        placementsConfigurations = placements.map { it.toPlacementConfiguration() },
        retry = retry?.toRetry() ?: Retry(),
    )
}
