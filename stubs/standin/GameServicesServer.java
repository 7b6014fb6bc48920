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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game-services SDK's server, on 127.0.0.1 and a free port. It records every
 * request and answers: POST /events and /push/token with 200 (keeping which devices sent a token),
 * POST /integration/check with {"push_token_registered": whether that device sent one}, and any
 * other path (the ad tracking links) with 200, or the status a test sets.
 */
public final class GameServicesServer {

    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Set<String> devicesWithToken = ConcurrentHashMap.newKeySet();
    private volatile int linkStatus = 200;

    private GameServicesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static GameServicesServer start() throws IOException {
        GameServicesServer s = new GameServicesServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setLinkStatus(int status) {
        linkStatus = status;
    }

    /**
     * The requests so far whose path starts with the prefix.
     */
    public List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(pathPrefix)) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * Waits up to the timeout for that many requests on the prefix; returns those there are.
     */
    public List<Request> await(String pathPrefix, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (requests(pathPrefix).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return requests(pathPrefix);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().toString();
        requests.add(new Request(exchange.getRequestMethod(), path, body));
        int status = 200;
        String answer = "{}";
        try {
            if (path.equals("/push/token")) {
                devicesWithToken.add(new JSONObject(body).optString("deviceId"));
            } else if (path.equals("/integration/check")) {
                String deviceId = new JSONObject(body).optString("deviceId");
                answer = new JSONObject().put("push_token_registered", devicesWithToken.contains(deviceId)).toString();
            } else if (!path.equals("/events")) {
                status = linkStatus;
                answer = "";
            }
        } catch (JSONException e) {
            status = 400;
            answer = "";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
