/*
 * Serves canned mediation answers over loopback HTTP from the JSON given to start, and keeps every
 * request so a test can inspect it afterwards. Each exchange goes through handle, which records
 * the request before it takes any failure set for that exact path, so a forced status fires once
 * and the failed request is still recorded. Paths it does not know get 404, and a JSONException
 * while building an answer gets 400. Session ids count the /init requests including the current
 * one, so the first is session-1. Instances without an ecpm get 10 minus their index.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad-mediation SDK's server, on 127.0.0.1 and a free port. It records every
 * request and answers from what it is started with: POST /init with a session, the partners and
 * the buffering (or none); POST /waterfall with the instances of the requested placement (none for
 * an unknown one), each waterfall with its own id; POST /notifications/{event} and /errors with
 * 200. A test makes the next request on a path fail with the status it sets.
 */
public final class MediationServer {

    public static final class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }

        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    private final HttpServer server;
    private final JSONArray partners;
    private final JSONObject placements;
    private final String buffering;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final AtomicInteger waterfalls = new AtomicInteger();

    private MediationServer(JSONArray partners, JSONObject placements, String buffering) throws IOException {
        this.partners = partners;
        this.placements = placements;
        this.buffering = buffering;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * partners: [{"name", "classname", "params": {}}]; placements: {"id": {"instances": [{"name",
     * "classname", "params": {}, "ecpm"?}], "auto_refresh"?: ms}}; buffering: the init response's
     * "buffering" object, or null.
     */
    public static MediationServer start(String partners, String placements, String buffering) throws IOException {
        try {
            MediationServer s = new MediationServer(new JSONArray(partners), new JSONObject(placements), buffering);
            s.server.start();
            return s;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The base URL, for the `xmediator.host` setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next request on the path (e.g. "/init") is answered with this status and no body. */
    public void failNext(String path, int status) {
        failures.put(path, status);
    }

    /** The requests so far whose path starts with the prefix. */
    public List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(pathPrefix)) found.add(r);
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(path, body));
        Integer failure = failures.remove(path);
        int status = failure != null ? failure : 200;
        String answer = "";
        try {
            if (failure != null) {
                answer = "";  // the status a test set, no body
            } else if (path.equals("/init")) {
                answer = init().toString();
            } else if (path.equals("/waterfall")) {
                answer = waterfall(new JSONObject(body).optString("placement_id")).toString();
            } else if (path.startsWith("/notifications/") || path.equals("/errors")) {
                answer = "{}";
            } else {
                status = 404;
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject init() throws JSONException {
        JSONArray answered = new JSONArray();
        for (int i = 0; i < partners.length(); i++) {
            JSONObject p = partners.getJSONObject(i);
            answered.put(new JSONObject(p.toString()).put("mode", p.optString("mode", "waterfall"))
                    .put("params", p.optJSONObject("params") != null ? p.getJSONObject("params") : new JSONObject()));
        }
        return new JSONObject()
                .put("session_id", "session-" + (requests("/init").size()))
                .put("partners", answered)
                .put("init_timeout", 5000)
                .put("auction_timeout", 5000)
                .put("stats", new JSONObject().put("history_hours", 24).put("max_history_hours", 48))
                .put("toggles", new JSONArray())
                .put("buffering", buffering != null ? new JSONObject(buffering) : JSONObject.NULL)
                .put("remote_config", new JSONObject());
    }

    private JSONObject waterfall(String placementId) throws JSONException {
        JSONObject placement = placements.optJSONObject(placementId);
        JSONArray configured = placement != null ? placement.optJSONArray("instances") : null;
        JSONArray instances = new JSONArray();
        for (int i = 0; configured != null && i < configured.length(); i++) {
            JSONObject c = configured.getJSONObject(i);
            instances.put(new JSONObject()
                    .put("id", placementId + "-" + i)
                    .put("name", c.getString("name"))
                    .put("classname", c.getString("classname"))
                    .put("params", c.optJSONObject("params") != null ? c.getJSONObject("params") : new JSONObject())
                    .put("ecpm", c.optDouble("ecpm", 10 - i))
                    .put("timeout", 5000)
                    .put("confidence", 100)
                    .put("notify_params", new JSONObject().put("instance", placementId + "-" + i)));
        }
        int id = waterfalls.incrementAndGet();
        return new JSONObject()
                .put("id", "w" + id)
                .put("lifecycle_id", "l" + id)
                .put("instances", instances)
                .put("confidence_threshold", 0)
                .put("auto_refresh", placement != null ? placement.optLong("auto_refresh", 0) : 0)
                .put("notify_params", new JSONObject().put("placement", placementId));
    }
}
