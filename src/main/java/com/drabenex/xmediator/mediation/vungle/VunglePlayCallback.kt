/*
 * Maps Vungle's play lifecycle to mediation show events: start means shown, viewed means network
 * impression, and end means dismissed. One instance serves either a banner or a full-screen ad,
 * and its owner writes both listener fields directly.
 */
package com.drabenex.xmediator.mediation.vungle

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

/**
 * Hands the SDK's play callbacks of an ad or a banner on to the adapter's listeners; a reward listener is set only
 * for rewarded.
 */
internal class VunglePlayCallback : PlayAdCallback {
    var showListener: AdapterShowListener? = null
    var rewardListener: RewardListener? = null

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
        // Play errors keep only the numeric exception code; no message is passed on.
        showListener?.onFailedToShow(AdapterShowError.ShowFailed(exception.exceptionCode, null))
    }
}

/**
 * Load errors keep the code and the exception's localized message, with null in the middle slot.
 */
internal fun VungleException.toAdapterLoadError() = AdapterLoadError.RequestFailed(exceptionCode, null, localizedMessage)
