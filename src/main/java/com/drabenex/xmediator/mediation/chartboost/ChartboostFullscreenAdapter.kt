package com.drabenex.xmediator.mediation.chartboost

import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.ShowError
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener

/**
 * Hands the SDK's callbacks of an interstitial or rewarded ad on to the adapter's listeners.
 */
internal class ChartboostFullscreenCallback : RewardedCallback {
    var loadListener: AdapterLoadListener? = null
    var showListener: AdapterShowListener? = null
    var rewardListener: RewardListener? = null

    override fun onAdLoaded(cacheError: CacheError?) {
        if (cacheError == null) loadListener?.onLoaded() else loadListener?.onFailedToLoad(cacheError.toAdapterLoadError())
    }

    override fun onAdShown(showError: ShowError?) {
        if (showError == null) showListener?.onShowed() else showListener?.onFailedToShow(showError.toAdapterShowError())
    }

    override fun onAdClicked() {
        showListener?.onClicked()
    }

    override fun onImpressionRecorded() {
        showListener?.onNetworkImpression()
    }

    override fun onRewardEarned() {
        rewardListener?.onEarnReward()
    }

    override fun onAdDismiss() {
        showListener?.onDismissed()
    }

    fun clear() {
        loadListener = null
        showListener = null
        rewardListener = null
    }
}

internal fun CacheError.toAdapterLoadError() = AdapterLoadError.RequestFailed(code.errorCode, code.name)

internal fun ShowError.toAdapterShowError() = AdapterShowError.ShowFailed(code.errorCode, code.name)
