/*
 * Offers the Play services advertising id through the shared IdClient interface. Every exception,
 * for example from missing Play services, is logged and turned into null. The id is returned as
 * given, so a zeroed id listed in IdClient.INVALID_IDS can come back.
 */
package games.my.mrgs.internal.identifier;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

/**
 * The advertising id from Play services. Blocks: not for the main thread.
 */
public final class AdvertisingIdClientWrapper {
    /**
     * One stateless lambda shared by all callers; each getId asks Play services again.
     */
    private static final IdClient CLIENT = () -> {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(MRGService.getAppContext()).getId();
        } catch (Exception e) {
            MRGSLog.vp("AdvertisingIdClientWrapper couldn't get the id: " + e);
            return null;
        }
    };

    private AdvertisingIdClientWrapper() {
    }

    public static IdClient getClient() {
        return CLIENT;
    }
}
