/*
 * Turns web addresses in the text into clickable spans and keeps the last touch point for long
 * presses. setAutoLinkText scans the text with Patterns.WEB_URL once, and only if MODE_URL was
 * added beforehand. Each match gets a span that calls the click listener with the matched text, so
 * modes added later change nothing until the text is set again. onTouchEvent records every touch
 * position so the long-press listener can map it to a character offset.
 */
package com.dalvizo.copd.widget.autolinkview;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A TextView that finds the links of its modes in the text it is given and makes them tappable.
 * A long press reports the character under the finger as a selection range.
 */
public class AutoLinkTextView extends TextView {
    /**
     * addAutoLinkMode keeps this free of duplicates; only membership is ever checked.
     */
    private final List<AutoLinkMode> modes = new ArrayList<>();
    private int urlModeColor = 0xff0000ff;
    private boolean underLine;
    private OnAutoLinkClickListener clickListener;
    private OnTouchPositionListener touchPositionListener;
    private float touchX;
    /**
     * Overwritten by every touch event, so a long press reads the latest finger position.
     */
    private float touchY;

    public interface OnTouchPositionListener {
        void onTouchPosition(int left, int right);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no listener is set leaves the long press to the default
                // handling.
                if (touchPositionListener == null) return false;
                int offset = getOffsetForPosition(touchX, touchY);
                // The range is one character, clamped to the text: a touch past the end of "abc"
                // gives offset 3 and the empty range 3 to 3.
                touchPositionListener.onTouchPosition(offset, Math.min(offset + 1, length()));
                return true;
            }
        });
    }

    public void setUrlModeColor(int color) {
        urlModeColor = color;
    }

    public void enableUnderLine() {
        underLine = true;
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        for (AutoLinkMode mode : autoLinkModes) {
            if (!modes.contains(mode)) modes.add(mode);
        }
    }

    public void clearAutoLinkModes() {
        modes.clear();
    }

    public void setAutoLinkOnClickListener(OnAutoLinkClickListener listener) {
        clickListener = listener;
    }

    public void setOnTouchPositionListener(OnTouchPositionListener listener) {
        touchPositionListener = listener;
    }

    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text);
        if (modes.contains(AutoLinkMode.MODE_URL)) {
            Matcher m = Patterns.WEB_URL.matcher(text);
            while (m.find()) {
                final String url = m.group();
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (clickListener != null) clickListener.onAutoLinkClick(AutoLinkMode.MODE_URL, url);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(urlModeColor);
                        ds.setUnderlineText(underLine);
                    }
                }, m.start(), m.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
        // Without LinkMovementMethod the spans would draw but not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }
}
