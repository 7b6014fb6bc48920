/*
 * Bridges callback APIs to suspending code. wrapCallback suspends in a cancellable continuation
 * and hands the callback a SafeContinuation, which resumes it at most once. There is no failure
 * path, so errors must be passed as a value of T.
 */
package com.drabenex.xmediator.core.utils

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the callback-based [block] resumes the continuation it is handed.
 */
suspend fun <T> wrapCallback(context: CoroutineContext, block: (SafeContinuation<T>) -> Unit): T =
    suspendCancellableCoroutine { block(SafeContinuation(it, context)) }

/**
 * Resumes only once, and only while [context] is active: network SDKs may call back twice, or
 * after the caller was cancelled, and those calls are ignored.
 */
class SafeContinuation<T> internal constructor(
    private val continuation: CancellableContinuation<T>,
    private val context: CoroutineContext,
) {
    private val resumed = AtomicBoolean(false)

    fun resume(value: T) {
        // The context check comes before compareAndSet, so a call while inactive does not use up
        // the single resume. A second resume of a CancellableContinuation would otherwise throw
        // IllegalStateException.
        if (context.isActive && resumed.compareAndSet(false, true)) continuation.resume(value)
    }
}
