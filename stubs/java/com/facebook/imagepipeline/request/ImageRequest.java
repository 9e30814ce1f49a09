package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * Stand-in for Fresco (its native loader cannot start inside Robolectric): what to load and at what size.
 */
public class ImageRequest {
    /**
     * Fresco also has DISK_CACHE and two memory cache levels.
     */
    public enum RequestLevel { FULL_FETCH }

    final Uri sourceUri;
    final ResizeOptions resizeOptions;

    ImageRequest(Uri sourceUri, ResizeOptions resizeOptions) {
        this.sourceUri = sourceUri;
        this.resizeOptions = resizeOptions;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }
}
