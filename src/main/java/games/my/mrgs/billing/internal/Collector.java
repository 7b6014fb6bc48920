/*
 * Asynchronous loader contract used by FacebookCloudBilling: collect starts loading, and the
 * callback reports the result or the error.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.billing.MRGSBillingError;

/**
 * Loads something from the store and hands the result, or the error, to the callback.
 */
public interface Collector<T> {
    void collect(ResultCallback<T> handler);

    interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailed(MRGSBillingError error);
    }
}
