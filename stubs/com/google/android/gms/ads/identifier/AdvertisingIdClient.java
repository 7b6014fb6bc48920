package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.io.IOException;

/**
 * Stand-in for Google Play services' advertising-id client, a device service that is not here.
 * It answers the zeroed id, as the device does for a user who limits ad tracking, unless a test
 * sets another id with {@link #setIdForTest(String)}.
 */
public final class AdvertisingIdClient {

    public static final String LIMITED_AD_TRACKING_ID = "00000000-0000-0000-0000-000000000000";

    private static volatile String id = LIMITED_AD_TRACKING_ID;

    private AdvertisingIdClient() {
    }

    /**
     * Answers on any thread; the Play services call blocks and refuses the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info(id);
    }

    public static void setIdForTest(String advertisingId) {
        id = advertisingId == null ? LIMITED_AD_TRACKING_ID : advertisingId;
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
