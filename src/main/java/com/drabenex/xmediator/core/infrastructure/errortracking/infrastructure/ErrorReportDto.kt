/*
 * Gson request body for reporting one error. The session, app, SDK, app status, user properties,
 * test and verbose flags and device wrap the error itself, which ErrorDetailsDto.from copies field
 * by field from an ErrorReport.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.infrastructure.dto.AppInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDTO
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.dto.SdkInfoDto
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.google.gson.annotations.SerializedName

internal data class ErrorReportDto(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val appInfo: AppInfoDto,
    @SerializedName("sdk") val sdkInfo: SdkInfoDto,
    @SerializedName("app_status") val appStatus: AppStatusDTO,
    @SerializedName("user_properties") val userProperties: Map<String, Any>,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("error") val errorReport: ErrorDetailsDto,
)

internal data class ErrorDetailsDto(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String,
    @SerializedName("message") val message: String?,
    @SerializedName("stack_trace") val stackTrace: String,
    @SerializedName("thread") val thread: String,
    @SerializedName("timestamp") val timestamp: Long,
) {
    companion object {
        fun from(errorReport: ErrorReport) = with(errorReport) {
            // The type goes out in lower case: ErrorType.CRASH becomes "crash" and ANR becomes
            // "anr". message stays null for ANR reports, because ErrorReportFactory sets it so.
            ErrorDetailsDto(id, type.name.lowercase(), name, message, stackTrace, thread, timestamp)
        }
    }
}
