/*
 * Turns the process lifecycle into a cold flow of foreground and background values. Each collector
 * registers its own observer on the main thread and removes it when collection stops, so
 * collectors never share an observer.
 */
package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

enum class AppVisibility { Foreground, Background }

/**
 * Whether the app is in the foreground. A collector gets the current visibility first, then each
 * change.
 */
class AppVisibilityState {
    val appVisibilityFlow: Flow<AppVisibility> = callbackFlow {
        // The lifecycle registry must be used from the main thread, and the
        // flowOn(Dispatchers.Main) below keeps both addObserver and removeObserver there.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> trySend(AppVisibility.Foreground)
                Lifecycle.Event.ON_STOP -> trySend(AppVisibility.Background)
                else -> Unit
            }
        }
        // The registry replays the events up to its current state to a new observer.
        lifecycle.addObserver(observer)
        // Keeps the flow open until the collector cancels, then unregisters the observer so the
        // lifecycle no longer holds it.
        awaitClose { lifecycle.removeObserver(observer) }
    }.flowOn(Dispatchers.Main)
}
