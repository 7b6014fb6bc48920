package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import android.app.Application
import android.content.Context
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.GDPR
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

/**
 * Adapter from the mediation layer to the Chartboost SDK. Every entry point applies consent first,
 * even when its params turn out to be invalid.
 */
class XMediatorChartboostMediationNetwork constructor() : MediationNetwork {

    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Generic types are erased at runtime, so this cast checks only for a Map and never checks
        // that keys or values are Strings.
        return when (val initParams = ChartboostInitParams.createFrom(params as? Map<String, String>)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> initOrchestrator.isInitializedFor(initParams.value)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {

        // Consent is pushed before startWithAppId so the SDK already has it when it starts.
        updateConsent(applicationContext, params)

        return when (val initParams = ChartboostInitParams.createFrom(params as? Map<String, String>)) {
            is Either.Error -> {
                error(initParams.error)
            }

            is Either.Success -> wrapCallback(coroutineContext) {
//                Initialize Chartboost SDK for a specific App ID
                safeContinuation ->
                val params = initParams.value
                // The start callback resumes the suspended caller exactly once: success when no
                // error is reported, otherwise a generic Initialization error.
                Chartboost.startWithAppId(
                    applicationContext,
                    params.appId,
                    params.appSignature
                ) { startError ->
                    if (startError == null) {
                        safeContinuation.resume(success(Unit))
                    } else {
                        // The SDK error code and exception message are logged here because the
                        // caller only receives AdapterLoadError.Initialization.
                        XMediatorLogger.warning(Category.chartboost) { "onFailedToInit: with code ${startError.code.name} -> ${startError.exception?.message}" }
                        safeContinuation.resume(error(AdapterLoadError.Initialization))
                    }
                }

                // This runs right after the start request is issued, not after the SDK finishes
                // starting. Verbose selects ALL, otherwise INTEGRATION.
                Chartboost.setLoggingLevel(if (initParams.value.verbose) LoggingLevel.ALL else LoggingLevel.INTEGRATION)
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {

        // Consent is reapplied on every adapter creation so changes made after initialization
        // reach the SDK.
        updateConsent(application, params)

        return when (val chartboostLoadParams = ChartboostLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(chartboostLoadParams.error)
            is Either.Success -> success(ChartboostInterstitialAdapter(chartboostLoadParams.value))
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {

        updateConsent(application, params)

        return when (val chartboostLoadParams = ChartboostLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(chartboostLoadParams.error)
            is Either.Success -> success(ChartboostRewardedAdapter(chartboostLoadParams.value))
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {

        updateConsent(application, params)

        return when (val chartboostLoadParams = ChartboostLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(chartboostLoadParams.error)
            is Either.Success -> success(
                ChartboostBannerAdapter(
                    application,
                    chartboostLoadParams.value,
                    bannerSize
                )
            )
        }
    }

    /**
     * A key that is absent or not a Boolean leaves the SDK's current consent for that regulation
     * unchanged.
     */
    private fun updateConsent(context: Context, params: Map<String, Any>) {
        params["com_drabenex_xmediator_has_user_consent"]?.let {
            if (it is Boolean) {
                Chartboost.addDataUseConsent(
                    context,
                    GDPR(
                        if (it) {
                            // true means the user consented, which allows behavioral data use.
                            // false limits it to non-behavioral use.
                            GDPR.GDPR_CONSENT.BEHAVIORAL
                        } else {
                            GDPR.GDPR_CONSENT.NON_BEHAVIORAL
                        }
                    )
                )
            }
        }

        params["com_drabenex_xmediator_do_not_sell"]?.let {
            if (it is Boolean) {
                Chartboost.addDataUseConsent(
                    context,
                    CCPA(
                        if (it) {
                            // true means do-not-sell is requested, so it maps to opting out of the
                            // sale. false opts in.
                            CCPA.CCPA_CONSENT.OPT_OUT_SALE
                        } else {
                            CCPA.CCPA_CONSENT.OPT_IN_SALE
                        }
                    )
                )
            }
        }
    }
}
