package com.huawei.hms.aaid;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Huawei's push id service (HMS is not here): it gives this install a push token,
 * made once.
 */
public final class HmsInstanceId {
    /**
     * Renewed per process, unlike persistent HMS tokens.
     */
    private static final String TOKEN = "hms-" + UUID.randomUUID();

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken() {
        return TOKEN;
    }
}
