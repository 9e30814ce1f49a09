/*
 * Decodes a photo file at a power-of-two reduction so it fits the given bounds, and converts
 * bitmaps to and from JPEG bytes.
 */
package com.dalvizo.copd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Decoding a photo at a reduced size, and a bitmap to and from JPEG bytes.
 */
public class BitmapUtils {

    public static Bitmap decodeSampledBitmap(String path, float maxHeight, float maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Doubles the sample while one more halving would still reach a bound: 4000x3000 with
        // 800x800 bounds stops at 4 and decodes 1000x750.
        int sample = 1;
        while (options.outHeight / (sample * 2) >= maxHeight || options.outWidth / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static byte[] compressToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
