/*
 * Wire form of the initialization request, assembled by from out of the domain
 * InitializationRequest and the shared app, SDK, device and app-status converters.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.google.gson.annotations.SerializedName

internal data class InitializationRequestDTO(
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("app_status") val appStatus: AppStatusDTO,
    @SerializedName("user_properties") val userProperties: Map<String, Any>,
    @SerializedName("placement_ids") val placementIds: List<String>,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
) {
    companion object {
        /**
         * Positional arguments must follow the constructor order. User properties pass through
         * UserPropertiesDto, so null ones become an empty map.
         */
        fun from(request: InitializationRequest) = InitializationRequestDTO(
            request.appDetails.toAppInfoDto(),
            request.appDetails.toSdkInfoDto(),
            DeviceDTO.from(request.device),
            AppStatusDTO.from(request.appStatus),
            UserPropertiesDto.from(request.userProperties),
            request.placementIds,
            request.test,
            request.verbose,
        )
    }
}
