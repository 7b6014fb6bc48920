/*
 * Gson reads the parallelism JSON field into ConcurrencyDTO, and toConcurrency wraps that integer
 * unchanged in the domain Concurrency.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Concurrency
import com.google.gson.annotations.SerializedName

internal data class ConcurrencyDTO(@SerializedName("parallelism") val parallelism: Int) {

    fun toConcurrency(): Concurrency {
        return Concurrency(parallelism)
    }

}
