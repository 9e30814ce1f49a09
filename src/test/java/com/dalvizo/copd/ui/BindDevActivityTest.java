/*
 * Covers binding a device in three ways: a typed serial, a Bluetooth scan, and a QR code read by
 * the camera screen. Before each test a fresh phone number is logged in, location and camera
 * permissions are granted, and DeviceStub advertises one device. Each test opens BindDevActivity
 * through the Screens rule, which destroys the screen afterwards. Results are checked in the stub
 * server's stored device record for this user and in the local user row's bound device types, with
 * toasts awaited as the sign that the asynchronous bind has finished.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.camera.CameraManager;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import stubdevice.DeviceStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BindDevActivityTest {
    @org.junit.Rule
    public final TestBackend.Screens screens = new TestBackend.Screens();
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = TestBackend.server();
    private String userId;

    @Before
    public void logIn() {
        // The number is 139 followed by eight digits taken from nanoTime, so each run logs in as
        // its own user.
        LoginNewData login = TestBackend.login(app, String.format("139%08d", System.nanoTime() % 100000000));
        userId = login.userId;
        new DbHelper(app).saveUserInfo(login);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // The advertised address is the one the scan test expects to be bound as deviceMac.
        DeviceStub.advertise("HCD01", "AA:BB:CC:DD:EE:13", -60);
    }

    /** Opens a screen as its caller does; it is destroyed after the test, so it leaves the bus. */
    private BindDevActivity open() {
        return screens.open(BindDevActivity.class, new Intent(app, BindDevActivity.class).putExtra("enterType", 0).putExtra("devType", 10));
    }

    private JsonObject device() {
        // Returns the first stored device owned by this user, or null; callers dereference the
        // result, so a missing bind fails with a NullPointerException.
        for (JsonObject d : server.stored("devices")) {
            if (userId.equals(d.get("_userId").getAsString())) return d;
        }
        return null;
    }

    @Test
    public void aTypedSerialBindsTheDeviceAndBindingItAgainCountsAsBound() {
        BindDevActivity activity = open();
        activity.findViewById(R.id.bind_dev_input_tv).performClick();
        // The lowercase, spaced input is stored as SLD11900042, so the serial is uppercased and
        // its spaces removed before it is sent.
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.bind_dev_input_et).setText("sld 1190 0042");
        ShadowDialog.getLatestDialog().findViewById(R.id.bind_dev_input_add).performClick();
        TestBackend.idleUntil(() -> "准纳器已绑定".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("SLD11900042", device().get("deviceNO").getAsString());
        assertEquals("10", DataSupport.findFirst(UserInfoDbModel.class).getBindDeviceTypes());

        // A second screen for the same user sends the same serial; a different toast is expected,
        // and the bound types stay at 10, so the duplicate leaves the local row unchanged.
        activity = open();
        activity.findViewById(R.id.bind_dev_input_tv).performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.bind_dev_input_et).setText("SLD11900042");
        ShadowDialog.getLatestDialog().findViewById(R.id.bind_dev_input_add).performClick();
        TestBackend.idleUntil(() -> "您已经绑定过准纳器".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", DataSupport.findFirst(UserInfoDbModel.class).getBindDeviceTypes());
    }

    @Test
    public void aScanFindsTheDeviceAndBindsItWithItsAddress() {
        open().findViewById(R.id.bind_dev_to_bind_btn).performClick();
        TestBackend.idleUntil(() -> "准纳器已绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("AA:BB:CC:DD:EE:13", device().get("deviceMac").getAsString());
    }

    @Test
    public void aScannedPhoneNumberIsToldApartAsAnUnreadableCode() {
        BindDevActivity activity = open();
        activity.findViewById(R.id.bind_dev_qrCode_tv).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A tel: payload comes back as the scan result, and the screen cannot read it as a device
        // code.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_code", "tel:10086"));
        assertEquals("无法解析此二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraFrameHoldingTheQrCodeBindsItsSerial() throws Exception {
        // Gives any media the capture screen loads a duration of 150 ms and no preparation delay,
        // so the player shadow can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        BindDevActivity activity = open();
        activity.findViewById(R.id.bind_dev_qrCode_tv).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        CaptureActivity capture = screens.open(CaptureActivity.class, scan);
        SurfaceView surface = capture.findViewById(R.id.preview_view);
        // Robolectric never creates the surface by itself, so calling surfaceCreated on each
        // callback is what starts the camera preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }

        // Reflection reads CameraManager's private camera field to reach the shadowed Camera,
        // whose preview size the frame must match and whose callback receives it.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square with the preview height as its side, so it fits in the left part of
        // the landscape frame; the payload carries the serial as its dno query value.
        BitMatrix qr = new QRCodeWriter().encode("https://qr.example/d?dno=HCD20240042", BarcodeFormat.QR_CODE, size.height, size.height);
        // A YUV 4:2:0 frame has width*height luminance bytes followed by half as many chroma
        // bytes; 128 fills the chroma with neutral values.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Luminance is black where a QR module is set inside the square and white
                // everywhere else, including the strip to its right.
                frame[y * size.width + x] = (byte) (x < size.height && qr.get(x, y) ? 0 : 255);
            }
        }
        // Delivering the frame makes the capture screen decode it; that screen finishes once it
        // has a result.
        shadowOf(camera).invokePreviewCallback(frame);
        TestBackend.idleUntil(capture::isFinishing);

        // Hands the capture screen's result code and intent back to BindDevActivity as a return
        // from startActivityForResult.
        shadowOf(activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        TestBackend.idleUntil(() -> "准纳器已绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("HCD20240042", device().get("deviceNO").getAsString());
    }
}
