/*
 * Wraps each OkHttp call with a log line before it is sent and one after the response returns.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and the code it got.
 */
public final class HttpLoggingInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        MRGSLog.d("--> " + request.method() + " " + request.url());
        // If proceed throws, no response line is logged and the exception passes on to the caller.
        Response response = chain.proceed(request);
        MRGSLog.d("<-- " + response.code() + " " + request.url());
        return response;
    }
}
