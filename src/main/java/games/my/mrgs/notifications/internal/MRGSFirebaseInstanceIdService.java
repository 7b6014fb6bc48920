/*
 * Firebase token-refresh handler. It restores the app context if needed, then picks a path from
 * the SDK's app-active flag: when active, it sends the token to the server asynchronously and
 * saves it through NotificationHandler. Otherwise it only stores the token in
 * NotificationTokenStore. Any exception is logged and goes no further.
 */
package games.my.mrgs.notifications.internal;

import com.google.firebase.messaging.FirebaseMessagingService;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;

public class MRGSFirebaseInstanceIdService extends FirebaseMessagingService {
    private static final String TAG = "[" + MRGSFirebaseInstanceIdService.class.getSimpleName() + "] ";

    @Override
    public void onNewToken(String token) {
        MRGSLog.d(TAG + "onTokenRefresh()");
        try {
            if (MRGService.getAppContext() == null) {
                MRGServiceImpl.setAppContext(getApplicationContext());
            }

            // An inactive app makes no network call here; the token is only kept locally.
            if (MRGService.getInstance().isAppActive()) {
                NotificationHandler.sendTokenToServerAsync(token, NotificationDiagnostic.class);
                NotificationHandler.saveToken(token);
                MRGSLog.d(TAG + " Firebase Token has been refreshed: " + token);
            } else {
                NotificationTokenStore.savePushToken(token);
                MRGSLog.d(TAG + " Firebase Token has been refreshed and stored: " + token);
            }

        } catch (Exception e) {
            MRGSLog.error(TAG + "Fail to refresh Firebase token", e);
        }
    }
}
