package com.drabenex.xmediator.core.domain.logger

import android.content.Context

/**
 * Remembers, across restarts, whether remote logging is on for this app key and user.
 */
internal class SharedPreferencesLoggerRepository(
    context: Context,
    userId: String?,
    appKey: String,
) : LoggerRepository {
    private val preferences = context.getSharedPreferences("com.drabenex.xmediator.logger", Context.MODE_PRIVATE)
    private val key = "remote_logging:$appKey:${userId.orEmpty()}"

    override fun isRemoteLoggingEnabled(): Boolean = preferences.getBoolean(key, false)

    override fun setRemoteLoggingEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(key, enabled).apply()
    }
}
