/*
 * A network's init outcome, named by network and built by create from an Either.
 */
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

sealed class NetworkInitResult {
    data class Success(val networkName: String) : NetworkInitResult()
    data class Failure(val networkName: String, val error: String) : NetworkInitResult()

    companion object {
        /**
         * Maps Either.Success to Success and Either.Error to Failure, keeping only the error's
         * toString text.
         */
        internal fun create(networkName: String, result: Either<AdapterLoadError, Unit>): NetworkInitResult =
            when (result) {
                is Either.Success -> Success(networkName)
                is Either.Error -> Failure(networkName, result.error.toString())
            }
    }
}
