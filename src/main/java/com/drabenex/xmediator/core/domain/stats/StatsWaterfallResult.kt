package com.drabenex.xmediator.core.domain.stats

/**
 * One fill: the placement, its ad type value, the network that filled, its ecpm and load latency in ms.
 */
internal data class StatsWaterfallResult(
    val placementId: String,
    val adType: String,
    val networkName: String,
    val ecpm: Float,
    val latency: Long,
)
