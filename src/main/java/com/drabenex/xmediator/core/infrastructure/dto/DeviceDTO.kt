/*
 * Wire forms of the device and app status, shared by the init and waterfall requests. Each from
 * function copies the domain fields across, and SerializedName sets the JSON keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.tracking.Device
import com.google.gson.annotations.SerializedName

internal data class DeviceDTO(
    @SerializedName("country") val country: String,
    @SerializedName("ua") val ua: String,
    @SerializedName("type") val type: String,
    @SerializedName("orientation") val orientation: String,
    @SerializedName("make") val make: String,
    @SerializedName("model") val model: String,
    @SerializedName("os") val os: String,
    @SerializedName("osv") val osv: String,
    @SerializedName("osvr") val osvr: String,
    @SerializedName("hwv") val hwv: String,
    @SerializedName("h") val h: Int,
    @SerializedName("w") val w: Int,
    @SerializedName("ppi") val ppi: Int,
    @SerializedName("ifa") val ifa: String,
    @SerializedName("xifa") val xifa: String,
    @SerializedName("connection_type") val connectionType: String,
    @SerializedName("memory_total") val memoryTotal: Int,
    @SerializedName("memory_free") val memoryFree: Int,
    @SerializedName("memory_threshold") val memoryThreshold: Int,
) {
    companion object {
        /**
         * The arguments are positional, so their order must match the constructor exactly. Most
         * are Strings, so a swap would still compile and silently send wrong values. deviceType
         * lands in the type field.
         */
        fun from(device: Device) = with(device) {
            DeviceDTO(
                country, ua, deviceType, orientation, make, model, os, osv, osvr, hwv, h, w, ppi, ifa, xifa,
                connectionType, memoryTotal, memoryFree, memoryThreshold,
            )
        }
    }
}

/**
 * Carries only the visibility string of AppStatus.
 */
internal data class AppStatusDTO(@SerializedName("visibility") val visibility: String) {
    companion object {
        fun from(appStatus: AppStatus) = AppStatusDTO(appStatus.visibility)
    }
}
