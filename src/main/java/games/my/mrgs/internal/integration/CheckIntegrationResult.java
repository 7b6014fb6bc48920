/*
 * Wraps the server's parsed JSON answer that the integration check hands to each interceptor.
 */
package games.my.mrgs.internal.integration;

import org.json.JSONObject;

public final class CheckIntegrationResult {
    private final JSONObject originalResponse;

    public CheckIntegrationResult(JSONObject originalResponse) {
        this.originalResponse = originalResponse;
    }

    public JSONObject getOriginalResponse() {
        return originalResponse;
    }
}
