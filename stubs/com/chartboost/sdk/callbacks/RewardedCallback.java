// Stand-in for the Chartboost SDK's rewarded callback (com.chartboost.sdk.callbacks.RewardedCallback).
package com.chartboost.sdk.callbacks;

public interface RewardedCallback extends InterstitialCallback {
    void onRewardEarned();
}
