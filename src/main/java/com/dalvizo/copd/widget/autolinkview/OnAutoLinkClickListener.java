/*
 * Receives the mode and the exact matched text of a tapped link.
 */
package com.dalvizo.copd.widget.autolinkview;

/**
 * Told which link of an AutoLinkTextView was tapped.
 */
public interface OnAutoLinkClickListener {
    void onAutoLinkClick(AutoLinkMode autoLinkMode, String matchedText);
}
