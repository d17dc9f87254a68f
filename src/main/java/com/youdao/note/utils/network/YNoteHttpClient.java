/*
 * Wraps one OkHttpClient per instance, built with 30-second connect, read and write timeouts, an
 * optional cookie jar and an application interceptor. The interceptor compares each request with
 * the app's host setting, read from YNoteApplication on every request. When that setting names a
 * loopback host, it rewrites placeholder ".example" hosts and https calls to the configured host
 * into plain http. syncExecute blocks on the calling thread, while execute queues the call and
 * reports to the callback.
 */
package com.youdao.note.utils.network;

import com.youdao.note.YNoteApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's okhttp client. When the host setting names this machine (a local replacement of the
 * server, which speaks plain http), requests to it and to the placeholder hosts (*.example) go
 * there over http.
 */
public class YNoteHttpClient {
    private static final int TIMEOUT_SECONDS = 30;

    /**
     * Built once in the constructor and never replaced, so the timeouts, cookie jar and
     * interceptor apply to every call made through it.
     */
    public final OkHttpClient mOkClient;

    public YNoteHttpClient() {
        this(null);
    }

    public YNoteHttpClient(CookieJar cookieJar) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new LocalHostSchemeInterceptor());
        // Without a jar, okhttp's default applies, which keeps no cookies.
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }
        mOkClient = builder.build();
    }

    public Response syncExecute(Request request) throws IOException {
        return mOkClient.newCall(request).execute();
    }

    public void execute(Request request, Callback callback) {
        mOkClient.newCall(request).enqueue(callback);
    }

    /**
     * Host part of the host setting ("host[:port][/...]"), or null.
     */
    static String getConfiguredHost() {
        // The application may be absent, for example before it is created, which yields null just
        // as a missing setting does.
        YNoteApplication app = YNoteApplication.getInstance();
        String host = app == null ? null : app.getHost();
        if (host == null) {
            return null;
        }
        int end = host.length();
        for (char c : new char[] {'/', ':'}) {
            int idx = host.indexOf(c);
            if (idx >= 0 && idx < end) {
                end = idx;
            }
        }
        return host.substring(0, end);
    }

    static boolean isLoopback(String host) {
        // Null-safe: a null host is never loopback, so without a host setting neither rewrite in
        // the interceptor runs.
        return "localhost".equals(host) || (host != null && host.startsWith("127."));
    }

    private static class LocalHostSchemeInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (url.host().endsWith(".example") && isLoopback(getConfiguredHost())) {
                // placeholder *.example hosts go to the configured local host, path and query kept
                HttpUrl local = HttpUrl.parse("http://" + YNoteApplication.getInstance().getHost());
                url = url.newBuilder().scheme("http").host(local.host()).port(local.port()).build();
                request = request.newBuilder().url(url).build();
            }
            if (url.isHttps() && isLoopback(url.host()) && url.host().equals(getConfiguredHost())) {
                int port = url.port();
                HttpUrl.Builder builder = url.newBuilder().scheme("http");
                builder.port(port == 443 ? 80 : port);
                request = request.newBuilder().url(builder.build()).build();
            }
            return chain.proceed(request);
        }
    }
}
