/*
 * Starts the SDK against a local test server with startSdk and checks what it sends. At start it
 * posts an integration check; tracker events go to /events as JSON with nested params; ad tracking
 * links from AdTrackingLinkManager are requested only while the app is in front. Each test stops
 * the server in finally, so a failed assert does not leave it running.
 */
package games.my.mrgs

import android.app.Activity
import games.my.mrgs.advertising.internal.AdTrackingLinkManager
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.tracker.MRGSTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MRGServiceTest {

    @Test
    fun startChecksTheIntegrationAndTrackerEventsReachTheServer() {
        val server = startSdk()
        try {
            // single() fails if the start sent the check zero times or more than once.
            val check = server.requests("/integration/check").single().json()
            assertEquals(1, check.getInt("is_using_mrgs_notifications"))
            assertEquals("test-app", check.getString("appId"))

            // The nested map must come out as a nested JSON object under params.
            MRGSTracker.trackEvent("level_up", mapOf("level" to 3, "reward" to mapOf("coins" to 10)))
            // Events are sent in the background, so await waits up to 5000 ms for one request.
            val event = server.await("/events", 1, 5000).single().json()
            assertEquals("level_up", event.getString("event"))
            assertEquals(3, event.getJSONObject("params").getInt("level"))
            assertEquals(10, event.getJSONObject("params").getJSONObject("reward").getInt("coins"))
            assertEquals(DeviceUtils.getVendorId(), event.getString("deviceId"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun startFromAnActivityAlreadyInFrontSeesTheAppStarted() {
        // The init provider must exist before the activity comes up, and the SDK starts only after
        // that activity is resumed, yet it must still count the app as active.
        processStart()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val server = startSdk()
        try {
            val sdk = MRGService.getInstance()
            assertTrue(sdk.isAppActive)
            // The notifications module's app start asks for the permission.
            assertNotNull(shadowOf(activity.get()).lastRequestedPermission)
            // A link added while the app is active is requested right away.
            AdTrackingLinkManager.addLinks(activity.get(), listOf(server.url() + "/ad/track/late"))
            assertEquals(1, server.await("/ad/track/late", 1, 5000).size)

            activity.pause().stop()
            assertFalse(sdk.isAppActive)
            // Added while the app is stopped, this link is held until the activity is resumed, and
            // only then is it requested.
            AdTrackingLinkManager.addLinks(activity.get(), listOf(server.url() + "/ad/track/back"))
            activity.restart().resume()
            assertTrue(sdk.isAppActive)
            assertEquals(1, server.await("/ad/track/back", 1, 5000).size)
        } finally {
            // Stopping again leaves the app in the background for later tests.
            activity.pause().stop()
            server.stop()
        }
    }
}
