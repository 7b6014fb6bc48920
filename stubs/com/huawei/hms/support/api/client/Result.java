package com.huawei.hms.support.api.client;

/**
 * Stand-in for Huawei's call result (Huawei Mobile Services are not here): it carries a status.
 */
public abstract class Result {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
