/*
 * Each push platform implements this. initialize comes before getToken, and the shown
 * implementations call the consumer on the caller's thread, on a task listener, or on the SDK
 * executor.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import games.my.mrgs.utils.optional.Consumer;

/**
 * A platform's push service: set up, then hands over the device's push token (null if none).
 */
public interface PushMessaging {
    void initialize(Context context);

    void getToken(Consumer<String> pushTokenConsumer);
}
