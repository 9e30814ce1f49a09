/*
 * Highlights the range between selectStart and selectEnd in a TextView with one background span
 * and one foreground span. Both are reused on every selection, so each new range replaces the
 * last. selectEnd does all the work: it orders and clamps the offsets, applies the spans, passes
 * the chosen text to the TextCallback and, if copying is on, opens a popup button that copies it.
 * The Builder fixes the colours, the button text size and the copy flag before construction; only
 * the callback can change afterwards.
 */
package com.dalvizo.copd.util.textselect;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvizo.copd.util.callback.TextCallback;

/**
 * Marks a range of a TextView's text as selected, in the select colours, and hands the selected
 * text to the callback. When copying is on, a "复制" button (in the given text size) over the view
 * copies it to the clipboard.
 */
public class TextSelectHelper {
    private final TextView textView;
    private final int textColor;
    private final float textSize;
    private final boolean copyable;
    /**
     * Used both as the highlight behind the selection and as the copy button's background.
     */
    private final int selectColor;
    /**
     * Kept as single instances so removeSpan can find and clear the previous selection.
     */
    private final BackgroundColorSpan background;
    private final ForegroundColorSpan foreground;
    private TextCallback textCallback;
    /**
     * Set by selectStart and read by selectEnd; it starts at 0, so selectEnd called alone selects
     * from the beginning.
     */
    private int start;

    private TextSelectHelper(Builder builder) {
        textView = builder.textView;
        textColor = builder.textColor;
        textSize = builder.textSize;
        copyable = builder.copyable;
        selectColor = builder.selectColor;
        background = new BackgroundColorSpan(selectColor);
        foreground = new ForegroundColorSpan(textColor);
    }

    public void setTextCallback(TextCallback textCallback) {
        this.textCallback = textCallback;
    }

    public void selectStart(int offset) {
        start = offset;
    }

    public void selectEnd(int end) {
        CharSequence text = textView.getText();
        // Either order works and an end past the text is cut to its length: start 10 and end 4 on
        // 8 characters gives 4 to 8.
        int from = Math.max(0, Math.min(start, end));
        int to = Math.min(text.length(), Math.max(start, end));
        // Text that cannot take spans is copied into a SpannableString, which must then be set
        // back on the view for the highlight to show.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        spannable.removeSpan(background);
        spannable.removeSpan(foreground);
        spannable.setSpan(background, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(foreground, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (spannable != text) textView.setText(spannable);
        // Taken from the original text, which has the same characters as the spanned copy.
        final CharSequence selected = text.subSequence(from, to).toString();
        if (textCallback != null) textCallback.onText(selected);
        if (copyable) showCopyButton(selected);
    }

    private void showCopyButton(final CharSequence selected) {
        final Context context = textView.getContext();
        TextView copy = new TextView(context);
        copy.setText("复制");
        copy.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        copy.setBackgroundColor(selectColor);
        // -2 is WRAP_CONTENT for both sides; a focusable popup takes focus while it is open.
        final PopupWindow popup = new PopupWindow(copy, -2, -2, true);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The selected text is both the clip's label and its content.
                clipboard.setPrimaryClip(ClipData.newPlainText(selected, selected));
                popup.dismiss();
            }
        });
        popup.showAsDropDown(textView);
    }

    public static class Builder {
        private final TextView textView;
        /**
         * Defaults: opaque black selected text, 16sp button text, copying on, and a partly
         * transparent highlight (alpha 0x66).
         */
        private int textColor = 0xff000000;
        private float textSize = 16;
        private boolean copyable = true;
        private int selectColor = 0x66afe1f4;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setCopyable(boolean copyable) {
            this.copyable = copyable;
            return this;
        }

        public Builder setSelectColor(int selectColor) {
            this.selectColor = selectColor;
            return this;
        }

        public TextSelectHelper build() {
            return new TextSelectHelper(this);
        }
    }
}
