/*
 * Describes a shown ad: its placement, waterfall, lifecycle, network and ecpm.
 */
package com.drabenex.xmediator.core.api.entities

data class ImpressionData(
    val placementId: String,
    val waterfallId: String,
    val lifecycleId: String,
    val networkName: String,
    val ecpm: Float,
) {
    companion object {
        /** Built from the first instance that filled; null when none did. */
        internal fun from(loadResult: LoadResult, placementId: String): ImpressionData? =
            loadResult.instanceResults
                .firstOrNull { it.status == InstanceResult.Status.SUCCESS }
                ?.let {
                    // For example, results [Google FAILURE, Chartboost SUCCESS at 1.5] give
                    // networkName Chartboost and ecpm 1.5, and the ids are copied from the
                    // LoadResult.
                    ImpressionData(placementId, loadResult.waterfallId, loadResult.lifecycleId, it.networkName, it.ecpm)
                }
    }
}
