/*
 * Adds no behaviour of its own: both the class and FragmentTabInfo only forward their constructor
 * arguments to TabManager, so CommonTabLayout can work with these types without naming TabManager.
 */
package com.dalvizo.copd.tab.helper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.dalvizo.copd.fragment.TabManager;

/**
 * The fragments behind a tab bar: TabManager's lazy create / show / hide in one container, under
 * the names the tab bar's callers use.
 */
public class FragmentTabs extends TabManager {

    public FragmentTabs(FragmentActivity activity, int containerId) {
        super(activity, containerId);
    }

    public static class FragmentTabInfo extends TabManager.TabInfo {
        public FragmentTabInfo(Context context, String tag, Class<?> fragmentClass) {
            super(context, tag, fragmentClass);
        }
    }
}
