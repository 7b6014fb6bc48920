/*
 * Static helpers that read device facts for the SDK: advertising, vendor and Android IDs, network
 * reachability, test-device status, the WebView user agent, the target SDK and the screen
 * orientation. Most of them wrap SDK singletons and return null or false instead of throwing. The
 * user agent is cached once it is found, after a limited number of lookups. getDeviceIdBlocking
 * turns a callback-based ID request into a blocking call with a timeout.
 */
package games.my.mrgs.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.webkit.WebSettings;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;
import games.my.mrgs.internal.identifier.IdClient;
import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Optional;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DeviceUtils {

    private static final int USER_AGENT_MAX_ATTEMPTS = 3;

    /**
     * When true, getAndroidId and hasAndroidId report no Android ID.
     */
    public static boolean isAnonymizationEnabled = false;

    /**
     * Cached user agent shared by all callers. It stays empty until a lookup produces a non-null
     * value.
     */
    private static Optional<String> userAgent = Optional.empty();
    private static int userAgentAttempts = 0;

    private DeviceUtils() {}

    public static String getAdvertisingId() {
        String id = AdvertisingIdClientWrapper.getClient().getId();
        // IDs listed in INVALID_IDS are treated the same as a missing ID.
        return (id != null && !IdClient.INVALID_IDS.contains(id)) ? id : null;
    }

    public static boolean hasAdvertisingId() {
        String id = AdvertisingIdClientWrapper.getClient().getId();
        return (id != null && !IdClient.INVALID_IDS.contains(id));
    }

    public static String getVendorId() {
        String id = VendorIdClientWrapper.getClient().getId();
        return (id != null && !IdClient.INVALID_IDS.contains(id)) ? id : null;
    }

    public static boolean hasVendorId() {
        String id = VendorIdClientWrapper.getClient().getId();
        return (id != null && !IdClient.INVALID_IDS.contains(id));
    }

    public static boolean isNetworkAvailable() {
        try {
            // A reachability of 0 counts as offline, and so does any exception from the device
            // singleton.
            return MRGSDevice.getInstance().getReachability() != 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isTestDevice() {
        try {
            return MRGService.getInstance().isTestDevice();
        } catch (Exception ignored) {}
        return false;
    }

    public static String getAndroidId() {
        try {
            if (!isAnonymizationEnabled) {
                return MRGSDevice.getInstance().getAndroidId();
            }
        } catch (Exception ignored) {}
        return null;
    }

    public static boolean hasAndroidId() {
        return MRGSStringUtils.isNotEmpty(getAndroidId());
    }

    public static Optional<String> getUserAgent(Context context) {
        Optional<String> result = userAgent;
        // A quick check outside the lock, then a second check inside it, so that concurrent
        // callers make only one lookup. A null context skips the lookup and returns whatever is
        // cached, which may be empty.
        if (!result.isPresent() && userAgentAttempts < USER_AGENT_MAX_ATTEMPTS && context != null) {
            synchronized (DeviceUtils.class) {
                result = userAgent;
                if (!result.isPresent() && userAgentAttempts < USER_AGENT_MAX_ATTEMPTS) {
                    // The attempt is counted before the lookup. After 3 lookups that return null,
                    // the method stops trying and keeps returning empty.
                    ++userAgentAttempts;
                    try {
                        result = Optional.ofNullable(WebSettings.getDefaultUserAgent(context));
                        userAgent = result;
                    } catch (Throwable t)  {
                        MRGSLog.vp("DeviceUtils#getUserAgent exception: " + t);
                        // If the WebView lookup throws, the JVM's http.agent property is used
                        // instead and cached the same way.
                        result = Optional.ofNullable(System.getProperty("http.agent"));
                        userAgent = result;
                    }
                }
            }
        }
        return result;
    }

    public static int getTargetVersion(Context context) {
        // Stays 0 if the app's own package cannot be found.
        int targetVersion = 0;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            targetVersion = appInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            MRGSLog.vp("DeviceUtils#getTargetVerion exception: " + e);
        }
        return targetVersion;
    }

    public static boolean isPortraitOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Blocks the caller for up to 15 seconds while an executor thread waits for the device ID
     * callback. It returns null on timeout, interruption or failure, and then cancels the task,
     * which interrupts the polling thread.
     */
    public static String getDeviceIdBlocking() {
        Callable<String> task = new Callable<String>() {
            private volatile String result;
            private volatile boolean isDone = false;
            private volatile boolean isRunning = false;

            @Override
            public String call() throws InterruptedException {
                // Guards against issuing the request a second time if call runs again on the same
                // task object.
                if (!isRunning) {
                    isRunning = true;
                    MRGSDevice.getInstance().getOpenUDID(this::onDeviceId);
                }

                // Polls every 100 ms until the callback sets the volatile flag, which makes the
                // result written just before it visible here.
                while (!isDone) {
                    Thread.sleep(100);
                }
                return result;
            }

            private void onDeviceId(String result) {
                this.result = result;
                isDone = true;
            }
        };

        FutureTask<String> futureTask = new FutureTask<>(task);
        try {
            MRGSThreadUtil.getExecutor().submit(futureTask);
            return futureTask.get(15, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            MRGSLog.vp("DeviceUtils#getDeviceIdBlocking exception: " + e);
            futureTask.cancel(true);
        }
        return null;
    }
}
