// Stand-in for the Chartboost SDK's full-screen ads (the common part of com.chartboost.sdk.ads.Interstitial and
// Rewarded). Nothing is fetched or drawn: cache() makes the ad ready once the SDK has started (unless a test set
// Chartboost.failCacheWith), and show() plays a ready ad through its callback and uses it up.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.ShowError;

abstract class FullscreenAd {
    private final InterstitialCallback callback;
    private boolean cached;

    FullscreenAd(String location, InterstitialCallback callback) {
        this.callback = callback;
    }

    public void cache() {
        CacheError.Code failure = !Chartboost.isSdkStarted() ? CacheError.Code.SESSION_NOT_STARTED : Chartboost.failCacheWith;
        cached = failure == null;
        callback.onAdLoaded(failure == null ? null : new CacheError(failure));
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * Every callback fires at once inside this call, whereas the Chartboost SDK opens a
     * full-screen ad and calls onAdDismiss only after the user closes it.
     */
    public void show() {
        if (!cached) {
            callback.onAdShown(new ShowError(ShowError.Code.NO_CACHED_AD));
            return;
        }
        cached = false;
        callback.onAdShown(null);
        callback.onImpressionRecorded();
        onCompleted();
        callback.onAdDismiss();
    }

    /** Called when the ad has played to its end, before it is dismissed. */
    void onCompleted() {}

    public void clearCache() {
        cached = false;
    }
}
