/*
 * Backs a banner's timers. Each schedule launches one coroutine that sleeps in steps and runs the
 * block once the remaining time reaches zero. Pause and resume only flip a flag that is read
 * between steps. Log lines carry the banner id and the timer's name.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val timerCategory = Category("TIMER")

/**
 * A countdown that can be paused. It counts down in ticks of [delayTimer] ms; ticks that end while
 * the timer is paused do not count. Scheduling again replaces the pending countdown, and the
 * paused flag carries over to it.
 */
internal class Timer(
    coroutineContext: CoroutineContext,
    private val delayTimer: Long = 1000L,
    private val name: String,
    private val bannerUuid: String,
) {
    // The scope lives as long as the given context. cancel() stops only the current job, not the
    // scope.
    private val scope = CoroutineScope(coroutineContext)
    private var job: Job? = null

    @Volatile
    private var paused = false

    @Volatile
    private var remaining = 0L

    fun schedule(delay: Number, block: () -> Unit) {
        job?.cancel()
        // Any Number is truncated to whole ms. Zero or a negative value skips the loop, so the
        // block runs without waiting.
        remaining = delay.toLong()
        log { "scheduled in $remaining ms" }
        job = scope.launch {
            while (remaining > 0) {
                // With a delay of 2500 and ticks of 1000, the timer sleeps 1000, 1000, then 500. A
                // tick that ends while paused still sleeps but subtracts nothing, so pausing and
                // resuming only take effect at tick boundaries.
                val step = min(delayTimer, remaining)
                delay(step)
                if (!paused) remaining -= step
            }
            log { "fired" }
            // The block runs inside the coroutine, on the dispatcher of the given context.
            block()
        }
    }

    fun cancel() {
        log { "cancelled" }
        job?.cancel()
        job = null
    }

    fun pause() {
        log { "paused" }
        paused = true
    }

    fun resume() {
        log { "resumed" }
        paused = false
    }

    private fun log(message: () -> String) = XMediatorLogger.debug(timerCategory) { "[$bannerUuid] $name ${message()}" }
}
