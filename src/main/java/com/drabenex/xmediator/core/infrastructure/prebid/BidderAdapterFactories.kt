/*
 * Three BidderAdapterFactory implementations, one per ad format, each asking the given
 * BidderNetwork for its adapter of that format. Only the banner factory holds state: the banner
 * size it was created with.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderNetwork

internal class BannerBidderAdapterFactory(private val bannerSize: Banner.Size) : BidderAdapterFactory {
    override fun create(network: BidderNetwork) = network.createBannerBidderAdapter(bannerSize)
}

internal class InterstitialBidderAdapterFactory : BidderAdapterFactory {
    override fun create(network: BidderNetwork) = network.createInterstitialBidderAdapter()
}

internal class RewardedBidderAdapterFactory : BidderAdapterFactory {
    override fun create(network: BidderNetwork) = network.createRewardedBidderAdapter()
}
