/*
 * Each create method checks only ad_unit_id itself and passes the whole params map on, so
 * AdRequestResolver can read the rest when load runs. Every result is an Either, so bad
 * configuration comes back as InvalidConfiguration rather than as an exception.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

/**
 * Adapter from the mediation layer to Google Mobile Ads. MobileAds is initialized once per process
 * through SingleInit; each ad's request is built by AdRequestResolver from the instance params
 * (ad_unit_id, and ad_string_url when the ad string is fetched).
 */
class XMediatorGoogleAdsMediationNetwork : MediationNetwork {

    /**
     * Ignores params and context; whether MobileAds is ready is answered by SingleInit alone.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = SingleInit.isInitialized()

    /**
     * Neither the activity nor the params are read; an empty GoogleInitParams is all that
     * SingleInit receives.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> = SingleInit.initialize(applicationContext, GoogleInitParams())

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val adUnitId = params.adUnitId() ?: return error(AdapterLoadError.InvalidConfiguration)
        // The application context is handed to the adapter, which keeps it for loading; rewarded =
        // false selects InterstitialAd.
        return success(GoogleFullscreenAdapter(application, adUnitId, params, rewarded = false))
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        val adUnitId = params.adUnitId() ?: return error(AdapterLoadError.InvalidConfiguration)
        // This is the same adapter class as for interstitials, but rewarded = true makes load use
        // RewardedAd and makes show forward rewards.
        return success(GoogleFullscreenAdapter(application, adUnitId, params, rewarded = true))
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // A non-String value such as 42, or a blank one such as spaces, also yields null, so the
        // banner is refused with InvalidConfiguration.
        val adUnitId = params.adUnitId() ?: return error(AdapterLoadError.InvalidConfiguration)
        // Banners also get the requested size, which the adapter applies to its AdView at
        // construction.
        return success(GoogleBannerAdapter(application, adUnitId, bannerSize, params))
    }

    /** A missing or blank ad_unit_id gives null. */
    private fun Map<String, Any>.adUnitId(): String? = (this["ad_unit_id"] as? String)?.takeUnless { it.isBlank() }
}
