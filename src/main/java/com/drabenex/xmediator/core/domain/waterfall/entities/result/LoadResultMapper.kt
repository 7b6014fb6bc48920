/*
 * Maps the internal load result to the public LoadResult. It keeps only each instance's name, ecpm
 * and status, and drops the latencies, errors and track ids.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * The instance order is preserved, so public index i matches internal index i.
 */
internal fun InternalLoadResult.toPublic() = LoadResult(
    waterfallId = id,
    lifecycleId = lifecycleId,
    instanceResults = instances.map {
        // Exhaustive without an else because both sealed levels are covered; a new subclass would
        // fail to compile here.
        when (it) {
            is InternalInstanceResult.Success -> InstanceResult(it.information.name, it.information.ecpm, InstanceResult.Status.SUCCESS)
            is InternalInstanceResult.Failure -> InstanceResult(it.instance.name, it.instance.ecpm, InstanceResult.Status.FAILURE)
            is InternalInstanceResult.Unused -> InstanceResult(it.information.name, it.information.ecpm, InstanceResult.Status.UNUSED)
        }
    },
)
