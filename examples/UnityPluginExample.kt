/*
 * Plays the host's part for the plug-in's Service: it registers ActivityCallbacks, brings up an
 * activity, initializes Service with it and asks it to compose an e-mail. The test then takes the
 * intent Service started for a result from the activity's shadow and prints the inner e-mail
 * intent with all its extras.
 */
package examples

import android.app.Activity
import android.content.Intent
import es.calrerio.base.ActivityCallbacks
import es.calrerio.base.Service
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The Unity plug-in's example. Unity, the host, is not here: this does the host's part under Robolectric.
 * Run: mvn -q test -Dtest=UnityPluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class UnityPluginExample {

    @Test
    fun run() {
        // Sends android.util.Log output to standard output, so any logging from the plug-in shows
        // in the test output.
        ShadowLog.stream = System.out
        // Registered before the activity is built, so the callbacks see its whole start.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ActivityCallbacks())
        val unityActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        println("Activity in front: ${ActivityCallbacks.foregroundActivityRef?.get()}")

        Service.init(unityActivity)
        Service.instance.setDebugMode(true)
        Service.instance.composeEmail("support@example.com", "Feedback", "Hello", "/sdcard/log.txt", "Send e-mail")

        val started = shadowOf(unityActivity).nextStartedActivityForResult
        println("Started for result ${started.requestCode}: ${started.intent}")
        @Suppress("DEPRECATION")
        val mail = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        println("E-mail intent: $mail")
        for (key in mail.extras!!.keySet()) {
            @Suppress("DEPRECATION")
            val value = mail.extras!!.get(key)
            // Arrays are joined here because their toString shows only their type and identity.
            println("  $key = ${if (value is Array<*>) value.joinToString() else value}")
        }
    }
}
