/*
 * Gathers what the notifications module knows about its push token for the integration check. The
 * sent flag comes from the background sender and the registered flag from the server's answer. The
 * token and the enabled state are read live each time the report is built.
 */
package games.my.mrgs.notifications.internal;

import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.DiagnosticInfo;

import org.json.JSONObject;

/**
 * Diagnostic report for the notifications module: whether the push token was sent and whether
 * the server has it.
 */
final class NotificationDiagnostic extends DiagnosticInfo {
    private static final String TAG = "MRGSNotifications";

    private MRGServiceParams params;
    /**
     * Volatile because the sender thread writes these flags while the report may be built on
     * another thread.
     */
    private volatile boolean isTokenSent = false;
    private volatile boolean isTokenRegistered = false;

    private NotificationDiagnostic() {
    }

    void setParams(MRGServiceParams params) {
        this.params = params;
    }

    void onTokenSent(boolean success) {
        isTokenSent = success;
    }

    void onIntegrationResult(JSONObject response) {
        // optBoolean gives false when the key is missing or is not a boolean.
        isTokenRegistered = response.optBoolean("push_token_registered");
    }

    @Override
    public String getIntegrationResult() {
        return TAG + "{"
                + "\n\tisEnabled: " + NotificationCenterImpl.isInitialized()
                + "\n\tpushToken: " + NotificationTokenStore.getPushToken()
                + "\n\tisTokenSent: " + isTokenSent
                + "\n\tisTokenRegistered: " + isTokenRegistered
                + "\n}";
    }

    @Override
    public String getRecommendations() {
        String result = "";
        // Both lines can appear together; an empty result means neither problem was found.
        if (!isTokenSent) {
            result += "The push token was not sent to the server: check the platform's push setup.\n";
        }
        if (!isTokenRegistered) {
            result += "The server has no push token for this device.\n";
        }
        return result;
    }

    @Override
    public boolean hasSettings() {
        return params != null;
    }

    @Override
    public String getSettingsInfo() {
        return params != null ? params.toString() : "";
    }
}
