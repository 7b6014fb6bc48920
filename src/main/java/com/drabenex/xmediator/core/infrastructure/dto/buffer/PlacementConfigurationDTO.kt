/*
 * Holds one buffer placement's settings that Gson reads from JSON, and turns them into the domain
 * PlacementConfiguration.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.PlacementConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

internal data class PlacementConfigurationDTO(
    @SerializedName("id") val id: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("lazy_load") val isLazyLoad: Boolean,
    @SerializedName("buffer_size") val bufferSize: Int,
    @SerializedName("priority") val priority: Int,
) {

    /**
     * The ad_type string goes through AdType.parse and is paired with id to form a Placement. The
     * lazy-load flag, buffer size and priority pass through unchanged, in that order.
     */
    fun toPlacementConfiguration() = PlacementConfiguration(
        Placement(AdType.parse(adType), id),
        isLazyLoad,
        bufferSize,
        priority,
    )

}
