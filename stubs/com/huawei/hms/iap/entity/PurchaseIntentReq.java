package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei's purchase request (Huawei's in-app purchases are not here).
 */
public final class PurchaseIntentReq {
    private String productId;
    private int priceType;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
