/*
 * Checks both versions of the response error interceptor. A failed response must be logged, and
 * the caller must still be able to read its body. A logging appender registered at construction
 * gathers every message. Each request goes through an OkHttp client whose last interceptor builds
 * the response itself, so nothing reaches the network.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.api.interceptors.ResponseErrorLoggerInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.ResponseErrorLoggerInterceptorV2
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResponseErrorLoggerInterceptorTest {
    private val logged = mutableListOf<String>()

    /**
     * XMediatorLogger is global and may receive messages from elsewhere, which is why the
     * assertion keeps only messages starting with "Request".
     */
    init {
        XMediatorLogger.addLoggingAppender(object : LoggingAppender {
            override fun sendLog(category: Category, level: Level, message: String) {
                logged += message
            }
        })
    }

    /**
     * The second interceptor never calls proceed, so the interceptor under test sees exactly this
     * code and body. Reading the body afterwards fails if the interceptor consumed it.
     */
    private fun call(interceptor: Interceptor, code: Int, body: String): String {
        val client = OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("m").body(body.toResponseBody()).build()
        }.build()
        return client.newCall(Request.Builder().url("http://127.0.0.1/init").build()).execute().body!!.string()
    }

    @Test
    fun `a failed response is logged with its body, which the caller can still read`() {
        assertEquals(listOf("{}", "x", "ok"), listOf(call(ResponseErrorLoggerInterceptor(), 500, "{}"),
            call(ResponseErrorLoggerInterceptorV2(), 404, "x"), call(ResponseErrorLoggerInterceptor(), 200, "ok")))
        // The 200 call logs nothing. The first version logs the raw body "{}", while V2 logs "no
        // data" for the body "x".
        assertEquals(listOf("Request failed: code=500, {}", "Request failed: code=404, no data"), logged.filter { it.startsWith("Request") })
    }
}
