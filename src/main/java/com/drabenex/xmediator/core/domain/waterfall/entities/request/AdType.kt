/*
 * Supported ad formats, each with the lowercase value sent as ad_type in waterfall requests and a
 * capitalised display name.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.utils.find

/**
 * parse looks ads up by value, so the value strings must stay distinct.
 */
enum class AdType(val value: String, val longName: String) {
    BANNER("banner", "Banner"),
    INTERSTITIAL("interstitial", "Interstitial"),
    REWARDED("rewarded", "Rewarded");

    companion object {
        /**
         * Throws IllegalArgumentException for a value that names no ad type.
         */
        fun parse(value: String): AdType = requireNotNull(AdType::value.find(value)) { "Unknown ad type: $value" }
    }
}
