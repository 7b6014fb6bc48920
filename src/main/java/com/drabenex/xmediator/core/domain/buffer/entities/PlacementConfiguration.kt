/*
 * Holds per-placement buffering settings: a lazy-load flag, a buffer size and a priority.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal data class PlacementConfiguration(
    val placement: Placement,
    val isLazyLoad: Boolean,
    val bufferSize: Int,
    val priority: Int,
) {
    /**
     * Read from the placement on each access.
     */
    val adType: AdType
        get() = placement.adType
}
