/*
 * Wraps one Chartboost Interstitial for the configured location and maps each adapter call
 * straight onto it; passing this as the SDK callback routes its events to the base class.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Interstitial

internal class ChartboostInterstitialAdapter(loadParams: ChartboostLoadParams) : ChartboostFullscreenAdapter() {

    private val interstitial = Interstitial(loadParams.location, this)

    override fun load() = interstitial.cache()

    override fun isReady(): Boolean = interstitial.isCached()

    override fun show(activity: Activity) = interstitial.show()

    override fun clearCache() = interstitial.clearCache()
}
