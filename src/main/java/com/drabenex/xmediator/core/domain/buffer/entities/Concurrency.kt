package com.drabenex.xmediator.core.domain.buffer.entities

/**
 * Represents the level of parallelism or concurrent execution allowed.
 * This property is used to define how many tasks can run in parallel.
 *
 * @property parallelism The maximum number of parallel tasks. Higher values allow greater concurrency.
 */
internal data class Concurrency(
    val parallelism: Int,
)
