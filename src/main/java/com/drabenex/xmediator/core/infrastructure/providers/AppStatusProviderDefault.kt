/*
 * Reports the process state from ProcessLifecycleOwner as the string "foreground" or "background":
 * STARTED or RESUMED count as foreground, and CREATED or earlier as background.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.tracking.AppStatusProvider

/**
 * Foreground while an activity of the app is started.
 */
internal class AppStatusProviderDefault : AppStatusProvider {
    override fun get(): AppStatus = AppStatus(
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) "foreground" else "background"
    )
}
