/*
 * Drives one Vungle interstitial or rewarded placement through the SDK's static API, keyed each
 * time by placement id and ad markup. Load results come back through one reused load callback, and
 * play events go through a VunglePlayCallback that also carries the reward listener. The adapter
 * keeps no ad object of its own, so readiness is asked of the SDK.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

/**
 * Interstitial and rewarded ads: Vungle plays both the same way, a reward listener is set only for rewarded.
 */
internal class VungleFullscreenAdapter(private val loadParams: VungleLoadParams) : RewardedAdapter {

    private var loadListener: AdapterLoadListener? = null
    private val playCallback = VunglePlayCallback()

    private val loadCallback = object : LoadAdCallback {
        override fun onAdLoad(placementId: String?) {
            loadListener?.onLoaded()
        }

        override fun onError(placementId: String?, exception: VungleException) {
            loadListener?.onFailedToLoad(exception.toAdapterLoadError())
        }
    }

    override fun setLoadListener(loadListener: AdapterLoadListener?) {
        this.loadListener = loadListener
    }

    /**
     * Each load and each play gets a fresh default AdConfig.
     */
    override fun load() = Vungle.loadAd(loadParams.placementId, loadParams.adMarkup, AdConfig(), loadCallback)

    override fun isReady(): Boolean = Vungle.canPlayAd(loadParams.placementId, loadParams.adMarkup)

    /**
     * The activity argument is not passed to the SDK.
     */
    override fun show(activity: Activity) = Vungle.playAd(loadParams.placementId, loadParams.adMarkup, AdConfig(), playCallback)

    override fun setShowListener(showListener: AdapterShowListener?) {
        playCallback.showListener = showListener
    }

    override fun setRewardListener(rewardListener: RewardListener?) {
        playCallback.rewardListener = rewardListener
    }

    /**
     * Only the listeners are dropped and nothing is released in the SDK, so a pending callback
     * lands on null listeners.
     */
    override fun destroy() {
        loadListener = null
        playCallback.showListener = null
        playCallback.rewardListener = null
    }
}
