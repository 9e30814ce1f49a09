package com.facebook.drawee.drawable;

/**
 * Stand-in for Fresco (its native loader cannot start inside Robolectric): scale types for a placeholder. Picasso draws the placeholder with the view's own
 * scale type, so the constant carries no further meaning here.
 */
public class ScalingUtils {
    public interface ScaleType {
        /**
         * Fresco defines several more scale types.
         */
        ScaleType CENTER_INSIDE = new ScaleType() {
        };
    }
}
