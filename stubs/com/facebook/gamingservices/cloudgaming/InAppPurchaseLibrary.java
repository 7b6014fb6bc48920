package com.facebook.gamingservices.cloudgaming;

import android.content.Context;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import org.json.JSONArray;

/**
 * Stand-in for the Facebook cloud's in-app purchases (the Facebook SDK and its cloud are not here).
 * It answers at once: an empty catalog and no purchases (nothing was paid), unless a test sets a
 * catalog, purchases or an error.
 */
public final class InAppPurchaseLibrary {
    private static volatile JSONArray catalog = new JSONArray();
    private static volatile JSONArray purchases = new JSONArray();
    private static volatile FacebookRequestError error;

    private InAppPurchaseLibrary() {
    }

    public static void getCatalog(Context context, DaemonRequest.Callback callback) {
        callback.onCompleted(error != null ? new GraphResponse(null, error) : new GraphResponse(catalog, null));
    }

    public static void getPurchases(Context context, DaemonRequest.Callback callback) {
        callback.onCompleted(error != null ? new GraphResponse(null, error) : new GraphResponse(purchases, null));
    }

    public static void setCatalogForTest(JSONArray products) {
        catalog = products != null ? products : new JSONArray();
    }

    public static void setPurchasesForTest(JSONArray owned) {
        purchases = owned != null ? owned : new JSONArray();
    }

    public static void setErrorForTest(FacebookRequestError requestError) {
        error = requestError;
    }
}
