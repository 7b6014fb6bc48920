/*
 * Provides a fake mediation network and server bidder for tests. Its interstitial and rewarded
 * adapters record loads and destroys, can move a shared TestClock, and answer each load according
 * to their "fill" param. State sits in the companion object because instances are created from the
 * class name, so tests reach the recorded lists and the clock only through it and call reset()
 * before each test. Banner adapters always fail with InvalidConfiguration.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

/**
 * A time source that moves only when a test or an adapter assigns now.
 */
class TestClock(var now: Long = 0) : TimeProvider {
    override fun nowInMilliseconds() = now
}

/** Created from its classname; an instance's "fill" param is yes, no or never, "advance" moves the clock. */
internal class FakeMediationNetwork : MediationNetwork, ServerBidderNetwork {
    companion object {
        val loads = mutableListOf<String>()
        val destroyed = mutableListOf<String>()
        var clock = TestClock()
        /**
         * Swaps in a new clock at 0 instead of rewinding the old one, so the clock must be read
         * from here after a reset.
         */
        fun reset() { loads.clear(); destroyed.clear(); clock = TestClock() }
    }

    class Ad(private val params: Map<String, Any>) : RewardedAdapter {
        /**
         * Built with a string template, so a missing "id" becomes "null".
         */
        val id = "${params["id"]}"
        private var listener: AdapterLoadListener? = null
        override fun setLoadListener(loadListener: AdapterLoadListener?) { listener = loadListener }
        override fun load() {
            loads += id
            // The clock moves before any callback, so the caller sees the load take that long. A
            // missing or non-numeric "advance" parses to null and adds 0.
            clock.now += "${params["advance"]}".toLongOrNull() ?: 0
            // Both callbacks fire synchronously inside load. Any other "fill" value, such as
            // "never", fires neither, so the load only ends when the caller stops waiting.
            if (params["fill"] == "yes") listener?.onLoaded()
            if (params["fill"] == "no") listener?.onFailedToLoad(AdapterLoadError.RequestFailed(3, "NO_FILL"))
        }
        override fun destroy() { destroyed += id }
        override fun isReady() = true
        override fun show(activity: Activity) = Unit
        override fun setShowListener(showListener: AdapterShowListener?) = Unit
        override fun setRewardListener(rewardListener: RewardListener?) = Unit
    }

    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context) = success(true)
    override suspend fun initialize(params: Map<String, Any>, applicationContext: Context, activity: WeakReference<Activity>) = success(Unit)
    override suspend fun createInterstitialAdapter(params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>) =
        success(Ad(params))
    override suspend fun createRewardedAdapter(params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>) =
        success(Ad(params))
    override suspend fun createBannerAdapter(bannerSize: BannerSize, params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>) =
        error(AdapterLoadError.InvalidConfiguration)

    /**
     * Video bidding reuses the interstitial bidder, which always answers with a fixed buyer_uid
     * param.
     */
    override fun createVideoServerBidderAdapter() = createInterstitialServerBidderAdapter()
    override fun createInterstitialServerBidderAdapter() = success(object : ServerBidderAdapter {
        override suspend fun getServerParams() = success(ServerBidderAdapterResponse(mapOf("buyer_uid" to "token")))
    })
}
