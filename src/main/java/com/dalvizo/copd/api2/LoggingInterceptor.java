/*
 * An OkHttp interceptor that passes every request down the chain; at BASIC it writes one line
 * under the tag ApiClient before the call and one after it.
 */
package com.dalvizo.copd.api2;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and the status of its answer at the level set; NONE logs nothing.
 */
public class LoggingInterceptor implements Interceptor {
    public enum LogLevel { NONE, BASIC }

    private static final String TAG = "ApiClient";
    private LogLevel level = LogLevel.NONE;

    /**
     * Returns this, so the level can be set in the same expression that builds the client.
     */
    public LoggingInterceptor setLevel(LogLevel level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == LogLevel.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        // The answer line repeats the URL so it can be paired with its request line, e.g. "<--
        // 200" followed by the same URL as the matching "--> GET" line.
        Log.d(TAG, "<-- " + response.code() + " " + request.url());
        return response;
    }
}
