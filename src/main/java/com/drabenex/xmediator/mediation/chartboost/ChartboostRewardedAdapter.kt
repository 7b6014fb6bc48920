/*
 * The rewarded counterpart of the interstitial wrapper: one SDK Rewarded ad per location, whose
 * reward callback reaches the base class's reward listener.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Rewarded

internal class ChartboostRewardedAdapter(loadParams: ChartboostLoadParams) : ChartboostFullscreenAdapter() {

    private val rewarded = Rewarded(loadParams.location, this)

    override fun load() = rewarded.cache()

    override fun isReady(): Boolean = rewarded.isCached()

    override fun show(activity: Activity) = rewarded.show()

    override fun clearCache() = rewarded.clearCache()
}
