/*
 * Shared push messaging entry point that delegates every call to one provider implementation. init
 * chooses the provider from the platform or takes one given by the caller, and each call to init
 * replaces the shared instance. getInstance returns null until init has run, so init must come
 * first.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.notifications.internal.facebook.FacebookPushMessaging;
import games.my.mrgs.notifications.internal.google.GooglePushMessaging;
import games.my.mrgs.notifications.internal.huawei.HuaweiPushMessaging;
import games.my.mrgs.utils.optional.Consumer;

public class MRGSPushMessaging implements PushMessaging {
    private static MRGSPushMessaging instance;
    private static final String TAG = MRGSPushMessaging.class.getSimpleName();

    private PushMessaging pushMessaging;

    private MRGSPushMessaging(PushMessaging pushMessaging) {
        this.pushMessaging = pushMessaging;
    }

    public static PushMessaging getInstance() {
        return instance;
    }

    public static void init(MRGSPlatform platform) {
        MRGSLog.function();
        instance = new MRGSPushMessaging(createInstance(platform));
    }

    public static void init(PushMessaging pushMessaging) {
        MRGSLog.function();
        instance = new MRGSPushMessaging(pushMessaging);
    }

    /**
     * Huawei and Facebook cloud platforms get their own providers, and every other platform gets
     * the Google one. Any Throwable thrown while building a provider, such as an error raised when
     * its classes cannot be loaded, falls back to FakePushMessaging, which reports a null token.
     */
    private static PushMessaging createInstance(MRGSPlatform platform) {
        try {
            if (platform == MRGSPlatform.HUAWEI) {
                return new HuaweiPushMessaging();
            } else if (platform == MRGSPlatform.FACEBOOK_CLOUD) {
                return new FacebookPushMessaging();
            } else {
                return new GooglePushMessaging();
            }
        } catch (Throwable e) {
            MRGSLog.vp(TAG + " createInstance, failed: " + e);
            return new FakePushMessaging();
        }
    }

    @Override
    public void initialize(Context context) {
        // Calls go straight to the chosen provider; this class adds no checks or state of its own.
        pushMessaging.initialize(context);
    }

    @Override
    public void getToken(Consumer<String> pushTokenConsumer) {
        pushMessaging.getToken(pushTokenConsumer);
    }
}
