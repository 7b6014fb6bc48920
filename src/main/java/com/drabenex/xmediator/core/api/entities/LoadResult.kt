/*
 * One waterfall run: its ids and the result of every instance.
 */
package com.drabenex.xmediator.core.api.entities

data class LoadResult(
    val waterfallId: String,
    val lifecycleId: String,
    val instanceResults: List<InstanceResult>,
)
