package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task: here every task is already done, with a result or failed,
 * and listeners hear at once.
 */
public final class Task<T> {
    private final T result;
    private final boolean successful;

    public Task(T result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    /**
     * Calls back at once, not later on the main thread.
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }
}
