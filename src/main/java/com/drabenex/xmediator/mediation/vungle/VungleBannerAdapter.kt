/*
 * Loads a Vungle banner for one placement and ad markup, then fetches the banner view from the
 * SDK. Loading takes two steps: Banners.loadBanner reports readiness, and only then does getBanner
 * build the VungleBanner that view returns. Play events go through a VunglePlayCallback, whose
 * show listener this adapter both sets and reads back.
 */
package com.drabenex.xmediator.mediation.vungle

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

/**
 * The banner view exists once the banner is loaded; Vungle reports its impression when it is on screen.
 */
internal class VungleBannerAdapter(private val loadParams: VungleLoadParams, bannerSize: BannerSize) : BannerAdapter {

    private val adConfig = BannerAdConfig(bannerSize.toVungleSize())
    private var loadListener: AdapterLoadListener? = null
    private var banner: VungleBanner? = null
    private val playCallback = VunglePlayCallback()

    /**
     * Reading the view before a successful load, or after destroy, throws IllegalStateException.
     */
    override val view: View get() = checkNotNull(banner) { "The Vungle banner is not loaded" }

    override val networkImpressionAware: Boolean = true

    override val showListener: AdapterShowListener? get() = playCallback.showListener

    override fun setShowListener(showListener: AdapterShowListener?) {
        playCallback.showListener = showListener
    }

    override fun setLoadListener(loadListener: AdapterLoadListener?) {
        this.loadListener = loadListener
    }

    override fun load() = Banners.loadBanner(loadParams.placementId, loadParams.adMarkup, adConfig, object : LoadAdCallback {
        override fun onAdLoad(placementId: String?) {
            // The same placement, markup and config used for loading are passed again; the
            // callback's placementId argument is not used.
            banner = Banners.getBanner(loadParams.placementId, loadParams.adMarkup, adConfig, playCallback)
            if (banner != null) {
                loadListener?.onLoaded()
            } else {
                // A load that succeeds but yields no banner is reported as RequestFailed with code
                // -1 and the placement id in its message.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(-1, null, "No banner for ${loadParams.placementId}"))
            }
        }

        override fun onError(placementId: String?, exception: VungleException) {
            loadListener?.onFailedToLoad(exception.toAdapterLoadError())
        }
    })

    override fun destroy() {
        banner?.destroyAd()
        banner = null
        loadListener = null
        playCallback.showListener = null
    }

    /**
     * The size is chosen by width alone: 728 gives leaderboard, 300 gives MREC, and any other
     * width, such as 320, gives the standard banner. Height is ignored, so a 300 by 50 size still
     * maps to MREC.
     */
    private fun BannerSize.toVungleSize() = when (width) {
        728 -> AdConfig.AdSize.BANNER_LEADERBOARD
        300 -> AdConfig.AdSize.VUNGLE_MREC
        else -> AdConfig.AdSize.BANNER
    }
}
