/*
 * Tests Service and ActivityCallbacks under Robolectric. Service.init keeps the activity from the
 * first call in a static instance, and composeEmail wraps an ACTION_SEND intent in a chooser and
 * starts it for a result on that activity. ActivityCallbacks follows activity lifecycles through
 * the application and holds a reference to the one that started last. Service.isInitialized is
 * static, so resetService clears it after every test; otherwise the next init would be ignored.
 */
package es.calrerio.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    @After
    fun resetService() {
        // Without this, a later test's init would keep this test's activity, in the same way that
        // the second init below is ignored.
        Service.isInitialized = false
    }

    /**
     * Records the intents passed to startActivityForResult instead of launching them, so a test
     * can count which activity composeEmail used.
     */
    class RecordingActivity : Activity() {
        val started = mutableListOf<Intent>()
        @Deprecated("Deprecated in Java")
        override fun startActivityForResult(intent: Intent, requestCode: Int) {
            started += intent
        }
    }

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun composeEmailOpensTheChooserWithTheMessage() {
        val unityActivity = activity()
        Service.init(unityActivity)
        Service.instance.setDebugMode(true)
        Service.instance.composeEmail("a@b.c", "Subject", "Body", "/sdcard/log.txt", "Send with")

        // Robolectric's shadow keeps the chooser's start together with its request code, which
        // must be Service.EMAIL_REQUEST.
        val started = shadowOf(unityActivity).nextStartedActivityForResult
        assertEquals(Service.EMAIL_REQUEST, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        assertEquals("Send with", started.intent.getStringExtra(Intent.EXTRA_TITLE))
        // The untyped getParcelableExtra is deprecated on newer API levels, which is why the
        // suppression is here.
        @Suppress("DEPRECATION")
        val mail = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The recipient is sent as a one-element array, not as a plain string.
        assertArrayEquals(arrayOf("a@b.c"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT))
        @Suppress("DEPRECATION")
        assertEquals(Uri.parse("file:///sdcard/log.txt"), mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(ShadowLog.getLogsForTag(Service.TAG).any { it.msg.startsWith("Build timestamp: ") })
    }

    @Test
    fun aSecondInitKeepsTheFirstActivity() {
        val first = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
        val second = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
        Service.init(first)
        val instance = Service.instance
        Service.init(second)
        assertSame(instance, Service.instance)

        // Null body, attachment and chooser title are accepted, and the mail is still started on
        // the first activity.
        Service.instance.composeEmail("a@b.c", "Subject", null, null, null)
        assertEquals(0, second.started.size)
        assertEquals(1, first.started.size)
    }

    @Test
    fun aNullActivityIsRejected() {
        // Any Exception type passes this check.
        assertThrows(Exception::class.java) { Service.init(null) }
    }

    @Test
    fun activityCallbacksKeepTheStartedActivityUntilItStops() {
        // Only activities created after this registration are seen, so both activities below are
        // built after it.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ActivityCallbacks())
        val older = Robolectric.buildActivity(Activity::class.java).setup()
        val newer = Robolectric.buildActivity(Activity::class.java).setup()
        // The activity that started last is the one in the foreground.
        assertSame(newer.get(), ActivityCallbacks.foregroundActivityRef?.get())

        // A late stop of the older activity keeps the newer one.
        older.pause().stop()
        assertSame(newer.get(), ActivityCallbacks.foregroundActivityRef?.get())
        // When the foreground activity stops, the reference becomes null rather than going back to
        // the older activity.
        newer.pause().stop()
        assertNull(ActivityCallbacks.foregroundActivityRef)
    }
}
