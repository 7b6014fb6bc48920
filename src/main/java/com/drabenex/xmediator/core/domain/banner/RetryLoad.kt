package com.drabenex.xmediator.core.domain.banner

/**
 * Represents the configuration for retrying the load of content.
 *
 * @param initialDelay The initial delay before the first retry attempt.
 * @param multiplier The multiplier for the delay, used to increase delay between
 * retry attempts.
 * @param maxDelay The maximum delay allowed between retry attempts.
 */
data class RetryLoad(
    val initialDelay: Int,
    val multiplier: Float,
    val maxDelay: Int
)
