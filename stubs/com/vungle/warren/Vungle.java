// Stand-in for the Vungle ad SDK's entry point (com.vungle.warren.Vungle): only the members the Vungle adapters call.
// No ad network is contacted: init succeeds and hands out a bidder token made at init;
// loadAd readies a placement (with its markup) once initialized, and playAd plays a ready one through its callback
// and uses it up. A test makes init or loads fail with failInitWith / failLoadWith; reset() clears the state.
package com.vungle.warren;

import android.content.Context;
import com.vungle.warren.error.VungleException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    /** Test control: when set, init fails with this exception code. */
    public static Integer failInitWith;
    /** Test control: when set, every ad load fails with this exception code. */
    public static Integer failLoadWith;

    private static volatile boolean initialized;
    private static Context appContext;
    private static String bidToken;
    private static Consent consentStatus;
    private static Consent ccpaStatus;
    private static final Set<String> loaded = new HashSet<>();

    private Vungle() {}

    /**
     * Answers before returning and ignores the app id and settings; the Vungle SDK reports only
     * after contacting its servers.
     */
    public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
        if (failInitWith != null) {
            callback.onError(new VungleException(failInitWith));
        } else {
            appContext = context.getApplicationContext();
            bidToken = UUID.randomUUID().toString();
            initialized = true;
            callback.onSuccess();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The bidder token of this session, or null before init. */
    public static String getAvailableBidTokens(Context context) {
        return initialized ? bidToken : null;
    }

    /**
     * Drops the message version, which the SDK keeps for getConsentMessageVersion.
     */
    public static synchronized void updateConsentStatus(Consent status, String consentMessageVersion) {
        consentStatus = status;
    }

    public static synchronized Consent getConsentStatus() {
        return consentStatus;
    }

    public static synchronized void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }

    public static synchronized Consent getCCPAStatus() {
        return ccpaStatus;
    }

    public static void loadAd(String placementId, String adMarkup, AdConfig config, LoadAdCallback callback) {
        load(placementId, adMarkup, callback);
    }

    public static synchronized boolean canPlayAd(String placementId, String adMarkup) {
        return loaded.contains(key(placementId, adMarkup));
    }

    /**
     * Fires every callback, reward included, before returning; the SDK shows a full-screen ad and
     * rewards only completed views.
     */
    public static void playAd(String placementId, String adMarkup, AdConfig config, PlayAdCallback callback) {
        if (!take(placementId, adMarkup)) {
            callback.onError(placementId, new VungleException(VungleException.AD_NOT_LOADED));
            return;
        }
        callback.onAdStart(placementId);
        callback.onAdViewed(placementId);
        callback.onAdRewarded(placementId);
        callback.onAdEnd(placementId);
    }

    public static synchronized void reset() {
        initialized = false;
        failInitWith = null;
        failLoadWith = null;
        appContext = null;
        bidToken = null;
        consentStatus = null;
        ccpaStatus = null;
        loaded.clear();
    }

    /**
     * Loads before returning; the SDK calls onAdLoad only after fetching the ad.
     */
    static void load(String placementId, String adMarkup, LoadAdCallback callback) {
        Integer failure = !initialized ? Integer.valueOf(VungleException.NOT_INITIALIZED) : failLoadWith;
        if (failure != null) {
            callback.onError(placementId, new VungleException(failure));
            return;
        }
        synchronized (Vungle.class) {
            loaded.add(key(placementId, adMarkup));
        }
        callback.onAdLoad(placementId);
    }

    /** Uses up a loaded ad; false when none was loaded. */
    static synchronized boolean take(String placementId, String adMarkup) {
        return initialized && loaded.remove(key(placementId, adMarkup));
    }

    static Context appContext() {
        return appContext;
    }

    private static String key(String placementId, String adMarkup) {
        return placementId + "\n" + adMarkup;
    }
}
