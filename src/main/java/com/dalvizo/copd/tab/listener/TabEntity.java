/*
 * Read by CommonTabLayout when building tabs and after each selection change.
 */
package com.dalvizo.copd.tab.listener;

/**
 * One tab of a CommonTabLayout: its title and its icons when selected and not.
 */
public interface TabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
