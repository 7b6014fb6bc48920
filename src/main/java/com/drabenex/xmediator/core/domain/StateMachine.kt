/*
 * A generic state holder shared by the ad types. States are objects that pick their own successor,
 * so the machine keeps only the current state and the rejection callback.
 */
package com.drabenex.xmediator.core.domain

/**
 * Holds the current state of an ad. A state answers each action with the next state, or with null
 * when it rejects the action; a rejected action goes to [onInvalid] and leaves the state as it is.
 */
internal class StateMachine<A>(
    initialState: BaseState<A>,
    private val onInvalid: (BaseState<A>, A) -> Unit,
) {
    var state: BaseState<A> = initialState

    fun onInvalidTransition(state: BaseState<A>, action: A) = onInvalid(state, action)

    /**
     * onTransition runs after the new state is stored, so it sees that state; it never runs for a
     * rejected action.
     */
    fun dispatch(action: A, onTransition: () -> Unit) {
        val newState = state.transition(action)
        if (newState != null) {
            state = newState
            onTransition()
        } else {
            onInvalidTransition(state, action)
        }
    }

    interface BaseState<A> {
        fun transition(action: A): BaseState<A>?
    }
}
