package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Placement

/**
 * Represents a work unit for a specific placement.
 *
 * @param placement The placement for this work unit.
 * @param working Indicates whether the work is in progress. Defaults to false.
 * @param getAdBuffer Optional [BufferEvent.GetAdBuffer] associated with this work unit.
 * Defaults to null if none is associated.
 */
class JobWorking(
    val placement: Placement,
    var working: Boolean = false,
    var getAdBuffer: BufferEvent.GetAdBuffer? = null
)
