/*
 * Turns a push message's data map into a tray notification. makeRemote reads message, title and id
 * and fills the gaps. show builds the platform notification and posts it under that id, so posting
 * again with an id already shown replaces that notification instead of adding a second one.
 */
package games.my.mrgs.notifications.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Map;

final class NotificationHelper {
    private static final String CHANNEL_ID = "mrgs_notifications";

    private NotificationHelper() {
    }

    /**
     * The notification a push's data asks for; null when the data has no message (not a notification).
     */
    static MRGSNotification makeRemote(Context context, Map<String, String> data) {
        String message = data.get("message");
        if (MRGSStringUtils.isEmpty(message)) {
            return null;
        }
        // A missing or empty title falls back to the app's label from the package manager.
        String title = data.get("title");
        if (MRGSStringUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String id = data.get("id");
        // The id must parse as an int, or parseInt throws NumberFormatException. Without an id the
        // map's hashCode is used, so two pushes with equal data maps get the same id and the
        // second replaces the first.
        int notificationId = MRGSStringUtils.isNotEmpty(id) ? Integer.parseInt(id) : data.hashCode();
        return new MRGSNotification(context.getApplicationContext(), notificationId, title, message);
    }

    static final class MRGSNotification {
        final int notificationId;
        private final Context context;
        private final String title;
        private final String message;

        private MRGSNotification(Context context, int notificationId, String title, String message) {
            this.context = context;
            this.notificationId = notificationId;
            this.title = title;
            this.message = message;
        }

        /**
         * Shows it in the tray; tapping it opens the app.
         */
        void show() {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O every notification needs a channel, so one is created with default
                // importance, but only when it is missing.
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            ApplicationInfo info = context.getApplicationInfo();
            // Falls back to the system's default app icon when the app declares none, because a
            // notification needs a small icon; auto-cancel removes it once tapped.
            builder.setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(info.icon != 0 ? info.icon : android.R.drawable.sym_def_app_icon)
                    .setAutoCancel(true);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // Using the notification id as the request code gives each notification its own
                // PendingIntent instead of reusing one built from the same launch intent.
                builder.setContentIntent(PendingIntent.getActivity(context, notificationId, launch,
                        PendingIntent.FLAG_IMMUTABLE));
            }
            manager.notify(notificationId, builder.build());
        }
    }
}
