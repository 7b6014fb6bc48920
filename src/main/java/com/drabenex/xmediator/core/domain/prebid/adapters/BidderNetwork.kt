/*
 * One network's factory of on-device bidders, one method per ad type. Only the banner needs a
 * size, and each method can fail with an AdapterLoadError.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * A mediation network that bids on the device.
 */
internal interface BidderNetwork {
    fun createBannerBidderAdapter(bannerSize: Banner.Size): Either<AdapterLoadError, BidderAdapter>
    fun createInterstitialBidderAdapter(): Either<AdapterLoadError, BidderAdapter>
    fun createRewardedBidderAdapter(): Either<AdapterLoadError, BidderAdapter>
}
