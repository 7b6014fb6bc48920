/*
 * Carries the two history-hour values from an initialization response's stats.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class Stats(
    val historyHours: Int,
    val maxHistoryHours: Int
)
