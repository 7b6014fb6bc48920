package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult

/**
 * An ad loaded ahead of its request: the waterfall's result and the bids it was resolved with.
 */
data class AdBuffer(
    val waterfallResult: Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>,
    val bidResult: BidResult,
    val placement: Placement,
)
