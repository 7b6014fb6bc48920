/*
 * Builds an OkHttpClient through its own builder and turns each request into a blocking call that
 * returns an HttpResponse. The response is read in full and closed inside execute, so callers
 * never handle OkHttp responses or streams.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's HTTP client, handing on to OkHttp. A call reads the whole response and closes it.
 */
public final class RestClient {
    private final OkHttpClient client;

    private RestClient(OkHttpClient client) {
        this.client = client;
    }

    public Call newCall(HttpRequest request) {
        // Each Call wraps a new OkHttp call, which can be executed only once.
        return new Call(client.newCall(request.request));
    }

    public static final class Call {
        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        public HttpResponse execute() throws IOException {
            // try-with-resources closes the response, and frees its connection, even when reading
            // the body throws.
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                // string() reads the whole body into memory; a missing body becomes an empty
                // string.
                return new HttpResponse(response.code(), response.message(), body != null ? body.string() : "");
            }
        }
    }

    public static final class Builder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public RestClient build() {
            return new RestClient(builder.build());
        }
    }
}
