/*
 * Push for a platform without device tokens. Setup only logs, and getToken answers null at once on
 * the caller's thread, so NotificationCenterImpl neither sends nor saves a token.
 */
package games.my.mrgs.notifications.internal.facebook;

import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.utils.optional.Consumer;

/**
 * The Facebook cloud platform gives no device push token.
 */
public class FacebookPushMessaging implements PushMessaging {
    @Override
    public void initialize(Context context) {
        MRGSLog.vp("FacebookPushMessaging: no push token on the cloud platform");
    }

    @Override
    public void getToken(Consumer<String> pushTokenConsumer) {
        pushTokenConsumer.accept(null);
    }
}
