/*
 * Message builders for waterfall logging, plus the WATERFALL log category exposed as an extension
 * on Category's companion. The load-result helpers format an adapter attempt's latency in
 * milliseconds from whichever side of the Either is present, so callers can log successes and
 * failures alike.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Built once and shared, so every use of Category.waterfall returns the same instance.
 */
private val waterfallCategory = Category("WATERFALL")

internal val Category.Companion.waterfall: Category get() = waterfallCategory

/**
 * Lists instance names comma-separated, as joinToString defaults, e.g. "Waterfall w1 (lifecycle
 * l1): A, B".
 */
internal fun Waterfall.info() =
    "Waterfall $id (lifecycle $lifecycleId): ${instances.joinToString { it.name }}"

internal fun Waterfall.debug() = "Waterfall: $this"

internal fun Either<AdapterLoadResult.Failure, AdapterLoadResult.Success>.tryConfigInfoLog(
    config: WaterfallAdapterConfiguration
) = "${config.name} loaded in ${latencyMillis()} ms"

internal fun Either<AdapterLoadResult.Failure, AdapterLoadResult.Success>.tryConfigDebugLog(
    config: WaterfallAdapterConfiguration
) = "${config.name} (${config.classname}, ecpm ${config.ecpm}) loaded in ${latencyMillis()} ms"

/**
 * The failure's error.error is appended only for an Either.Error.
 */
internal fun Either<AdapterLoadResult.Failure, AdapterLoadResult.Success>.tryConfigFailedDebugLog(
    config: WaterfallAdapterConfiguration
) = "${config.name} (${config.classname}, ecpm ${config.ecpm}) failed in ${latencyMillis()} ms: " +
        if (this is Either.Error) error.error else null

/**
 * Exhaustive over both sides of the Either, so the latency is read from the Success or the Failure
 * payload, whichever the result holds.
 */
private fun Either<AdapterLoadResult.Failure, AdapterLoadResult.Success>.latencyMillis() = when (this) {
    is Either.Success -> value.latency.inMilliseconds()
    is Either.Error -> error.latency.inMilliseconds()
}
