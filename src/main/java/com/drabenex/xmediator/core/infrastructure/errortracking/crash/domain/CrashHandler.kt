/*
 * Installs a process-wide uncaught exception handler that runs on the crashing thread. If
 * ErrorAttributionService finds SDK frames in the throwable or its causes, it saves a crash report
 * synchronously. It then passes the exception to the handler that was installed before.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorsRepository
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Stores a report of each uncaught exception raised in SDK code, then hands every exception on to
 * the handler that was there before.
 */
internal class CrashHandler(
    private val errorReportFactory: ErrorReportFactory,
    private val errorAttributionService: ErrorAttributionService,
    private val errorsRepository: ErrorsRepository,
) {
    private val enabled = AtomicBoolean(false)

    fun enable() {
        // Only the first call installs. A second install would capture this handler as previous
        // and save every crash twice.
        if (enabled.getAndSet(true)) return
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching {
                if (errorAttributionService.isAttributable(throwable)) {
                    errorsRepository.save(errorReportFactory.crash(thread, throwable))
                }
            }
            previous?.uncaughtException(thread, throwable)
        }
    }
}
