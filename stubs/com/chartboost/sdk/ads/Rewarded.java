// Stand-in for the Chartboost SDK's rewarded ad (com.chartboost.sdk.ads.Rewarded): an ad played to its end rewards.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.callbacks.RewardedCallback;

public final class Rewarded extends FullscreenAd {
    private final RewardedCallback callback;

    public Rewarded(String location, RewardedCallback callback) {
        super(location, callback);
        this.callback = callback;
    }

    @Override
    void onCompleted() {
        callback.onRewardEarned();
    }
}
