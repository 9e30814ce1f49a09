/*
 * Swaps each lower-case ASCII letter for the upper-case letter at the same index, in the displayed
 * text only; the two arrays must keep the same length and order.
 */
package com.dalvizo.copd.view;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows typed letters in capitals, as device codes are written; the text itself is unchanged.
 */
public class InputMaskTransformation extends ReplacementTransformationMethod {
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
