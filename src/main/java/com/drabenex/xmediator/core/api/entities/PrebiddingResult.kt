/*
 * Reaches listeners through onPrebiddingFinished; in each bid both cpm and error can be null.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * What prebidding gave before a waterfall: one entry per bidder, with its cpm (client bids only) or
 * its error, and how long it took.
 */
data class PrebiddingResult(val bids: List<Bid>) {
    data class Bid(val name: String, val cpm: Float?, val error: String?, val latencyMillis: Long)
}
