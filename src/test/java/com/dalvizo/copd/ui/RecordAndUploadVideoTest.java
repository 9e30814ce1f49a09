/*
 * Follows a medication video from the guide page through the camera recorder to the upload screen
 * against the stub server. It also covers leaving mid-recording, a phone with no recording
 * profile, and a retry after a failed upload. Set-up gives the shadow camera a back camera and a
 * CIF camcorder profile, grants camera and audio permissions, points uploads at the stub server
 * and logs in. recordFromTheDoctorsRequest, describe and assertTheVideoPostAnswers run in that
 * order: record and hand off, wait for the upload token and type a description, then check the
 * post request and the uploaded bytes. Screens opened through the `screens` rule are read back by
 * index, with 0 the guide and 1 the recorder.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.widget.Button;
import android.widget.EditText;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.MediaIntent;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecordAndUploadVideoTest {
    @org.junit.Rule
    public final TestBackend.Screens screens = new TestBackend.Screens();
    /**
     * Request path that attaches a recorded video to a post; its request count is compared before
     * and after each upload.
     */
    private static final String MED_VIDEO = "/copd-app/upload_med_video.htm";
    /**
     * Written into the recorded file in place of real frames; the server's stored upload must
     * equal these bytes.
     */
    private final byte[] video = "recorded frames".getBytes();
    private StubServer server;

    @Before
    public void aPhoneWithABackCameraAndASession() {
        server = TestBackend.server();
        System.setProperty("copd.upload.host", "127.0.0.1:" + server.port());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Camera 0 gets a QUALITY_CIF profile at 352x288 and 30 fps; the no-profile test removes
        // it to make the recorder close.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_CIF,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_CIF, 2, 2, 512000, 30, 352, 288, 3, 64000, 44100, 1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Starts a server session; the retry test shows uploads fail without one.
        TestBackend.login(RuntimeEnvironment.getApplication(), "13800000091");
    }

    /**
     * Opens the guide page as the consult room does for a doctor's request, records a second and
     * stops early; puts into the recorded file what the shadow recorder does not write. Returns the
     * intent the recorder opens the upload screen with.
     */
    private Intent recordFromTheDoctorsRequest(String postId) throws Exception {
        // The postId extra is what the final upload request must carry back.
        DrugVideoActivity guide = screens.open(DrugVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrugVideoActivity.class).putExtra("postId", postId));
        guide.findViewById(R.id.drug_video_record_btn).performClick();
        MediaActivity recorder = screens.open(MediaActivity.class, shadowOf(guide).getNextStartedActivity());
        Button capture = (Button) recorder.findViewById(R.id.button_capture);
        // Wall-clock pauses of 1.1 s separate the capture clicks, and the recorded duration is
        // later required to be under 5.
        Thread.sleep(1100);
        capture.performClick();
        // The button is disabled while recording starts and comes back labelled "完成".
        assertFalse(capture.isEnabled());
        TestBackend.idleUntil(() -> capture.getText().toString().equals("完成"));
        Thread.sleep(1100);
        // The second click stops recording and starts the upload screen with a MediaIntent extra.
        capture.performClick();
        Intent upload = shadowOf(recorder).getNextStartedActivity();
        MediaIntent media = (MediaIntent) upload.getSerializableExtra("extra_upload_media");
        // Duration arrives as a string, and stopping after about a second keeps it below 5.
        assertTrue(Integer.parseInt(media.getTime()) < 5);
        // Writes the bytes to the path the recorder reported, so the upload has known content.
        Files.write(new File(media.getPath()).toPath(), video);
        return upload;
    }

    /** Opens the upload screen as the recorder does and waits for its upload token. */
    private UploadVideoActivity describe(Intent intent) {
        UploadVideoActivity upload = screens.open(UploadVideoActivity.class, intent);
        // Reads the private uploadToken field reflectively; the description is typed only after it
        // is set.
        TestBackend.idleUntil(() -> ReflectionHelpers.getField(upload, "uploadToken") != null);
        ((EditText) upload.findViewById(R.id.upload_editText)).setText("每天两次");
        return upload;
    }

    private void assertTheVideoPostAnswers(String postId, int answers) {
        TestBackend.idleUntil(() -> server.requests(MED_VIDEO).size() == answers);
        // `answers` is a count, so the newest request sits at index answers - 1.
        JsonObject sent = server.requests(MED_VIDEO).get(answers - 1);
        assertEquals(postId, sent.get("postId").getAsString());
        assertEquals("每天两次", sent.get("videoDesc").getAsString());
        // Removing baseUrl + "/files/" from the posted url leaves the key the upload was stored
        // under.
        String key = sent.get("url").getAsString().replace(server.baseUrl() + "/files/", "");
        assertArrayEquals(video, server.uploaded(key));
    }

    @Test
    public void aRecordedVideoIsUploadedAndAnswersTheDoctorsRequest() throws Exception {
        // The request log is shared with other tests, so counts are taken relative to this.
        int before = server.requests(MED_VIDEO).size();
        UploadVideoActivity upload = describe(recordFromTheDoctorsRequest("7001"));
        // Tapping the thumbnail starts a viewer intent for the recorded file.
        upload.findViewById(R.id.upload_image).performClick();
        Intent preview = shadowOf(upload).getNextStartedActivity();
        // 39 is the length of the expected prefix, so the file is shared as a content URI from the
        // app's file provider.
        assertEquals("content://com.dalvizo.copd.fileProvider", preview.getDataString().substring(0, 39));
        assertEquals("video/mp4", preview.getType());
        // The title button sends the upload.
        upload.findViewById(R.id.upload_title_btn).performClick();

        assertTheVideoPostAnswers("7001", before + 1);
        // Once the post is answered, the recorder finishes and the guide is finishing as well.
        TestBackend.idleUntil(() -> screens.get(1).isFinishing());
        assertTrue(screens.get(0).isFinishing());
        // The upload screen finishes only after about two seconds of shadow-clock time, so the
        // main looper is advanced that far.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(upload.isFinishing());
    }

    /**
     * Opens the recorder directly, without the guide page.
     */
    private static Intent recorderFor(String postId) {
        return new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class).putExtra("postId", postId);
    }

    @Test
    public void leavingDuringARecordingEndsItUnsentAndFreesTheCamera() throws Exception {
        // The controller is kept so the test can drive pause, stop, restart and destroy by hand.
        ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class, recorderFor("7003")).setup();
        MediaActivity recorder = controller.get();
        Button capture = (Button) recorder.findViewById(R.id.button_capture);
        Thread.sleep(1100);
        capture.performClick();
        TestBackend.idleUntil(() -> capture.getText().toString().equals("完成"));
        // The private camera field is read so its release can be checked after stopping.
        Camera held = ReflectionHelpers.getField(recorder, "camera");

        // Stopping mid-recording must release the camera.
        controller.pause().stop();
        assertTrue(shadowOf(held).isReleased());
        controller.restart().resume();
        // After returning the button reads "拍摄" again, so the interrupted recording ended.
        assertEquals("拍摄", capture.getText().toString());
        Thread.sleep(1100);
        capture.performClick();
        TestBackend.idleUntil(() -> capture.getText().toString().equals("完成"));
        // No upload screen was started: the interrupted recording was not sent and the new one is
        // still running.
        assertNull(shadowOf(recorder).getNextStartedActivity());
        // Destroyed explicitly, since this recorder was not opened through the `screens` rule.
        controller.pause().stop().destroy();
    }

    @Test
    public void aPhoneWithoutARecordingProfileClosesTheRecorder() throws Exception {
        // Clears every shadow profile, so the capture click finds no CIF profile and the recorder
        // finishes.
        ShadowCamcorderProfile.reset();
        MediaActivity recorder = screens.open(MediaActivity.class, recorderFor("7004"));
        Thread.sleep(1100);
        recorder.findViewById(R.id.button_capture).performClick();
        TestBackend.idleUntil(recorder::isFinishing);
    }

    @Test
    public void aFailedUploadIsSentAgainFromTheFailDialog() throws Exception {
        int before = server.requests(MED_VIDEO).size();
        UploadVideoActivity upload = describe(recordFromTheDoctorsRequest("7002"));
        TestBackend.Answer<com.dalvizo.copd.data.BaseData> out = new TestBackend.Answer<>();
        // Logging out on the server before sending makes the first upload fail and brings up the
        // fail dialog.
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).logout(out);
        out.await();
        upload.findViewById(R.id.upload_title_btn).performClick();
        // Waits until the latest dialog is the fail dialog with its retry button.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.upload_fail_again_btn) != null);
        Dialog failed = ShadowDialog.getLatestDialog();

        // Logging in again lets the retry succeed.
        TestBackend.login(RuntimeEnvironment.getApplication(), "13800000091");
        failed.findViewById(R.id.upload_fail_again_btn).performClick();

        // The count is before + 2 because the failed attempt also reached this path; the last
        // request must carry the post and bytes.
        assertTheVideoPostAnswers("7002", before + 2);
        TestBackend.idleUntil(() -> screens.get(1).isFinishing());
    }
}
