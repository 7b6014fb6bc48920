/*
 * Outcome of one adapter load attempt, kept with its latency and track id. Each side converts
 * itself, with the instance configuration, into the matching InternalInstanceResult for reporting.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Sealed, so a when over a load result needs only the Success and Failure branches.
 */
internal sealed class AdapterLoadResult {
    data class Success(val adapter: Loadable, val latency: Duration, val trackId: String) : AdapterLoadResult() {
        /**
         * The domain Duration is converted into kotlin.time.Duration through its millisecond
         * count.
         */
        fun toSuccessReport(config: WaterfallAdapterConfiguration) =
            InternalInstanceResult.Success(config.toInstanceInformation(), latency.inMilliseconds().milliseconds, trackId)
    }

    data class Failure(val error: AdapterLoadError, val latency: Duration, val trackId: String) : AdapterLoadResult() {
        /**
         * The load error is converted with toInstanceError into the public InstanceError type.
         */
        fun toFailureReport(config: WaterfallAdapterConfiguration) = InternalInstanceResult.Failure(
            instance = config.toInstanceInformation(),
            latency = latency.inMilliseconds().milliseconds,
            error = error.toInstanceError(),
            trackId = trackId,
        )
    }
}
