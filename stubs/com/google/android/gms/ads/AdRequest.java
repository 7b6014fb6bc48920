// Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest): carries the optional ad string.
package com.google.android.gms.ads;

public final class AdRequest {
    private final String adString;

    private AdRequest(String adString) {
        this.adString = adString;
    }

    public String getAdString() {
        return adString;
    }

    /**
     * Keeps only the ad string, whereas Google's builder also takes keywords and network extras.
     */
    public static final class Builder {
        private String adString;

        public Builder setAdString(String adString) {
            this.adString = adString;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(adString);
        }
    }
}
