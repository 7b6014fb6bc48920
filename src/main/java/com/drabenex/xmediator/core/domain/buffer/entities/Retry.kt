/*
 * Default retry settings: a 10000 ms initial delay, a limit of 6 and base 2.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

internal data class Retry(
    val initialDelayMillis: Long = 10000L,
    val limit: Int = 6,
    val base: Int = 2,
)
