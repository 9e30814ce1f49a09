/*
 * Robolectric tests for ImageUploader against the StubServer. Photos written to temp files are
 * uploaded with a token the server issued, and their keys are handed back. A token the server
 * didn't issue fails the upload with status 401 and no keys. The anonymous callback stores
 * successes in keys and the failure's ResponseInfo in failure, and both tests poll those fields.
 */
package com.dalvizo.copd.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.QiNiuTokenFromData;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private final ArrayList<String> keys = new ArrayList<>();
    private ResponseInfo failure;

    private final ImageUploader.UploadCallback callback = new ImageUploader.UploadCallback() {
        @Override
        public void onSuccess(ArrayList<String> results) {
            keys.addAll(results);
        }

        @Override
        public void onFailure(ResponseInfo errorInfo, JSONObject response) {
            failure = errorInfo;
        }
    };

    @Before
    public void pointUploadsAtTheServer() {
        server = TestBackend.server();
        // Set before each test to the StubServer's port; the tests rely on ImageUploader taking
        // its upload host from this property.
        System.setProperty("copd.upload.host", "127.0.0.1:" + server.port());
    }

    private String photo(String content) throws Exception {
        // Files go in the app's cache dir with a .jpg suffix. Their bytes are plain text, so the
        // server side is compared byte for byte, not as an image.
        File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void photosAreUploadedWithTheTokenAndTheirKeysHandedBack() throws Exception {
        // The token is loaded through the API client after a login. The test takes token.await()
        // as the token the server issued.
        TestBackend.login(context, "13800000011");
        TestBackend.Answer<QiNiuTokenFromData> token = new TestBackend.Answer<>();
        ApiClient.getInstance(context).loadQiniuToken(token);

        new ImageUploader(context).upload(token.await().token, Arrays.asList(photo("one"), photo("two")), callback);
        // Waits for both keys or for any failure, so a failed upload ends the wait instead of
        // stalling it.
        TestBackend.idleUntil(() -> keys.size() == 2 || failure != null);

        assertNull(failure);
        // Keys must come back in the order of the paths: key 0 holds "one" and key 1 holds "two".
        assertArrayEquals("one".getBytes(StandardCharsets.UTF_8), server.uploaded(keys.get(0)));
        assertArrayEquals("two".getBytes(StandardCharsets.UTF_8), server.uploaded(keys.get(1)));
    }

    @Test
    public void aTokenTheServerDidNotIssueFailsTheUpload() throws Exception {
        String policy = android.util.Base64.encodeToString("{\"scope\":\"copd\",\"deadline\":2000000000}".getBytes(),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        // The token has the shape the test gives the stub but was never issued by it. The upload
        // must fail with 401, and no key may reach onSuccess.
        new ImageUploader(context).upload("stub:forged:" + policy, Arrays.asList(photo("one"), photo("two")), callback);
        TestBackend.idleUntil(() -> failure != null);

        assertEquals(401, failure.statusCode);
        assertEquals(0, keys.size());
    }
}
