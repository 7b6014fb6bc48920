// Stand-in for the Vungle SDK's banner entry point (com.vungle.warren.Banners): loads like Vungle.loadAd; getBanner
// turns a loaded banner into its view (null when none is loaded).
package com.vungle.warren;

public final class Banners {
    private Banners() {}

    public static void loadBanner(String placementId, String adMarkup, BannerAdConfig config, LoadAdCallback callback) {
        Vungle.load(placementId, adMarkup, callback);
    }

    public static VungleBanner getBanner(String placementId, String adMarkup, BannerAdConfig config, PlayAdCallback callback) {
        if (!Vungle.take(placementId, adMarkup)) return null;
        return new VungleBanner(Vungle.appContext(), placementId, config.adSize, callback);
    }
}
