/*
 * Decides which errors belong to the SDK and builds their reports. RulesRepository gives
 * class-name prefixes, and ErrorAttributionService matches every stack frame of a throwable and
 * its causes against them. ErrorReportFactory turns a crash or an ANR sample into an ErrorReport
 * with a random UUID and the current time. ErrorMessageBuilder makes a one-line summary for logs.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorType
import java.util.UUID

/**
 * Class-name prefixes of the SDK's own code: only errors raised in it are reported.
 */
internal class RulesRepository {
    /**
     * The first prefix is this class's name cut before ".core.":
     * com.drabenex.xmediator.core.infrastructure.errortracking.domain.RulesRepository gives
     * com.drabenex.xmediator.
     */
    fun getRules(): List<String> =
        listOf(RulesRepository::class.java.name.substringBefore(".core."), "com.drabenex.android.xmediator")
}

internal class ErrorAttributionService(private val rulesRepository: RulesRepository) {
    fun isAttributable(stackTrace: Array<StackTraceElement>): Boolean {
        val rules = rulesRepository.getRules()
        return stackTrace.any { frame -> rules.any { frame.className.startsWith(it) } }
    }

    /**
     * The throwable or any of its causes.
     */
    fun isAttributable(throwable: Throwable): Boolean =
        generateSequence(throwable) { it.cause }.any { isAttributable(it.stackTrace) }
}

internal class ErrorMessageBuilder {
    fun build(report: ErrorReport): String {
        // Takes the first trimmed line starting with "at ", which is the top frame; if there is
        // none, the summary shows null in the parentheses.
        val firstFrame = report.stackTrace.lineSequence().map { it.trim() }.firstOrNull { it.startsWith("at ") }
        return "${report.type} ${report.name}: ${report.message} ($firstFrame)"
    }
}

internal class ErrorReportFactory(private val timeProvider: TimeProvider) {
    fun crash(thread: Thread, throwable: Throwable) = ErrorReport(
        UUID.randomUUID().toString(),
        ErrorType.CRASH,
        throwable.javaClass.name,
        throwable.message,
        throwable.stackTraceToString(),
        thread.name,
        timeProvider.nowInMilliseconds(),
    )

    /**
     * Frames are written as "\tat frame" lines, the same shape stackTraceToString gives crashes,
     * so ErrorMessageBuilder finds the top frame the same way for both types.
     */
    fun anr(stackTrace: Array<StackTraceElement>) = ErrorReport(
        UUID.randomUUID().toString(),
        ErrorType.ANR,
        "ANR",
        null,
        stackTrace.joinToString("\n") { "\tat $it" },
        "main",
        timeProvider.nowInMilliseconds(),
    )
}
