/*
 * Errors an adapter reports when a load fails, plus their one-to-one mapping onto the public
 * InstanceError type with the same fields.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError

sealed class AdapterLoadError {
    data object Initialization : AdapterLoadError()
    data object InvalidConfiguration : AdapterLoadError()
    data object Timeout : AdapterLoadError()
    data class RequestFailed(val adapterCode: Int, val errorName: String?, val message: String? = null) : AdapterLoadError()
    data class Skipped(val reason: String) : AdapterLoadError()
}

/**
 * The when is an exhaustive expression over the sealed class, so a new AdapterLoadError case will
 * not compile until it gets a branch here.
 */
internal fun AdapterLoadError.toInstanceError(): InstanceError = when (this) {
    AdapterLoadError.Initialization -> InstanceError.Initialization
    AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration
    AdapterLoadError.Timeout -> InstanceError.Timeout
    is AdapterLoadError.RequestFailed -> InstanceError.RequestFailed(adapterCode, errorName, message)
    is AdapterLoadError.Skipped -> InstanceError.Skipped(reason)
}
