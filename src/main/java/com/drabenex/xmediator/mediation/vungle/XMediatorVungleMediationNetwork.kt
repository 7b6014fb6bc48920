/*
 * Connects the Vungle SDK to the mediation core. initialize parses the config, pushes the consent
 * and CCPA flags into the SDK, then starts Vungle and returns the outcome its callback reports. A
 * successful start stores the SDK's bid token, which the server bidder adapters hand out as
 * buyer_uid. Interstitial and rewarded requests build a fullscreen adapter and banner requests
 * build a banner adapter, each after reapplying the consent flags from its own params.
 */
package com.drabenex.xmediator.mediation.vungle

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
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleSettings
import com.vungle.warren.error.VungleException
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

internal class XMediatorVungleMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Set only in the init success callback; getServerParams reads it after checking that Vungle
     * reports itself initialized.
     */
    private var bidderToken: String? = null

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> {
        // Answers from the SDK's global state and ignores params and context.
        return Vungle.isInitialized().success()
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {

        // A null map or one without an app id fails here, before any SDK call.
        val initParams = VungleInitParams.createFrom(params) ?: return AdapterLoadError.Initialization.error()

        // Consent is applied before Vungle.init is called, so the SDK holds the user's status when
        // it starts.
        updateConsentInformation(initParams)

        // The callback passed to initVungle resumes safeContinuation with either Unit or a
        // RequestFailed error, and that value becomes this method's result.
        return wrapCallback(coroutineContext) { safeContinuation ->
            initVungle(initParams, applicationContext, safeContinuation)
        }
    }

    /**
     * Interstitials reuse the rewarded path, so both formats get the same VungleFullscreenAdapter
     * and the same parameter checks.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> = createRewardedAdapter(params, application, activityWeakReference)

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        val loadParams = VungleLoadParams.createFrom(params)
        return if (loadParams == null) {
            // A blank or missing placement id surfaces as InvalidConfiguration, not as
            // Initialization like in initialize.
            AdapterLoadError.InvalidConfiguration.error()
        } else {
            // Consent is global to the SDK, so each adapter creation overwrites it with the flags
            // in this request's params; null flags leave the previous status in place.
            updateConsentInformation(loadParams)
            VungleFullscreenAdapter(loadParams).success()
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        val loadParams = VungleLoadParams.createFrom(params)
        return if (loadParams == null) {
            AdapterLoadError.InvalidConfiguration.error()
        } else {
            updateConsentInformation(loadParams)
            VungleBannerAdapter(loadParams, bannerSize).success()
        }
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter()
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter()
    }

    private fun createServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError.Initialization, ServerBidderAdapterResponse> {
                // Requires a completed init, because the token is captured only in the init
                // success callback.
                return if (!Vungle.isInitialized()) {
                    AdapterLoadError.Initialization.error()
                } else {
                    // Returns the token stored at init time rather than asking the SDK again on
                    // every bid.
                    ServerBidderAdapterResponse(mapOf("buyer_uid" to bidderToken!!)).success()
                }
            }
        }.success()

    private fun initVungle(
        params: VungleInitParams,
        context: Context,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        // Banner auto-refresh is disabled in the settings passed to init.
        Vungle.init(params.appId, context, object : InitCallback {
            override fun onSuccess() {
                // Fetched once here; a later init that succeeds replaces it.
                bidderToken = Vungle.getAvailableBidTokens(context)
                safeContinuation.resume(Unit.success())
            }

            override fun onError(exception: VungleException) {
                // Failures are logged with the SDK's code and then passed on with the same code
                // and localized message.
                XMediatorLogger.error(Category.vungle) { "Vungle init error: ${exception.exceptionCode}" }
                safeContinuation.resume(
                    AdapterLoadError.RequestFailed(
                        exception.exceptionCode,
                        null,
                        exception.localizedMessage
                    ).error()
                )
            }

            override fun onAutoCacheAdAvailable(placementId: String?) {}
        }, VungleSettings.Builder().disableBannerRefresh().build())
    }

    private fun updateConsentInformation(initParams: VungleInitParams) {
        initParams.hasUserConsent.updateConsentStatus()
        initParams.doNotSell.updateCCPAStatus()
    }

    private fun updateConsentInformation(loadParams: VungleLoadParams) {
        loadParams.hasUserConsent.updateConsentStatus()
        loadParams.doNotSell.updateCCPAStatus()
    }

    private fun Boolean?.updateConsentStatus() {
        // Null means no consent signal was configured, so the SDK's current status is not touched.
        this ?: return
        Vungle.updateConsentStatus(
            if (this) {
                Vungle.Consent.OPTED_IN
            } else {
                Vungle.Consent.OPTED_OUT
            }, "1.0.0"
        )
    }

    // "Do not sell" maps to an opt-out of CCPA data sale
    private fun Boolean?.updateCCPAStatus() {
        // As with consent, a null flag makes no SDK call.
        this ?: return
        Vungle.updateCCPAStatus(
            if (this) {
                Vungle.Consent.OPTED_OUT
            } else {
                Vungle.Consent.OPTED_IN
            }
        )
    }
}
