// Stand-in for the Chartboost SDK's banner callback (com.chartboost.sdk.callbacks.BannerCallback).
package com.chartboost.sdk.callbacks;

public interface BannerCallback extends AdCallback {}
