/*
 * Fetches the player's owned purchases from the Facebook cloud-gaming in-app purchase library and
 * returns them through a ResultCallback as Purchase objects. Each purchase is given the type of
 * the entry with its SKU in the available-products map. collect(handler) stores the callback and
 * starts the asynchronous request. The response goes to onFailure, which turns the Facebook error
 * into an MRGSBillingError, or to onSuccess, which parses the JSON array; a null array yields an
 * empty list, not a failure.
 */
package games.my.mrgs.billing.internal.facebook;

import android.content.Context;

import com.facebook.FacebookRequestError;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.internal.Collector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OwnedPurchasesCollector implements Collector<List<Purchase>> {
    private static final String TAG = "MRGSFacebookCloudBilling.OwnedPurchasesCollector";

    private final Context context;
    /**
     * Keyed by SKU. It supplies each purchase's type, so it needs an entry for every SKU that can
     * come back.
     */
    private final Map<String, Product> availableProducts;
    /**
     * Replaced on each collect(handler) call and read only when the response arrives. If collect
     * is called again before the first answer, both answers go to the newer handler.
     */
    private ResultCallback<List<Purchase>> resultCallback;

    public OwnedPurchasesCollector(Context context, Map<String, Product> availableProducts) {
        this.context = context;
        this.availableProducts = availableProducts;
    }

    @Override
    public void collect(ResultCallback<List<Purchase>> handler) {
        resultCallback = handler;
        this.collect();
    }

    private void collect() {
        InAppPurchaseLibrary.getPurchases(context, response -> {
            if (response.getError() != null) {
                onFailure(response.getError());
            } else {
                onSuccess(response.getJSONArray());
            }
        });
    }

    private void onSuccess(JSONArray responsePurchases) {
        if (responsePurchases != null) {
            resultCallback.onSuccess(parseResponse(responsePurchases));
        } else {
            resultCallback.onSuccess(new ArrayList<>());
        }
    }

    private List<Purchase> parseResponse(JSONArray responsePurchases) {
        List<Purchase> purchases = new ArrayList<>();
        for (int i = 0 ; i < responsePurchases.length() ; i++) {
            try {
                JSONObject jsonItem = responsePurchases.getJSONObject(i);
                Purchase purchase = Purchase.from(jsonItem);
                // For an SKU missing from the map the lookup gives null and getType throws. The
                // catch below logs that purchase and leaves it out, as it does for any item that
                // fails to parse.
                Product product = availableProducts.get(purchase.getSku());
                purchase.setType(product.getType());
                purchases.add(purchase);
            } catch (Throwable t) {
                MRGSLog.error(TAG + " error parse skuDetails: " + t);
            }
        }
        return purchases;
    }

    private void onFailure(FacebookRequestError response) {
        MRGSLog.error(TAG + " error loading transactions. Response message: " + response);
        // The Facebook error code and message are carried into the billing error.
        resultCallback.onFailed(
                MRGSBillingError.facebookError(response.getErrorCode(),
                        response.getErrorMessage()));
    }
}
