package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Rewarded
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

internal class ChartboostRewardedAdapter(loadParams: ChartboostLoadParams) : RewardedAdapter {

    private val callback = ChartboostFullscreenCallback()
    private val rewarded = Rewarded(loadParams.location, callback)

    override fun setLoadListener(loadListener: AdapterLoadListener?) {
        callback.loadListener = loadListener
    }

    override fun load() = rewarded.cache()

    override fun isReady(): Boolean = rewarded.isCached()

    override fun show(activity: Activity) = rewarded.show()

    override fun setShowListener(showListener: AdapterShowListener?) {
        callback.showListener = showListener
    }

    override fun setRewardListener(rewardListener: RewardListener?) {
        callback.rewardListener = rewardListener
    }

    override fun destroy() {
        rewarded.clearCache()
        callback.clear()
    }
}
