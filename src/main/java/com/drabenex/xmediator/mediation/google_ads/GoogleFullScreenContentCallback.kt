/*
 * One instance is kept per full-screen adapter and attached to each loaded ad when it is shown, so
 * this field is the single route for show events. A null listener drops them.
 */
package com.drabenex.xmediator.mediation.google_ads

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

/**
 * Hands the SDK's callbacks of an interstitial or rewarded ad on to the adapter's show listener.
 */
internal class GoogleFullScreenContentCallback : FullScreenContentCallback() {
    var showListener: AdapterShowListener? = null

    override fun onAdShowedFullScreenContent() {
        showListener?.onShowed()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // A show failure keeps Google's numeric code and message.
        showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
    }

    override fun onAdImpression() {
        showListener?.onNetworkImpression()
    }

    override fun onAdClicked() {
        showListener?.onClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        showListener?.onDismissed()
    }
}

/**
 * Load errors keep the code and message, with null in the middle slot that the Chartboost mapping
 * fills with the code's name.
 */
internal fun LoadAdError.toAdapterLoadError() = AdapterLoadError.RequestFailed(code, null, message)
