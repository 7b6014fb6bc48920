/*
 * Full result of one waterfall run. The instance list keeps waterfall order, and the winner is the
 * first Success found.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.CustomProperties

/**
 * notifyParams may be null; customProperties are carried through unchanged.
 */
data class InternalLoadResult(
    val id: String,
    val instances: List<InternalInstanceResult>,
    val lifecycleId: String,
    val extras: Map<String, Any>,
    val stats: Map<String, Any>,
    val customProperties: CustomProperties,
    val notifyParams: Map<String, Any>?,
    val adConfiguration: AdConfiguration,
) {
    /**
     * 0-based waterfall index of the instance that filled; null when none did.
     */
    val winnerInstancePosition: Int?
        get() = instances.indexOfFirst { it is InternalInstanceResult.Success }.takeIf { it >= 0 }

    /**
     * The cast never fails: the predicate admits only Success, and a null result passes through
     * the nullable cast. Example: [Failure, Success, Unused] yields the Success at index 1.
     */
    fun successResultOrNull(): InternalInstanceResult.Success? =
        instances.firstOrNull { it is InternalInstanceResult.Success } as InternalInstanceResult.Success?
}
