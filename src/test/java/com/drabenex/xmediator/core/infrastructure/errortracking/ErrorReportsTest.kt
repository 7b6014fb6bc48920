/*
 * Covers crash capture and report delivery. CrashHandler becomes the default uncaught exception
 * handler, stores in ErrorsRepository only crashes it attributes to the SDK, and passes every
 * crash on to the handler that was installed before it. SendErrors reads stored reports and posts
 * them through an API object that answers with statuses queued by the test and records each
 * attempt. The report factory's clock always returns 42.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.tracking.AppStatusProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.api.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.RulesRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.SendErrors
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportDto
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorsRepository
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.testAppDetails
import com.drabenex.xmediator.core.infrastructure.testDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ErrorReportsTest {
    /**
     * The default handler is process-wide, so it is captured at construction and put back after
     * each test.
     */
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
    private val errorsRepository = ErrorsRepository(RuntimeEnvironment.getApplication())
    private val factory = ErrorReportFactory(object : TimeProvider { override fun nowInMilliseconds() = 42L })
    /**
     * removeFirst throws on an empty queue, so each test must queue at least as many statuses as
     * the number of report calls it expects.
     */
    private val statuses = ArrayDeque<Int>()
    private val sent = mutableListOf<ErrorReportDto>()
    private val api = object : ErrorReportsApi {
        // The report is recorded before the status is checked, so sent counts every attempt,
        // failed or not.
        override suspend fun report(errorReport: ErrorReportDto) = statuses.removeFirst().let {
            sent += errorReport
            if (it == 200) Response.success(Unit) else Response.error(it, "".toResponseBody())
        }
    }

    @After
    fun restore() = Thread.setDefaultUncaughtExceptionHandler(previousHandler)

    @Test
    fun `only crashes in SDK code are stored, and every crash still reaches the previous handler`() {
        val delivered = mutableListOf<Throwable>()
        // This recorder must be installed before enable, so that CrashHandler keeps it as the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> delivered += e }
        CrashHandler(factory, ErrorAttributionService(RulesRepository()), errorsRepository).enable()

        // Every frame of this trace is in the com.app package.
        val foreign = IllegalStateException("app").apply { stackTrace = arrayOf(StackTraceElement("com.app.Main", "run", "Main.kt", 1)) }
        // The outer trace is overwritten with the foreign one, so this exception differs from
        // foreign only through its cause, whose trace was taken here inside
        // com.drabenex.xmediator.
        val own = RuntimeException("wrapped", IllegalStateException("sdk"))
        own.stackTrace = foreign.stackTrace
        // The installed handler is called directly instead of throwing, so the test thread keeps
        // running.
        listOf(foreign, own).forEach { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), it) }

        assertEquals(listOf(foreign, own), delivered)
        // Only own is stored, under the outer exception's class name and message, not its cause's.
        assertEquals(listOf("java.lang.RuntimeException" to "wrapped"), errorsRepository.getAll().map { it.name to it.message })
    }

    @Test
    fun `a stored report is retried up to three times and deleted only once the server accepted it`() {
        errorsRepository.save(factory.anr(Thread.currentThread().stackTrace))
        // The first run tries three times, gets three 500s, gives up and keeps the report.
        statuses += listOf(500, 500, 500)
        sendErrors().execute()
        assertEquals(1, errorsRepository.getAll().size)

        // The second run fails once with 503 and then succeeds, which brings the attempts to 3 + 2
        // = 5 and deletes the report.
        statuses += listOf(503, 200)
        sendErrors().execute()
        assertEquals(listOf(5, 0), listOf(sent.size, errorsRepository.getAll().size))
        // The session id comes from the session repository at send time, not from when the report
        // was saved.
        assertEquals("anr" to "s2", sent.last().errorReport.type to sent.last().sessionId)
    }

    /**
     * The Unconfined dispatcher runs launched work on the calling thread until it truly suspends.
     * The API here never suspends, so sending is expected to finish before execute returns and
     * before the assertions run.
     */
    private fun sendErrors(): SendErrors {
        SessionParamsRepositoryDefault.sessionId = "s2"
        return SendErrors(
            CoroutineScope(Dispatchers.Unconfined), errorsRepository, ErrorMessageBuilder(), api, testAppDetails,
            UserPropertiesService(), SessionParamsRepositoryDefault, object : DeviceProvider { override suspend fun get() = testDevice },
            object : AppStatusProvider { override fun get() = AppStatus("background") }, test = false, verbose = false,
        )
    }
}
