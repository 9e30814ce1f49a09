/*
 * Test helpers for driving the app's ApiClient against local HTTP servers under Robolectric.
 * server() starts one StubServer per JVM and rewrites the base-URL system properties on every
 * call, which is how Detour.close puts the app back on it. Retrofit callbacks arrive on the main
 * looper, so idleUntil, Answer.await and Detour.await all run that looper while polling. Screens
 * and Detour undo what they change (activities and the ApiClient singleton), so tests don't leak
 * into one another.
 */
package com.dalvizo.copd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubServer;

/**
 * One stand-in server for the whole test run; the app's ApiClient, uploaded files and web pages are pointed
 * at it by their settings.
 */
public final class TestBackend {
    private static StubServer server;

    private TestBackend() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            // Port 0 lets the system pick a free port; baseUrl reports the one chosen.
            server = StubServer.start(0);
        }
        // Set on every call, not only at start, so any test that pointed the properties elsewhere
        // is reset by the next call.
        System.setProperty("copd.api.baseUrl", server.baseUrl());
        System.setProperty("copd.files.baseUrl", server.baseUrl() + "/files/");
        System.setProperty("copd.web.baseUrl", server.baseUrl());
        return server;
    }

    /** Logs the phone in through the app's ApiClient with the code the server sent; returns the answer. */
    public static com.dalvizo.copd.data.LoginNewData login(android.content.Context context, String phone) {
        StubServer server = server();
        com.dalvizo.copd.api2.ApiClient api = com.dalvizo.copd.api2.ApiClient.getInstance(context);
        Answer<com.dalvizo.copd.data.BaseData> sent = new Answer<>();
        api.sendCode(phone, "3", sent);
        // lastCode is read only after this answer arrives, so the server has already issued the
        // code.
        sent.await();
        Answer<com.dalvizo.copd.data.LoginNewData> answer = new Answer<>();
        api.login(phone, server.lastCode(phone), "43200", answer);
        return answer.await();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        // The deadline is checked before each round; a condition already true returns without
        // running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks queued on the main looper, where callbacks land; the short sleep
            // gives the network threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens screens as their callers do and destroys them after the test, so that none stays
     * registered on the app's static event bus.
     */
    public static class Screens extends org.junit.rules.ExternalResource {
        private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

        public <T extends android.app.Activity> T open(Class<T> type, android.content.Intent intent) {
            org.robolectric.android.controller.ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return controller.get();
        }

        /** The activity of the index-th screen opened in this test. */
        public android.app.Activity get(int index) {
            return opened.get(index).get();
        }

        @Override
        protected void after() {
            for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
                // Skips activities a test already destroyed and walks the rest through pause, stop
                // and destroy in lifecycle order.
                if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Until close(), the app's ApiClient goes to a server that answers every call with one HTTP status and body
     * (the stand-in answers every call 200 with a body); await(n) runs the looper until n calls were answered.
     */
    public static class Detour implements AutoCloseable {
        private final com.sun.net.httpserver.HttpServer http;
        /**
         * Read before the constructor installs the new client, so close() can restore whatever
         * instance was there, null included.
         */
        private final Object online = org.robolectric.util.ReflectionHelpers.getStaticField(com.dalvizo.copd.api2.ApiClient.class, "instance");
        private final java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
        private final okhttp3.Dispatcher calls;

        public Detour(int status, String body) throws java.io.IOException {
            byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                exchange.getRequestBody().close();
                // A length of -1 tells HttpServer there is no body, so an empty body string sends
                // headers only.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
                // Counted only after the exchange is closed, so the count never runs ahead of a
                // finished answer.
                answered.incrementAndGet();
            });
            http.start();
            // Set before the ApiClient is constructed so it picks up this server's address; its
            // okhttp dispatcher is kept to tell when its calls have finished.
            System.setProperty("copd.api.baseUrl", "http://127.0.0.1:" + http.getAddress().getPort());
            com.dalvizo.copd.api2.ApiClient detour = new com.dalvizo.copd.api2.ApiClient(org.robolectric.RuntimeEnvironment.getApplication());
            org.robolectric.util.ReflectionHelpers.setStaticField(com.dalvizo.copd.api2.ApiClient.class, "instance", detour);
            calls = org.robolectric.util.ReflectionHelpers.<okhttp3.OkHttpClient>getField(detour, "okHttpClient").dispatcher();
        }

        public void await(int count) {
            // Waits for both the count and an idle dispatcher; the extra idle then delivers any
            // callback posted in between.
            idleUntil(() -> answered.get() >= count && calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }

        @Override
        public void close() {
            org.robolectric.util.ReflectionHelpers.setStaticField(com.dalvizo.copd.api2.ApiClient.class, "instance", online);
            http.stop(0);
            server();
        }
    }

    /** A callback that keeps the parsed answer; await() runs the looper until it has arrived. */
    public static class Answer<T> implements Callback<T> {
        private final AtomicReference<T> body = new AtomicReference<>();
        private volatile Throwable failure;

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A null body, as Retrofit gives for unsuccessful statuses, counts as not arrived, so
            // await keeps waiting until it times out.
            body.set(response.body());
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            failure = t;
        }

        public T await() {
            idleUntil(() -> body.get() != null || failure != null);
            if (failure != null) {
                throw new AssertionError(failure);
            }
            return body.get();
        }
    }
}
