package examples

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.advertising.internal.AdTrackingLinkManager
import games.my.mrgs.notifications.internal.MRGSFCMIntentService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.GameServicesServer

/**
 * The game-services SDK in an app: started against the stand-in server, a push message shown,
 * a tracking link sent. Run: mvn -q test -Dtest=GameServicesExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class GameServicesExample {

    @Test
    fun run() {
        val server = GameServicesServer.start()
        val app = RuntimeEnvironment.getApplication()

        // The app starts the SDK once, with its id, the server's URL and its store.
        MRGService.getInstance().start(app, MRGServiceParams("example-app", server.url(), MRGSPlatform.GOOGLE), emptyMap(), emptyMap())
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        println("SDK started against ${server.url()}; app active: ${MRGService.getInstance().isAppActive}")

        // The push service gets a message, as Firebase delivers it.
        Robolectric.buildService(MRGSFCMIntentService::class.java).create().get()
            .onMessageReceived(RemoteMessage(mapOf("id" to "1", "title" to "Daily reward", "message" to "Your chest is ready")))
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
            println("Notification shown: ${it.extras.getString(Notification.EXTRA_TITLE)}: ${it.extras.getString(Notification.EXTRA_TEXT)}")
        }

        // An ad network's tracking link, sent while the app is started.
        AdTrackingLinkManager.addLinks(app, listOf(server.url() + "/ad/track/install?campaign=spring"))
        server.await("/ad/track", 1, 5000)
        server.await("/events", 1, 5000)
        activity.pause().stop()

        println("The server received:")
        server.requests("/").forEach { println("  $it") }
        server.stop()
    }
}
