/*
 * Flattens a BidResult into the public PrebiddingResult, turning each Either into either a cpm or
 * an error text, and each duration into milliseconds.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.api.entities.PrebiddingResult
import com.drabenex.xmediator.core.domain.core.Either

/**
 * One entry per server partner and per client bidder, in that order.
 */
internal fun BidResult.toPrebiddingResult() = PrebiddingResult(
    serverBidResults.map {
        val params = it.serverParams
        // A server partner never gets a cpm here, only the error's toString when its params
        // failed.
        PrebiddingResult.Bid(
            it.partnerName,
            null,
            if (params is Either.Error) params.error.toString() else null,
            it.duration.inMilliseconds(),
        )
    } + clientBidResults.map {
        val bid = it.clientBid
        // Success gives only the cpm and Error gives only the error text, so an entry never has
        // both.
        PrebiddingResult.Bid(
            it.configuration.providerId,
            if (bid is Either.Success) bid.value.cpm else null,
            if (bid is Either.Error) bid.error.toString() else null,
            it.duration.inMilliseconds(),
        )
    }
)
