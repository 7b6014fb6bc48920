package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei's in-app purchases client (Huawei's in-app purchases are not here). A
 * purchase request gets the payment screen to start (an intent for the product); the screen's
 * result is read back from its intent, cancelled when it carries none.
 */
public final class IapClient {
    public static final String ACTION_PAY = "com.huawei.hms.iap.action.PAY";
    public static final String EXTRA_PRODUCT_ID = "productId";

    private final Context context;

    IapClient(Context context) {
        this.context = context;
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (req.getProductId() == null || req.getProductId().isEmpty()) {
            return new Task<>(null, new IllegalArgumentException("no product id"));
        }
        PurchaseIntentResult result = new PurchaseIntentResult();
        // The payment screen is a plain intent to this app's own package with no PendingIntent,
        // whereas HMS hands back a PendingIntent resolution.
        Intent payment = new Intent(ACTION_PAY).setPackage(context.getPackageName())
                .putExtra(EXTRA_PRODUCT_ID, req.getProductId());
        result.setStatus(new Status(0, "success", payment, null));
        return new Task<>(result, null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        int code = IapClientHelper.parseRespCodeFromIntent(data);
        if (code != 0) {
            String message = code == IapClientHelper.ORDER_STATE_CANCEL ? "purchase cancelled" : "purchase failed: " + code;
            return new PurchaseResultInfo(null, null, message);
        }
        return new PurchaseResultInfo(data.getStringExtra(IapClientHelper.EXTRA_PURCHASE_DATA),
                data.getStringExtra(IapClientHelper.EXTRA_SIGNATURE), null);
    }
}
