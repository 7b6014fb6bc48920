/*
 * Gives a random UUID made on the first request and stored under a fixed key, so later calls and
 * later runs return the same id until the app's data is cleared.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGService;

import java.util.UUID;

/**
 * The app's own id for this device: made once and kept in the app's preferences.
 */
public final class VendorIdClientWrapper {
    private static final IdClient CLIENT = () -> {
        // The class lock makes read, create and store one step, so two first calls cannot make two
        // different ids.
        synchronized (VendorIdClientWrapper.class) {
            SharedPreferences prefs = MRGService.getAppContext()
                    .getSharedPreferences("mrgs_identifiers", Context.MODE_PRIVATE);
            String id = prefs.getString("vendor_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // apply saves in the background; the id is returned at once and later reads see it
                // from memory.
                prefs.edit().putString("vendor_id", id).apply();
            }
            return id;
        }
    };

    private VendorIdClientWrapper() {
    }

    public static IdClient getClient() {
        return CLIENT;
    }
}
