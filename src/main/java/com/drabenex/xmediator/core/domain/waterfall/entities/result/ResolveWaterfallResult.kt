/*
 * Outcome of resolving a waterfall: the request failed with an HttpError, or it ran and may have
 * produced a loaded adapter.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * Sealed, so callers can switch over the two cases without an else.
 */
sealed class ResolveWaterfallResult {
    /**
     * The waterfall ran; adapter is null when nothing filled.
     */
    data class Success(val loadResult: InternalLoadResult, val adapter: Loadable?) : ResolveWaterfallResult()

    /**
     * The waterfall request itself failed.
     */
    data class Failure(val httpError: HttpError) : ResolveWaterfallResult()
}
