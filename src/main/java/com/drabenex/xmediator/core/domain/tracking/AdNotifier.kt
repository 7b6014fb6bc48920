/*
 * Measures the delay between an ad loading and being shown, then reports impression,
 * impression-error, click and reward events for one load result to the notifier service with that
 * delay. Call onLoad before onShow; otherwise every event reports zero.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

class AdNotifier(
    private val loadResult: InternalLoadResult,
    private val notifierService: NotifierService,
    private val timeProvider: TimeProvider
) {
    private var loadTime: Long? = null
    private var timeToShow = 0L

    fun onLoad() {
        loadTime = timeProvider.nowInMilliseconds()
    }

    fun onShow() {
        loadTime?.let {
            // For example, a load at 1000 ms and a show at 4500 ms store 3500.
            timeToShow = timeProvider.nowInMilliseconds() - it
        }
    }

    fun notifyImpression() {
        notifierService.onImpression(loadResult, timeToShow)
    }

    fun notifyImpressionError(showError: ShowError) {
        notifierService.onImpressionError(loadResult, timeToShow, showError)
    }

    fun notifyClick() {
        notifierService.onClick(loadResult, timeToShow)
    }

    fun notifyEarnedReward() {
        notifierService.onEarnedReward(loadResult, timeToShow)
    }
}
