/*
 * A log appender that sends each level to the matching android.util.Log call under an
 * [XMed:category] tag, gated by a cached flag instead of a storage read per line.
 */
package com.drabenex.xmediator.core.domain.logger

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender

/**
 * Writes the SDK's log lines only while logging is switched on for this app and user; update()
 * re-reads that flag from the repository.
 */
internal class RemoteLoggingAppenderWrapper(private val loggerRepository: LoggerRepository) : LoggingAppender {
    @Volatile
    private var enabled = false

    fun update() {
        enabled = loggerRepository.isRemoteLoggingEnabled()
    }

    override fun sendLog(category: Category, level: Level, message: String) {
        if (!enabled) return
        // For example, a category with value INIT gives the tag [XMed:INIT].
        val tag = "[XMed:${category.value}]"
        when (level) {
            Level.DEBUG -> Log.d(tag, message)
            Level.INFO -> Log.i(tag, message)
            Level.WARN -> Log.w(tag, message)
            Level.ERROR -> Log.e(tag, message)
        }
    }
}
