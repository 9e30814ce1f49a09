package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/**
 * Stand-in for Fresco (its native loader cannot start inside Robolectric): the entry point. Images load through Picasso, which needs no set-up.
 */
public class Fresco {
    /**
     * Empty; Fresco sets up its image pipeline here.
     */
    public static void initialize(Context context) {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
