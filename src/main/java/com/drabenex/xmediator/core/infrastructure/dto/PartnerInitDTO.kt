/*
 * Wire form of a partner entry from the init response, converted into the domain Partner.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.utils.find
import com.google.gson.annotations.SerializedName

/**
 * The JSON can omit mode and params; toPartner replaces them with defaults.
 */
internal data class PartnerInitDTO(
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("mode") val mode: String?,
    @SerializedName("params") val params: Map<String, Any>?,
) {
    /**
     * A missing or unknown mode is a partner that does not bid (WATERFALL).
     */
    fun toPartner() = Partner(
        name,
        classname,
        mode?.let { PartnerMode::value.find(it) } ?: PartnerMode.WATERFALL,
        params.orEmpty(),
    )
}
