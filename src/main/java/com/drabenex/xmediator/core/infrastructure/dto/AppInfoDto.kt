/*
 * Wire forms of the app and SDK identity, built from AppDetails and sent inside the init and
 * waterfall requests.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.google.gson.annotations.SerializedName

internal data class AppInfoDto(
    @SerializedName("app_key") val appKey: String,
    @SerializedName("bundle_id") val bundleId: String,
    @SerializedName("version") val version: String,
)

internal data class SdkInfoDto(
    @SerializedName("platform") val platform: String,
    @SerializedName("version") val version: String,
    @SerializedName("client_version") val clientVersion: String?,
)

/**
 * The app's version comes from appVersion.
 */
internal fun AppDetails.toAppInfoDto() = AppInfoDto(appKey, bundleId, appVersion)

/**
 * The SDK's version comes from sdkVersion, while clientVersion may be null.
 */
internal fun AppDetails.toSdkInfoDto() = SdkInfoDto(platform, sdkVersion, clientVersion)
