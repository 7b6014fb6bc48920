/*
 * Wraps the system NotificationManager, fetched once per instance, to remove notifications from
 * the tray.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The SDK's notifications in the tray.
 */
final class MRGSPushNotificationGrouping {
    private final NotificationManager notificationManager;

    private MRGSPushNotificationGrouping(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Each call builds a new instance, and none is cached.
     */
    static MRGSPushNotificationGrouping instance(Context context) {
        return new MRGSPushNotificationGrouping(context);
    }

    /**
     * Clears the tray.
     */
    void clearAll(Activity activity) {
        // cancelAll removes every notification this app has posted, not only the ones with a given
        // id.
        notificationManager.cancelAll();
    }
}
