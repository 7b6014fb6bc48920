/*
 * Sends one event with its payload; a failed request comes back as an HttpError.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either

internal interface NotifierRepository {
    suspend fun send(event: NotificationEvent, payload: NotificationPayload): Either<HttpError, Unit>
}
