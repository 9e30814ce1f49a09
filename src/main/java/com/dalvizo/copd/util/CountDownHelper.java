/*
 * Drives a CountDownTimer for a TextView. start disables the view and begins ticking, and each
 * tick writes the whole seconds left. When it finishes, the view gets its original text back, is
 * enabled again and calls the listener if one is set.
 */
package com.dalvizo.copd.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts a button down by the second ("59s" …) while it is disabled, then gives back its text,
 * enables it and tells the listener.
 */
public class CountDownHelper {
    public interface CountDownListener {
        void onFinish();
    }

    private final TextView view;
    private final String text;
    private final CountDownTimer timer;
    private CountDownListener listener;

    public CountDownHelper(final TextView view, String text, int seconds, int step) {
        this.view = view;
        this.text = text;
        timer = new CountDownTimer(seconds * 1000L, step * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59400 ms shows "60s" and a tick with a few milliseconds left shows
                // "1s".
                view.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
                view.setText(CountDownHelper.this.text);
                // Read when the timer finishes, so a listener set after start is still called.
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        view.setEnabled(false);
        timer.start();
    }
}
