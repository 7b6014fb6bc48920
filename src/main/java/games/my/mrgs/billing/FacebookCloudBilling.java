/*
 * Serves the Facebook cloud store through two collectors. requestProductsInfo loads the catalog
 * for the request, remembers the products by sku and hands the list to the delegate.
 * restoreTransaction gives those remembered products to the owned purchases collector and hands
 * its list to the delegate, so a restore before any successful product request works from an empty
 * map. Failures of either collector go to the delegate's onError, and buying is refused.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGService;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.billing.internal.facebook.OwnedPurchasesCollector;
import games.my.mrgs.billing.internal.facebook.Product;
import games.my.mrgs.billing.internal.facebook.ProductCollector;
import games.my.mrgs.billing.internal.facebook.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing on the Facebook cloud: the catalog and the player's owned purchases, typed from the
 * products the app asked about.
 */
public final class FacebookCloudBilling extends MRGSBilling {
    /**
     * Replaced as a whole rather than changed in place, and volatile, so a restore on another
     * thread sees either the old map or the complete new one.
     */
    private volatile Map<String, Product> products = new HashMap<>();

    FacebookCloudBilling() {
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request) {
        new ProductCollector(MRGService.getAppContext(), request).collect(new Collector.ResultCallback<List<Product>>() {
            @Override
            public void onSuccess(List<Product> result) {
                // Two products with the same sku keep the later one.
                Map<String, Product> bySku = new HashMap<>();
                for (Product product : result) {
                    bySku.put(product.getSku(), product);
                }
                products = bySku;
                // With no delegate set the list is dropped, while the map above is still updated.
                MRGSBillingDelegate d = getDelegate();
                if (d != null) {
                    d.onReceivedProducts(result);
                }
            }

            @Override
            public void onFailed(MRGSBillingError error) {
                notifyError(error);
            }
        });
    }

    @Override
    public void restoreTransaction() {
        new OwnedPurchasesCollector(MRGService.getAppContext(), products).collect(new Collector.ResultCallback<List<Purchase>>() {
            @Override
            public void onSuccess(List<Purchase> result) {
                MRGSBillingDelegate d = getDelegate();
                if (d != null) {
                    d.onTransactionsRestored(result);
                }
            }

            @Override
            public void onFailed(MRGSBillingError error) {
                notifyError(error);
            }
        });
    }

    @Override
    public void buyItem(String sku) {
        // Always fails at once with code -1; nothing reaches the store.
        notifyError(new MRGSBillingError(-1, "buyItem is not supported on FACEBOOK_CLOUD"));
    }
}
