/*
 * Why a load produced no ad; RequestFailed wraps the HttpError behind it.
 */
package com.drabenex.xmediator.core.api.entities

sealed class LoadError {
    data object NoFill : LoadError()
    data object AlreadyUsed : LoadError()
    data class RequestFailed(val httpError: HttpError) : LoadError()
}
