/*
 * ServerBidderAdapterFactory implementations, one per ad format. The interstitial factory asks the
 * ServerBidderNetwork for its interstitial adapter, and the rewarded factory uses the network's
 * video adapter. The banner factory returns an InvalidConfiguration error without touching the
 * network.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

internal class InterstitialServerBidderAdapterFactory : ServerBidderAdapterFactory {
    override fun create(network: ServerBidderNetwork) = network.createInterstitialServerBidderAdapter()
}

internal class RewardedServerBidderAdapterFactory : ServerBidderAdapterFactory {
    override fun create(network: ServerBidderNetwork) = network.createVideoServerBidderAdapter()
}

/**
 * Server bidders have no banner adapter, so banners get no server bid.
 */
internal class BannerServerBidderAdapterFactory : ServerBidderAdapterFactory {
    /**
     * The error is returned as an Either, not thrown, so it reaches the caller the same way any
     * adapter load failure does.
     */
    override fun create(network: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter> =
        error(AdapterLoadError.InvalidConfiguration)
}
