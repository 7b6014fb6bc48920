/*
 * Collects the fields the interceptors add into one JSON object that becomes the check's POST
 * body.
 */
package games.my.mrgs.internal.integration;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckIntegrationRequest {
    private final JSONObject postParams = new JSONObject();

    public void addPostParam(String key, Object value) {
        try {
            // The same key twice keeps the last value; a JSONException, such as for a NaN number,
            // becomes IllegalArgumentException.
            postParams.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The live object, not a copy: postJson later adds appId, deviceId and platform to it.
     */
    public JSONObject getPostParams() {
        return postParams;
    }
}
