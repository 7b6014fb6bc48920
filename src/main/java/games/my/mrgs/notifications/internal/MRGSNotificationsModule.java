/*
 * Plugs push notifications into the SDK's module lifecycle and integration check. init stores the
 * tray-clearing setting, declines on the RSTORE platform and otherwise initializes the
 * notification center. Its result becomes the module's init result. On app start, if the center is
 * initialized, it requests notification permission when needed and may clear the notification
 * tray. During the integration check it adds a flag saying whether notifications are in use, and
 * it passes the server's response to the notification diagnostic.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;

import java.util.Map;

import org.json.JSONObject;

final class MRGSNotificationsModule extends MRGSLifecycleModule implements OnIntegrationInterceptor {
    private static final String KEY_USING_NOTIFICATIONS = "is_using_mrgs_notifications";

    /**
     * Defaults to true until init reads the value from the service params.
     */
    private boolean isClearNotificationTrayEnabled = true;

    @Override
    public boolean init(@NonNull MRGService instance, @NonNull MRGServiceParams params,
                           @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modulesParams, @NonNull Map<String, JSONObject> dynamicModulesParams) {

        MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class);
        Context context = MRGService.getAppContext();

        // Read before the platform check, so the flag is set even when init declines on RSTORE.
        isClearNotificationTrayEnabled = params.isClearNotificationTrayEnabled();
        if (params.getPlatform() == MRGSPlatform.RSTORE) {
            // Returning false leaves the notification center uninitialized, so onAppStart does
            // nothing and the integration flag is sent as 0.
            return false;
        }
        return NotificationCenterImpl.initialize(context, params, NotificationDiagnostic.class, null);
    }

    @Override
    @NonNull
    public String getName() {
        return MRGSModules.NOTIFICATIONS.moduleName;
    }

    @NonNull
    public String getVersion() {
        return "6.10.1";
    }

    @NonNull
    public String getBuild() {
        return String.valueOf(11388);
    }

    @NonNull
    public String getVersionString() {
        // Joins version and build with a colon, for example "6.10.1:11388".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onAppStart(@NonNull Activity activity) {
        // Skipped entirely when the center is not initialized, including after a failed or
        // declined init.
        if (NotificationCenterImpl.isInitialized()) {
            NotificationCenterImpl.requestNotificationPermissionsIfNeed();
            if (isClearNotificationTrayEnabled) {
                MRGSPushNotificationGrouping.instance(activity.getApplicationContext()).clearAll(activity);
            }
        }
    }

    @Override
    public void onInterceptRequest(@NonNull CheckIntegrationRequest request) {
        // Sent as 1 or 0 according to whether the notification center is currently initialized.
        request.addPostParam(KEY_USING_NOTIFICATIONS, NotificationCenterImpl.isInitialized() ? 1 : 0);
    }

    @Override
    public void onIntegrationResult(CheckIntegrationResult result) {
        MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class).onIntegrationResult(result.getOriginalResponse());
    }
}
