// Stand-in for the Chartboost SDK's start error (com.chartboost.sdk.events.StartError).
package com.chartboost.sdk.events;

public final class StartError {
    /**
     * Only one of the Chartboost SDK's start error codes exists here.
     */
    public enum Code { NETWORK_FAILURE }

    private final Code code;
    private final Exception exception;

    public StartError(Code code, Exception exception) {
        this.code = code;
        this.exception = exception;
    }

    public Code getCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }
}
