package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei's purchase result (Huawei's in-app purchases are not here).
 */
public final class PurchaseResultInfo {
    private final String inAppPurchaseData;
    private final String inAppDataSignature;
    private final String errMsg;

    /**
     * Has no return code; HMS's result carries one beside its message.
     */
    public PurchaseResultInfo(String inAppPurchaseData, String inAppDataSignature, String errMsg) {
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
        this.errMsg = errMsg;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
