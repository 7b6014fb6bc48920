/*
 * Lets the caller pick a client bidder without knowing the ad type; each implementation chooses
 * which create method of the network to call.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderNetwork

/**
 * Creates a network's client bidder for one ad type.
 */
internal interface BidderAdapterFactory {
    /**
     * A network that cannot make the bidder yields the error side with an AdapterLoadError.
     */
    fun create(network: BidderNetwork): Either<AdapterLoadError, BidderAdapter>
}
