/*
 * Turns on strict mode detection for the whole VM straight away and for the main thread when its
 * looper next runs. Violations are only logged.
 */
package com.drabenex.xmediator.core.domain.strictmode

import android.os.Handler
import android.os.Looper
import android.os.StrictMode

/**
 * Logs strict mode violations. Thread policies hold per thread, so the thread policy is set on
 * the main thread.
 */
internal class StrictModeService {
    fun initialize() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build())
        // Posting to the main looper makes the policy apply there even when initialize runs on
        // another thread.
        Handler(Looper.getMainLooper()).post {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
        }
    }
}
