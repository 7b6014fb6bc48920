// Stand-in for the Chartboost SDK's interstitial ad (com.chartboost.sdk.ads.Interstitial).
package com.chartboost.sdk.ads;

import com.chartboost.sdk.callbacks.InterstitialCallback;

public final class Interstitial extends FullscreenAd {
    public Interstitial(String location, InterstitialCallback callback) {
        super(location, callback);
    }
}
