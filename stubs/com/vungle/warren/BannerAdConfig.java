// Stand-in for the Vungle SDK's banner settings (com.vungle.warren.BannerAdConfig): the banner size.
package com.vungle.warren;

public final class BannerAdConfig extends AdConfig {
    final AdSize adSize;

    public BannerAdConfig(AdConfig.AdSize adSize) {
        this.adSize = adSize;
    }
}
