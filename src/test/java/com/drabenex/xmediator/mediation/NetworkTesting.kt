/*
 * Shared helpers for network adapter tests. They build a network wrapper the way the core does,
 * from its classname and the user's consent, initialize it, and drive load and show while
 * recording every callback in order. Shows use real Robolectric activities, and banner callbacks
 * are run by idling the main looper.
 */
package com.drabenex.xmediator.mediation

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Records what an adapter reports, in order: event names, or the error. */
internal class Recorder : AdapterLoadListener, AdapterShowListener, RewardListener {
    val events = mutableListOf<Any>()
    override fun onLoaded() = add("loaded")
    override fun onFailedToLoad(adapterLoadError: AdapterLoadError) = add(adapterLoadError)
    override fun onShowed() = add("showed")
    override fun onClicked() = add("clicked")
    override fun onDismissed() = add("dismissed")
    override fun onFailedToShow(adapterShowError: AdapterShowError) = add(adapterShowError)
    override fun onNetworkImpression() = add("impression")
    override fun onEarnReward() = add("reward")
    /**
     * All callback kinds go into one list, so load, show and reward events keep the order in which
     * they arrived.
     */
    private fun add(event: Any) { events += event }
}

/**
 * This is a getter, so every read returns the application of the test that is currently running.
 */
internal val app get() = RuntimeEnvironment.getApplication()
/**
 * An empty reference, so adapters get no activity and only the application context.
 */
internal val noActivity = WeakReference<Activity?>(null)

/** The network as the SDK gets it: created from its classname by the core's provider, with the user's consent. */
internal fun networkFor(classname: String, consent: ConsentInformation = ConsentInformation()): MediationNetworkWrapper =
    (CachingMediationNetworkWrapperProvider(ConsentInformationRepository().apply { save(consent) }).get(classname)
        as Either.Success).value

/**
 * Initializes under the partner name "network" with the given classname and params, and returns
 * initIfRequired's result.
 */
internal suspend fun MediationNetworkWrapper.init(classname: String, params: Map<String, Any>) =
    initIfRequired(InitPartner("network", classname, params), app, noActivity)

/**
 * On an Error the cast throws ClassCastException, which fails the test at the point where the
 * adapter was expected.
 */
internal fun <T> Either<AdapterLoadError, T>.value(): T = (this as Either.Success).value

/** Loads the ad and, when it is ready, shows it; returns what it reported. */
internal fun InterstitialAdapter.loadAndShow(showEvenIfNotReady: Boolean = false): List<Any> {
    // One recorder serves as load, show and reward listener. The returned list is the live one, so
    // callbacks that come later are still added to it.
    val recorder = Recorder()
    setLoadListener(recorder)
    setShowListener(recorder)
    (this as? RewardedAdapter)?.setRewardListener(recorder)
    // isReady is checked as soon as load returns, so only a load that completes inside load()
    // leads to a show. showEvenIfNotReady forces a show, so a show error can be recorded.
    load()
    if (isReady() || showEvenIfNotReady) show(Robolectric.buildActivity(Activity::class.java).setup().get())
    return recorder.events
}

/** Loads the banner and, when loaded, puts it on screen; returns what it reported. */
internal fun BannerAdapter.loadAndShow(): List<Any> {
    val recorder = Recorder()
    setLoadListener(recorder)
    load()
    // The banner goes on screen only after a successful load, so a failed load returns just its
    // error.
    if (recorder.events == listOf("loaded")) {
        setShowListener(recorder)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        // Runs the main-thread tasks posted when the view was attached, so callbacks such as the
        // impression are recorded before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }
    return recorder.events
}
