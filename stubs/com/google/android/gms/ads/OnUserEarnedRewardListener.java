// Stand-in for Google Mobile Ads' reward listener (com.google.android.gms.ads.OnUserEarnedRewardListener).
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
    /**
     * Takes no RewardItem, unlike Google Mobile Ads.
     */
    void onUserEarnedReward();
}
