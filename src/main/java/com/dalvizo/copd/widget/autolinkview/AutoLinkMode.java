/*
 * The link kinds AutoLinkTextView can search for; MODE_URL is the only one.
 */
package com.dalvizo.copd.widget.autolinkview;

/**
 * The kinds of link an AutoLinkTextView finds.
 */
public enum AutoLinkMode {
    MODE_URL
}
