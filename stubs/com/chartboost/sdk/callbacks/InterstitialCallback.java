// Stand-in for the Chartboost SDK's interstitial callback (com.chartboost.sdk.callbacks.InterstitialCallback).
package com.chartboost.sdk.callbacks;

public interface InterstitialCallback extends AdCallback {
    void onAdDismiss();
}
