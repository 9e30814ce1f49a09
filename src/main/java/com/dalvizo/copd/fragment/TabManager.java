/*
 * Switches between tab fragments in one container by hiding and showing them instead of replacing
 * them, so each tab's fragment stays alive after its first visit. Tabs are registered by tag with
 * addTab. selectTab looks a tab up and calls switchTo, which in one transaction hides the current
 * fragment, then adds the chosen one on first use or shows it afterwards.
 */
package com.dalvizo.copd.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

public class TabManager {

    /**
     * Keyed by each TabInfo's tag; adding a second tab with the same tag replaces the earlier
     * entry.
     */
    private HashMap<String, TabInfo> tabs = new HashMap<String,TabInfo>();
    private TabInfo currentTab;
    private int containerId;
    private FragmentActivity activity;

    public TabManager(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public void addTab(TabInfo tab) {
        tabs.put(tab.getTag(), tab);
    }

    /**
     * An unknown tag yields null, which hides the current tab and leaves no tab selected.
     */
    public void selectTab(String tag) {
        TabInfo tab = tabs.get(tag);
        switchTo(tab);
    }

    public void switchTo(TabInfo tab) {

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        // For example, selecting A, then B, then A first adds A, then hides A and adds B, then
        // hides B and shows A. Selecting the current tab again queues nothing.
        if (currentTab != tab) {
            if (currentTab != null && currentTab.fragment != null) {
                ft.hide(currentTab.fragment);
            }

            currentTab = tab;

            // show new current tab
            if (currentTab != null) {
                // the fragment is created the first time its tab is selected
                if (currentTab.fragment == null) {
                    currentTab.fragment = Fragment.instantiate(currentTab.context,currentTab.fragmentClass.getName(),currentTab.args);
                    // The tab's tag also becomes the fragment's tag in the FragmentManager.
                    ft.add(containerId, currentTab.fragment, currentTab.tag);
                } else {
                    ft.show(currentTab.fragment);
                }
            }
        }

        // The commit happens only when something was queued. commitAllowingStateLoss lets a switch
        // go through even after the activity has saved its state, but such a change is not kept if
        // the activity is recreated from that saved state.
        if (!ft.isEmpty()) {
            ft.commitAllowingStateLoss();
        }
    }

	// ----------------------------------------TabInfo
	// Class---------------------------------------------------

    public static  class TabInfo {
        protected String tag;
        protected Context context;
        /**
         * Starts null and is filled by TabManager.switchTo on the tab's first selection; context
         * and args are used only for that instantiation.
         */
        protected Fragment fragment;
        protected Bundle args;
        protected Class<?> fragmentClass;
        public TabInfo(Context context, String tag, Class<?> fragmentClass) {
            this(context, tag, fragmentClass, null);
        }

        public TabInfo(Context context, String tag, Class<?> fragmentClass, Bundle args) {
            this.context=context;
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }

        public String getTag() {
            return tag;
        }
    }
}
