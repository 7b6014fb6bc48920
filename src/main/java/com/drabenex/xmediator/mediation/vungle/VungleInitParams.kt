/*
 * Parses a raw configuration map into Vungle SDK start-up values; a null map or a missing or blank
 * app id yields null, which the network reports as an initialization error.
 */
package com.drabenex.xmediator.mediation.vungle

internal class VungleInitParams(val appId: String,
                                val test: Boolean,
                                val verbose: Boolean,
                                val hasUserConsent: Boolean?,
                                val doNotSell: Boolean?,
) {
    companion object {
        fun createFrom(params: Map<String, Any>?): VungleInitParams? {
            params ?: return null

            val appId: String? = params["app_id"] as? String
            // Only the String "true", in any letter case, gives true; a Boolean true falls back to
            // false.
            val test = (params["test"] as? String)?.toBoolean() ?: false
            val verbose = (params["verbose"] as? String)?.toBoolean() ?: false
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            return if (appId.isNullOrBlank()) {
                null
            } else {
                VungleInitParams(appId, test, verbose, hasUserConsent, doNotSell)
            }
        }
    }
}
