// Stand-in for the Chartboost ad SDK's entry point (com.chartboost.sdk.Chartboost): only the members the
// Chartboost adapters call. No ad network is contacted: start succeeds unless a test asks for a failure through
// failStartWith / failCacheWith; reset() clears the process-wide state.
package com.chartboost.sdk;

import android.content.Context;
import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.DataUseConsent;
import java.util.HashMap;
import java.util.Map;

public final class Chartboost {
    /** Test control: when set, the next starts fail with this code. */
    public static StartError.Code failStartWith;
    /** Test control: when set, every ad cache request fails with this code. */
    public static CacheError.Code failCacheWith;

    private static volatile boolean started;
    private static final Map<String, DataUseConsent> consents = new HashMap<>();

    private Chartboost() {}

    /**
     * This stub ignores the context, app id and signature and runs the callback before returning,
     * whereas the Chartboost SDK checks the credentials with its servers before calling back.
     */
    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        if (failStartWith == null) started = true;
        callback.onStartCompleted(failStartWith == null ? null : new StartError(failStartWith, new IllegalStateException("start failed")));
    }

    public static boolean isSdkStarted() {
        return started;
    }

    /** The stand-in writes no log, so every level is accepted and ignored. */
    public static void setLoggingLevel(LoggingLevel level) {}

    /** Keeps the latest consent given for each privacy standard. */
    public static synchronized void addDataUseConsent(Context context, DataUseConsent consent) {
        consents.put(consent.getPrivacyStandard(), consent);
    }

    public static synchronized DataUseConsent getDataUseConsent(Context context, String privacyStandard) {
        return consents.get(privacyStandard);
    }

    public static synchronized void reset() {
        started = false;
        failStartWith = null;
        failCacheWith = null;
        consents.clear();
    }
}
