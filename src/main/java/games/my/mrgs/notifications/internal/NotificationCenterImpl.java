/*
 * Runs the notifications module's setup. It picks the push platform, initializes it, and then
 * hands each non-null token to the server sender and to the local store. A lighter entry point
 * only records the app context, for a process that a push started. Both entry points set the
 * volatile statics that isInitialized and the permission request read.
 */
package games.my.mrgs.notifications.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.lifecycle.LifecycleWatcher;

/**
 * Sets up push for the platform and sends the device's token to the server.
 */
final class NotificationCenterImpl {
    /**
     * Returned in the activity's onRequestPermissionsResult to identify this request.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x4D52;

    private static volatile Context appContext;
    private static volatile boolean initialized = false;

    private NotificationCenterImpl() {
    }

    static boolean initialize(Context context, MRGServiceParams params, Class<NotificationDiagnostic> diagnosticClass,
                              PushMessaging pushMessaging) {
        appContext = context;
        MRGSIntegrationCheck.getDiagnosticInfo(diagnosticClass).setParams(params);
        if (pushMessaging != null) {
            MRGSPushMessaging.init(pushMessaging);
        } else {
            MRGSPushMessaging.init(params.getPlatform());
        }
        MRGSPushMessaging.getInstance().initialize(context);
        // A null token is neither sent nor saved, so the stored token stays as it was.
        MRGSPushMessaging.getInstance().getToken(token -> {
            if (token != null) {
                NotificationHandler.sendTokenToServerAsync(token, diagnosticClass);
                NotificationHandler.saveToken(token);
            }
        });
        // Set without waiting for the token callback, and the method returns true in every case.
        initialized = true;
        return true;
    }

    /**
     * For a process a push started before the SDK: enough to show notifications.
     */
    static boolean initialize() {
        appContext = MRGService.getAppContext();
        initialized = appContext != null;
        return initialized;
    }

    static boolean isInitialized() {
        return initialized;
    }

    static void requestNotificationPermissionsIfNeed() {
        // Before TIRAMISU no runtime permission is needed. appContext must already have been set
        // by one of the initialize calls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || appContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Activity activity = LifecycleWatcher.getInstance().getCurrentActivity();
        // With no activity in front, the request is skipped, not queued.
        if (activity != null) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
        }
    }
}
