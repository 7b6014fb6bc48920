/*
 * The stored form of one crash or ANR: it is written to preferences as JSON and sent as
 * ErrorDetailsDto.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.model

internal data class ErrorReport(
    val id: String,
    val type: ErrorType,
    val name: String,
    val message: String?,
    val stackTrace: String,
    val thread: String,
    val timestamp: Long,
)

internal enum class ErrorType {
    CRASH,
    ANR,
}
