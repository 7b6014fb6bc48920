package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei's task listener (Huawei Mobile Services are not here).
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
