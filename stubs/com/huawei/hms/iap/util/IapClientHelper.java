package com.huawei.hms.iap.util;

import android.content.Intent;

/**
 * Stand-in for Huawei's payment-result reader (Huawei's in-app purchases are not here). The payment
 * screen's result carries the code and purchase in extras; with none (the screen was left) the
 * purchase was cancelled: nothing is paid unless a test's own result says so.
 */
public final class IapClientHelper {
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final String EXTRA_SIGNATURE = "inAppDataSignature";

    private IapClientHelper() {
    }

    public static int parseRespCodeFromIntent(Intent data) {
        return data != null ? data.getIntExtra(EXTRA_RETURN_CODE, ORDER_STATE_CANCEL) : ORDER_STATE_CANCEL;
    }

    /**
     * The result a payment screen hands back; a test's way to answer paid (code 0 and a purchase).
     */
    public static Intent resultIntentForTest(int returnCode, String purchaseData, String signature) {
        return new Intent()
                .putExtra(EXTRA_RETURN_CODE, returnCode)
                .putExtra(EXTRA_PURCHASE_DATA, purchaseData)
                .putExtra(EXTRA_SIGNATURE, signature);
    }
}
