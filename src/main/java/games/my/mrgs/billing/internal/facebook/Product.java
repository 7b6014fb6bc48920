/*
 * Built from catalog JSON by its productID alone; the type starts as null and is filled in
 * afterwards through setType, so getType means something only after that.
 */
package games.my.mrgs.billing.internal.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the Facebook cloud catalog, with the type the app gave its sku.
 */
public final class Product {
    private final String sku;
    private String type;

    private Product(String sku) {
        this.sku = sku;
    }

    public static Product from(JSONObject json) throws JSONException {
        // Throws JSONException when productID is missing.
        return new Product(json.getString("productID"));
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
