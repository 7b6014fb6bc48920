/*
 * Waits out a retry's delay and then holds it until the app is in the foreground, so a retry that
 * falls due in the background waits for the app's return.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Runs a retry after its delay, once the app is in the foreground.
 */
internal class RetryService(
    private val appVisibilityState: AppVisibilityState,
    private val dispatchers: CoroutineDispatchers,
) {
    suspend fun doOnRetry(delayMillis: Long, action: suspend () -> Unit) {
        delay(delayMillis)
        // Collection runs on main, where the lifecycle observer must register. first() returns as
        // soon as a Foreground value arrives, which is at once if the app is already in front, and
        // stopping the collection removes the observer.
        withContext(dispatchers.main) {
            appVisibilityState.appVisibilityFlow.first { it == AppVisibility.Foreground }
        }
        // The action runs in the caller's context, not on main. Cancelling the caller during
        // either wait skips it.
        action()
    }
}
