package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * Stand-in for Fresco (its native loader cannot start inside Robolectric): builds an ImageRequest. Loading goes through Picasso, which fetches fully and keeps
 * the orientation, so the level and auto-rotate settings need no further work.
 */
public class ImageRequestBuilder {
    private final Uri uri;
    private ResizeOptions resizeOptions;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequestBuilder setLowestPermittedRequestLevel(ImageRequest.RequestLevel level) {
        return this;
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public ImageRequestBuilder setAutoRotateEnabled(boolean enabled) {
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(uri, resizeOptions);
    }
}
