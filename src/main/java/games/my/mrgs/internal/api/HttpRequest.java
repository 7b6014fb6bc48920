/*
 * Hides OkHttp's request building behind a small builder; RestClient reads the wrapped request
 * through the package-private field.
 */
package games.my.mrgs.internal.api;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request for RestClient: a GET, or a POST of a JSON body.
 */
public final class HttpRequest {
    /**
     * The Content-Type of every POST body.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    final Request request;

    private HttpRequest(Request request) {
        this.request = request;
    }

    public static final class Builder {
        private final Request.Builder builder = new Request.Builder();

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder get() {
            builder.get();
            return this;
        }

        /**
         * The string is sent as UTF-8 with the JSON type; with neither get nor post called, OkHttp
         * sends a GET.
         */
        public Builder post(String json) {
            builder.post(RequestBody.create(json, JSON));
            return this;
        }

        /**
         * OkHttp throws IllegalStateException here when url was never set.
         */
        public HttpRequest build() {
            return new HttpRequest(builder.build());
        }
    }
}
