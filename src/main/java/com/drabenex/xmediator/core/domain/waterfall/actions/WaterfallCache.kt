/*
 * Thread-safe in-memory map from placement id to its most recent waterfall, shared by every caller
 * of one instance; nothing expires until clean() empties it.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import java.util.concurrent.ConcurrentHashMap

/**
 * Last waterfall received for each placement, kept in memory; the repository answers from it when
 * a request fails.
 */
internal class WaterfallCache {
    private val waterfalls = ConcurrentHashMap<String, Waterfall>()

    fun save(placementId: String, waterfall: Waterfall) {
        // Overwrites any earlier waterfall of the same placement, so only the latest survives.
        waterfalls[placementId] = waterfall
    }

    fun get(placementId: String): Waterfall? = waterfalls[placementId]

    fun clean() = waterfalls.clear()
}
