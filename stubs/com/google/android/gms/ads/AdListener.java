// Stand-in for Google Mobile Ads' banner listener (com.google.android.gms.ads.AdListener).
package com.google.android.gms.ads;

/**
 * Lacks the onAdOpened and onAdClosed methods of the Google class.
 */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdImpression() {}

    public void onAdClicked() {}
}
