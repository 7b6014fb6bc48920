/*
 * Retrofit endpoint definitions for the mediation backend: initialization, waterfall, event
 * notifications and error reports. Each is a suspend POST with a JSON body. Paths are relative, so
 * they resolve against the Retrofit base URL.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.NotificationPayloadDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Returns the DTO directly, so with Retrofit a non-2xx status surfaces as an HttpException and not
 * as a value.
 */
internal interface InitializationApi {
    @POST("init")
    suspend fun init(@Body request: InitializationRequestDTO): InitResponseDTO
}

/**
 * The Response is kept so that a non-2xx status reaches the repositories.
 */
internal interface WaterfallApi {
    /**
     * Relative path, resolved against the base URL of whatever Retrofit instance builds this
     * interface.
     */
    @POST("waterfall")
    suspend fun waterfall(@Body request: WaterfallRequestDTO): Response<WaterfallResponseDTO>
}

internal interface NotifierApi {
    /**
     * The event string is inserted into the URL path, e.g. "impression" posts to
     * notifications/impression.
     */
    @POST("notifications/{event}")
    suspend fun send(@Path("event") event: String, @Body payload: NotificationPayloadDto): Response<Unit>
}

internal interface ErrorReportsApi {
    /**
     * Returns Response<Unit>, so a failed status is a value for the caller to check, not an
     * exception.
     */
    @POST("errors")
    suspend fun report(@Body errorReport: ErrorReportDto): Response<Unit>
}
