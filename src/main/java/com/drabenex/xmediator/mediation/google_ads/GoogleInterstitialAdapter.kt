package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class GoogleInterstitialAdapter(
    private val context: Context,
    private val adUnitId: String,
    private val params: Map<String, Any>,
) : InterstitialAdapter {

    private var loadListener: AdapterLoadListener? = null
    private val callback = GoogleFullScreenContentCallback()
    private var ad: InterstitialAd? = null

    override fun setLoadListener(loadListener: AdapterLoadListener?) {
        this.loadListener = loadListener
    }

    override fun load() = AdRequestResolver(AdRequest.Builder()).resolve(params) { adRequest ->
        when (adRequest) {
            is Either.Error -> loadListener?.onFailedToLoad(adRequest.error)
            is Either.Success -> InterstitialAd.load(context, adUnitId, adRequest.value, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    this@GoogleInterstitialAdapter.ad = ad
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
            show(activity)
        }
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        callback.showListener = showListener
    }

    override fun destroy() {
        ad = null
        loadListener = null
        callback.showListener = null
    }
}
