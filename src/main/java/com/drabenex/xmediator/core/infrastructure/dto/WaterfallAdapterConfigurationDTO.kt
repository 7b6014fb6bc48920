/*
 * Holds one waterfall adapter entry that Gson reads from JSON, and turns it into the domain
 * WaterfallAdapterConfiguration. Only the timeout is transformed; every other field passes through
 * as it is.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.google.gson.annotations.SerializedName

internal data class WaterfallAdapterConfigurationDTO(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("params") val params: Map<String, Any>,
    @SerializedName("ecpm") val ecpm: Float,
    @SerializedName("timeout") val timeout: Long,
    @SerializedName("confidence") val confidence: Int,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?
) {

    /**
     * Arguments are passed by position, so their order must match the
     * WaterfallAdapterConfiguration constructor. A timeout of 1500 is treated as milliseconds and
     * becomes Duration.fromMilliseconds(1500). A null notifyParams is passed on as null.
     */
    fun toConfiguration() = WaterfallAdapterConfiguration(
        id,
        name,
        classname,
        params,
        ecpm,
        Duration.fromMilliseconds(timeout),
        confidence,
        notifyParams
    )

}
