package com.facebook.gamingservices.cloudgaming;

import com.facebook.GraphResponse;

/**
 * Stand-in for the Facebook cloud-gaming request's callback (the Facebook SDK is not here).
 */
public final class DaemonRequest {
    private DaemonRequest() {
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
