/*
 * Saves and reads the last push token in a private preferences file. Both calls need MRGService's
 * app context to be set, and apply makes the new value readable at once while the disk write
 * happens later.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGService;

/**
 * Keeps the device's last push token in the app's preferences.
 */
final class NotificationTokenStore {
    private NotificationTokenStore() {
    }

    static void savePushToken(String token) {
        prefs().edit().putString("push_token", token).apply();
    }

    static String getPushToken() {
        // null when no token was ever saved.
        return prefs().getString("push_token", null);
    }

    private static SharedPreferences prefs() {
        return MRGService.getAppContext().getSharedPreferences("mrgs_notifications", Context.MODE_PRIVATE);
    }
}
