/*
 * Called by the billing classes: Facebook cloud product and purchase lists, Huawei's purchase data
 * and signature, and all failures through onError.
 */
package games.my.mrgs.billing;

import games.my.mrgs.billing.internal.facebook.Product;
import games.my.mrgs.billing.internal.facebook.Purchase;

import java.util.List;

/**
 * The app's listener for billing results.
 */
public interface MRGSBillingDelegate {
    void onReceivedProducts(List<Product> products);

    void onTransactionsRestored(List<Purchase> purchases);

    void onPurchaseComplete(String purchaseData, String signature);

    void onError(MRGSBillingError error);
}
