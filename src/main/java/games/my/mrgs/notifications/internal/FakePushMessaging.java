/*
 * Push provider used when no real one could be created: both methods only log, and getToken hands
 * null straight to the consumer on the calling thread.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.optional.Consumer;

public class FakePushMessaging implements PushMessaging {
    private static final String TAG = FakePushMessaging.class.getSimpleName();

    @Override
    public void initialize(Context context) {
        MRGSLog.vp(TAG + " initialize(context), failed: push notification was not installed");
    }

    @Override
    public void getToken(Consumer<String> pushTokenConsumer) {
        MRGSLog.function();
        MRGSLog.vp(TAG + " getToken(), failed: push notification was not installed");
        pushTokenConsumer.accept(null);
    }
}
