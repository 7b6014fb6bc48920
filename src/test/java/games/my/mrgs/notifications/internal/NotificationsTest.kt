/*
 * Drives the notifications module end to end under Robolectric. The SDK is started against a local
 * GameServicesServer, and the tests read back what the module posted (tokens, events, the
 * integration check) and what it put in the tray. Whether an Activity is started decides if the
 * app counts as active, and so whether a refreshed token is sent or only stored. freshProcess
 * clears the static state that marks the module as started.
 */
package games.my.mrgs.notifications.internal

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.awaitSdk
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.json
import games.my.mrgs.startSdk
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.GameServicesServer
import com.huawei.hms.push.RemoteMessage as HmsRemoteMessage

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tray get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** A process the SDK has not started in yet. */
    private fun freshProcess() {
        MRGServiceImpl.setAppContext(null)
        // initialized is static, so setBoolean takes null as its target.
        NotificationCenterImpl::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
    }

    /**
     * Returns the tokens in the order the server received them, each taken from the token field of
     * a JSON body.
     */
    private fun tokens(server: GameServicesServer) = server.requests("/push/token").map { it.json().getString("token") }

    /**
     * Returns the block's result, which lets a whole test be one expression.
     */
    private fun <T> withServer(server: GameServicesServer, block: (GameServicesServer) -> T): T =
        try { block(server) } finally { server.stop() }

    @Test
    fun moduleSendsTheTokenThenAsksPermissionAndClearsTheTrayOnAppStart() = withServer(startSdk()) { server ->
        val token = tokens(server).single()
        assertTrue(token.startsWith("fcm-"))
        assertEquals(token, NotificationTokenStore.getPushToken())

        // This notification is posted before the activity starts, so the empty tray below shows
        // that the start cleared it. The !! fails the test if makeRemote returns null.
        NotificationHelper.makeRemote(app, mapOf("message" to "old"))!!.show()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        try {
            assertEquals(0, tray.size())
            assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                shadowOf(activity.get()).lastRequestedPermission.requestedPermissions)
        } finally {
            // Pausing and stopping the only activity brings the process lifecycle back to CREATED,
            // so the app no longer counts as active.
            activity.pause().stop()
        }
    }

    @Test
    fun platformChoosesThePushServiceAndRstoreDeclines() {
        withServer(startSdk(MRGSPlatform.HUAWEI)) {
            assertTrue(tokens(it).single().startsWith("hms-"))
            assertEquals("/integration/check", it.requests("/").last().path)
        }
        withServer(startSdk(MRGSPlatform.FACEBOOK_CLOUD)) { assertEquals(emptyList<String>(), tokens(it)) }

        // Clears the static state left by the two earlier starts before the RStore start.
        freshProcess()
        withServer(startSdk(MRGSPlatform.RSTORE)) {
            assertEquals(emptyList<String>(), tokens(it))
            assertEquals(0, it.requests("/integration/check").single().json().getInt("is_using_mrgs_notifications"))
        }
    }

    @Test
    fun refreshedTokenIsSentWhileTheAppIsActiveAndOnlyStoredOtherwise() = withServer(startSdk()) { server ->
        val services = listOf(
            Robolectric.buildService(MRGSFirebaseInstanceIdService::class.java).create().get()::onNewToken,
            Robolectric.buildService(MRGSHuaweiPushMessageService::class.java).create().get()::onNewToken
        )
        // The same steps run first for the Firebase service and then for the Huawei one; the index
        // in each token tells their tokens apart.
        services.forEachIndexed { i, onNewToken ->
            onNewToken("inactive-$i")
            awaitSdk()
            assertEquals("inactive-$i", NotificationTokenStore.getPushToken())
            assertTrue("inactive-$i" !in tokens(server))

            // setup() creates, starts and resumes the activity, which makes the app active for the
            // next token.
            val activity = Robolectric.buildActivity(Activity::class.java).setup()
            try {
                onNewToken("active-$i")
                awaitSdk()
                assertTrue("active-$i" in tokens(server))
                assertEquals("active-$i", NotificationTokenStore.getPushToken())
            } finally {
                activity.pause().stop()
            }
        }
    }

    @Test
    fun pushMessageIsShownAndTrackedAndOtherDataShowsNothing() = withServer(startSdk()) { server ->
        freshProcess()
        val fcm = Robolectric.buildService(MRGSFCMIntentService::class.java).create().get()
        fcm.onMessageReceived(RemoteMessage(mapOf("id" to "7", "title" to "Gift", "message" to "Come back")))
        // This data has no message, and the tray count of two shows that it adds no notification.
        fcm.onMessageReceived(RemoteMessage(mapOf("campaign" to "silent")))
        Robolectric.buildService(MRGSHuaweiPushMessageService::class.java).create().get()
            .onMessageReceived(HmsRemoteMessage(mapOf("id" to "8", "message" to "Hello")))

        assertEquals(2, tray.size())
        assertEquals("Gift", tray.getNotification(7).extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Hello", tray.getNotification(8).extras.getString(Notification.EXTRA_TEXT))
        val pending = server.await("/events", 2, 5000).map { it.json() }
        assertEquals(listOf("notification_pending"), pending.map { it.getString("event") }.distinct())
        // The notificationId values follow the order of delivery: FCM's 7 comes before Huawei's 8.
        assertEquals(listOf(7, 8), pending.map { it.getJSONObject("params").getInt("notificationId") })
    }
}
