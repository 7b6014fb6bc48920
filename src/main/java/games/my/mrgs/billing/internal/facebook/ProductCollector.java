/*
 * Loads the Facebook cloud-gaming product catalog and reports it as a list of Product objects.
 * Each product gets the type that the request paired with its SKU. The constructor turns the
 * request's SKU-type pairs into a lookup map. collect(handler) stores the callback and starts the
 * asynchronous catalog request. Its answer goes to onFailure as an MRGSBillingError, or to
 * onSuccess, which parses what it can and reports success with the collected list.
 */
package games.my.mrgs.billing.internal.facebook;

import android.content.Context;

import com.facebook.FacebookRequestError;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingEntities;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.utils.MRGSPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductCollector implements Collector<List<Product>> {
    private static final String TAG = "MRGSFacebookCloudBilling.ProductCollector";
    private final Context context;
    /**
     * Maps each requested SKU to its type. If the request repeats an SKU, the later pair
     * overwrites the earlier type.
     */
    private final Map<String, String> skusWithTypes = new TreeMap<>();
    /**
     * Sized to the request but filled from whatever the catalog returns, which may include SKUs
     * that were not requested. Nothing here clears it, so each further collect() appends to the
     * same list.
     */
    private final List<Product> validItems;
    private ResultCallback<List<Product>> resultCallback;

    public ProductCollector(Context context, MRGSBillingEntities.MRGSBankProductsRequest request) {
        this.context = context;

        validItems = new ArrayList<>(request.getItems().size());
        for (MRGSPair<String, String> item : request.getItems()) {
            skusWithTypes.put(item.first, item.second);
        }
    }

    @Override
    public void collect(ResultCallback<List<Product>> handler) {
        resultCallback = handler;
        this.collect();
    }

    /**
     * Package-private, so it can be called without passing a handler; the response then goes to
     * the callback stored last.
     */
    void collect() {
        InAppPurchaseLibrary.getCatalog(context, response -> {
            if (response.getError() != null) {
                onFailure(response.getError());
            } else {
                onSuccess(response.getJSONArray());
            }
        });
    }

    private void onSuccess(JSONArray responseArray) {
        if (responseArray != null) {
            fillResult(responseArray);
        }
        // A null array still reports success, with whatever the list already holds.
        resultCallback.onSuccess(validItems);
    }

    private void fillResult(JSONArray responseArray) {
        for (int i = 0; i < responseArray.length(); i++) {
            try {
                JSONObject jsonItem = responseArray.getJSONObject(i);

                Product product = Product.from(jsonItem);
                // A catalog SKU that was not in the request gets a null type here and is still
                // added.
                String skuType = skusWithTypes.get(product.getSku());
                product.setType(skuType);

                validItems.add(product);
            } catch (Throwable t) {
                // An item that throws while parsing is logged and skipped; the others are kept.
                MRGSLog.error(TAG + " error parse skuDetails: " + t);
            }
        }
    }

    private void onFailure(FacebookRequestError response) {
        MRGSLog.error(TAG + " error loading skuDetails. Response message: " + response);
        resultCallback.onFailed(
                MRGSBillingError.facebookError(
                        response.getErrorCode(),
                        response.getErrorMessage()
                )
        );
    }
}
