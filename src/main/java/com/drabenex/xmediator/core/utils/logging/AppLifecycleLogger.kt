/*
 * Adds a process lifecycle observer that logs each event's name under the APP-LIFECYCLE category.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val appLifecycleCategory = Category("APP-LIFECYCLE")

/**
 * Logs the app's lifecycle events (foreground, background, ...).
 */
internal class AppLifecycleLogger {
    // Switches to Main because Lifecycle.addObserver must be called on the main thread. Each call
    // adds another observer, so calling it twice logs every event twice.
    suspend fun subscribeToLifecycleEvents() = withContext(Dispatchers.Main) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
            XMediatorLogger.debug(appLifecycleCategory) { "App lifecycle event: ${event.name}" }
        })
    }
}
