/*
 * Answers whether remote logging is on, reading it synchronously on each call.
 */
package com.drabenex.xmediator.core.domain.logger

internal interface LoggerRepository {
    fun isRemoteLoggingEnabled(): Boolean
}
