// Stand-in for the Chartboost SDK's ad show error (com.chartboost.sdk.events.ShowError).
package com.chartboost.sdk.events;

public final class ShowError {
    /**
     * Only one of the Chartboost SDK's show error codes exists here.
     */
    public enum Code {
        NO_CACHED_AD(1);

        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    private final Code code;

    public ShowError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
