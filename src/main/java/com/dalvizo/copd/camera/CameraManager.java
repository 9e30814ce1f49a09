/*
 * Holds one process-wide camera controller for the scan page. init must run before get returns
 * anything. openDriver starts the preview on a surface, requestPreviewFrame hands single frames to
 * a handler, and closeDriver releases the camera so a later open can follow.
 */
package com.dalvizo.copd.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera of the QR page: opened onto the preview surface, it hands one preview frame at a
 * time to the decoder.
 */
public final class CameraManager {
    /**
     * Set once by init; get returns null until then.
     */
    private static CameraManager cameraManager;
    private final Context context;
    private Camera camera;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Later calls keep the first context.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // A camera that is already open is reused, so a second openDriver only rebinds the surface
        // and restarts the preview.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // Turns only the on-screen preview to portrait; the frame bytes handed out keep the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.startPreview();
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that requestPreviewFrame does nothing and the next openDriver opens the
            // camera again.
            camera = null;
        }
    }

    /** The next preview frame goes to handler as message what: arg1 width, arg2 height, obj the NV21 bytes. */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null) {
            return;
        }
        // One-shot, so each call yields at most one frame and the receiver must ask again for the
        // next one.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }
}
