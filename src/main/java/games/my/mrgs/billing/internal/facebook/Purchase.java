/*
 * Built from owned purchase JSON by its productID alone; the type stays null until setType is
 * called with the matching product's type.
 */
package games.my.mrgs.billing.internal.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the player owns on the Facebook cloud, with its product's type.
 */
public final class Purchase {
    private final String sku;
    private String type;

    private Purchase(String sku) {
        this.sku = sku;
    }

    public static Purchase from(JSONObject json) throws JSONException {
        // Throws JSONException when productID is missing.
        return new Purchase(json.getString("productID"));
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
