/*
 * Why show() failed: the ad was already used, never requested, still loading or no longer
 * available, or the network failed with an adapter code.
 */
package com.drabenex.xmediator.core.api.entities

sealed class ShowError {
    data object AlreadyUsed : ShowError()
    data object NotRequested : ShowError()
    data object Loading : ShowError()
    data object NoLongerAvailable : ShowError()
    data class ShowFailed(val adapterCode: Int, val errorName: String?) : ShowError()
}
