/*
 * Holds the SDK's one started state and runs the start sequence: it keeps the application context
 * and params, configures the billing diagnostic, creates and initializes every module, wires
 * lifecycle events to the started modules and the ad tracking links, and queues the integration
 * check. Other SDK parts read the params through getParams and send JSON to the server through
 * postJson, and both need start to have run. A repeated start replaces the params and the module
 * set, while the static HTTP client is shared by every call.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.advertising.internal.AdTrackingLinkManager;
import games.my.mrgs.billing.MRGSSamsungBillingParams;
import games.my.mrgs.billing.internal.BillingDiagnostic;
import games.my.mrgs.internal.api.HttpLoggingInterceptor;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;
import games.my.mrgs.internal.lifecycle.LifecycleWatcher;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class MRGServiceImpl extends MRGService {
    private static final MRGServiceImpl INSTANCE = new MRGServiceImpl();
    /**
     * Shared by all postJson calls: 30 seconds to connect and 30 to read, with every request
     * logged.
     */
    private static final RestClient CLIENT = new RestClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new HttpLoggingInterceptor())
            .build();

    /**
     * Copy-on-write because lifecycle callbacks iterate it while a new start may clear and refill
     * it; each loop walks a snapshot and never sees a ConcurrentModificationException.
     */
    private final List<MRGSLifecycleModule> startedModules = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the executor threads read it without the lock; null until the first start.
     */
    private volatile MRGServiceParams params;

    private MRGServiceImpl() {
    }

    public static MRGServiceImpl getInstance() {
        return INSTANCE;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public MRGServiceParams getParams() {
        return params;
    }

    @Override
    public synchronized void start(Context context, MRGServiceParams params,
                                   Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modulesParams,
                                   Map<String, JSONObject> dynamicModulesParams) {
        // The application context is kept, not the one passed, so the stored context outlives any
        // activity.
        setAppContext(context.getApplicationContext());
        this.params = params;
        MRGSLog.d("MRGService start with " + params);
        // get returns null when the app gave no Samsung params, and setParams then receives null.
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class)
                .setParams((MRGSSamsungBillingParams) modulesParams.get(MRGSSamsungBillingParams.class));

        // A new start drops the modules of the last one, so onAppStart reaches only freshly
        // created modules.
        startedModules.clear();
        for (MRGSModules m : MRGSModules.values()) {
            MRGSLifecycleModule module = m.create();
            // A module whose init returns false gets no onAppStart but is still registered as an
            // interceptor below.
            if (module.init(this, params, modulesParams, dynamicModulesParams)) {
                startedModules.add(module);
                MRGSLog.d("MRGService module started: " + module.getName());
            }
            if (module instanceof OnIntegrationInterceptor) {
                MRGSIntegrationCheck.addInterceptor((OnIntegrationInterceptor) module);
            }
        }

        LifecycleWatcher.getInstance().setOnLifecycleListener(new LifecycleWatcher.OnLifecycleListener() {
            @Override
            public void onApplicationStarted(Activity foregroundActivity) {
                for (MRGSLifecycleModule module : startedModules) {
                    module.onAppStart(foregroundActivity);
                }
                // Modules hear the start first, then the ad tracking links.
                AdTrackingLinkManager.INSTANCE.onStart(foregroundActivity);
            }

            @Override
            public void onActivityResumed(Activity resumedActivity) {
                MRGSLog.vp("MRGService activity resumed: " + resumedActivity);
            }

            @Override
            public void onActivityPaused(Activity pausedActivity) {
                MRGSLog.vp("MRGService activity paused: " + pausedActivity);
            }

            @Override
            public void onApplicationStopped(Activity lastActivity) {
                AdTrackingLinkManager.INSTANCE.onStop(lastActivity);
            }
        });

        // Queued behind the modules' background work, which may queue more (a Huawei token is
        // fetched there, then posted), so the check runs after the token reached the server.
        MRGSThreadUtil.getExecutor().submit(MRGSIntegrationCheck::checkAsync);
    }

    @Override
    public boolean isAppActive() {
        return LifecycleWatcher.getInstance().isApplicationActive();
    }

    @Override
    public boolean isTestDevice() {
        // Needs a prior start: params is null before it.
        return params.isTestDevice();
    }

    /**
     * Posts the body, with the app id, device id and platform added, to the server's path. Blocks.
     */
    public HttpResponse postJson(String path, JSONObject body) throws IOException {
        // A local copy, so a start running at the same time cannot swap the params between the
        // check and the uses below.
        MRGServiceParams params = this.params;
        if (params == null) {
            throw new IOException("MRGService is not started");
        }
        try {
            // Changes the caller's object and overwrites keys of the same name: a body {"a":1}
            // goes out as {"a":1} plus appId, deviceId and platform, e.g. "HUAWEI".
            body.put("appId", params.getAppId())
                    .put("deviceId", DeviceUtils.getVendorId())
                    .put("platform", params.getPlatform().name());
        } catch (JSONException e) {
            // Wrapped so callers handle a single exception type.
            throw new IOException(e);
        }
        // The server URL and the path are joined with no separator added.
        HttpRequest request = new HttpRequest.Builder()
                .url(params.getServerUrl() + path)
                .post(body.toString())
                .build();
        // Blocks until the whole body is read; a non-2xx code is returned, not thrown.
        return CLIENT.newCall(request).execute();
    }
}
