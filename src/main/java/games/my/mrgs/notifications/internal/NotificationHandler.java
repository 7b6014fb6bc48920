/*
 * Connects a received push token to the server and to the local store. The send runs on the SDK's
 * single background thread, so it waits behind any requests queued earlier.
 */
package games.my.mrgs.notifications.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSThreadUtil;

import org.json.JSONObject;

final class NotificationHandler {
    private NotificationHandler() {
    }

    /**
     * Sends the push token to the server in the background and tells the diagnostic whether it got there.
     */
    static void sendTokenToServerAsync(String token, Class<NotificationDiagnostic> diagnosticClass) {
        MRGSThreadUtil.getExecutor().submit(() -> {
            // Stays false when postJson throws, so the diagnostic records a failure both for
            // exceptions and for unsuccessful responses.
            boolean sent = false;
            try {
                sent = MRGServiceImpl.getInstance().postJson("/push/token", new JSONObject().put("token", token)).isSuccessful();
            } catch (Exception e) {
                MRGSLog.error("MRGSNotifications couldn't send the push token", e);
            }
            MRGSIntegrationCheck.getDiagnosticInfo(diagnosticClass).onTokenSent(sent);
        });
    }

    static void saveToken(String token) {
        NotificationTokenStore.savePushToken(token);
    }
}
