package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

/**
 * Stand-in for Huawei's answer to a purchase request (Huawei's in-app purchases are not here):
 * its status holds the payment screen to start.
 */
public final class PurchaseIntentResult extends Result {
}
