/*
 * Runs ApiClient.sendCode against a local HttpServer and checks both directions. The request's
 * form body must decrypt to JSON carrying the phone number. An application error sent with HTTP
 * 200 must reach onResponse with its code and message parsed. The server address goes in through
 * the base-URL system property, which is saved before each test and restored after it.
 */
package com.dalvizo.copd.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.util.crypto.AesCipher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private HttpServer server;
    private String previousBaseUrl;
    /**
     * Written on the server's thread and read on the test thread, hence the atomic reference.
     */
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/asthma-app/send_code.htm", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            String form = body.toString("UTF-8");
            // Takes everything after the first '=' of the form body and URL-decodes it, which
            // relies on the body holding a single field.
            received.set(URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8"));
            // The status is 200 with the error only in the body, so the client must hand it over
            // as a normal response.
            byte[] answer = "{\"errorCode\":4001,\"errorMsg\":\"too often\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
        });
        server.start();
        previousBaseUrl = System.getProperty("copd.api.baseUrl");
        System.setProperty("copd.api.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Cleared rather than set, since System.setProperty rejects a null value.
        if (previousBaseUrl == null) {
            System.clearProperty("copd.api.baseUrl");
        } else {
            System.setProperty("copd.api.baseUrl", previousBaseUrl);
        }
        server.stop(0);
    }

    @Test
    public void answerReachesTheCallbackParsed() throws Exception {
        AtomicReference<BaseData> answer = new AtomicReference<>();
        new ApiClient(RuntimeEnvironment.getApplication()).sendCode("13800138000", "3", new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                // An assertion failing here throws while the main looper is idled below, which
                // fails the test.
                assertTrue(response.isSuccessful());
                answer.set(response.body());
            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds; on timeout answer stays null and the assertions below fail.
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The numeric errorCode in the JSON comes back as the string 4001.
        assertEquals("4001", answer.get().errorCode);
        assertEquals("too often", answer.get().errorMsg);
        // Decrypting with the key the app encrypts with shows that the form value is the encrypted
        // request JSON.
        String json = new AesCipher("YOUR_16_BYTE_KEY").decrypt(received.get());
        assertTrue(json, json.contains("\"account\":\"13800138000\""));
    }
}
