/*
 * Adds nothing to SwipeRefreshLayout; the (Context, AttributeSet) constructor is the one layout
 * inflation calls, so the class can be named in XML.
 */
package com.dalvizo.copd.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The wiki list's pull-to-refresh layout.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
