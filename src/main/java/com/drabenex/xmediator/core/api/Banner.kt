/*
 * Loads and shows one banner placement through a state machine: each load, fill, no-fill, request
 * failure or destroy step is dispatched as a BannerAction, and its work runs inside that dispatch
 * block. A load fetches bids on the IO dispatcher, then resolves the waterfall. On fill, the new
 * adapter replaces the old one in the inflated view, the listener is told the ad has loaded, and
 * the impression is reported after a timer or a fixed 50 ms delay. On no fill or failure, the
 * listener gets an error, and if a RetryLoad is configured a retry is scheduled with a growing
 * delay. Autorefresh, retry and impression timers share the main-dispatcher scope, and destroy
 * cancels all of it.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflater
import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.banner.ViewVisibilityFrameLayout
import com.drabenex.xmediator.core.domain.banner.states.BannerAction
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toPublic
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.impressionTimeout
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Level.DEBUG
import com.drabenex.xmediator.core.utils.logging.Level.ERROR
import com.drabenex.xmediator.core.utils.logging.Level.INFO

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Banner internal constructor(
    val placementId: String,
    internal val uuid: String,
    private val embeddableInflater: EmbeddableInflater,
    private val resolveWaterfall: ResolveWaterfallInterface,
    private val autorefreshTimer: Timer,
    private var autoRefreshTime: AutorefreshTime,
    private val bannerLifecycleHandler: BannerLifecycleHandler?,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val getBidsDefault: GetBidsDefault,
    private val retryLoad: RetryLoad?,
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
    private val adNotifierProvider: AdNotifierProvider,
    private val bannerNativeImpressionEnabled: Boolean = XMediatorToggles.bannerNativeImpressionEnabled,
    private val adTypeLogger: AdTypeLogger,
) {

    /**
     * The lambda given to the state machine reports LoadError.AlreadyUsed to the listener whenever
     * the machine invokes it.
     */
    private val stateMachine = BannerStateMachine { notifyLoadErrorAlreadyUsed() }
    /**
     * The SupervisorJob keeps a failing child coroutine from cancelling its siblings, and the main
     * dispatcher keeps listener and adapter calls on the main thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatchers.main)
    /**
     * Holds the properties of the last explicit load, so autorefresh and retry loads reuse them.
     */
    private var customProperties: CustomProperties = CustomProperties()
    private var waterfallJob: Job? = null
    private var adNotifier: AdNotifier? = null
    private var impressionTimer: Timer? = null
    private var retryTimer: Timer? = null
    /**
     * Null means the next retry waits retryLoad.initialDelay; non-retry loads reset it to null,
     * which restarts the backoff.
     */
    private var nextRetryDelay: Int? = null
    internal var adapter: BannerAdapter? = null
        private set
    var listener: Listener? = null
    /**
     * Throws IllegalStateException once the inflater no longer has a view, for example after
     * destroy.
     */
    val view: View
        get() = embeddableInflater.view ?: error("Failed to get Banner view. " +
                "Banner is already destroyed.")

    internal val currentState get() = stateMachine.state
    internal val viewInternal: ViewVisibilityFrameLayout? get() = embeddableInflater.view

    init {
        createImpressionTimer()
        if (retryLoad != null) {
            retryTimer = Timer(SupervisorJob() + coroutineScope.coroutineContext,
                name = "Retry",
                bannerUuid = uuid)
            // With this toggle on, app foreground and background changes drive the retry timer
            // instead of pause() and resume().
            if (XMediatorToggles.retryBannerWhenViewIsHiddenEnabled) setRetryTimerBehaviourForAppVisibility()
        }
        log(INFO) { "Banner created for waterfall: $placementId , lifecycleAware=${bannerLifecycleHandler != null})" }
        // Initialize Lifecycle extension in case Banner was created with lifecycle-aware declaration
        coroutineScope.launch { bannerLifecycleHandler?.initialize(this@Banner) }
    }

    private fun createImpressionTimer() {
        // Exists only when native impression is enabled; when it is null, onWaterfallFill falls
        // back to a plain 50 ms coroutine delay.
        impressionTimer =
            if (bannerNativeImpressionEnabled) Timer(
                SupervisorJob() + coroutineScope.coroutineContext,
                delayTimer = 50,
                name = "Impression timer",
                bannerUuid = uuid
            ) else null
    }

    /**
     * JvmOverloads also gives Java callers a load() with no arguments that uses empty
     * CustomProperties.
     */
    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) = internalLoad(
        isRetry = false,
        customProperties = customProperties
    )

    fun destroy() {
        log(DEBUG, { "Destroying banner" })
        // All cleanup runs only if the state machine accepts Destroy; after cancel, no scheduled
        // timer callback or pending load can run.
        stateMachine.dispatch(BannerAction.Destroy) {
            coroutineScope.cancel()
            embeddableInflater.destroy()
            adapter?.destroy()
            adapter = null
            autorefreshTimer.cancel()
            retryTimer?.cancel()
        }
    }

    private fun internalLoad(isRetry: Boolean, customProperties: CustomProperties) {
        log(DEBUG, { "Loading banner" })
        // Cancels any waterfall still running and all pending timers first, so only one load chain
        // is active at a time.
        stateMachine.dispatch(BannerAction.Load) {
            waterfallJob?.cancel()
            autorefreshTimer.cancel()
            retryTimer?.cancel()
            // A retry keeps the growing delay, while any other load restarts the backoff.
            if (!isRetry) nextRetryDelay = null
            this.customProperties = customProperties
            waterfallJob = coroutineScope.launch {
                // Bids are fetched on the IO dispatcher
                val bidsResult = withContext(coroutineDispatchers.io) { getBidsDefault.invoke() }
                // The listener hears about prebidding before the waterfall starts, using the same
                // bids that are passed to it.
                listener?.onPrebiddingFinished(bidsResult.toPrebiddingResult())
                val result = resolveWaterfall.invoke(bidsResult, customProperties)
                onWaterfallResult(result)
                // Without RetryLoad, autorefresh is rescheduled with the constructor time after
                // every result, fill or not; with RetryLoad, onWaterfallResult schedules it only
                // on fill.
                if (retryLoad == null) scheduleAutorefresh(autoRefreshTime)
            }
        }
    }

    private fun onWaterfallResult(
        result: Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>,
    ) {
        when {
            // A Success without an adapter counts as no fill, not as a fill.
            result is Either.Success && result.value.adapter != null -> {
                onWaterfallFill(result.value)
                if (retryLoad != null) {
                    // With RetryLoad, each fill replaces the refresh interval with the one from
                    // the ad configuration.
                    autoRefreshTime = result.value.loadResult.adConfiguration.autoRefresh
                    scheduleAutorefresh(autoRefreshTime)
                }
            }
            result is Either.Success && result.value.adapter == null -> {
                onWaterfallNoFill(result)
                scheduleRetry()
            }
            result is Either.Error -> {
                onWaterfallRequestFailed(result)
                scheduleRetry()
            }
        }
    }

    private fun scheduleRetry() {
        if (retryLoad != null) {
            // Example: with initialDelay 1000, multiplier 2.0 and maxDelay 5000, retries wait
            // 1000, 2000, 4000 and then 5000 each time after that. Each next delay is computed
            // from the delay just used when the timer fires.
            val delay = nextRetryDelay ?: retryLoad.initialDelay
            retryTimer?.schedule(delay) {
                nextRetryDelay = min(
                    (delay * retryLoad.multiplier).toInt(),
                    retryLoad.maxDelay
                )
                // Passes isRetry = true so the delay stored just above survives the new load.
                internalLoad(isRetry = true, customProperties = customProperties)
            }
        }
    }

    private fun onWaterfallFill(
        resolveWaterfallResultSuccess: ResolveWaterfallResult.Success,
    ) {
        log(INFO, { "Waterfall finished with fill: $resolveWaterfallResultSuccess" })
        stateMachine.dispatch(BannerAction.Fill) {
            // A new notifier is created for each fill, so clicks and impressions are tracked
            // against this load result.
            adNotifier = adNotifierProvider.get(resolveWaterfallResultSuccess.loadResult)
            adNotifier?.onLoad()
            // The previous adapter's show listener is detached and the adapter destroyed before it
            // is replaced, so its callbacks no longer reach the listener and its ad is released.
            adapter?.setShowListener(null)
            adapter?.destroy()
            // The cast throws ClassCastException if the waterfall returns an adapter that is not a
            // BannerAdapter.
            adapter = resolveWaterfallResultSuccess.adapter as BannerAdapter
            // Only logs; the fill goes ahead even when the view is not on screen.
            if (!view.isShown) log(DEBUG) { "Banner view is not shown" }
            // Main thread for adapter communication
            embeddableInflater.inflate(adapter!!)
            listener?.onLoaded(resolveWaterfallResultSuccess.loadResult.toPublic())
            // The show listener is attached only after onLoaded, so adapter show callbacks before
            // this point are not forwarded.
            adapter?.setShowListener(
                BannerAdapterListener(
                    resolveWaterfallResultSuccess.loadResult
                )
            )
            // When the timer fires, the impression is reported. For adapters that are not
            // networkImpressionAware, onNetworkImpression is also raised through the adapter's
            // show listener, which forwards it to Listener.onNetworkImpression with this load
            // result.
            impressionTimer?.schedule(resolveWaterfallResultSuccess.impressionTimeout) {
                log(DEBUG) { "Impression timer finished" }
                notifyImpression(resolveWaterfallResultSuccess)
                adapter?.let {
                    if (!it.networkImpressionAware) {
                        it.showListener?.onNetworkImpression()
                    }
                }
            }
            // The fallback path raises no network impression; it only reports the impression.
            if (impressionTimer == null) {
                coroutineScope.launch {
                    delay(50)
                    notifyImpression(resolveWaterfallResultSuccess)
                }
            }
        }
    }

    /**
     * The ad notifier is always told about the show and the impression, but onImpression is
     * skipped when ImpressionData.from returns null.
     */
    private fun notifyImpression(resolveWaterfallResultSuccess: ResolveWaterfallResult.Success,) {
        log(INFO, { "Notifying impression" })
        adNotifier?.onShow()
        adNotifier?.notifyImpression()
        ImpressionData.from(resolveWaterfallResultSuccess.loadResult.toPublic(), placementId)
            ?.let {
                listener?.onImpression(it)
            }
    }

    private fun onWaterfallNoFill(resolveWaterfallResult: Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(INFO, { "Waterfall finished with no fill" })
        stateMachine.dispatch(BannerAction.NoFill) {
            // No fill still passes the load result, so the listener can see what the waterfall
            // tried.
            listener?.onFailedToLoad(
                LoadError.NoFill,
                resolveWaterfallResult.value.loadResult.toPublic()
            )
        }
    }

    private fun onWaterfallRequestFailed(resolveWaterfallResult: Either.Error<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(INFO, { "Waterfall request failed: ${resolveWaterfallResult.error}" })
        stateMachine.dispatch(BannerAction.RequestFailed) {
            // A request failure carries the HTTP error and no load result.
            listener?.onFailedToLoad(
                LoadError.RequestFailed(resolveWaterfallResult.error.httpError),
                null
            )
        }
    }

    private fun scheduleAutorefresh(autoRefreshTime: AutorefreshTime) {
        // Any AutorefreshTime other than Milliseconds schedules nothing, which turns autorefresh
        // off.
        if (autoRefreshTime is AutorefreshTime.Milliseconds) {
            autorefreshTimer.schedule(autoRefreshTime.value) { onAutoRefresh(autoRefreshTime) }
        }
    }

    private fun onAutoRefresh(autoRefreshTime: AutorefreshTime.Milliseconds) {
        // Without a lifecycle handler, a hidden view postpones the refresh by one more full
        // interval rather than loading; with a handler, this check is skipped.
        if (bannerLifecycleHandler == null && !view.isShown) {
            log(DEBUG) { "Banner view is not shown, rescheduling autorefresh" }
            scheduleAutorefresh(autoRefreshTime)
            return
        }

        // Passes isRetry = false, so a refresh also resets the retry backoff.
        internalLoad(isRetry = false, customProperties = customProperties)
    }

    internal fun pause() {
        log(DEBUG) { "Pause" }
        autorefreshTimer.pause()
        impressionTimer?.pause()
        // With the visibility toggle on, the retry timer is left to
        // setRetryTimerBehaviourForAppVisibility, so pause and resume do not touch it.
        if (!XMediatorToggles.retryBannerWhenViewIsHiddenEnabled) retryTimer?.pause()
    }

    internal fun resume() {
        log(DEBUG) { "Resume" }
        autorefreshTimer.resume()
        impressionTimer?.resume()
        if (!XMediatorToggles.retryBannerWhenViewIsHiddenEnabled) retryTimer?.resume()
    }

    private fun setRetryTimerBehaviourForAppVisibility() {
         // The flow is collected in the banner scope, so it stops when destroy cancels that scope;
         // values other than Foreground and Background are ignored.
         appVisibilityState.appVisibilityFlow
             .onEach { visibility ->
                when (visibility) {
                    AppVisibility.Foreground -> retryTimer?.resume()
                    AppVisibility.Background -> retryTimer?.pause()
                    else -> Unit
                }
             }
            .launchIn(coroutineScope)
    }

    /**
     * JvmSynthetic hides this from Java callers while keeping it internal to Kotlin.
     */
    @JvmSynthetic
    internal fun notifyLoadErrorAlreadyUsed() {
        log(ERROR, { "Banner was already used" })
        listener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    private fun log(level: Level, message: () -> String) {
        adTypeLogger.log(level, message)
    }

    /**
     * Each size carries a fixed width and height pair, for example Mrec is 300 by 250.
     */
    sealed class Size(val width: Int, val height: Int) {
        object Phone : Size(320, 50)
        object Tablet : Size(728, 90)
        object Mrec : Size(300, 250)
    }

    /**
     * Show callbacks default to no-ops, so implementers only have to handle the load callbacks.
     */
    interface Listener : LoadListener, ShowListener {
        override fun onShowed() = Unit
        override fun onDismissed() = Unit
        override fun onFailedToShow(showError: ShowError) = Unit
        fun onNetworkImpression(loadResult: LoadResult) = Unit
    }

    /**
     * Bound to the load result of one fill, so a network impression reports the load that produced
     * the current adapter.
     */
    private inner class BannerAdapterListener(
        private val loadResult: InternalLoadResult,
    ) : AdapterShowListener {
        override fun onShowed() {
            log(DEBUG, { "onShowed" })
            listener?.onShowed()
        }

        override fun onClicked() {
            log(DEBUG, { "onClicked" })
            adNotifier?.notifyClick()
            listener?.onClicked()
        }

        override fun onDismissed() {
            log(DEBUG, { "onDismissed" })
            listener?.onDismissed()
        }

        /**
         * Show failures from the adapter are dropped and never reach the listener.
         */
        override fun onFailedToShow(adapterShowError: AdapterShowError) = Unit
        override fun onNetworkImpression() {
            log(DEBUG, { "onNetworkImpression" })
            listener?.onNetworkImpression(loadResult.toPublic())
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Banner {
            // check throws IllegalStateException when XMediator is not initialized, before any
            // banner is built.
            check(DIComponent.isInitialized()) {
                "XMediator has not been initialized yet. " +
                        "Make sure to call XMediator.initialize()"
            }

            return DIComponent.createBanner(
                context = activity,
                placementId = placementId,
                bannerSize = size,
                test = test,
                verbose = verbose,
            )
        }
    }
}
