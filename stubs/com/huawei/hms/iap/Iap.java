package com.huawei.hms.iap;

import android.content.Context;

/**
 * Stand-in for Huawei's in-app purchases entry (Huawei's in-app purchases are not here).
 */
public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient(context);
    }
}
