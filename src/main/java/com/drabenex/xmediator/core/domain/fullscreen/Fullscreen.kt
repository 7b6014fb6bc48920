/*
 * Drives one fullscreen ad, interstitial or rewarded, through load, show and destroy, with load,
 * show, destroy and each waterfall outcome gated by a FullscreenStateMachine built with callbacks
 * that report already-used loads and show errors. load either takes a buffered ad when the buffer
 * toggle is on, or fetches bids on the io dispatcher and resolves a waterfall, then routes the
 * result to fill, no-fill or request-failed handling. A fill stores the adapter and an AdNotifier
 * and attaches inner listeners, so adapter callbacks for showing, clicks, dismissal and rewards
 * flow back to the public listeners. tearDownAdapter cancels the coroutine scope and detaches and
 * destroys the adapter after a failed show, on destroy and on interstitial dismissal.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.buffer.AdBufferService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenStateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.LoadedState
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toPublic
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class Fullscreen(
    internal val uuid: String,
    private val placementId: String,
    private val adType: AdType,
    private val resolveWaterfall: ResolveWaterfallInterface,
    private val dispatchers: CoroutineDispatchers,
    private val getBidsDefault: GetBidsDefault,
    private val adTypeLogger: AdTypeLogger,
    private val adNotifierProvider: AdNotifierProvider,
    private val adBufferService: AdBufferService
) {
    /**
     * The first lambda reports a load on an already used ad; the other three report AlreadyUsed,
     * NotRequested and Loading show errors. When each one runs is decided inside the state
     * machine.
     */
    private val stateMachine = FullscreenStateMachine(
        ::notifyLoadErrorAlreadyUsed,
        { notifyShowError(ShowError.AlreadyUsed) },
        { notifyShowError(ShowError.NotRequested) },
        { notifyShowError(ShowError.Loading) }
    )

    /**
     * Set only in onWaterfallFill and cleared by tearDownAdapter, so it is null before a fill and
     * after teardown.
     */
    internal var adapter: InterstitialAdapter? = null

    /**
     * Stays null if the provider returns nothing for the load result; tearDownAdapter does not
     * clear it.
     */
    private var adNotifier: AdNotifier? = null

    /**
     * The main dispatcher makes the load coroutine, and the listener calls it makes, run on the
     * main thread. Once tearDownAdapter cancels this scope it is never recreated, so a later
     * launch here does not run its body.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main)

    internal var loadListener: LoadListener? = null

    internal var rewardListener: RewardListener? = null

    internal var showListener: ShowListener? = null

    internal val currentState: StateMachine.BaseState<FullscreenAction>
        get() = stateMachine.state

    /**
     * True only in LoadedState; it does not ask the adapter, which show checks separately.
     */
    internal val isReady
        get() = currentState is LoadedState

    init {
        log { "${adType.longName} created for waterfall: $placementId" }
    }

    fun load(customProperties: CustomProperties = CustomProperties()) {
        log { "Called ${adType.longName}#load()" }
        // Moves the state machine; a rejected action is reported as an invalid transition
        val machine = stateMachine.stateMachine
        // transition returns null when Load is not allowed from the current state. The new state
        // is committed before the coroutine starts, so a second load while one is running is
        // judged against the advanced state.
        val newState = machine.state.transition(FullscreenAction.Load)
        if (newState != null) {
            machine.state = newState
            coroutineScope.launch {
                // A buffered ad skips both the bid fetch and the waterfall request, yet still
                // reports prebidding finished from its stored bid result, so listeners see the
                // same order of calls as on the network path.
                if (XMediatorToggles.isBufferEnabled) {
                    val bufferedAd = adBufferService.getAdBuffered(placementId, adType)
                    if (bufferedAd != null) {
                        loadListener?.onPrebiddingFinished(bufferedAd.bidResult.toPrebiddingResult())
                        onWaterfallResult(bufferedAd.waterfallResult)
                        return@launch
                    }
                }

                // Bids are fetched on the io dispatcher and the coroutine then returns to the main
                // dispatcher.
                val bidsFetched = withContext(dispatchers.io) { getBidsDefault() }

                loadListener?.onPrebiddingFinished(bidsFetched.toPrebiddingResult())

                val resolveWaterfallResult = resolveWaterfall(bidsFetched, customProperties)

                onWaterfallResult(resolveWaterfallResult)
            }
        } else {
            machine.onInvalidTransition(machine.state, FullscreenAction.Load)
        }
    }

    fun show(activity: Activity) {
        log { "Called ${adType.longName}#show()" }
        val machine = stateMachine.stateMachine
        // The state advances to the show state before the adapter's readiness is checked, and
        // adNotifier.onShow fires even when the show then fails.
        val newState = machine.state.transition(FullscreenAction.Show)
        if (newState != null) {
            machine.state = newState
            adNotifier?.onShow()
            // A null adapter compares as not true here and is treated as not ready.
            if (adapter?.isReady() == true) {
                adapter?.show(activity)
            } else {
                // A stale adapter is handled as a failed show: NoLongerAvailable goes to both the
                // notifier and the listener, and the adapter is torn down.
                val failedState = machine.state.transition(FullscreenAction.FailedToShow)
                if (failedState != null) {
                    machine.state = failedState
                    adNotifier?.notifyImpressionError(ShowError.NoLongerAvailable)
                    showListener?.onFailedToShow(ShowError.NoLongerAvailable)
                    tearDownAdapter()
                } else {
                    machine.onInvalidTransition(machine.state, FullscreenAction.FailedToShow)
                }
            }
        } else {
            machine.onInvalidTransition(machine.state, FullscreenAction.Show)
        }
    }

    fun destroy() {
        log { "Called ${adType.longName}#destroy()" }
        val machine = stateMachine.stateMachine
        val newState = machine.state.transition(FullscreenAction.Destroy)
        if (newState != null) {
            machine.state = newState
            // Teardown follows only an accepted Destroy; a rejected one leaves the adapter
            // attached.
            tearDownAdapter()
        } else {
            machine.onInvalidTransition(machine.state, FullscreenAction.Destroy)
        }
    }

    private fun onWaterfallResult(resolveWaterfallResult: Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        // A Success whose adapter is null counts as no fill, not as a failure, and still carries a
        // load result; only Either.Error is a failed request.
        when {
            resolveWaterfallResult is Either.Success && resolveWaterfallResult.value.adapter != null -> onWaterfallFill(
                resolveWaterfallResult
            )

            resolveWaterfallResult is Either.Success && resolveWaterfallResult.value.adapter == null -> onWaterfallNoFill(
                resolveWaterfallResult
            )

            resolveWaterfallResult is Either.Error -> onWaterfallRequestFailed(resolveWaterfallResult)
        }
    }

    private fun onWaterfallFill(resolveWaterfallResult: Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(Level.INFO) { "${adType.longName} Loaded - Network: ${resolveWaterfallResult.networkName}" }
        val machine = stateMachine.stateMachine
        val newState = machine.state.transition(FullscreenAction.Fill)
        if (newState != null) {
            machine.state = newState
            // onLoad runs only when the provider supplies a notifier.
            adNotifier = adNotifierProvider.get(resolveWaterfallResult.value.loadResult)?.also { it.onLoad() }
            // The cast requires every filled adapter, rewarded ones included, to implement
            // InterstitialAdapter.
            adapter = resolveWaterfallResult.value.adapter as InterstitialAdapter
            loadListener?.onLoaded(resolveWaterfallResult.value.loadResult.toPublic())
            // The listener keeps the load result so impressions and show errors can refer to the
            // network that filled.
            adapter?.setShowListener(FullscreenAdapterShowListener(resolveWaterfallResult.value.loadResult))
            // Both checks are needed: the reward listener is attached only for the rewarded ad
            // type and only when the adapter implements RewardedAdapter, which also smart-casts it
            // for setRewardListener.
            if (adType == AdType.REWARDED && resolveWaterfallResult.value.adapter is RewardedAdapter) {
                resolveWaterfallResult.value.adapter.setRewardListener(
                    FullscreenAdapterRewardListener()
                )
            }
        } else {
            machine.onInvalidTransition(machine.state, FullscreenAction.Fill)
        }
    }

    private fun onWaterfallNoFill(resolveWaterfallResult: Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(Level.INFO) { "${adType.longName} No Fill" }
        val machine = stateMachine.stateMachine
        val newState = machine.state.transition(FullscreenAction.NoFill)
        if (newState != null) {
            machine.state = newState
            // No fill passes the load result to the listener; a failed request below passes null.
            loadListener?.onFailedToLoad(LoadError.NoFill, resolveWaterfallResult.value.loadResult.toPublic())
        } else {
            machine.onInvalidTransition(machine.state, FullscreenAction.NoFill)
        }
    }

    private fun onWaterfallRequestFailed(resolveWaterfallResult: Either.Error<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(Level.INFO) {
            "${adType.longName} Request Failed - Http error: ${
                resolveWaterfallResult.error.httpError.message
            }"
        }
        val machine = stateMachine.stateMachine
        val newState = machine.state.transition(FullscreenAction.RequestFailed)
        if (newState != null) {
            machine.state = newState
            loadListener?.onFailedToLoad(
                LoadError.RequestFailed(resolveWaterfallResult.error.httpError),
                null
            )
        } else {
            machine.onInvalidTransition(machine.state, FullscreenAction.RequestFailed)
        }
    }

    /**
     * Only logs and notifies; the state is left as it is.
     */
    private fun notifyLoadErrorAlreadyUsed() {
        log(Level.ERROR) { "Cannot perform load. ${adType.longName} already used." }
        loadListener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    /**
     * loadResult defaults to null, so errors raised by the state machine are logged without a
     * network name.
     */
    private fun notifyShowError(showError: ShowError, loadResult: InternalLoadResult? = null) {
        logShowError(showError, loadResult)
        showListener?.onFailedToShow(showError)
    }

    private fun logShowError(showError: ShowError, loadResult: InternalLoadResult?) {
        // For a successful result with network name N the log reads "failed to show. Network: N
        // Error: ..."; otherwise the prefix is an empty string.
        val network = loadResult?.successResultOrNull()?.information?.name?.let { "Network: $it " }.orEmpty()
        log { "${adType.longName} failed to show. ${network}Error: $showError" }
    }

    private fun tearDownAdapter() {
        // Cancelling first keeps an in-flight load from delivering a waterfall result after the
        // adapter is gone.
        coroutineScope.cancel()
        adapter?.setLoadListener(null)
        adapter?.setShowListener(null)
        (adapter as? RewardedAdapter)?.setRewardListener(null)
        adapter?.destroy()
        // Cleared last, after the listeners are detached and the adapter is destroyed.
        adapter = null
    }

    private fun log(level: Level = Level.INFO, message: () -> String) {
        adTypeLogger.log(level, message)
    }

    /**
     * Receives the adapter's show callbacks for one fill and holds that fill's load result for
     * impression data and error logging.
     */
    private inner class FullscreenAdapterShowListener(
        private val loadResult: InternalLoadResult
    ) : AdapterShowListener {
        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            log { "On failed to show" }

            val machine = stateMachine.stateMachine
            val newState = machine.state.transition(FullscreenAction.FailedToShow)
            if (newState != null) {
                machine.state = newState
                // The when maps each adapter show error to a public ShowError, copying the adapter
                // code and error name.
                val showError = when (adapterShowError) {
                    is AdapterShowError.ShowFailed -> {
                        ShowError.ShowFailed(
                            adapterShowError.adapterCode,
                            adapterShowError.errorName
                        )
                    }
                }
                adNotifier?.notifyImpressionError(showError)
                // Passing the load result adds the network name to the log line.
                notifyShowError(showError, loadResult)
                tearDownAdapter()
            } else {
                machine.onInvalidTransition(machine.state, FullscreenAction.FailedToShow)
            }
        }

        /**
         * No state transition happens here; the impression callback fires only when
         * ImpressionData.from returns a value.
         */
        override fun onShowed() {
            log { "On showed" }
            showListener?.onShowed()
            adNotifier?.notifyImpression()

            val impressionData = ImpressionData.from(loadResult.toPublic(), placementId)

            if (impressionData != null) {
                showListener?.onImpression(impressionData)
            }
        }

        override fun onNetworkImpression() {
            log { "Network On impression" }
        }

        /**
         * The notifier records the click before the public listener hears of it.
         */
        override fun onClicked() {
            log { "On clicked" }
            adNotifier?.notifyClick()
            showListener?.onClicked()
        }

        override fun onDismissed() {
            log { "On dismissed" }
            val machine = stateMachine.stateMachine
            val newState = machine.state.transition(FullscreenAction.Dismissed)
            if (newState != null) {
                machine.state = newState
                showListener?.onDismissed()
                // An interstitial is torn down fully; a rewarded ad only loses its load and show
                // listeners, keeping its adapter and reward listener in place.
                if (adType == AdType.INTERSTITIAL) {
                    tearDownAdapter()
                } else {
                    adapter?.setLoadListener(null)
                    adapter?.setShowListener(null)
                }
            } else {
                machine.onInvalidTransition(machine.state, FullscreenAction.Dismissed)
            }
        }
    }

    /**
     * The fully qualified name is required because the imported RewardListener is the public
     * listener type used for rewardListener.
     */
    private inner class FullscreenAdapterRewardListener : com.drabenex.xmediator.core.domain.rewarded.RewardListener {
        override fun onEarnReward() {
            log { "On earn reward" }
            // The notifier records the reward before the public listener is told.
            adNotifier?.notifyEarnedReward()
            rewardListener?.onEarnedReward()
        }
    }
}
