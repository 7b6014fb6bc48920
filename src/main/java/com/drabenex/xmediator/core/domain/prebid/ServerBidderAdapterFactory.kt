/*
 * Lets the caller pick a server bidder without knowing the ad type; each implementation chooses
 * which create method of the network to call.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

/**
 * Creates a network's server bidder for one ad type.
 */
internal interface ServerBidderAdapterFactory {
    /**
     * A network that cannot make the bidder yields the error side with an AdapterLoadError.
     */
    fun create(network: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter>
}
