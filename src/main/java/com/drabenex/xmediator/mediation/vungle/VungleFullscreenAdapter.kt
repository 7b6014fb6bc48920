package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

/**
 * Interstitial and rewarded ads: Vungle plays both the same way, a reward listener is set only for rewarded.
 */
internal class VungleFullscreenAdapter(private val loadParams: VungleLoadParams) : RewardedAdapter {

    private var loadListener: AdapterLoadListener? = null
    private var showListener: AdapterShowListener? = null
    private var rewardListener: RewardListener? = null

    private val loadCallback = object : LoadAdCallback {
        override fun onAdLoad(placementId: String?) {
            loadListener?.onLoaded()
        }

        override fun onError(placementId: String?, exception: VungleException) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(exception.exceptionCode, null, exception.localizedMessage))
        }
    }

    private val playCallback = object : PlayAdCallback {
        override fun onAdStart(placementId: String?) {
            showListener?.onShowed()
        }

        override fun onAdViewed(placementId: String?) {
            showListener?.onNetworkImpression()
        }

        override fun onAdClick(placementId: String?) {
            showListener?.onClicked()
        }

        override fun onAdRewarded(placementId: String?) {
            rewardListener?.onEarnReward()
        }

        override fun onAdEnd(placementId: String?) {
            showListener?.onDismissed()
        }

        override fun onError(placementId: String?, exception: VungleException) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(exception.exceptionCode, null))
        }
    }

    override fun setLoadListener(loadListener: AdapterLoadListener?) {
        this.loadListener = loadListener
    }

    override fun load() = Vungle.loadAd(loadParams.placementId, loadParams.adMarkup, AdConfig(), loadCallback)

    override fun isReady(): Boolean = Vungle.canPlayAd(loadParams.placementId, loadParams.adMarkup)

    override fun show(activity: Activity) = Vungle.playAd(loadParams.placementId, loadParams.adMarkup, AdConfig(), playCallback)

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun setRewardListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun destroy() {
        loadListener = null
        showListener = null
        rewardListener = null
    }
}
