package com.huawei.hms.push;

import java.util.Map;

/**
 * Stand-in for a Huawei push message (Huawei Mobile Services are not here): its data.
 */
public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}
