/*
 * Tests the question-posting screen with photos attached. withTwoPhotos points uploads at a chosen
 * host through a system property, logs in, grants storage and camera permissions, waits for the
 * screen's upload token, writes two small temp files and returns them through the image picker as
 * if chosen there. One test sends the question with uploads reaching the stub server and checks
 * the stored post and the uploaded bytes; the other points uploads at a closed port and checks the
 * screen reports the failure and stays open for another try.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.db.DbHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultPublishActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StubServer server = TestBackend.server();

    /** The question screen, its uploads going to uploadHost, with two photos picked from its add tile. */
    private ConsultPublishActivity withTwoPhotos(String phone, String uploadHost) throws Exception {
        // System properties are process-wide, so each call replaces the host a previous test set;
        // it is set before the screen is built.
        System.setProperty("copd.upload.host", uploadHost);
        new DbHelper(context).saveUserInfo(TestBackend.login(context, phone));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ConsultPublishActivity activity = Robolectric.buildActivity(ConsultPublishActivity.class).setup().get();
        // Waits until the screen's private qiniuToken field is filled, so photos are picked and
        // sent only after the token has arrived.
        TestBackend.idleUntil(() -> ReflectionHelpers.getField(activity, "qiniuToken") != null);
        ArrayList<String> photos = new ArrayList<>();
        for (String content : new String[] {"one", "two"}) {
            File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
            // Distinct contents let the upload test match each stored URL to its own file's bytes.
            Files.write(file.toPath(), content.getBytes());
            photos.add(file.getPath());
        }

        GridView grid = activity.findViewById(R.id.consult_publish_photos_grid_view);
        grid.performItemClick(null, 0, 0); // the add tile
        // The add tile must launch MultiImageSelectorActivity for a result; the result is then
        // delivered with the two paths under select_result.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", photos));
        assertEquals(3, grid.getAdapter().getCount()); // two photos and the add tile
        return activity;
    }

    @Test
    public void pickedPhotosAreUploadedThroughQiniuAndPublishedWithTheQuestion() throws Exception {
        ConsultPublishActivity activity = withTwoPhotos("13900000121", "127.0.0.1:" + server.port());
        ((EditText) activity.findViewById(R.id.consult_publish_content)).setText("这是我的药");
        activity.findViewById(R.id.consult_publish_title_btn).performClick();
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<JsonObject> posts = server.stored("posts");
        JsonObject post = posts.get(posts.size() - 1);
        assertEquals("2", post.get("contentType").getAsString());
        // picUrls is comma-joined in pick order; the part of each URL after baseUrl plus "/files/"
        // is the key the stub stored the bytes under, so ".../files/k1" is looked up as "k1".
        String[] urls = post.get("picUrls").getAsString().split(",");
        assertEquals(2, urls.length);
        assertArrayEquals("one".getBytes(), server.uploaded(urls[0].substring((server.baseUrl() + "/files/").length())));
        assertArrayEquals("two".getBytes(), server.uploaded(urls[1].substring((server.baseUrl() + "/files/").length())));
    }

    @Test
    public void aFailedPhotoUploadSaysSoAndTheQuestionCanBeSentAgain() throws Exception {
        ConsultPublishActivity activity = withTwoPhotos("13900000122", "127.0.0.1:1");   // nothing listens there
        View send = activity.findViewById(R.id.consult_publish_title_btn);
        ((EditText) activity.findViewById(R.id.consult_publish_content)).setText("这是我的药");
        send.performClick();
        // Waits for the upload-failure toast rather than for the screen to finish, because this
        // path must not finish it.
        TestBackend.idleUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // The send button is enabled again and the screen stays open, so the same question can be
        // sent once more.
        assertTrue(send.isEnabled());
        assertFalse(activity.isFinishing());
    }
}
