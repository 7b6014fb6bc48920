// Stand-in for Google Mobile Ads' adapter status (com.google.android.gms.ads.initialization.AdapterStatus).
package com.google.android.gms.ads.initialization;

/**
 * Unlike Google's AdapterStatus interface, which also reports a description and latency, this stub
 * only holds the given state.
 */
public final class AdapterStatus {
    public enum State { NOT_READY, READY }

    private final State initializationState;

    public AdapterStatus(State initializationState) {
        this.initializationState = initializationState;
    }

    public State getInitializationState() {
        return initializationState;
    }
}
