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
            server = StubServer.start(0);
        }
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
        sent.await();
        Answer<com.dalvizo.copd.data.LoginNewData> answer = new Answer<>();
        api.login(phone, server.lastCode(phone), "43200", answer);
        return answer.await();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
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
                if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
            }
        }
    }

    /** A callback that keeps the parsed answer; await() runs the looper until it has arrived. */
    public static class Answer<T> implements Callback<T> {
        private final AtomicReference<T> body = new AtomicReference<>();
        private volatile Throwable failure;

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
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
