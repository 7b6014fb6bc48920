package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

/**
 * Stand-in for Huawei's push id service (HMS is not here): it gives this install a push token,
 * made once, or the one a test sets; once a test sets null it fails as HMS does without the service.
 */
public final class HmsInstanceId {
    private static volatile String token = "hms-" + UUID.randomUUID();

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken() throws ApiException {
        String current = token;
        if (current == null) {
            throw new ApiException("HMS push is not available");
        }
        return current;
    }

    public static void setTokenForTest(String pushToken) {
        token = pushToken;
    }
}
