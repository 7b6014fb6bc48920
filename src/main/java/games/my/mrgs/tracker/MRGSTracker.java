/*
 * Posts tracked events to the /events endpoint on the SDK's single background thread, one after
 * another in call order.
 */
package games.my.mrgs.tracker;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the app's and the SDK's events to the server's events endpoint.
 */
public final class MRGSTracker {
    private MRGSTracker() {
    }

    /**
     * Sends the event in the background; one that fails is logged and dropped.
     */
    public static void trackEvent(String event, Map<String, Object> params) {
        // Taken on the calling thread, so the time records when the event happened, not when the
        // queued request runs.
        long time = MRGS.timeUnix();
        MRGSThreadUtil.getExecutor().submit(() -> {
            try {
                JSONObject body = new JSONObject()
                        .put("event", event)
                        .put("params", new JSONObject(params))
                        .put("time", time);
                HttpResponse response = MRGServiceImpl.getInstance().postJson("/events", body);
                // Both an unsuccessful response and a thrown exception are only logged; the event
                // is not retried.
                if (!response.isSuccessful()) {
                    MRGSLog.error("MRGSTracker couldn't send " + event + ": " + response.code() + " " + response.message());
                }
            } catch (Exception e) {
                MRGSLog.error("MRGSTracker couldn't send " + event, e);
            }
        });
    }
}
