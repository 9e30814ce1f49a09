package com.facebook.drawee.generic;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Stand-in for Fresco (its native loader cannot start inside Robolectric): what a drawee view shows while its image loads.
 */
public class GenericDraweeHierarchy {
    private int placeholderRes;

    public void setPlaceholderImage(int resourceId, ScalingUtils.ScaleType scaleType) {
        // scaleType is dropped here; Fresco applies it.
        placeholderRes = resourceId;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }
}
