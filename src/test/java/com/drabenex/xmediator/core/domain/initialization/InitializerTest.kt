package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InitializerTest {
    @Volatile
    private var initStatus = 500
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.requestBody.readBytes()
            val body = INIT_RESPONSE.toByteArray()
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/init") initStatus else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun `a failed init lets any key retry, a later other key is ReInit and the same key replays the results`() {
        System.setProperty("xmediator.host", "http://127.0.0.1:${server.address.port}")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val initializer = Initializer()
        val results = mutableListOf<Any>()
        fun initialize(appKey: String) = initializer.initialize(activity, appKey, InitSettings(), { results += it }, { results += it })
        val success = listOf(InitResult.Success, MediationResult(emptyList()))

        initialize("first")
        awaitSize(results, 1)
        assertEquals(listOf<Any>(InitResult.Error.RequestFailed), results)

        initStatus = 200
        initialize("second")
        awaitSize(results, 3)
        assertEquals(success, results.drop(1))

        initialize("first")
        assertEquals(InitResult.Error.ReInit, results.last())
        initialize("second")
        assertEquals(success, results.drop(4))
    }

    private fun awaitSize(results: List<Any>, size: Int) = repeat(1000) {
        if (results.size < size) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) }
    }

    private companion object {
        const val INIT_RESPONSE = """{"session_id":"s1","partners":[],"init_timeout":1000,"auction_timeout":1000,
            "stats":{"history_hours":24,"max_history_hours":48},"toggles":[],"remote_config":{}}"""
    }
}
