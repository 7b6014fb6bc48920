// Stand-in for the Chartboost SDK's CCPA consent (com.chartboost.sdk.privacy.model.CCPA).
package com.chartboost.sdk.privacy.model;

public final class CCPA extends DataUseConsent {
    public static final String CCPA_STANDARD = "us_privacy";

    public enum CCPA_CONSENT { OPT_OUT_SALE, OPT_IN_SALE }

    public CCPA(CCPA_CONSENT consent) {
        super(CCPA_STANDARD, consent);
    }
}
