/*
 * Names a placement that takes bids of a given type; MRAID is the only type.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

data class BidSlot(
    val adType: AdType,
    val placementId: String,
    val bidType: BidType,
)

enum class BidType {
    MRAID,
}
