package me.relex.photodraweeview;

import android.view.View;

/**
 * Stand-in for PhotoDraweeView (not served): told of a tap on the photo, at the point's fraction
 * of the view's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
