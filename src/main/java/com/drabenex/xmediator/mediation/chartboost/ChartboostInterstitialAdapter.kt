package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Interstitial
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

internal class ChartboostInterstitialAdapter(loadParams: ChartboostLoadParams) : InterstitialAdapter {

    private val callback = ChartboostFullscreenCallback()
    private val interstitial = Interstitial(loadParams.location, callback)

    override fun setLoadListener(loadListener: AdapterLoadListener?) {
        callback.loadListener = loadListener
    }

    override fun load() = interstitial.cache()

    override fun isReady(): Boolean = interstitial.isCached()

    override fun show(activity: Activity) = interstitial.show()

    override fun setShowListener(showListener: AdapterShowListener?) {
        callback.showListener = showListener
    }

    override fun destroy() {
        interstitial.clearCache()
        callback.clear()
    }
}
