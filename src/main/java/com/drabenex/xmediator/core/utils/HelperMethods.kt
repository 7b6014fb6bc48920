/*
 * Shared helpers for timing work, turning suspending network calls into Either results, and
 * reading values out of waterfall results. Other helpers cast, shorten UUIDs, swallow exceptions
 * and look up enum constants by a mapped value. Timing reads an injected TimeProvider, so tests
 * can supply their own clock. The request wrapper and both safeCall overloads log what they catch
 * through XMediatorLogger. The request wrapper logs under the API-REQUEST category.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.net.SocketTimeoutException
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

private val logCategory = Category("API-REQUEST")

fun <T : Any?> measureTimeAndReturn(
    timeProvider: TimeProvider,
    block: () -> T
): Pair<Duration, T> {
    // The clock is read right before and after block, so the duration covers only block; if block
    // throws, the exception propagates and no duration is produced.
    val startTimeInMillis = timeProvider.nowInMilliseconds()
    val result = block()
    val endTimeInMillis = timeProvider.nowInMilliseconds()
    // For example, a start of 1000 and an end of 1250 give a duration of 250 milliseconds.
    val duration = Duration.fromMilliseconds(endTimeInMillis - startTimeInMillis)
    return Pair(duration, result)
}

/**
 * Maps every failure, including Errors, to an Either error instead of rethrowing; only the
 * caller's cancellation propagates. A SocketTimeoutException becomes SocketTimeout. Anything else
 * becomes Unexpected, with a null message passed as empty text.
 */
suspend fun <T : Any> handleRequest(retrofitRequest: suspend () -> T): Either<HttpError, T> {
    return try {
        retrofitRequest().success()
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation cooperative; without it a cancelled call would
        // come back as an Unexpected error and the coroutine would keep running.
        if (e is CancellationException) throw e
        XMediatorLogger.error(Category.apiRequest) { "Error: ${e.message}" }
        XMediatorLogger.debug(Category.apiRequest) { "Stacktrace: ${e.stackTrace.joinToString("\n")}" }
        val httpError: HttpError = if (e is SocketTimeoutException) {
            HttpError.SocketTimeout
        } else {
            HttpError.Unexpected(e.message ?: "")
        }
        httpError.error()
    }
}

/**
 * Every read returns the same file-level Category instance.
 */
val Category.Companion.apiRequest: Category get() = logCategory

inline fun <reified T> Any.asTypeOrNull(): T? = this as? T

inline fun <reified T> Any.asTypeOrDefault(default: T): T = this as? T ?: default

/**
 * Uses the first successful instance in list order; it is null when none succeeded or that
 * instance has no information.
 */
val Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>.networkName: String?
    get() = value.loadResult.instances
        .filterIsInstance<InternalInstanceResult.Success>()
        .firstOrNull()
        ?.information?.name

val ResolveWaterfallResult.Success.networkName: String?
    get() = loadResult.instances
        .filterIsInstance<InternalInstanceResult.Success>()
        .firstOrNull()
        ?.information?.name

/**
 * Falls back to 50 when the ad configuration gives no impression timeout.
 */
val ResolveWaterfallResult.Success.impressionTimeout: Long
    get() = loadResult.adConfiguration.impressionTimeout ?: 50L

fun UUID.short(): String {
    // Keeps the last dash-separated group, e.g. 123e4567-e89b-12d3-a456-426614174000 becomes
    // 426614174000.
    return this.toString().split("-").last()
}

// Returns the block's result, or Unit when it throws
fun <T> safeCall(error: ((exception: Exception) -> Unit) = {}, func: () -> T): Any? {
    return try {
        func()
    } catch (e: Exception) {
        // The callback runs before logging, and any exception it throws escapes safeCall.
        error(e)

        XMediatorLogger.warning { "safeCall: Exception captured: ${e.message}" }
        XMediatorLogger.debug { "safeCall: Exception captured: ${e.message}\n${e.stackTraceToString()}" }
    }
}

/**
 * Unlike the other overload, this keeps the type T by returning defaultValue for any Exception;
 * Errors that are not Exceptions still propagate.
 */
fun <T> safeCall(defaultValue: T, func: () -> T): T {
    return try {
        func()
    } catch (e: Exception) {
        XMediatorLogger.warning { "safeCall: Exception captured: ${e.message}." }
        XMediatorLogger.debug { "safeCall: Exception captured: ${e.message}\n${e.stackTraceToString()}" }

        defaultValue
    }
}

// Finds the enum constant whose mapped value equals the given value
inline fun <reified T : Enum<T>, V> ((T) -> V).find(value: V): T? {
    // Constants are scanned in declaration order, so when two map to the same value the earlier
    // one wins; null means none matched.
    return enumValues<T>().firstOrNull { this(it) == value }
}
