/*
 * Turns the partner map for Chartboost start-up into typed params and reports bad input as an
 * Either error instead of throwing.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Built only through createFrom, which rejects missing params or a blank app_id or app_signature.
 */
internal class ChartboostInitParams(val appId: String, val appSignature: String, val verbose: Boolean) {
    companion object {
        fun createFrom(params: Map<String, String>?): Either<AdapterLoadError, ChartboostInitParams> {
            params ?: return error(AdapterLoadError.InvalidConfiguration)
            // Read as Any?: the map is cast unchecked and may also hold the Boolean consent flags.
            val appId = (params["app_id"] as Any?) as? String
            val appSignature = (params["app_signature"] as Any?) as? String
            // Only a String equal to "true" ignoring case gives true, so "TRUE" is true while
            // "yes", a missing key or a non-String value give false.
            val verbose = ((params["verbose"] as Any?) as? String)?.toBoolean() ?: false
            return if (appId.isNullOrBlank() || appSignature.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(ChartboostInitParams(appId, appSignature, verbose))
            }
        }
    }
}
