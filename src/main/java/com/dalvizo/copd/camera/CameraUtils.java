/*
 * Helpers for recording: opening the back camera without throwing, naming an output file in the
 * app's movies folder, and picking a preview size close to a target. They share no state and can
 * be called in any order.
 */
package com.dalvizo.copd.camera;

import android.hardware.Camera;
import android.os.Environment;

import com.dalvizo.copd.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The back camera, where a recording is written, and the preview size nearest a wanted one.
 */
public class CameraUtils {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /** The back camera, or null when it is in use, missing or not permitted. */
    public static Camera getCameraInstance() {
        try {
            return Camera.open();
        } catch (Exception e) {
            return null;
        }
    }

    /** A new file named by the time in the app's movies folder: VID_*.mp4 for a video, IMG_*.jpg else. */
    public static File getOutputMediaFile(int type) {
        File dir = MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir returns null when shared storage is unavailable; the app's internal
        // files folder then holds the file.
        if (dir == null) {
            dir = MyApplication.getContext().getFilesDir();
        }
        dir.mkdirs();
        // Names go down to the second, so two calls in the same second return the same file.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, type == MEDIA_TYPE_VIDEO ? "VID_" + stamp + ".mp4" : "IMG_" + stamp + ".jpg");
    }

    /**
     * Of the camera's preview sizes, the one nearest h in height among those within 0.1 of the
     * w:h aspect ratio (either orientation), else the one nearest h; null when it lists none.
     */
    public static Camera.Size getOptimalPreviewSize(Camera camera, int w, int h) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        if (sizes == null) {
            return null;
        }
        // The ratio is the long side over the short side, so 1080x1920 and 1920x1080 both give
        // about 1.78.
        double ratio = (double) Math.max(w, h) / Math.min(w, h);
        Camera.Size best = null;
        // Pass 0 keeps only sizes within 0.1 of that ratio. Pass 1 runs only when pass 0 found
        // none, and it drops the ratio test. For 1080x1920 with 1280x720 and 640x480 listed, pass
        // 0 skips 640x480 (ratio 1.33) and returns 1280x720.
        for (int pass = 0; pass < 2 && best == null; pass++) {
            for (Camera.Size size : sizes) {
                double sizeRatio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
                if ((pass == 0 && Math.abs(sizeRatio - ratio) > 0.1)
                        || (best != null && Math.abs(size.height - h) >= Math.abs(best.height - h))) {
                    continue;
                }
                best = size;
            }
        }
        return best;
    }
}
