/*
 * Tests MRGSBilling on the FACEBOOK_CLOUD platform. InAppPurchaseLibrary's test hooks supply the
 * catalog, the owned purchases and an error, and BillingRecorder records what reaches the
 * delegate. Product types come from the request's (sku, type) pairs, not from the catalog. Because
 * the hooks are static and the billing object is a shared instance, tearDown clears both the hooks
 * and the delegate.
 */
package games.my.mrgs.billing

import com.facebook.FacebookRequestError
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary
import games.my.mrgs.BillingRecorder
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.billing.internal.BillingDiagnostic
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.startSdk
import games.my.mrgs.utils.MRGSPair
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacebookCloudBillingTest {
    private val server = startSdk(MRGSPlatform.FACEBOOK_CLOUD)
    private val recorder = BillingRecorder()
    private val billing = MRGSBilling.getInstance().apply { setDelegate(recorder) }
    /**
     * Each pair maps a sku to its type, and catalog entries are matched to these pairs by
     * productID.
     */
    private val request = MRGSBillingEntities.MRGSBankProductsRequest(
        listOf(MRGSPair("gems", "consumable"), MRGSPair("vip", "subscription"))
    )

    @After
    fun tearDown() {
        InAppPurchaseLibrary.setCatalogForTest(null)
        InAppPurchaseLibrary.setPurchasesForTest(null)
        InAppPurchaseLibrary.setErrorForTest(null)
        billing.setDelegate(null)
        server.stop()
    }

    @Test
    fun catalogAndOwnedPurchasesReachTheDelegateTypedFromTheRequest() {
        InAppPurchaseLibrary.setCatalogForTest(JSONArray("""[{"productID":"gems"},{"productID":"vip"}]"""))
        InAppPurchaseLibrary.setPurchasesForTest(JSONArray("""[{"productID":"vip"}]"""))
        billing.requestProductsInfo(request)
        billing.restoreTransaction()
        // The list is compared right after the calls, so both results must have reached the
        // delegate by then.
        assertEquals(listOf("products [gems:consumable, vip:subscription]", "restored [vip:subscription]"), recorder.heard)
    }

    @Test
    fun entriesThatCannotBeReadAreSkippedAndErrorsReachTheDelegate() {
        // The entry without a productID is skipped, and coins, which the request does not name, is
        // kept with a null type.
        InAppPurchaseLibrary.setCatalogForTest(JSONArray("""[{"productID":"gems"},{"title":"no id"},{"productID":"coins"}]"""))
        // In purchases, unlike in the catalog, an unknown sku is dropped, and so is an empty
        // entry; only gems is restored.
        InAppPurchaseLibrary.setPurchasesForTest(JSONArray("""[{"productID":"gems"},{"productID":"unknown"},{}]"""))
        billing.requestProductsInfo(request)
        billing.restoreTransaction()
        // With an error set, restoreTransaction reports the error code and the message prefixed
        // with "Facebook: ".
        InAppPurchaseLibrary.setErrorForTest(FacebookRequestError(190, "session expired"))
        billing.restoreTransaction()
        assertEquals(
            listOf("products [gems:consumable, coins:null]", "restored [gems:consumable]", "error 190 Facebook: session expired"),
            recorder.heard
        )
    }

    @Test
    fun diagnosticTellsWhichBillingCallsWereNeverMade() {
        // A new process: the diagnostic has seen no calls yet.
        MRGSIntegrationCheck::class.java.getDeclaredField("DIAGNOSTICS").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).remove(BillingDiagnostic::class.java) }
        billing.requestProductsInfo(request)

        val diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic::class.java)
        // Only requestProductsInfo was called, so buying shows false, and the recommendations name
        // only the calls that were never made.
        assertTrue(diagnostic.integrationResult.contains("isLoadProductsCalled: true"))
        assertTrue(diagnostic.integrationResult.contains("isBuyProductCalled: false"))
        assertFalse(diagnostic.recommendations.contains("requestProductsInfo"))
        assertTrue(diagnostic.recommendations.contains("restoreTransaction"))
    }
}
