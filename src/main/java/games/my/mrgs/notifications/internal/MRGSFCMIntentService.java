/*
 * Firebase messaging service that turns incoming data messages into local notifications. It first
 * restores the SDK's app context if the process started without one, then makes sure the
 * notification center is ready, initializing it on the spot if needed. After that it builds a
 * notification from the message data, marks it as pending and shows it. If the center cannot be
 * made ready, the message is logged and dropped.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;

import java.util.Map;

public class MRGSFCMIntentService extends FirebaseMessagingService {

    private static final String TAG = MRGSFCMIntentService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        MRGSLog.d("FirebaseIntentService.onMessageReceived");

        // The service can start in a process where the SDK has not set the context yet, for
        // example when a push wakes the app.
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(getApplicationContext());
        }

        Map<String, String> data = message.getData();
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
        // A single lazy initialization attempt. Readiness still requires the center to report
        // itself initialized afterwards.
        if (NotificationCenterImpl.initialize()) {
            return NotificationCenterImpl.isInitialized();
        }
        return false;
    }

    private void showNotification(Context context, Map<String, String> data) {
        NotificationHelper.MRGSNotification notification = NotificationHelper.makeRemote(context, data);
        // When makeRemote returns null, nothing is tracked or shown.
        if (notification != null) {
            NotificationTracker.trackPending(notification.notificationId);
            notification.show();
        }
    }
}
