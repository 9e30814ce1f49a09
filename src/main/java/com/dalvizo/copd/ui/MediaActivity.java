/*
 * Shows a rotated camera preview, records a video of up to 60 seconds, and then passes the file to
 * an upload screen. A tap on the capture button starts a one-second countdown on a Timer. It also
 * starts a RecordTask, which prepares and starts the MediaRecorder off the main thread. A second
 * tap, or the countdown reaching zero in the Handler, calls finishRecording, which releases the
 * recorder and opens UploadVideoActivity with the path, the elapsed seconds and the post id. The
 * activity, the task and PreviewSurface all share the camera field; it is released in onStop and
 * reopened in onRestart. A ConnectEvent on the bus closes the screen.
 */
package com.dalvizo.copd.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.ConnectEvent;
import com.dalvizo.copd.data.MediaIntent;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.camera.CameraUtils;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.DisplayUtil;
import com.logging.log.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频录制
 */
public class MediaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for countdown ticks that the Timer thread posts to the main-thread handler.
     */
    private static final int HANDLER_COUNTDOWN = 0;

    /**
     * Non-null only between prepareRecorder and releaseRecorder; while it is set, the camera is
     * unlocked for the recorder.
     */
    private MediaRecorder recorder;
    private PreviewSurface preview;
    private Button captureButton;
    private Camera camera;
    /**
     * Set to true on the RecordTask worker thread only after recorder.start succeeds, and cleared
     * by finishRecording and onPause.
     */
    private boolean recording = false;
    /**
     * Starts as the requested preview size, is replaced by the size configureCamera picks, and on
     * one device model is also used as the video size.
     */
    private int previewWidth = 480;
    private int previewHeight = 320;
    private String outputPath;
    /**
     * Seconds left, decremented on the Timer thread; 60 minus this value is the elapsed time sent
     * to the upload screen.
     */
    private int countdown = 60;
    private Timer timer;
    private TimerTask timerTask;
    private TextView timerText;
    /**
     * Overwritten in initData by the intent extra, which is null when the caller supplied none.
     */
    private String postId = "";
    /**
     * Hard limit of 60000 ms given to the recorder, matching the 60 one-second countdown ticks.
     */
    private int maxDuration = 60 * 1000;

    private int screenWidth;
    private int screenHeight;

    private RelativeLayout recorderContainer;
    private TextView backText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_layout);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reopens the camera that onStop released, but does not configure it here.
        camera = CameraUtils.getCameraInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording in progress ends unsent and the recorder is released; the camera is
        // released in onStop.
        if (recording) {
            recording = false;
            timer.cancel();
            timerTask.cancel();
            // Unlike finishRecording, this path resets the label without opening the upload
            // screen, so the partial file is not passed on.
            timerText.setText("剩余：60");
            setButtonText("拍摄");
        }
        // Does nothing when no recorder exists, so a pause while idle is harmless.
        releaseRecorder();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Other apps can open the camera while this screen is hidden; onRestart opens it again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            // Detaching the surface callback stops later surfaceCreated or surfaceChanged calls
            // from reaching the camera once it is released.
            preview.getHolder().removeCallback(preview);
            camera.release();
            camera = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Matches the register call in initData, so bus events stop reaching this finished
        // activity.
        NavigatorHolder.getBus().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.media_back_btn) {
            finish();
        }
    }

    @Subscribe
    public void uploadVideoEvent(ConnectEvent connectEvent) {
        // Any ConnectEvent posted on the bus while this activity is registered closes the screen.
        finish();
    }

    public void onCaptureClick(View view) {
        // Rapid repeat taps are dropped so one press cannot both start and stop a recording.
        if (AppUtils.isFastClick()) {
            return;
        }
        if (recording) {
            finishRecording();
            setButtonText("拍摄");
        } else {
            if (camera == null) {
                showToast("请开启相关摄像头权限");
                return;
            }
            // The countdown starts before the recorder is prepared on the background thread; the
            // button takes no tap until the preparation is over.
            captureButton.setEnabled(false);
            startCountdown();
            // start recording
            new RecordTask().execute(null, null, null);
        }
    }

    private void initData() {
        postId = getIntent().getStringExtra("postId");
        NavigatorHolder.getBus().register(this);
        // The screen size becomes the layout size of the preview surface.
        screenWidth = DisplayUtil.getInstance(this).getScreenWidth();
        screenHeight = DisplayUtil.getInstance(this).getScreenHeight();
    }

    private void initViews() {
        captureButton = (Button) findViewById(R.id.button_capture);
        // The camera is opened before PreviewSurface is built, so that its constructor can
        // register the preview callback.
        camera = CameraUtils.getCameraInstance();
        if (camera == null) {
            showToast("请开启相关摄像头权限");
        }
        backText = (TextView) findViewById(R.id.media_back_btn);
        backText.setOnClickListener(this);
        preview = new PreviewSurface(this);
        timerText = (TextView) findViewById(R.id.media_timer_view);
        timerText.setText("剩余：60");
        // Runs before the surface exists; surfaceChanged runs it again and then starts the
        // preview.
        configureCamera();
        recorderContainer = (RelativeLayout) findViewById(R.id.layout_recorder_surface);
        // Clears the container so that it holds exactly one preview surface.
        if (recorderContainer != null && recorderContainer.getChildCount() > 0) {
            recorderContainer.removeAllViews();
        }
        // The preview is stretched to the full screen size, not to the aspect ratio of the preview
        // size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        recorderContainer.addView(preview, params);
    }

    /**
     * @param message the message to display on the button.
     */
    private void setButtonText(String message) {
        captureButton.setText(message);
    }

    /**
     * Stop and release the media recorder, then lock the camera again and
     * stop its preview.
     */
    private void releaseRecorder() {
        // The null check makes repeat calls do nothing, because the field is cleared after the
        // first release.
        if (recorder != null) {
            try {
                recorder.stop(); // stop the recording
            } catch (IllegalStateException e) {
                // stop throws when the recorder was prepared but never started
            }
            recorder.reset();
            recorder.release();
            recorder = null;
            // Gives the camera back to the app after the unlock in prepareRecorder; nothing here
            // restarts the stopped preview.
            camera.lock();
            camera.stopPreview();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean prepareRecorder() {
        CamcorderProfile profile;
        // CIF quality is preferred and QCIF is the fallback; with neither, false makes RecordTask
        // close the screen.
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QCIF);
        } else {
            Logger.debug("prepareVideoRecorder -----------no-------------------");
            return false;
        }
        // The profile's format and codecs are overridden before setProfile, so the recording is
        // MP4 with H.264 video and AAC audio.
        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;

        recorder = new MediaRecorder();
        // The camera must be unlocked before setCamera so the recorder can use it; releaseRecorder
        // locks it again.
        camera.unlock();
        recorder.setCamera(camera);
        // Set sources
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Set a CamcorderProfile
        recorder.setProfile(profile);
        // Set output file
        outputPath = CameraUtils.getOutputMediaFile(CameraUtils.MEDIA_TYPE_VIDEO).toString();
        recorder.setOutputFile(outputPath);
        recorder.setMaxDuration(maxDuration); // Set max duration 60 sec.
        // A 90-degree hint matches the 90-degree display rotation set in configureCamera.
        recorder.setOrientationHint(90);
        // Only on this device model is the video size forced to the chosen preview size and the
        // preview surface attached.
        if (Build.MODEL.startsWith("PLK-TL01H")) {
            profile.videoFrameWidth = previewWidth;
            profile.videoFrameHeight = previewHeight;
            recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
        }
        // Prepare configured MediaRecorder
        try {
            // On failure the recorder is released and false is returned; the later releaseRecorder
            // in RecordTask then finds a null recorder and does nothing.
            recorder.prepare();
        } catch (IllegalStateException e) {
            Logger.error("IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Logger.error("IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
        return true;
    }

    /**
     * Created on the main thread, so the countdown ticks handled here can update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_COUNTDOWN) {
                // obj is the boxed countdown value sent from the timer task.
                int time = (Integer) msg.obj;
                // Single digits are zero-padded, so 9 is shown as 09.
                if (time < 10) {
                    timerText.setText("剩余：0" + time);
                } else {
                    timerText.setText("剩余：" + String.valueOf(time));
                }
                // At zero the timer stops and the recording ends just as a second tap would end
                // it.
                if (0 == time) {
                    timer.cancel();
                    timerTask.cancel();
                    finishRecording();
                    setButtonText("拍摄");
                }
            }
        }
    };

    private void startCountdown() {
        // With a delay of 0 the first tick runs at once, so 59 is shown immediately and 0 arrives
        // after about 59 seconds.
        countdown = 60;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdown--;
                handler.sendMessage(handler.obtainMessage(HANDLER_COUNTDOWN, countdown));
            }
        };
        // A new Timer is made for each recording, because a cancelled Timer cannot schedule again.
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Must run on the main thread; it cancels the timer, releases the recorder, and opens the
     * upload screen with the result.
     */
    private void finishRecording() {
        recording = false;
        timerText.setText("60");
        timer.cancel();
        timerTask.cancel();
        releaseRecorder();
        preview.setEnabled(true);
        Intent intent = new Intent(MediaActivity.this, UploadVideoActivity.class);
        MediaIntent mediaIntent = new MediaIntent();
        mediaIntent.setPath(outputPath);
        // For example, stopping when countdown is 45 gives an elapsed time of "15".
        mediaIntent.setTime(String.valueOf(60 - countdown));
        mediaIntent.setPostId(postId);
        Bundle bundle = new Bundle();
        // The MediaIntent travels to the upload screen as a Serializable extra under this key.
        bundle.putSerializable("extra_upload_media", mediaIntent);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Without a camera nothing is configured, so the screen stays without a preview.
     */
    private void configureCamera() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setPreviewFrameRate(30);
        // The helper is asked for a supported size near 480x320; if it returns null, the camera
        // keeps its current preview size.
        Camera.Size optimalSize =
                CameraUtils.getOptimalPreviewSize(camera, previewWidth, previewHeight);

        if (optimalSize != null) {
            previewWidth = optimalSize.width;
            previewHeight = optimalSize.height;
            Logger.debug("preview W H " + previewWidth + " " + previewHeight);
            params.setPreviewSize(previewWidth, previewHeight);
        }
        // Rotates the preview 90 degrees for a portrait screen.
        camera.setDisplayOrientation(90);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null) {

                // The listed models prefer continuous-picture focus when it is offered; other
                // devices use continuous-video focus, or fixed focus when that is missing.
                if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL
                        .endsWith("MEIZU MX3")) && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                else
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            }
        }

        // setParameters can throw on unsupported values; the exception is caught so the screen
        // stays open and shows a toast.
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("相机参数错误，暂无法使用相机");
        }
    }

    /**
     * Runs prepareRecorder and recorder.start off the main thread; onPostExecute then updates the
     * button on the main thread.
     */
    class RecordTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // initialize video camera
            if (prepareRecorder()) {
                // Camera is available and unlocked, MediaRecorder is prepared,
                // now you can start recording
                recorder.start();
                // This flag is written on the worker thread, and onCaptureClick reads it on the
                // main thread.
                recording = true;
                return true;
            } else {
                // prepare didn't work, release the recorder
                releaseRecorder();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A failed start closes the screen, but the button is still re-enabled and relabelled
            // before the activity finishes.
            if (!result) {
                // go back
                MediaActivity.this.finish();
            }
            captureButton.setEnabled(true);
            setButtonText("完成");
        }

    }

    /**
     * A full-screen surface that receives the camera preview and consumes every touch.
     */
    class PreviewSurface extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

        private SurfaceHolder holder;

        public PreviewSurface(Context context) {
            super(context);
            holder = getHolder();
            holder.addCallback(this);
            // The push-buffers type is what camera preview surfaces need on old platforms; newer
            // platforms set it automatically and ignore this call.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // The preview callback is registered only on the camera that exists when the surface
            // is built.
            if (camera != null) {
                camera.setPreviewCallback(this);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // The Surface has been created, now tell the camera where to draw
            // the preview.
            try {
                // If the camera is null, the resulting exception is caught by the general catch
                // below and only logged.
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
                                   int height) {
            // set preview size and make any resize, rotate or
            // reformatting changes here
            configureCamera();
            // start preview with new settings
            if (camera != null)
                camera.startPreview();
        }

        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true consumes every touch, so it does not reach the views beneath the
            // preview.
            return true;
        }
    }
}
