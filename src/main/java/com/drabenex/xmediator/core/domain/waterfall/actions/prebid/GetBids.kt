/*
 * Declares the bid-gathering action as a suspend invoke returning one BidResult, and registers the
 * PREBID log category.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.utils.logging.Category

internal interface GetBids {
    suspend operator fun invoke(): BidResult
}

private val prebidCategory = Category("PREBID")

internal val Category.Companion.Prebid: Category get() = prebidCategory
