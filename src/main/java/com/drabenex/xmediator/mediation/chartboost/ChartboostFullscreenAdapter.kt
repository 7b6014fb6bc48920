/*
 * Forwards Chartboost SDK events for one full-screen ad to whichever mediation listeners are
 * currently set. Subclasses create the SDK ad with this object as its callback, so every event
 * lands in the overrides below and goes out through the nullable listener fields. Listeners may be
 * set or replaced at any time, and an event that arrives while its listener is null is dropped.
 * destroy clears the subclass's SDK cache and then drops all three listeners, so later callbacks
 * reach nothing.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.ShowError
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

/**
 * Interstitial and rewarded ads: hands the SDK's callbacks on to the adapter's listeners; a reward listener is set
 * only for rewarded.
 */
internal abstract class ChartboostFullscreenAdapter : RewardedAdapter, RewardedCallback {
    private var loadListener: AdapterLoadListener? = null
    private var showListener: AdapterShowListener? = null
    private var rewardListener: RewardListener? = null

    protected abstract fun clearCache()

    override fun setLoadListener(loadListener: AdapterLoadListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun setRewardListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun onAdLoaded(cacheError: CacheError?) {
        // A null cacheError is the SDK's success signal; a non-null one becomes RequestFailed
        // carrying the error code's number and name.
        if (cacheError == null) loadListener?.onLoaded() else loadListener?.onFailedToLoad(cacheError.toAdapterLoadError())
    }

    override fun onAdShown(showError: ShowError?) {
        // The same convention holds for showing: null means shown, otherwise ShowFailed with the
        // code's number and name.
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

    override fun destroy() {
        clearCache()
        loadListener = null
        showListener = null
        rewardListener = null
    }
}

internal fun CacheError.toAdapterLoadError() = AdapterLoadError.RequestFailed(code.errorCode, code.name)

internal fun ShowError.toAdapterShowError() = AdapterShowError.ShowFailed(code.errorCode, code.name)
