/*
 * Wraps a Google Mobile Ads AdView as a mediation banner. The view is built and wired once in the
 * constructor, and its AdListener reads the listener fields when each event arrives, so listeners
 * set after construction still receive events. load first turns the params into an AdRequest
 * through AdRequestResolver and only then asks the view to load. destroy tears the view down and
 * drops both listeners.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Google Mobile Ads reports the banner's impression when it is on screen.
 */
internal class GoogleBannerAdapter(
    context: Context,
    adUnitId: String,
    bannerSize: BannerSize,
    private val params: Map<String, Any>,
) : BannerAdapter {

    private var loadListener: AdapterLoadListener? = null
    private var listener: AdapterShowListener? = null

    private val adView = AdView(context).apply {
        // The banner's width and height go straight into a custom AdSize, so a 320 by 50
        // BannerSize requests exactly that size.
        setAdSize(AdSize(bannerSize.width, bannerSize.height))
        setAdUnitId(adUnitId)
        setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                loadListener?.onLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                loadListener?.onFailedToLoad(error.toAdapterLoadError())
            }

            override fun onAdImpression() {
                listener?.onNetworkImpression()
            }

            override fun onAdClicked() {
                listener?.onClicked()
            }
        })
    }

    override val view: View get() = adView

    override val networkImpressionAware: Boolean = true

    /**
     * Returns the same listener that setShowListener stored, so callers can read back what they
     * set.
     */
    override val showListener: AdapterShowListener? get() = listener

    override fun setShowListener(showListener: AdapterShowListener?) {
        listener = showListener
    }

    override fun setLoadListener(loadListener: AdapterLoadListener?) {
        this.loadListener = loadListener
    }

    /**
     * A resolver error is reported as a load failure without touching the view; only a
     * successfully built request reaches loadAd.
     */
    override fun load() = AdRequestResolver(AdRequest.Builder()).resolve(params) { adRequest ->
        when (adRequest) {
            is Either.Error -> loadListener?.onFailedToLoad(adRequest.error)
            is Either.Success -> adView.loadAd(adRequest.value)
        }
    }

    override fun destroy() {
        adView.destroy()
        loadListener = null
        listener = null
    }
}
