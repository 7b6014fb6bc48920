/*
 * HMS push service that does both jobs of the Firebase services for the Huawei platform. On a
 * token refresh it restores the app context, then either sends and saves the token when the SDK
 * reports the app active, or only stores it locally. On a message it makes sure the notification
 * center is ready, initializing it if needed, then builds, tracks and shows a notification from
 * the message data map. Exceptions in the token path are logged; a message that arrives while the
 * center cannot be made ready is logged and dropped.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;

import java.util.Map;

public class MRGSHuaweiPushMessageService extends HmsMessageService {
    private static final String TAG = MRGSHuaweiPushMessageService.class.getSimpleName();

    public MRGSHuaweiPushMessageService() {
    }

    @Override
    public void onNewToken(String token) {
        // The base service's token handling runs first, before the SDK's own handling.
        super.onNewToken(token);
        MRGSLog.vp(TAG + " receive token:" + token);

        try {
            if (MRGService.getAppContext() == null) {
                // The app context is restored before MRGService.getInstance is used.
                MRGServiceImpl.setAppContext(getApplicationContext());
            }

            if (MRGService.getInstance().isAppActive()) {
                NotificationHandler.sendTokenToServerAsync(token, NotificationDiagnostic.class);
                NotificationHandler.saveToken(token);
                MRGSLog.vp(TAG + String.format("Token has been refreshed: %s", token));
            } else {
                NotificationTokenStore.savePushToken(token);
                MRGSLog.d(TAG + String.format("Token has been refreshed and stored: %s", token));
            }
        } catch (Exception e) {
            MRGSLog.error(TAG + "Fail to refresh Firebase token", e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        MRGSLog.function();
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(getApplicationContext());
        }
        // HMS exposes the payload through getDataOfMap; it is passed on in the same map form used
        // for Firebase messages.
        Map<String, String> data = message.getDataOfMap();
        MRGSLog.d(TAG + " received new remote message");
        if (isReady()) {
            showNotification(this, data);
        } else {
            MRGSLog.error(TAG + " received but MRGSNotifications module not ready");
        }
    }

    boolean isReady() {
        if (NotificationCenterImpl.isInitialized()) {
            return true;
        }
        // One lazy initialization attempt; it succeeds only if the center also reports itself
        // initialized afterwards.
        if (NotificationCenterImpl.initialize()) {
            return NotificationCenterImpl.isInitialized();
        }
        return false;
    }

    private void showNotification(Context context, Map<String, String> data) {
        NotificationHelper.MRGSNotification notification = NotificationHelper.makeRemote(context, data);
        // A null from makeRemote means the data produced no notification, so nothing is tracked or
        // shown.
        if (notification != null) {
            NotificationTracker.trackPending(notification.notificationId);
            notification.show();
        }
    }
}
