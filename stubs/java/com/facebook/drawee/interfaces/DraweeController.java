package com.facebook.drawee.interfaces;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for Fresco (its native loader cannot start inside Robolectric): the image request a drawee view loads and who hears of the result.
 */
public class DraweeController {
    /**
     * Fresco's DraweeController is an interface, without these fields.
     */
    public final ImageRequest request;
    public final BaseControllerListener<? super ImageInfo> listener;

    public DraweeController(ImageRequest request, BaseControllerListener<? super ImageInfo> listener) {
        this.request = request;
        this.listener = listener;
    }
}
