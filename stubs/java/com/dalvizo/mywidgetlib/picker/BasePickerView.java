package com.dalvizo.mywidgetlib.picker;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's widget library (com.dalvizo.mywidgetlib, not served): a panel shown at
 * the bottom of the activity over a dimmed backdrop. Subclasses put their views into
 * contentContainer; a tap on the backdrop closes it when it is cancelable.
 */
public class BasePickerView {
    protected ViewGroup contentContainer;
    private final ViewGroup decorView;
    private final FrameLayout rootView;
    private boolean cancelable;

    public BasePickerView(Context context) {
        decorView = ((Activity) context).getWindow().getDecorView()
                .findViewById(android.R.id.content);
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) dismiss();
            }
        });
        contentContainer = new FrameLayout(context);
        contentContainer.setClickable(true);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show() {
        if (!isShowing()) {
            decorView.addView(rootView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void dismiss() {
        decorView.removeView(rootView);
    }
}
