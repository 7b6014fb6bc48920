/*
 * Posts a tracking event and its payload through NotifierApi and reduces the result to success or
 * an HttpError. The event's value is the event name, and NotificationPayloadDto.from converts the
 * payload.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.tracking.NotificationEvent
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.drabenex.xmediator.core.domain.tracking.NotifierRepository
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.dto.NotificationPayloadDto
import com.drabenex.xmediator.core.utils.handleRequest

internal class NotifierRepositoryDefault(private val notifierApi: NotifierApi) : NotifierRepository {
    override suspend fun send(event: NotificationEvent, payload: NotificationPayload): Either<HttpError, Unit> =
        when (val result = handleRequest { notifierApi.send(event.value, NotificationPayloadDto.from(payload)) }) {
            is Either.Error -> result.error.error()
            is Either.Success -> if (result.value.isSuccessful) {
                Unit.success()
            } else {
                // A response that arrived but is not 2xx becomes ServerError with its code and
                // message, so a 503 gives ServerError(503, ...). Failures to get any response
                // already come from handleRequest as errors.
                HttpError.ServerError(result.value.code(), result.value.message()).error()
            }
        }
}
