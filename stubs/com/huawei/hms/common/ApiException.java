package com.huawei.hms.common;

/**
 * Stand-in for Huawei Mobile Services' call failure (HMS is not here).
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
