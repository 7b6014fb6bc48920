/*
 * Reads one private preferences flag per app key and user, defaulting to off when unset.
 */
package com.drabenex.xmediator.core.domain.logger

import android.content.Context

/**
 * Whether remote logging is on for this app key and user, as kept in the app's storage across restarts.
 */
internal class SharedPreferencesLoggerRepository(
    context: Context,
    userId: String?,
    appKey: String,
) : LoggerRepository {
    private val preferences = context.getSharedPreferences("com.drabenex.xmediator.logger", Context.MODE_PRIVATE)
    /**
     * A null userId maps to the same key as an empty one.
     */
    private val key = "remote_logging:$appKey:${userId.orEmpty()}"

    override fun isRemoteLoggingEnabled(): Boolean = preferences.getBoolean(key, false)
}
