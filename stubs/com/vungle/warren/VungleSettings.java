// Stand-in for the Vungle SDK's init settings (com.vungle.warren.VungleSettings). The stand-in's banners never
// refresh, so there is nothing to keep.
package com.vungle.warren;

public final class VungleSettings {
    private VungleSettings() {}

    public static final class Builder {
        public Builder disableBannerRefresh() {
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
