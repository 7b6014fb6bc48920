// Stand-in for the Chartboost SDK's start callback (com.chartboost.sdk.callbacks.StartCallback): null means started.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.StartError;

public interface StartCallback {
    void onStartCompleted(StartError startError);
}
