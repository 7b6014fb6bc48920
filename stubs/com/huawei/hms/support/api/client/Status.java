package com.huawei.hms.support.api.client;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Stand-in for Huawei's call status (Huawei Mobile Services are not here): a code, a message and
 * what to start to go on (an intent or a pending intent).
 */
public final class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolutionIntent;
    private final PendingIntent resolution;

    public Status(int statusCode, String statusMessage, Intent resolutionIntent, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolutionIntent = resolutionIntent;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public Intent getResolutionIntent() {
        return resolutionIntent;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
