/*
 * Loads and shows one Google interstitial or rewarded ad, chosen by the rewarded flag. load
 * resolves the params into an AdRequest and then calls the matching SDK load. On success the
 * loaded ad is captured in a show closure stored in showAd, which isReady tests and show runs. The
 * single content callback holds the show listener and is attached to the ad only when it is shown,
 * so setShowListener works whether it is called before or after load. destroy drops the closure
 * and every listener, so later SDK callbacks reach nothing.
 */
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
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Interstitial and rewarded ads: both load and show alike, a reward listener is set only for rewarded.
 */
internal class GoogleFullscreenAdapter(
    private val context: Context,
    private val adUnitId: String,
    private val params: Map<String, Any>,
    private val rewarded: Boolean,
) : RewardedAdapter {

    private var loadListener: AdapterLoadListener? = null
    private var rewardListener: RewardListener? = null
    private val callback = GoogleFullScreenContentCallback()
    /**
     * The loaded ad lives only inside this closure; null means no ad has loaded yet or the adapter
     * was destroyed.
     */
    private var showAd: ((Activity) -> Unit)? = null

    override fun setLoadListener(loadListener: AdapterLoadListener?) {
        this.loadListener = loadListener
    }

    override fun load() = AdRequestResolver(AdRequest.Builder()).resolve(params) { adRequest ->
        when (adRequest) {
            is Either.Error -> loadListener?.onFailedToLoad(adRequest.error)
            is Either.Success -> if (rewarded) {
                RewardedAd.load(context, adUnitId, adRequest.value, object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) = onLoaded { activity ->
                        ad.setFullScreenContentCallback(callback)
                        // The callback passed to show forwards each earned reward to the current
                        // reward listener, if one is set.
                        ad.show(activity) { rewardListener?.onEarnReward() }
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) = onFailedToLoad(error)
                })
            } else {
                InterstitialAd.load(context, adUnitId, adRequest.value, object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) = onLoaded { activity ->
                        ad.setFullScreenContentCallback(callback)
                        ad.show(activity)
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) = onFailedToLoad(error)
                })
            }
        }
    }

    /**
     * The closure is stored before the listener is told, so a listener that shows at once already
     * finds isReady true.
     */
    private fun onLoaded(showAd: (Activity) -> Unit) {
        this.showAd = showAd
        loadListener?.onLoaded()
    }

    private fun onFailedToLoad(error: LoadAdError) {
        loadListener?.onFailedToLoad(error.toAdapterLoadError())
    }

    override fun isReady(): Boolean = showAd != null

    override fun show(activity: Activity) {
        // Without a loaded ad this does nothing, and no failure is reported to the show listener.
        showAd?.invoke(activity)
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        callback.showListener = showListener
    }

    override fun setRewardListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun destroy() {
        showAd = null
        loadListener = null
        rewardListener = null
        callback.showListener = null
    }
}
