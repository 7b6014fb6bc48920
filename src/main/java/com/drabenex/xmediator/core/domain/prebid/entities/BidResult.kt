/*
 * Outcome of one prebid round: for each server partner, its params or an error, and for each
 * client bidder, its bid or an error, each with how long it took.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Holds the server and client results in two separate lists; toPrebiddingResult joins them with
 * the server ones first.
 */
data class BidResult(
    val serverBidResults: List<ServerBidResult>,
    val clientBidResults: List<ClientBidResult>,
)

data class ServerBidResult(
    val partnerName: String,
    val serverParams: Either<AdapterLoadError, ServerBidderAdapterResponse>,
    val duration: Duration,
)

/**
 * The params are an untyped map, passed along as given.
 */
data class ServerBidderAdapterResponse(val params: Map<String, Any>)

data class ClientBidResult(
    val configuration: ClientBidConfiguration,
    val clientBid: Either<AdapterLoadError, ClientBid>,
    val duration: Duration,
)

/**
 * providerId is the value that toPrebiddingResult reports as the bidder's name.
 */
data class ClientBidConfiguration(val bidderId: String, val providerId: String, val bidSlot: BidSlot)

data class ClientBid(val cpm: Float, val metadata: Map<String, Any>)
