/*
 * Drives the game-services SDK through three store setups, each a JUnit test run in name order
 * against a local HTTP server. Every test calls startSdk with its platform and builds an activity
 * so the SDK sees the app in front. Each test then exercises one feature: a push message and a
 * tracking link, a cancelled purchase, or a catalog query. Billing results reach the shared
 * printing delegate, and the server's request log shows what the SDK sent. The server is stopped
 * after every test, and the catalog set in step3 is cleared before that test ends.
 */
package examples

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary
import com.google.firebase.messaging.RemoteMessage
import com.huawei.hms.iap.IapClient
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.advertising.internal.AdTrackingLinkManager
import games.my.mrgs.billing.MRGSBilling
import games.my.mrgs.billing.MRGSBillingDelegate
import games.my.mrgs.billing.MRGSBillingEntities
import games.my.mrgs.billing.MRGSBillingError
import games.my.mrgs.billing.internal.facebook.Product
import games.my.mrgs.billing.internal.facebook.Purchase
import games.my.mrgs.billing.internal.huawei.HuaweiBillingProxyActivity
import games.my.mrgs.internal.lifecycle.MRGSInitProvider
import games.my.mrgs.notifications.internal.MRGSFCMIntentService
import games.my.mrgs.utils.MRGSPair
import org.json.JSONArray
import org.junit.After
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.GameServicesServer

/**
 * The game-services SDK in an app, against the stand-in server: a push message shown and a
 * tracking link sent (Google), a purchase left unpaid (Huawei), the catalog (Facebook cloud).
 * Run: mvn -q test -Dtest=GameServicesExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class GameServicesExample {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stopServer
     * stops.
     */
    private val server = GameServicesServer.start()
    private val app = RuntimeEnvironment.getApplication()

    // Android creates the SDK's init provider (declared in its manifest) when the app's process starts.
    init {
        // Runs for every instance, before any test calls startSdk, so the provider has been
        // created as it would be when the process starts.
        Robolectric.setupContentProvider(MRGSInitProvider::class.java)
    }

    // The app starts the SDK once, with its id, the server's URL and its store.
    private fun startSdk(platform: MRGSPlatform) =
        MRGService.getInstance().start(app, MRGServiceParams("example-app", server.url(), platform), emptyMap(), emptyMap())

    /**
     * One delegate serves steps 2 and 3; each callback only prints, so the test output is the
     * record of what billing reported.
     */
    private val delegate = object : MRGSBillingDelegate {
        override fun onReceivedProducts(products: List<Product>) = println("Products: " + products.map { "${it.sku} (${it.type})" })
        override fun onTransactionsRestored(purchases: List<Purchase>) = println("Restored: " + purchases.map { it.sku })
        override fun onPurchaseComplete(purchaseData: String, signature: String) = println("Paid: $purchaseData")
        override fun onError(error: MRGSBillingError) = println("Billing error: $error")
    }

    /**
     * JUnit runs this after each test even when the test fails, so a server never stays up into
     * the next test.
     */
    @After
    fun stopServer() = server.stop()

    @Test
    fun step1_pushMessageAndTrackingLink() {
        startSdk(MRGSPlatform.GOOGLE)
        // setup() takes the activity through create, start and resume, which is why isAppActive
        // can be read as active on the next line.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        println("SDK started against ${server.url()}; app active: ${MRGService.getInstance().isAppActive}")

        // The push service gets a message, as Firebase delivers it.
        Robolectric.buildService(MRGSFCMIntentService::class.java).create().get()
            .onMessageReceived(RemoteMessage(mapOf("id" to "1", "title" to "Daily reward", "message" to "Your chest is ready")))
        // Reads every notification posted through the shadowed NotificationManager; empty output
        // means the message posted none.
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
            println("Notification shown: ${it.extras.getString(Notification.EXTRA_TITLE)}: ${it.extras.getString(Notification.EXTRA_TEXT)}")
        }

        // An ad network's tracking link, sent while the app is started.
        AdTrackingLinkManager.addLinks(app, listOf(server.url() + "/ad/track/install?campaign=spring"))
        // Both waits come before the activity is paused and the log is printed, which gives the
        // tracking request and the events post time to reach the server.
        server.await("/ad/track", 1, 5000)
        server.await("/events", 1, 5000)
        // Moves the app to the background, closing the foreground period this test opened.
        activity.pause().stop()

        println("The server received:")
        // Prints the requests the server logged under "/" during this test.
        server.requests("/").forEach { println("  $it") }
    }

    @Test
    fun step2_huaweiPurchaseLeftUnpaid() {
        startSdk(MRGSPlatform.HUAWEI)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        MRGSBilling.getInstance().setDelegate(delegate)
        // The purchase starts an activity from the app's activity; Robolectric does not launch it,
        // so the next lines build it from the recorded intent.
        MRGSBilling.getInstance().buyItem("gems_100")

        // The system opens the proxy activity, which opens Huawei's payment screen; the player leaves it.
        val proxy = Robolectric.buildActivity(HuaweiBillingProxyActivity::class.java, shadowOf(activity.get()).nextStartedActivity)
            .create().get()
        // The proxy starts the payment screen for a result; this intent carries the product id
        // printed next.
        val payment = shadowOf(proxy).nextStartedActivityForResult.intent
        println("Huawei payment screen opened for ${payment.getStringExtra(IapClient.EXTRA_PRODUCT_ID)}")
        // Hands the proxy a cancelled result with no data, as when the player closes the payment
        // screen without paying.
        shadowOf(proxy).receiveResult(payment, Activity.RESULT_CANCELED, null)
        activity.pause().stop()
    }

    @Test
    fun step3_facebookCloudCatalog() {
        startSdk(MRGSPlatform.FACEBOOK_CLOUD)
        // The store's catalog, set on the stand-in (it has none of its own).
        InAppPurchaseLibrary.setCatalogForTest(JSONArray("""[{"productID":"gems_100"},{"productID":"vip_month"}]"""))
        MRGSBilling.getInstance().setDelegate(delegate)
        // Each MRGSPair gives a product id and its type; both ids are in the catalog set above.
        MRGSBilling.getInstance().requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest(
            listOf(MRGSPair("gems_100", "consumable"), MRGSPair("vip_month", "subscription"))
        ))
        MRGSBilling.getInstance().restoreTransaction()
        // Cleared so that no later test sees this catalog.
        InAppPurchaseLibrary.setCatalogForTest(null)
    }
}
