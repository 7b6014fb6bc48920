/*
 * Sits between the SDK and one network instance. It serializes initialization under a mutex,
 * merges consent flags into every params map, and casts the SDK's nullable-activity reference to
 * the type the networks take. The provider keeps one wrapper per network class, so this mutex
 * guards that network's setup for every placement using it.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Calls one network for the SDK, adding the user's consent to the params of every call as the
 * Booleans the networks read.
 */
internal class MediationNetworkWrapper(
    val network: MediationNetwork,
    private val consentInformationRepository: ConsentInformationRepository,
) {
    /**
     * Held for the whole check-then-initialize sequence, so a second caller runs its check only
     * after the first initialize has returned.
     */
    private val initMutex = Mutex()

    /**
     * Initializes the network unless it already is; concurrent callers wait for the first.
     */
    suspend fun initIfRequired(
        initPartner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Unit> = initMutex.withLock {
        // Consent is read after the lock is taken, so each init uses the latest saved consent.
        val params = withConsent(initPartner.params)
        // An isInitialized error is returned as is and initialize is skipped; a true result
        // returns success without calling the network again.
        when (val initialized = network.isInitialized(params, application)) {
            is Either.Error -> error(initialized.error)
            is Either.Success ->
                if (initialized.value) success(Unit)
                else network.initialize(params, application, activityWeakReference.forNetwork())
        }
    }

    /**
     * Adapter creation does not take initMutex, so it can run alongside an initialization.
     */
    suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ) = network.createInterstitialAdapter(withConsent(params), application, activityWeakReference.forNetwork())

    suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ) = network.createRewardedAdapter(withConsent(params), application, activityWeakReference.forNetwork())

    suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ) = network.createBannerAdapter(bannerSize, withConsent(params), application, activityWeakReference.forNetwork())

    /**
     * With params {a=1}, hasUserConsent true and doNotSell null, the result is {a=1,
     * com_drabenex_xmediator_has_user_consent=true}. A null field adds no key, and with no saved
     * consent the same map is returned. Otherwise plus builds a new map, leaving the caller's
     * params unchanged, and these keys overwrite any same-named server params.
     */
    private fun withConsent(params: Map<String, Any>): Map<String, Any> {
        val consent = consentInformationRepository.get() ?: return params
        return params + listOfNotNull(
            consent.hasUserConsent?.let { "com_drabenex_xmediator_has_user_consent" to it },
            consent.doNotSell?.let { "com_drabenex_xmediator_do_not_sell" to it },
        )
    }

    // The networks take a non-null Activity reference; the SDK's may hold none (an ad created
    // from an Application), which the networks read as a missing activity.
    @Suppress("UNCHECKED_CAST")
    private fun WeakReference<Activity?>.forNetwork() = this as WeakReference<Activity>
}
