/*
 * Detects main-thread stalls by posting a tick to the main looper from a background coroutine and
 * checking five seconds later whether it ran. enable starts one polling loop in
 * errorHandlingScope, which runs until that scope is cancelled. A missed tick leads to one sample
 * of the main thread's stack. ErrorAttributionService filters the sample and ErrorsRepository
 * stores it. The loop then waits for that same tick before posting the next one.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain

import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorsRepository
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Watches the main thread: when a posted tick has not run within Android's ANR limit, the main
 * thread's stack is stored as an ANR report if SDK code is on it. One report per block.
 */
internal class AnrHandler(
    private val errorReportFactory: ErrorReportFactory,
    private val errorAttributionService: ErrorAttributionService,
    private val errorsRepository: ErrorsRepository,
    private val errorHandlingScope: CoroutineScope,
) {
    private val enabled = AtomicBoolean(false)

    fun enable() {
        // getAndSet lets only the first call start the loop; every later call returns at once.
        if (enabled.getAndSet(true)) return
        val mainLooper = Looper.getMainLooper()
        val handler = Handler(mainLooper)
        errorHandlingScope.launch {
            while (isActive) {
                val tick = CompletableDeferred<Unit>()
                handler.post { tick.complete(Unit) }
                delay(ANR_TIMEOUT_MILLIS)
                if (!tick.isCompleted) {
                    val stackTrace = mainLooper.thread.stackTrace
                    if (errorAttributionService.isAttributable(stackTrace)) {
                        errorsRepository.save(errorReportFactory.anr(stackTrace))
                    }
                    // Waiting for the stalled tick means a block lasting 20 s still gives one
                    // report, not four.
                    tick.await()
                }
            }
        }
    }

    private companion object {
        const val ANR_TIMEOUT_MILLIS = 5000L
    }
}
