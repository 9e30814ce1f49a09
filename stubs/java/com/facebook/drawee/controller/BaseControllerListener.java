package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/**
 * Stand-in for Fresco (its native loader cannot start inside Robolectric): told when the final image is set.
 */
public class BaseControllerListener<INFO> {
    /**
     * Fresco adds onSubmit and onFailure.
     */
    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
    }
}
