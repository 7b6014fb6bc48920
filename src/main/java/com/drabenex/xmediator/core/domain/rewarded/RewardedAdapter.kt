/*
 * An interstitial adapter that also accepts an optional reward listener.
 */
package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

interface RewardedAdapter : InterstitialAdapter {
    fun setRewardListener(rewardListener: RewardListener?)
}
