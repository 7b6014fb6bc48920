/*
 * Defines a banner's lifecycle as four stateless objects plus a wrapper that starts in Idle. Idle
 * and Loaded accept only Load and Destroy, and Loading accepts every action. Destroyed is
 * terminal.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.banner.states.BannerAction.Destroy
import com.drabenex.xmediator.core.domain.banner.states.BannerAction.Fill
import com.drabenex.xmediator.core.domain.banner.states.BannerAction.Load
import com.drabenex.xmediator.core.domain.banner.states.BannerAction.NoFill
import com.drabenex.xmediator.core.domain.banner.states.BannerAction.RequestFailed

/**
 * Load and Destroy are requests; Fill, NoFill and RequestFailed report how the current load ended.
 */
internal enum class BannerAction { Load, Fill, NoFill, RequestFailed, Destroy }

/*
 * A banner loads again and again (explicit loads, autorefresh, retries); a new load replaces the
 * one in flight. Only a destroyed banner rejects everything.
 */

internal object IdleState : StateMachine.BaseState<BannerAction> {
    /**
     * Load outcomes that arrive while idle are rejected, for example a late Fill after a
     * RequestFailed has already moved the banner from Loading back to Idle.
     */
    override fun transition(action: BannerAction): StateMachine.BaseState<BannerAction>? = when (action) {
        Load -> LoadingState
        Destroy -> DestroyedState
        else -> null
    }
}

internal object LoadingState : StateMachine.BaseState<BannerAction> {
    /**
     * The when covers every action, so Loading rejects nothing. Load to Loading restarts the load
     * without leaving the state.
     */
    override fun transition(action: BannerAction): StateMachine.BaseState<BannerAction>? = when (action) {
        Load -> LoadingState
        Fill -> LoadedState
        // A failed or empty load returns to Idle rather than to a failure state, so the next Load
        // is accepted.
        NoFill, RequestFailed -> IdleState
        Destroy -> DestroyedState
    }
}

internal object LoadedState : StateMachine.BaseState<BannerAction> {
    /**
     * A second Fill while loaded is rejected; only a new Load leaves Loaded without destroying the
     * banner.
     */
    override fun transition(action: BannerAction): StateMachine.BaseState<BannerAction>? = when (action) {
        Load -> LoadingState
        Destroy -> DestroyedState
        else -> null
    }
}

internal object DestroyedState : StateMachine.BaseState<BannerAction> {
    /**
     * Terminal: every action is rejected, including another Destroy.
     */
    override fun transition(action: BannerAction): StateMachine.BaseState<BannerAction>? = null
}

/**
 * [onLoadRejected] runs when a load is dispatched to a destroyed banner; other rejected actions
 * are ignored.
 */
internal class BannerStateMachine(private val onLoadRejected: () -> Unit) {
    /**
     * Keeping the generic machine private stops callers from assigning the state directly, since
     * its state property is writable.
     */
    private val stateMachine = StateMachine(IdleState) { _, action: BannerAction ->
        if (action == Load) onLoadRejected()
    }

    val state: StateMachine.BaseState<BannerAction> get() = stateMachine.state

    /**
     * onTransition runs only for an accepted action, after the new state is set.
     */
    fun dispatch(action: BannerAction, onTransition: () -> Unit) = stateMachine.dispatch(action, onTransition)
}
