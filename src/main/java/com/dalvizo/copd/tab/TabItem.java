/*
 * Immutable TabEntity whose three values are fixed at construction. The icons are drawable
 * resource ids that CommonTabLayout passes to setImageResource as the tab becomes selected or not.
 */
package com.dalvizo.copd.tab;

import com.dalvizo.copd.tab.listener.TabEntity;

/**
 * A tab's title and icons.
 */
public class TabItem implements TabEntity {
    private final String title;
    private final int selectedIcon;
    private final int unselectedIcon;

    public TabItem(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
