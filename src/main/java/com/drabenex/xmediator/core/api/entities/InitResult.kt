/*
 * Outcome passed to initialize's initCallback: Success, or one of the Error cases, all of which a
 * when over these sealed classes covers.
 */
package com.drabenex.xmediator.core.api.entities

sealed class InitResult {
    data object Success : InitResult()

    sealed class Error : InitResult() {
        /** initialize() was called again with another app key. */
        data object ReInit : Error()

        /** The configuration request failed. */
        data object RequestFailed : Error()
    }
}
