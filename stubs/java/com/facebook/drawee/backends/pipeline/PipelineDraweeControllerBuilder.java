package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for Fresco (its native loader cannot start inside Robolectric): builds a DraweeController. Each controller is built afresh, so the old one is not
 * reused.
 */
public class PipelineDraweeControllerBuilder {
    private ImageRequest request;
    private BaseControllerListener<? super ImageInfo> listener;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        this.request = request;
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(BaseControllerListener<? super ImageInfo> listener) {
        this.listener = listener;
        return this;
    }

    public DraweeController build() {
        return new DraweeController(request, listener);
    }
}
