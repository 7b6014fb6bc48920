/*
 * Runs purchases through Huawei's IAP client on the current foreground activity. buyItem asks the
 * client for a purchase intent and, on success, hands its status to HuaweiBillingProxyActivity to
 * show the payment screen. Every failure before that screen, no activity or a failed intent, ends
 * in onPurchasesUpdated with -1. Product lists and restores are not offered on this store.
 */
package games.my.mrgs.billing;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.internal.huawei.HuaweiBillingProxyActivity;
import games.my.mrgs.billing.internal.huawei.StatusFix;
import games.my.mrgs.internal.lifecycle.LifecycleWatcher;

/**
 * Billing through Huawei's in-app purchases: buyItem opens the store's payment screen from the
 * proxy activity, whose result comes back to onPurchasesUpdated.
 */
public final class HuaweiBilling extends MRGSBilling {
    private static final int PRICE_TYPE_CONSUMABLE = 0;
    private static final int RESPONSE_CODE_OK = 0;

    HuaweiBilling() {
    }

    @Override
    public void buyItem(String sku) {
        // Without a foreground activity there is nothing to start the store screen from, so the
        // buy fails at once: onPurchasesUpdated(-1, null) gives the delegate onError with code -1
        // and text "purchase flow failed".
        Activity activity = LifecycleWatcher.getInstance().getCurrentActivity();
        if (activity == null) {
            onPurchasesUpdated(-1, null);
            return;
        }
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(sku);
        // Requested as a consumable, whatever sku is given.
        req.setPriceType(PRICE_TYPE_CONSUMABLE);
        // The listeners run when the Task finishes, so buyItem returns before any outcome is
        // known.
        Iap.getIapClient(activity).createPurchaseIntent(req)
                .addOnSuccessListener(result ->
                        HuaweiBillingProxyActivity.launchBilling(activity, new StatusFix(result.getStatus())))
                .addOnFailureListener(e -> {
                    MRGSLog.error("MRGSBilling(Huawei) couldn't create the purchase for " + sku, e);
                    onPurchasesUpdated(-1, null);
                });
    }

    /**
     * The end of a purchase: the delegate hears the purchase, or the error.
     */
    public void onPurchasesUpdated(int responseCode, @Nullable PurchaseResultInfo result) {
        // Reads the shared static delegate; with none set the outcome is dropped.
        MRGSBillingDelegate d = getDelegate();
        if (d == null) {
            return;
        }
        // Success needs both the OK code and a result: code 0 with a null result still goes to
        // onError, as code 0 with text "purchase flow failed".
        if (responseCode == RESPONSE_CODE_OK && result != null) {
            d.onPurchaseComplete(result.getInAppPurchaseData(), result.getInAppDataSignature());
        } else {
            // The store's error text when there is a result, else the fixed text.
            d.onError(new MRGSBillingError(responseCode, result != null ? result.getErrMsg() : "purchase flow failed"));
        }
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request) {
        // Both unsupported calls answer through onError with code -1.
        notifyError(new MRGSBillingError(-1, "requestProductsInfo is not supported on HUAWEI"));
    }

    @Override
    public void restoreTransaction() {
        notifyError(new MRGSBillingError(-1, "restoreTransaction is not supported on HUAWEI"));
    }
}
