/*
 * Tests buying on the HUAWEI platform. buyItem starts HuaweiBillingProxyActivity, which starts the
 * payment screen for a result, turns that result into a delegate callback and then finishes.
 * launched builds the proxy from the intent that the app's activity last started, the way the
 * system would.
 */
package games.my.mrgs.billing.internal.huawei

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.util.IapClientHelper
import com.huawei.hms.support.api.client.Status
import games.my.mrgs.BillingRecorder
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.billing.MRGSBilling
import games.my.mrgs.startSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HuaweiBillingTest {
    private val server = startSdk(MRGSPlatform.HUAWEI)
    private val recorder = BillingRecorder()
    private val app = Robolectric.buildActivity(Activity::class.java).setup()

    init {
        MRGSBilling.getInstance().setDelegate(recorder)
    }

    @After
    fun tearDown() {
        MRGSBilling.getInstance().setDelegate(null)
        app.pause().stop()
        server.stop()
    }

    /** The proxy activity the purchase launched, as the system starts it. */
    private fun launched(prepare: (HuaweiBillingProxyActivity) -> Unit = {}) =
        Robolectric.buildActivity(HuaweiBillingProxyActivity::class.java, shadowOf(app.get()).nextStartedActivity)
            .also { prepare(it.get()) }.create().get()

    private fun buy(): HuaweiBillingProxyActivity {
        MRGSBilling.getInstance().buyItem("gems")
        return launched()
    }

    @Test
    fun thePaymentScreensResultReachesTheDelegate() {
        val unpaid = buy()
        // The payment screen's intent carries the product id that was bought.
        val payment = shadowOf(unpaid).nextStartedActivityForResult.intent
        assertEquals("gems", payment.getStringExtra(IapClient.EXTRA_PRODUCT_ID))
        // A cancelled result reaches the delegate as error 60000, and the proxy finishes.
        shadowOf(unpaid).receiveResult(payment, Activity.RESULT_CANCELED, null)
        assertTrue(unpaid.isFinishing)

        val paid = buy()
        // A result code of 0 with purchase data and a signature reaches the delegate as a paid
        // callback carrying both.
        shadowOf(paid).receiveResult(shadowOf(paid).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            IapClientHelper.resultIntentForTest(0, "{\"orderId\":\"1\"}", "signature"))
        assertEquals(listOf("error 60000 purchase cancelled", "paid {\"orderId\":\"1\"} signature"), recorder.heard)
    }

    @Test
    fun aPaymentScreenThatCannotStartOrAnotherRequestCodeEndsTheProxy() {
        // The proxy is launched directly with a ready status holding this screen, bypassing
        // buyItem.
        val screen = PendingIntent.getActivity(app.get(), 0, Intent(IapClient.ACTION_PAY), PendingIntent.FLAG_IMMUTABLE)
        HuaweiBillingProxyActivity.launchBilling(app.get(), StatusFix(Status(0, "success", null, screen)))
        // prepare runs before create, so the intent sender is already set to throw when the proxy
        // starts it; that failure is reported as error -1.
        val failing = launched { shadowOf(it).setThrowIntentSenderException(true) }
        assertEquals(listOf("error -1 purchase flow failed"), recorder.heard)
        assertTrue(failing.isFinishing)

        val other = buy()
        // A result for a request code that is not the proxy's adds nothing for the delegate, but
        // it still finishes the proxy.
        other.onActivityResult(7, Activity.RESULT_OK, null)
        assertEquals(1, recorder.heard.size)
        assertTrue(other.isFinishing)
    }
}
