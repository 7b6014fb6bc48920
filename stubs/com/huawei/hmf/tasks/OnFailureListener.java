package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei's task listener (Huawei Mobile Services are not here).
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
