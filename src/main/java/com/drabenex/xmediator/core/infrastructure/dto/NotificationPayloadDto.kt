/*
 * Builds the serializable notification body from a domain NotificationPayload, with Gson writing
 * each field under its snake_case key. The companion's from flattens app details, load result,
 * user properties, device and show details into this one object. Lifecycle id, waterfall id,
 * instances, winner position, stats, notify params and custom properties all come from
 * notificationPayload.loadResult. App details feed both the app and sdk sections.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.google.gson.annotations.SerializedName

internal data class NotificationPayloadDto(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val appInfo: AppInfoDto,
    @SerializedName("sdk") val sdkInfo: SdkInfoDto,
    @SerializedName("placement_id") val placementId: String,

    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("waterfall_result") val waterfall: List<InstanceResultDto>,
    @SerializedName("waterfall_position") val waterfallPosition: Int?,
    @SerializedName("custom_event_properties") val customEventProperties: Map<String, Any>,
    @SerializedName("user_properties") val userProperties: Map<String, Any>,
    @SerializedName("type") val type: String,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("stats") val stats: Map<String, Any>,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>,
    @SerializedName("show_details") val showDetails: ShowDetailsDto?
) {
    companion object {
        /**
         * notifyParams falls back to an empty map when the load result has none, so that field
         * always holds a map. waterfallPosition and showDetails stay null when missing, and type
         * stores the payload type's value string.
         */
        fun from(notificationPayload: NotificationPayload): NotificationPayloadDto = NotificationPayloadDto(
            sessionId = notificationPayload.sessionId,
            appInfo = notificationPayload.appDetails.toAppInfoDto(),
            sdkInfo = notificationPayload.appDetails.toSdkInfoDto(),
            placementId = notificationPayload.placementId,
            lifecycleId = notificationPayload.loadResult.lifecycleId,
            waterfallId = notificationPayload.loadResult.id,
            waterfall = notificationPayload.loadResult.instances.toDto(),
            waterfallPosition = notificationPayload.loadResult.winnerInstancePosition,
            customEventProperties = CustomEventPropertiesDto.from(notificationPayload.loadResult.customProperties),
            userProperties = UserPropertiesDto.from(notificationPayload.userProperties),
            type = notificationPayload.type.value,
            device = DeviceDTO.from(notificationPayload.device),
            stats = notificationPayload.loadResult.stats,
            notifyParams = notificationPayload.loadResult.notifyParams.orEmpty(),
            showDetails = notificationPayload.showDetails?.toDto()
        )
    }
}
