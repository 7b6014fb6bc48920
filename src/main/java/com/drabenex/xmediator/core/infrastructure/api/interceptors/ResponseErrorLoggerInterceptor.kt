/*
 * OkHttp interceptor that lets every request through and adds a log line for any response outside
 * the 2xx range, under the apiRequest category.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs the status and raw body of a failed response; the body is peeked, so the caller still reads it.
 */
class ResponseErrorLoggerInterceptor : Interceptor {
    /**
     * The same response is returned unchanged whether or not it was logged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            // Long.MAX_VALUE lets the peek copy the whole body into memory, however large.
            val body = response.peekBody(Long.MAX_VALUE).string()
            // The message is built lazily, inside the lambda.
            XMediatorLogger.info(Category.apiRequest) { "Request failed: code=${response.code}, $body" }
        }
        return response
    }
}
