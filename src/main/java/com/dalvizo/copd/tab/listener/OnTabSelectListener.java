/*
 * Called after the bar has updated its current tab; positions are indexes from zero.
 */
package com.dalvizo.copd.tab.listener;

/**
 * Told when a tab of a CommonTabLayout is tapped: a new one, or the current one again.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
