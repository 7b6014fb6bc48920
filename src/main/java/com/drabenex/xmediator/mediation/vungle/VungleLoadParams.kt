/*
 * Parses per-ad configuration into the values used to build Vungle fullscreen and banner adapters;
 * a missing or blank placement id yields null, which the network reports as an invalid
 * configuration.
 */
package com.drabenex.xmediator.mediation.vungle

internal class VungleLoadParams(val placementId: String,
                                val test: Boolean,
                                val verbose: Boolean,
                                val hasUserConsent: Boolean?,
                                val doNotSell: Boolean?,
                                val adMarkup: String?,
) {
    companion object {
        fun createFrom(params: Map<String, Any>): VungleLoadParams? {
            val placementId: String? = params["placement_id"] as? String
            val test = (params["test"] as? String)?.toBoolean() ?: false
            val verbose = (params["verbose"] as? String)?.toBoolean() ?: false
            // Consent flags are read only as real Booleans; the String "true" casts to null and
            // leaves consent untouched.
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            val adMarkup = params["ad_markup"] as? String
            return if (placementId.isNullOrBlank()) {
                null
            } else {
                VungleLoadParams(placementId, test, verbose, hasUserConsent, doNotSell, adMarkup)
            }
        }
    }
}
