package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class GoogleRewardedAdapter(
    private val context: Context,
    private val adUnitId: String,
    private val params: Map<String, Any>,
) : RewardedAdapter {

    private var loadListener: AdapterLoadListener? = null
    private var rewardListener: RewardListener? = null
    private val callback = GoogleFullScreenContentCallback()
    private var ad: RewardedAd? = null

    override fun setLoadListener(loadListener: AdapterLoadListener?) {
        this.loadListener = loadListener
    }

    override fun load() = AdRequestResolver(AdRequest.Builder()).resolve(params) { adRequest ->
        when (adRequest) {
            is Either.Error -> loadListener?.onFailedToLoad(adRequest.error)
            is Either.Success -> RewardedAd.load(context, adUnitId, adRequest.value, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    this@GoogleRewardedAdapter.ad = ad
                    loadListener?.onLoaded()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    loadListener?.onFailedToLoad(error.toAdapterLoadError())
                }
            })
        }
    }

    override fun isReady(): Boolean = ad != null

    override fun show(activity: Activity) {
        ad?.apply {
            setFullScreenContentCallback(callback)
            show(activity) { rewardListener?.onEarnReward() }
        }
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        callback.showListener = showListener
    }

    override fun setRewardListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun destroy() {
        ad = null
        loadListener = null
        rewardListener = null
        callback.showListener = null
    }
}
