/*
 * Logs failed HTTP responses in an OkHttp chain while keeping them usable downstream. For a
 * failure, the body is read once into a string and the response is rebuilt around a fresh copy of
 * those bytes. The status code and any JSON fields are then logged at info level, and the original
 * body is closed.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class ResponseErrorLoggerInterceptorV2 : Interceptor {

    private companion object {
        const val EMPTY_ERROR_BODY = "no data"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Successful responses return before the body is touched, so their stream stays unread for
        // the caller.
        if (response.isSuccessful) return response

        val responseCode = response.code

        val originalResponseBody: ResponseBody? = response.body
        // Reading consumes the stream, and null here means the response had no body.
        val originalErrorBody = originalResponseBody?.string()


        val newBuilder = response.newBuilder()

        // The original body can only be read once, so hand a fresh copy downstream
        if (originalResponseBody != null && originalErrorBody != null) {
            newBuilder.body(
                ResponseBody.create(originalResponseBody.contentType(), originalErrorBody.toByteArray(Charsets.UTF_8))
            )
        }

        val newResponse = newBuilder.build()

        try {
            logResponse(responseCode, originalErrorBody)
        } catch (e: Exception) {
        }

        originalResponseBody?.close()

        return newResponse
    }

    private fun logResponse(responseCode: Int, responseBodyString: String?) {
        if (responseBodyString == null) return

        val responseBodyMessage = try {
            val sb = StringBuilder()
            JSONObject(responseBodyString).run {
                sb.append("Error: [")
                // Each key is written as key=value followed by a comma, so {"msg":"x"} logs as
                // Error: [msg=x,].
                keys().forEach { key ->
                    sb.append(key + "=" + get(key))
                        .append(",")
                }
                sb.append("]").toString()
            }.toString()
        } catch (e: JSONException) {
            // A body that is not a JSON object is logged with this placeholder instead of its
            // text.
            EMPTY_ERROR_BODY
        }

        XMediatorLogger.info(Category.apiRequest) { "Request failed: code=$responseCode, $responseBodyMessage" }
    }

}
