/*
 * An EditText that regroups its text into blocks of groupSize characters joined by separator after
 * every insertion or deletion, and strips the separators again in toString. SpacingWatcher
 * compares the length before and after each change. When the length changed, it rebuilds the text
 * and then places the caret, using the formatting flag to skip its own setText.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 让用户输入过程中，间隔加空格，输出删除空格
 * 间隔默认是4位数
 */
public class IntervalAddTagEditText extends EditText {
    private int groupSize = 4;
    private String separator = " ";

    public IntervalAddTagEditText(Context context) {
        super(context);
        addWatcher();
    }

    public IntervalAddTagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addWatcher();
    }

    void addWatcher() {
        this.addTextChangedListener(new SpacingWatcher());
    }

    /**
     * Removes every occurrence of the separator; text without one is returned unchanged.
     */
    public String removeSeparator(String content) {
        if (content.indexOf(separator) != -1) {
            return content.replace(separator, "");
        }
        return content;
    }

    @Override
    public String toString() {
        // Returns the text without separators; for example, "1234 5678" gives "12345678".
        return removeSeparator(this.getText().toString());
    }

    class SpacingWatcher implements TextWatcher {
        int beforeLength = 0;
        int afterLength = 0;
        int cursor = 0;
        boolean formatting = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            afterLength = s.length();
            //setText会触发recursive call
            if (formatting) {
                return;
            }

            // Equal lengths, such as replacing a selected character with one other character, skip
            // reformatting.
            if (beforeLength < afterLength) {

                cursor = getSelectionEnd();
                setTextSafely(s.toString());


                // Example: typing a fifth character into "1234" leaves the caret at 5, which is a
                // multiple of 5, so after the text becomes "1234 5" the caret moves to 6, behind
                // the new character.
                if (cursor % (groupSize + 1) == 0) {
                    setSelection(clampIndex(cursor + 1));
                } else {
                    setSelection(clampIndex(cursor));
                }

            } else if (beforeLength > afterLength) {
                cursor = getSelectionEnd();
                setTextSafely(s.toString());

                // Example: deleting the last character of "1234 5" leaves "1234 " with the caret
                // at 5; the text becomes "1234" and the caret moves to 4.
                if (cursor % (groupSize + 1) == 0) {
                    setSelection(clampIndex(cursor - 1));
                } else {
                    setSelection(clampIndex(cursor));
                }

            }
        }


        private int clampIndex(int index) {
            if (index < 0) return 0;
            // afterLength here is already the formatted length, because the nested
            // afterTextChanged from setText updates it before it returns early.
            if (index > afterLength) return afterLength;
            return index;
        }

        private void setTextSafely(String text) {
            // The flag makes the nested afterTextChanged return early; without it each setText
            // would reformat again.
            formatting = true;
            IntervalAddTagEditText.this.setText(formatWithSeparator(text));
            formatting = false;
        }

        /**
         * Strips old separators, then copies groupSize characters at a time and adds a separator
         * only between blocks, never at the end; for example, "123456789" becomes "1234 5678 9".
         */
        private String formatWithSeparator(String s) {
            s = removeSeparator(s);
            StringBuilder out = new StringBuilder();
            int end;
            int length = s.length();
            for (int i = 0; i < length; i = end) {
                end = i + groupSize;
                if (end > length) end = length;
                out.append(s.subSequence(i, end));
                if (end < length) out.append(separator);
            }
            return out.toString();
        }


    }


}
