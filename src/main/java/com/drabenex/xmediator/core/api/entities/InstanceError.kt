/*
 * Closed set of instance failure causes; RequestFailed keeps the adapter's code, error name and
 * message, and Skipped keeps a reason text.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * Why a waterfall instance did not fill.
 */
sealed class InstanceError {
    data object Initialization : InstanceError()
    data object InvalidConfiguration : InstanceError()
    data object Timeout : InstanceError()
    data class RequestFailed(val adapterCode: Int, val errorName: String?, val message: String?) : InstanceError()
    data class Skipped(val reason: String) : InstanceError()
}
