// Stand-in for the common part of Google Mobile Ads' full-screen ads (interstitial.InterstitialAd and
// rewarded.RewardedAd): a loaded ad is shown once; showing it again fails.
package com.google.android.gms.ads;

public abstract class FullScreenAd {
    public static final int AD_REUSED = 1;

    private FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs every callback at once, dismissal included; the SDK's callbacks follow the user's
     * viewing.
     */
    protected void play(OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = this.callback != null ? this.callback : new FullScreenContentCallback() {};
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(AD_REUSED, "The ad has already been shown"));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        if (rewardListener != null) rewardListener.onUserEarnedReward();
        callback.onAdDismissedFullScreenContent();
    }
}
