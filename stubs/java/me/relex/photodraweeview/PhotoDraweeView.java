package me.relex.photodraweeview;

import android.content.Context;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Stand-in for PhotoDraweeView (not served, built on Fresco): a drawee view that fits the photo
 * to the view and reports taps. Pinch zoom is left out.
 */
public class PhotoDraweeView extends SimpleDraweeView {
    private OnPhotoTapListener tapListener;

    public PhotoDraweeView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** The photo's size once loaded; the view's FIT_CENTER scale already fits it. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        // Sizes ignored; the library passes them to its zoom attacher.
        requestLayout();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && tapListener != null) {
            tapListener.onPhotoTap(this, event.getX() / Math.max(1, getWidth()), event.getY() / Math.max(1, getHeight()));
        }
        return true;
    }
}
