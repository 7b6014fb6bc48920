/*
 * Lifecycle of a fullscreen ad as singleton states. Each state's transition returns the next
 * state, or null when it rejects the action. FullscreenStateMachine starts a StateMachine in
 * IdleState and hands it onInvalid, which turns rejected Load and Show actions into the caller's
 * callbacks by looking at the current state. Adapter outcomes (Fill, NoFill, RequestFailed,
 * FailedToShow, Dismissed) and user actions share this one action enum.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.Destroy
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.Dismissed
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.FailedToShow
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.Fill
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.Load
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.NoFill
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.RequestFailed
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.Show

/**
 * Each action drives the transition functions below; an action missing from a state's when is
 * rejected by that state.
 */
internal enum class FullscreenAction { Load, Show, Destroy, Fill, NoFill, RequestFailed, FailedToShow, Dismissed }

/*
 * An interstitial or rewarded ad is used once: after a show ends (dismissed or failed) or a
 * destroy, no action but Destroy is accepted. A no fill or a failed request returns to Idle, so
 * the ad can load again.
 */

internal object IdleState : StateMachine.BaseState<FullscreenAction> {
    /**
     * Idle takes only Load and Destroy, so a Show here reaches onInvalid as not requested.
     */
    override fun transition(action: FullscreenAction): StateMachine.BaseState<FullscreenAction>? = when (action) {
        Load -> LoadingState
        Destroy -> DestroyedState
        else -> null
    }
}

internal object LoadingState : StateMachine.BaseState<FullscreenAction> {
    override fun transition(action: FullscreenAction): StateMachine.BaseState<FullscreenAction>? = when (action) {
        Fill -> LoadedState
        NoFill, RequestFailed -> IdleState
        Destroy -> DestroyedState
        else -> null
    }
}

internal object LoadedState : StateMachine.BaseState<FullscreenAction> {
    override fun transition(action: FullscreenAction): StateMachine.BaseState<FullscreenAction>? = when (action) {
        Show -> ShowingState
        Destroy -> DestroyedState
        else -> null
    }
}

internal object ShowingState : StateMachine.BaseState<FullscreenAction> {
    override fun transition(action: FullscreenAction): StateMachine.BaseState<FullscreenAction>? = when (action) {
        // Showing takes no second Show, so a Show while showing reports onShowAlreadyUsed.
        FailedToShow, Dismissed -> UsedState
        Destroy -> DestroyedState
        else -> null
    }
}

internal object UsedState : StateMachine.BaseState<FullscreenAction> {
    override fun transition(action: FullscreenAction): StateMachine.BaseState<FullscreenAction>? = if (action == Destroy) DestroyedState else null
}

/**
 * Terminal state: every action, including a repeated Destroy, is rejected.
 */
internal object DestroyedState : StateMachine.BaseState<FullscreenAction> {
    override fun transition(action: FullscreenAction): StateMachine.BaseState<FullscreenAction>? = null
}

/**
 * Reports the rejected actions a user can cause: a load after the ad was used, and a show before a
 * load, while loading or after the ad was used.
 */
internal class FullscreenStateMachine(
    private val onLoadAlreadyUsed: () -> Unit,
    private val onShowAlreadyUsed: () -> Unit,
    private val onShowNotRequested: () -> Unit,
    private val onShowLoading: () -> Unit,
) {
    /**
     * Starts in IdleState, with onInvalid passed as the handler that receives a state and an
     * action.
     */
    val stateMachine: StateMachine<FullscreenAction> = StateMachine(IdleState, ::onInvalid)

    val state get() = stateMachine.state

    /**
     * Every rejected Load calls onLoadAlreadyUsed, whatever the state. For example, a Load while
     * Loading or Loaded reports "already used" too.
     */
    private fun onInvalid(state: StateMachine.BaseState<FullscreenAction>, action: FullscreenAction) {
        // Any other rejected action (Destroy, Fill, NoFill, RequestFailed, FailedToShow,
        // Dismissed) is ignored without a callback.
        when (action) {
            Load -> onLoadAlreadyUsed()
            // Loaded accepts Show, so the else branch covers Showing, Used and Destroyed. For
            // example, a Show after Dismissed calls onShowAlreadyUsed.
            Show -> when (state) {
                IdleState -> onShowNotRequested()
                LoadingState -> onShowLoading()
                else -> onShowAlreadyUsed()
            }
            else -> Unit
        }
    }
}
