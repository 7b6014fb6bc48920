// Stand-in for Google Mobile Ads' banner size (com.google.android.gms.ads.AdSize), in dp.
package com.google.android.gms.ads;

/**
 * Has none of Google's preset sizes, such as BANNER.
 */
public final class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
