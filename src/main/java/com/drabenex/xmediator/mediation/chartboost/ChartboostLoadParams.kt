/*
 * Extracts the ad location from a placement's params map and reports failure as an Either error
 * rather than throwing.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Built only through createFrom, which rejects a missing or blank location.
 */
internal class ChartboostLoadParams(val location: String) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, ChartboostLoadParams> {
            // A value that is not a String, for example a number under location, becomes null and
            // is rejected just like an absent key.
            val location = (params["location"] as Any?) as? String
            return if (location.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(ChartboostLoadParams(location))
            }
        }
    }
}
