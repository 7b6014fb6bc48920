/*
 * Exposes network state and device identifiers through an eagerly created singleton. Every method
 * reads MRGService's static app context, so that context must be set before any method here is
 * called.
 */
package games.my.mrgs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.utils.optional.Consumer;

/**
 * Facts about the device the app runs on.
 */
public final class MRGSDevice {
    private static final MRGSDevice INSTANCE = new MRGSDevice();

    private MRGSDevice() {
    }

    public static MRGSDevice getInstance() {
        return INSTANCE;
    }

    /**
     * 0 without a network, 1 on Wi-Fi, 2 on any other transport.
     */
    public int getReachability() {
        ConnectivityManager cm = (ConnectivityManager) MRGService.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        // No active network and no capabilities for the active network both end up as 0.
        NetworkCapabilities capabilities = network != null ? cm.getNetworkCapabilities(network) : null;
        if (capabilities == null) {
            return 0;
        }
        // For example, a cellular or Ethernet network gives 2, and a network carrying Wi-Fi gives
        // 1.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? 1 : 2;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(MRGService.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Hands the device's own id (the vendor id) to the callback at once.
     */
    public void getOpenUDID(Consumer<String> callback) {
        // The callback runs synchronously on the calling thread before this method returns.
        callback.accept(VendorIdClientWrapper.getClient().getId());
    }
}
