/*
 * Builds one error report from the session id, app and SDK details, app status, user properties,
 * test and verbose flags, a device snapshot and the given ErrorReport, all read through the
 * SendErrors holder, and posts it with errorReportsApi. Every provider is read when invoke runs,
 * so each call sends the state of that moment.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.infrastructure.dto.toAppInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDTO
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.dto.toSdkInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorDetailsDto
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportDto
import com.drabenex.xmediator.core.utils.XMediatorToggles
import retrofit2.Response

/**
 *  An object that receives the necessary data and performs the process of notifying the error.
 */
internal class SendErrorsNotifyErrorLambda(
    private val errors: SendErrors,
    private val errorReport: ErrorReport
) {

    /**
     * Returns the Retrofit response of the report call, which is either the single attempt or
     * whatever errors.retry returns.
     */
    suspend operator fun invoke(): Response<Unit> {
        val sessionId = errors.sessionParamsRepository.sessionId
        val appInfo = errors.appDetails.toAppInfoDto()
        val sdkInfo = errors.appDetails.toSdkInfoDto()
        val appStatus = AppStatusDTO.from(errors.appStatusProvider.get())
        val userProperties = UserPropertiesDto.from(errors.userPropertiesService.getAllProperties())
        val test = errors.test
        val verbose = errors.verbose
        // This suspends, because DeviceProvider.get is a suspend function that gathers device
        // properties.
        val device = DeviceDTO.from(errors.deviceProvider.get())
        val errorDetails = ErrorDetailsDto.from(errorReport)

        val errorReportDTO = ErrorReportDto(
            sessionId = sessionId,
            appInfo = appInfo,
            sdkInfo = sdkInfo,
            appStatus = appStatus,
            userProperties = userProperties,
            test = test,
            verbose = verbose,
            device = device,
            errorReport = errorDetails
        )

        // The toggle is read on every call, so switching it changes behaviour for the next report
        // without recreating this object.
        return if (XMediatorToggles.isSendReportsRetryEnabled) {
            // The DTO is built once before this point, so every attempt posts identical data.
            errors.retry(3) {
                errors.errorReportsApi.report(errorReportDTO)
            }
        } else {
            errors.errorReportsApi.report(errorReportDTO)
        }
    }

}
