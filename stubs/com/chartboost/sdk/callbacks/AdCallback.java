// Stand-in for the Chartboost SDK's common ad callback (com.chartboost.sdk.callbacks.AdCallback): a null error means
// the cache or show request succeeded.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.ShowError;

public interface AdCallback {
    void onAdLoaded(CacheError cacheError);

    void onAdShown(ShowError showError);

    void onAdClicked();

    void onImpressionRecorded();
}
