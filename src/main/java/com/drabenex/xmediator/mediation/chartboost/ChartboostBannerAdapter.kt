/*
 * Adapts a Chartboost Banner to the SDK's BannerAdapter. load asks Chartboost to cache an ad. The
 * callback object passed at construction then shows the banner, tells the load listener, and later
 * forwards show, click and impression events to the show listener. Both listeners are set
 * separately and cleared by destroy, so callbacks that arrive after destroy reach nobody.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Application
import android.view.View
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.ShowError
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener

/**
 * A loaded banner is shown at once; Chartboost reports its impression when it is on screen.
 */
internal class ChartboostBannerAdapter(
    application: Application,
    loadParams: ChartboostLoadParams,
    bannerSize: BannerSize,
) : BannerAdapter {

    private var loadListener: AdapterLoadListener? = null
    private var listener: AdapterShowListener? = null

    /**
     * The callback uses banner inside its own initializer. This works because the callbacks only
     * run later, after construction has finished.
     */
    private val banner: Banner = Banner(application, loadParams.location, bannerSize.toChartboostSize(), object : BannerCallback {
        override fun onAdLoaded(cacheError: CacheError?) {
            if (cacheError == null) {
                // show is called before onLoaded, so the view is already displaying when the load
                // listener hears of the load.
                banner.show()
                loadListener?.onLoaded()
            } else {
                loadListener?.onFailedToLoad(cacheError.toAdapterLoadError())
            }
        }

        override fun onAdShown(showError: ShowError?) {
            if (showError == null) listener?.onShowed() else listener?.onFailedToShow(showError.toAdapterShowError())
        }

        override fun onAdClicked() {
            listener?.onClicked()
        }

        override fun onImpressionRecorded() {
            listener?.onNetworkImpression()
        }
    })

    override val view: View get() = banner

    override val networkImpressionAware: Boolean = true

    override val showListener: AdapterShowListener? get() = listener

    override fun setShowListener(showListener: AdapterShowListener?) {
        listener = showListener
    }

    override fun setLoadListener(loadListener: AdapterLoadListener?) {
        this.loadListener = loadListener
    }

    override fun load() = banner.cache()

    override fun destroy() {
        banner.detach()
        loadListener = null
        listener = null
    }

    /**
     * Chosen by width only: 300 gives MEDIUM, 728 gives LEADERBOARD, and any other width, such as
     * 320, gives STANDARD.
     */
    private fun BannerSize.toChartboostSize() = when (width) {
        300 -> Banner.BannerSize.MEDIUM
        728 -> Banner.BannerSize.LEADERBOARD
        else -> Banner.BannerSize.STANDARD
    }
}
