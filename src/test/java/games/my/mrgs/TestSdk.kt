/*
 * Helpers for the SDK tests. processStart creates the init provider once for each test's
 * application. startSdk starts MRGService against a new server and then waits through awaitSdk.
 * BillingRecorder turns billing delegate callbacks into strings that tests compare as a list.
 */
package games.my.mrgs

import android.app.Application
import games.my.mrgs.billing.MRGSBillingDelegate
import games.my.mrgs.billing.MRGSBillingError
import games.my.mrgs.billing.internal.facebook.Product
import games.my.mrgs.billing.internal.facebook.Purchase
import games.my.mrgs.internal.lifecycle.MRGSInitProvider
import games.my.mrgs.utils.MRGSThreadUtil
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import standin.GameServicesServer

/**
 * Compared by identity: Robolectric gives each test its own application, so the provider is
 * created once per test and never twice.
 */
private var startedProcess: Application? = null

/** Android's part at the app's process start: it creates the SDK's init provider, once per test's application. */
fun processStart() {
    val app = RuntimeEnvironment.getApplication()
    if (startedProcess !== app) {
        Robolectric.setupContentProvider(MRGSInitProvider::class.java)
        startedProcess = app
    }
}

/** Starts the SDK as an app does, against a new stand-in server, and waits for its first requests. */
fun startSdk(platform: MRGSPlatform = MRGSPlatform.GOOGLE): GameServicesServer {
    processStart()
    val server = GameServicesServer.start()
    MRGService.getInstance().start(
        RuntimeEnvironment.getApplication(), MRGServiceParams("test-app", server.url(), platform), emptyMap(), emptyMap()
    )
    // Without this wait, a test could read server.requests before the start's first requests had
    // been sent.
    awaitSdk()
    return server
}

/** Waits until the SDK's background requests asked for so far are done. */
fun awaitSdk() {
    // Each empty task's get() returns only once the executor has reached it, and the second round
    // also waits for work queued by tasks that ran during the first.
    repeat(2) { MRGSThreadUtil.getExecutor().submit {}.get() }
}

fun GameServicesServer.Request.json() = JSONObject(body)

/** Writes down what the app's billing delegate hears. */
class BillingRecorder : MRGSBillingDelegate {
    val heard = mutableListOf<String>()
    // Each product is written as sku:type, so a type the request did not name shows as null.
    override fun onReceivedProducts(products: List<Product>) { heard += "products " + products.map { "${it.sku}:${it.type}" } }
    override fun onTransactionsRestored(purchases: List<Purchase>) { heard += "restored " + purchases.map { "${it.sku}:${it.type}" } }
    override fun onPurchaseComplete(purchaseData: String, signature: String) { heard += "paid $purchaseData $signature" }
    override fun onError(error: MRGSBillingError) { heard += "error ${error.errorCode} ${error.errorText}" }
}
