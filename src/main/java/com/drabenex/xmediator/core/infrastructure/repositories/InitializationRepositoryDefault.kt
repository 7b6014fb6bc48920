/*
 * Sends the init request through InitializationApi, with handleRequest wrapping the call in an
 * Either, and converts the answer to the domain InitResponse. An HttpError from handleRequest is
 * passed on unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.InitializationRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.utils.handleRequest

internal class InitializationRepositoryDefault(private val initializationApi: InitializationApi) : InitializationRepository {
    /**
     * The success value is converted directly with toInitResponse; this class does no status-code
     * check of its own.
     */
    override suspend fun find(request: InitializationRequest): Either<HttpError, InitResponse> =
        when (val response = handleRequest { initializationApi.init(InitializationRequestDTO.from(request)) }) {
            is Either.Error -> response.error.error()
            is Either.Success -> response.value.toInitResponse().success()
        }
}
