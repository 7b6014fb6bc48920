/*
 * Receives finished log lines: XMediatorLogger calls sendLog on the logging caller's thread with
 * the category, level and already-built text.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

interface LoggingAppender {
    fun sendLog(category: Category, level: Level, message: String)
}
