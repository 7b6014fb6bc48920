/*
 * Push through Huawei Mobile Services. initialize keeps the application context, and getToken
 * fetches the token on the SDK's background thread.
 */
package games.my.mrgs.notifications.internal.huawei;

import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;

/**
 * Push through Huawei Mobile Services. The token call blocks, so it runs in the background.
 */
public class HuaweiPushMessaging implements PushMessaging {
    /**
     * Set by initialize, which must run before getToken.
     */
    private Context context;

    @Override
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void getToken(Consumer<String> pushTokenConsumer) {
        MRGSThreadUtil.getExecutor().submit(() -> {
            String token = null;
            try {
                token = HmsInstanceId.getInstance(context).getToken();
            } catch (Exception e) {
                MRGSLog.error("HuaweiPushMessaging couldn't get the token", e);
            }
            // An empty token and a failed fetch both reach the consumer as null. The consumer runs
            // on the SDK executor, so the token send it triggers queues behind this task.
            pushTokenConsumer.accept(token == null || token.isEmpty() ? null : token);
        });
    }
}
