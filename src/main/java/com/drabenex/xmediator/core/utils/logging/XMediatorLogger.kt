/*
 * Fans each log call out to all registered appenders. The copy-on-write set lets appenders be
 * added or removed from any thread while logging runs, because each iteration sees a snapshot.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import java.util.concurrent.CopyOnWriteArraySet

private val GENERAL = Category("GENERAL")

/**
 * The SDK's log. Each line goes to every added appender; the message is built only when there is
 * one.
 */
object XMediatorLogger {
    // A set, so adding the same appender twice still delivers each line once.
    private val appenders = CopyOnWriteArraySet<LoggingAppender>()

    internal var metadata: Metadata? = null
        private set

    fun addLoggingAppender(loggingAppender: LoggingAppender) {
        appenders.add(loggingAppender)
    }

    fun removeLoggingAppender(loggingAppender: LoggingAppender) {
        appenders.remove(loggingAppender)
    }

    fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
    }

    fun log(level: Level, category: Category, message: () -> String) {
        // Returning here means the message lambda, which may format large values, never runs when
        // no appender would receive it.
        if (appenders.isEmpty()) return
        val text = message()
        // The text is built once, and the same string goes to every appender on the calling
        // thread.
        appenders.forEach { it.sendLog(category, level, text) }
    }

    fun debug(category: Category = GENERAL, message: () -> String) = log(Level.DEBUG, category, message)

    fun info(category: Category = GENERAL, message: () -> String) = log(Level.INFO, category, message)

    fun warning(category: Category = GENERAL, message: () -> String) = log(Level.WARN, category, message)

    fun error(category: Category = GENERAL, message: () -> String) = log(Level.ERROR, category, message)
}
