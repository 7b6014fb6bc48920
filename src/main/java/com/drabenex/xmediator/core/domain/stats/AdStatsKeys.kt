/*
 * Names of the values that getAdStats returns, and the key each is given when tracked.
 */
package com.drabenex.xmediator.core.domain.stats

/**
 * Keys of StatsRepository.getAdStats; tracking sends them with the "stats_" prefix.
 */
internal object AdStatsKeys {
    const val REQUESTS = "requests"
    const val IMPRESSIONS = "impressions"
    const val FILLS = "fills"
    const val AD_TYPE_FILLS = "ad_type_fills"
    const val AVG_FILL_ECPM = "avg_fill_ecpm"
    const val AVG_FILL_LATENCY = "avg_fill_latency"
    const val LAST_FILL_NETWORK = "last_fill_network"
    const val AVG_REQUEST_LATENCY = "avg_request_latency"

    /**
     * For example, REQUESTS gives "stats_requests".
     */
    fun getTrackStatKey(key: String): String = "stats_$key"
}
