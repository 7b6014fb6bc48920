// Stand-in for the Vungle SDK's error (com.vungle.warren.error.VungleException): an exception with a numeric code.
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int NO_SERVE = 1;
    public static final int AD_NOT_LOADED = 2;
    public static final int NOT_INITIALIZED = 3;

    private final int exceptionCode;

    public VungleException(int exceptionCode) {
        super("Vungle error " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
