/*
 * Carries a code and a text for the delegate's onError.
 */
package games.my.mrgs.billing;

/**
 * Why a billing call failed: the store's code and text.
 */
public final class MRGSBillingError {
    private final int errorCode;
    private final String errorText;

    /**
     * The SDK billing classes pass -1 for failures they raise themselves, such as unsupported
     * calls.
     */
    public MRGSBillingError(int errorCode, String errorText) {
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    /**
     * Prefixes the text only: facebookError(5, "timeout") keeps code 5 and gives text "Facebook:
     * timeout".
     */
    public static MRGSBillingError facebookError(int errorCode, String errorMessage) {
        return new MRGSBillingError(errorCode, "Facebook: " + errorMessage);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    @Override
    public String toString() {
        return "MRGSBillingError{errorCode: " + errorCode + ", errorText: " + errorText + "}";
    }
}
