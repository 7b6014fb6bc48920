/*
 * One LoadableFactory per ad type, so AdapterLoader creates adapters through a wrapper without
 * knowing which type it is loading.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * Creates the adapter of one ad type through a network wrapper.
 */
internal interface LoadableFactory {
    /**
     * Implementations pass the call to the matching create method of the wrapper and return its
     * Either unchanged.
     */
    suspend fun create(
        wrapper: MediationNetworkWrapper,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Loadable>
}

/**
 * Copies the public Banner.Size into a BannerSize, width and height, before asking the wrapper.
 */
internal class BannerLoadableFactory(private val bannerSize: Banner.Size) : LoadableFactory {
    override suspend fun create(
        wrapper: MediationNetworkWrapper,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ) = wrapper.createBannerAdapter(BannerSize(bannerSize.width, bannerSize.height), params, application, activityWeakReference)
}

/**
 * No extra parameters are needed beyond those of the interface.
 */
internal class InterstitialLoadableFactory : LoadableFactory {
    override suspend fun create(
        wrapper: MediationNetworkWrapper,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ) = wrapper.createInterstitialAdapter(params, application, activityWeakReference)
}

/**
 * Creates a rewarded adapter, which also accepts a reward listener.
 */
internal class RewardedLoadableFactory : LoadableFactory {
    override suspend fun create(
        wrapper: MediationNetworkWrapper,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ) = wrapper.createRewardedAdapter(params, application, activityWeakReference)
}
