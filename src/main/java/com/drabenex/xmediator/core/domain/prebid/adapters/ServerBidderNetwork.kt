/*
 * Creates server bidders for video and interstitial ads; creating either one can fail with an
 * AdapterLoadError.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * A mediation network whose bids are resolved by the server from params the network gives.
 */
internal interface ServerBidderNetwork {
    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
}
