/*
 * Uploads stored error reports in a coroutine on errorHandlingScope. execute reads every report
 * from ErrorsRepository, oldest first, and logs its summary. It sends the report through
 * SendErrorsNotifyErrorLambda, built from this instance and that report. It deletes the report
 * only when the response is successful. retry gives a bounded number of attempts at one request.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.tracking.AppStatusProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.api.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorsRepository
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Sends every stored error report to the server; a report is deleted once the server accepted it,
 * otherwise it stays stored for the next run.
 */
@Suppress("LongParameterList")
internal class SendErrors(
    private val errorHandlingScope: CoroutineScope,
    private val errorsRepository: ErrorsRepository,
    private val errorMessageBuilder: ErrorMessageBuilder,
    internal val errorReportsApi: ErrorReportsApi,
    internal val appDetails: AppDetails,
    internal val userPropertiesService: UserPropertiesService,
    internal val sessionParamsRepository: SessionParamsRepository,
    internal val deviceProvider: DeviceProvider,
    internal val appStatusProvider: AppStatusProvider,
    internal val test: Boolean,
    internal val verbose: Boolean,
) {
    fun execute() {
        errorHandlingScope.launch {
            errorsRepository.getAll().forEach { report ->
                XMediatorLogger.debug { "Sending error report: ${errorMessageBuilder.build(report)}" }
                // runCatching turns a thrown send failure into null, so one bad report does not
                // stop the others. That report, like one with a non-2xx response, stays stored.
                val response = runCatching { SendErrorsNotifyErrorLambda(this@SendErrors, report)() }.getOrNull()
                if (response?.isSuccessful == true) errorsRepository.delete(report)
            }
        }
    }

    /**
     * Calls block up to times times; the first successful response, else the last one.
     */
    internal suspend fun retry(times: Int, block: suspend () -> Response<Unit>): Response<Unit> {
        var response = block()
        // Example: with times 3 and responses 500, 500, 200, it makes three calls and returns the
        // 200. With times 1 or less it makes exactly one call, since repeat with zero or a
        // negative count runs nothing.
        repeat(times - 1) {
            if (response.isSuccessful) return response
            response = block()
        }
        return response
    }
}
