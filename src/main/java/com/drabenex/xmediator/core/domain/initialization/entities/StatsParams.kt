/*
 * Mirrors Stats field for field; fromStats copies both hour values unchanged into the StatsParams
 * kept by the session repository.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class StatsParams(
    val historyHours: Int,
    val maxHistoryHours: Int
) {
    companion object {
        fun fromStats(stats: Stats): StatsParams = StatsParams(
            historyHours = stats.historyHours,
            maxHistoryHours = stats.maxHistoryHours
        )
    }
}
