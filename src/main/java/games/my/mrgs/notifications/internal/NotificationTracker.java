/*
 * Reports a pending notification's id as a notification_pending tracker event, which is sent in
 * the background.
 */
package games.my.mrgs.notifications.internal;

import games.my.mrgs.tracker.MRGSTracker;

import java.util.HashMap;
import java.util.Map;

final class NotificationTracker {
    private NotificationTracker() {
    }

    static void trackPending(int notificationId) {
        Map<String, Object> params = new HashMap<>();
        params.put("notificationId", notificationId);
        MRGSTracker.trackEvent("notification_pending", params);
    }
}
