/*
 * Builds an AdNotifier for a load result, or nothing when the result holds no success.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

/**
 * A notifier exists only for a load result where an instance filled.
 */
internal class AdNotifierProvider(
    private val notifierService: NotifierService,
    private val timeProvider: TimeProvider,
) {
    /**
     * The notifier receives the whole load result, not only its success part.
     */
    fun get(loadResult: InternalLoadResult): AdNotifier? =
        loadResult.successResultOrNull()?.let { AdNotifier(loadResult, notifierService, timeProvider) }
}
