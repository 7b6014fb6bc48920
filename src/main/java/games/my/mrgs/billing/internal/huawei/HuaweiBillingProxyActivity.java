/*
 * Hosts the Huawei IAP purchase screen so that its result can be caught and passed to the
 * HuaweiBilling instance behind MRGSBilling. launchBilling() starts this activity with a StatusFix
 * extra, and onCreate starts that resolution for a result. onActivityResult parses the response
 * code and purchase info, hands both to onPurchasesUpdated, then finishes. When the activity is
 * recreated, the resolution is restored from saved state and not started again, so the purchase
 * flow is launched only once.
 */
package games.my.mrgs.billing.internal.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.BillingWrapper;
import games.my.mrgs.billing.HuaweiBilling;
import games.my.mrgs.billing.MRGSBilling;

public class HuaweiBillingProxyActivity extends Activity {
    /**
     * Request code for the resolution; onActivityResult forwards only results that carry this
     * code.
     */
    private static final int REQUEST_CODE_LAUNCH_ACTIVITY = 100;
    /**
     * Huawei IAP response code treated as success.
     */
    private static final int RESPONSE_CODE_OK = 0;
    private static final String KEY_RESOLUTION = "resolution";

    private static final String TAG = HuaweiBillingProxyActivity.class.getSimpleName();

    private StatusFix resolution;

    public static void launchBilling(Context context, StatusFix status) {
        Intent intent = new Intent(context, HuaweiBillingProxyActivity.class);
        // StatusFix is Parcelable, so the resolution can travel inside the intent.
        intent.putExtra(KEY_RESOLUTION, status);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Don't need to do anything else if we're just recreating an activity
        if (savedInstanceState == null) {
            MRGSLog.vp(TAG + " Launching Huawei Store billing flow");
            resolution = getIntent().getParcelableExtra(KEY_RESOLUTION);
            try {
                // Starts the pending intent's sender or the plain intent. The result returns to
                // onActivityResult with request code 100.
                resolution.startResolutionForResult(this, REQUEST_CODE_LAUNCH_ACTIVITY);
            } catch (IntentSender.SendIntentException e) {
                MRGSLog.vp(TAG + " Got exception while trying to start a purchase flow: " + e);
                ((HuaweiBilling) ((BillingWrapper) MRGSBilling.getInstance()).getBase())
                        .onPurchasesUpdated(-1, null);
                finish();
            }
        } else {
            MRGSLog.vp(TAG + " Launching Play Store billing flow from savedInstanceState");
            // Keeps the resolution across recreation without restarting the flow; the pending
            // result still arrives in onActivityResult.
            resolution = savedInstanceState.getParcelable(KEY_RESOLUTION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the resolution so that a recreated activity can restore it in onCreate.
        outState.putParcelable(KEY_RESOLUTION, resolution);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LAUNCH_ACTIVITY) {
            int responseCode = IapClientHelper.parseRespCodeFromIntent(data);
            // A cancelled or failed result is only logged here. It is forwarded below just like a
            // success, so the billing code sees the response code.
            if (resultCode != Activity.RESULT_OK || responseCode != RESPONSE_CODE_OK) {
                MRGSLog.vp(TAG + " Activity finished with resultCode "
                        + resultCode
                        + " and billing's responseCode: "
                        + responseCode);
            }
            // Purchase info is parsed from the returned intent even when the response code is not
            // OK.
            PurchaseResultInfo res = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            ((HuaweiBilling) ((BillingWrapper) MRGSBilling.getInstance()).getBase())
                    .onPurchasesUpdated(responseCode, res);
        } else {
            MRGSLog.vp(TAG + " Got onActivityResult with wrong requestCode: " + requestCode + "; skipping...");
        }
        // Runs in both branches, so the activity finishes after any result.
        finish();
    }
}
