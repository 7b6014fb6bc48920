// Stand-in for Google Mobile Ads' entry point (com.google.android.gms.ads.MobileAds): only the members the Google
// Ads adapters call. No ad network is contacted: initialize calls back at once with no mediation adapters; ad loads
// succeed unless a test set failLoadWith. reset() clears the state.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;

public final class MobileAds {
    /** Test control: when set, every ad load fails with this error code. */
    public static Integer failLoadWith;

    private static volatile InitializationStatus status;

    private MobileAds() {}

    /**
     * Answers at once with no adapters; the SDK calls back only after its adapters start.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        status = new InitializationStatus(Collections.emptyMap());
        listener.onInitializationComplete(status);
    }

    /** Null until initialize has been called. */
    public static InitializationStatus getInitializationStatus() {
        return status;
    }

    /** How the stand-in answers a load: the error, or null for a filled ad. */
    public static LoadAdError loadError() {
        return failLoadWith == null ? null : new LoadAdError(failLoadWith, "Ad failed to load");
    }

    public static void reset() {
        status = null;
        failLoadWith = null;
    }
}
