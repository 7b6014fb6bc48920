/*
 * Per-instance outcome of a waterfall run. Unused marks instances never attempted; Success and
 * Failure share the Attempted parent.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceError
import kotlin.time.Duration

sealed class InternalInstanceResult {
    /**
     * Not attempted, because an earlier instance filled.
     */
    data class Unused(val information: InternalInstanceInformation) : InternalInstanceResult()

    /**
     * Lets code handle both attempted kinds together while skipping Unused.
     */
    sealed class Attempted : InternalInstanceResult()

    data class Success(
        val information: InternalInstanceInformation,
        val latency: Duration,
        val trackId: String?,
    ) : Attempted()

    /**
     * This case names its instance field instance, not information.
     */
    data class Failure(
        val instance: InternalInstanceInformation,
        val latency: Duration,
        val error: InstanceError,
        val trackId: String?,
    ) : Attempted()
}
