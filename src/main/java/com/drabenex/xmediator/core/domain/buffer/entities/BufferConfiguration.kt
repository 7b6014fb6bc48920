/*
 * Buffer settings: the placements to preload and the retry policy, which defaults to Retry().
 */
package com.drabenex.xmediator.core.domain.buffer.entities

internal data class BufferConfiguration(
    val placementsConfigurations: List<PlacementConfiguration>,
    val retry: Retry = Retry(),
)
