/*
 * Passes the loading dialog's colour, size-style and arrow calls straight to the matching
 * CircularProgressDrawable setters, adding no state of its own.
 */
package com.dalvizo.copd.widget;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * The spinning arc of the loading dialog: the support library's progress drawable under the
 * names the dialog uses. The view it spins in redraws it through the drawable callback.
 */
public class LoadingDrawable extends CircularProgressDrawable {

    public LoadingDrawable(Context context, View parent) {
        super(context);
    }

    /**
     * The varargs arrive as one int array; with several colours the drawable takes them in turn as
     * it spins.
     */
    public void setColors(int... colors) {
        setColorSchemeColors(colors);
    }

    /** size: CircularProgressDrawable.LARGE (0) or DEFAULT (1). */
    public void updateSize(int size) {
        setStyle(size);
    }

    public void showArrow(boolean show) {
        setArrowEnabled(show);
    }
}
