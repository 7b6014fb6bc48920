package games.my.mrgs

import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.tracker.MRGSTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MRGServiceTest {

    @Test
    fun startChecksTheIntegrationAndTrackerEventsReachTheServer() {
        val server = startSdk()
        try {
            val check = server.requests("/integration/check").single().json()
            assertEquals(1, check.getInt("is_using_mrgs_notifications"))
            assertEquals("test-app", check.getString("appId"))

            MRGSTracker.trackEvent("level_up", mapOf("level" to 3, "reward" to mapOf("coins" to 10)))
            val event = server.await("/events", 1, 5000).single().json()
            assertEquals("level_up", event.getString("event"))
            assertEquals(3, event.getJSONObject("params").getInt("level"))
            assertEquals(10, event.getJSONObject("params").getJSONObject("reward").getInt("coins"))
            assertEquals(DeviceUtils.getVendorId(), event.getString("deviceId"))
        } finally {
            server.stop()
        }
    }
}
