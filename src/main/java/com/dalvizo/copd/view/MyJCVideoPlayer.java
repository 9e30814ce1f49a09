/*
 * Subclasses JCVideoPlayer only to provide the constructor that layout inflation calls, adding no
 * behaviour of its own.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video lesson and consult video player, inflated from the layouts.
 */
public class MyJCVideoPlayer extends dalvizo.mjcvideoplayer.JCVideoPlayer {
    public MyJCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
