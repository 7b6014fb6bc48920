/*
 * Turns a named bid price and its targeting map into prebid client-bid objects. toClientBidResult
 * wraps the output of toClientBid as a success and pairs it with a bid configuration whose only
 * varying field is the provider id taken from name.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBid
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal data class PrebidResponse(val name: String, val ecpm: Float, val targeting: Map<String, Any>) {

    /**
     * Bidder id, placement id, interstitial ad type, MRAID bid type and a Duration of 100 are
     * fixed, so results differ only in provider and bid.
     */
    fun toClientBidResult(): ClientBidResult {
        return ClientBidResult(
            configuration = ClientBidConfiguration(
                bidderId = "bidder-id",
                providerId = name,
                bidSlot = BidSlot(
                    adType = AdType.INTERSTITIAL,
                    placementId = "12345",
                    bidType = BidType.MRAID
                )
            ),
            clientBid = success(toClientBid()),
            duration = Duration(100)
        )
    }

    fun toClientBid(): ClientBid {
        // A new parser is built on each call; the cpm is ecpm unchanged, and the metadata holds
        // only a keywords entry built from targeting.
        val targetingParser = TargetingParser()
        return ClientBid(
            cpm = ecpm,
            metadata = mapOf(
                "keywords" to targetingParser.toKeywords(targeting)
            )
        )
    }
}
