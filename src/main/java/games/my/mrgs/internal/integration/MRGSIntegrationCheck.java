/*
 * Runs the integration check on the SDK executor: interceptors fill one request, postJson sends
 * it, each interceptor gets the parsed answer, and then every diagnostic is logged. Diagnostics
 * are created on demand by class and live for the process; interceptors are registered by start.
 * Any failure on the way is logged once and ends the run, and the diagnostics are then not logged.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the modules' diagnostics and checks the integration with the server: modules add their
 * fields, the answer goes back to them, and every diagnostic is logged.
 */
public final class MRGSIntegrationCheck {
    /**
     * Concurrent maps because start and the billing calls write on their own threads while the
     * check reads on the executor.
     */
    private static final Map<Class<?>, DiagnosticInfo> DIAGNOSTICS = new ConcurrentHashMap<>();
    // One interceptor per module class: a new start replaces the modules of the last one.
    private static final Map<Class<?>, OnIntegrationInterceptor> INTERCEPTORS = new ConcurrentHashMap<>();

    private MRGSIntegrationCheck() {
    }

    /**
     * The one diagnostic of the type, made on first use (the constructors are private).
     */
    @SuppressWarnings("unchecked")
    public static <T extends DiagnosticInfo> T getDiagnosticInfo(Class<T> type) {
        // computeIfAbsent makes at most one instance per class even under concurrent calls; when
        // the constructor fails nothing is stored, so the next call tries again.
        return (T) DIAGNOSTICS.computeIfAbsent(type, t -> {
            try {
                Constructor<?> constructor = t.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (DiagnosticInfo) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Couldn't create " + t.getName(), e);
            }
        });
    }

    public static void addInterceptor(OnIntegrationInterceptor interceptor) {
        // Keyed by runtime class, so a second registration of the same class replaces the first.
        INTERCEPTORS.put(interceptor.getClass(), interceptor);
    }

    public static void checkAsync() {
        // The work moves to the executor because postJson blocks on the network.
        MRGSThreadUtil.getExecutor().submit(() -> {
            CheckIntegrationRequest request = new CheckIntegrationRequest();
            // Interceptors write in map order, and a later one writing the same key replaces the
            // earlier value.
            for (OnIntegrationInterceptor interceptor : INTERCEPTORS.values()) {
                interceptor.onInterceptRequest(request);
            }
            try {
                HttpResponse response = MRGServiceImpl.getInstance().postJson("/integration/check", request.getPostParams());
                // A non-2xx answer, say 500, ends the run here: no interceptor gets a result and
                // no diagnostic is logged.
                if (!response.isSuccessful()) {
                    MRGSLog.error("MRGSIntegrationCheck failed: " + response.code() + " " + response.message());
                    return;
                }
                // A body that is not a JSON object throws and is caught below like a network
                // failure.
                CheckIntegrationResult result = new CheckIntegrationResult(new JSONObject(response.body()));
                for (OnIntegrationInterceptor interceptor : INTERCEPTORS.values()) {
                    interceptor.onIntegrationResult(result);
                }
            } catch (Exception e) {
                // Also catches exceptions thrown by an interceptor, which likewise skip the
                // diagnostics.
                MRGSLog.error("MRGSIntegrationCheck failed", e);
                return;
            }
            // Reached only after a successful round trip.
            for (DiagnosticInfo info : DIAGNOSTICS.values()) {
                MRGSLog.d(info.getIntegrationResult());
                String recommendations = info.getRecommendations();
                if (!recommendations.isEmpty()) {
                    MRGSLog.d(recommendations);
                }
                if (info.hasSettings()) {
                    MRGSLog.d(info.getSettingsInfo());
                }
            }
        });
    }
}
