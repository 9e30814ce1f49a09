/*
 * Builds its tab views in code and keeps two parallel arrays in step by index. tabEntities
 * supplies titles and icons for the views, and tabInfos supplies the fragment FragmentTabs shows
 * for the same position. Each tab is a FrameLayout whose child 0 is the icon-and-title column and
 * child 1 the badge; updateTabs and badge() find views by those indexes. currentTab is the only
 * selection state, read by clicks, setCurrentTab and updateTabs.
 */
package com.dalvizo.copd.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvizo.copd.tab.helper.FragmentTabs;
import com.dalvizo.copd.tab.listener.OnTabSelectListener;
import com.dalvizo.copd.tab.listener.TabEntity;

import java.util.ArrayList;

/**
 * A bottom tab bar: one icon and title per tab, a count badge per tab, and the fragment of the
 * current tab shown in the given container. Tapping another tab makes it current and tells the
 * listener; tapping the current one tells it of a reselect.
 */
public class CommonTabLayout extends LinearLayout {
    private static final int SELECTED_COLOR = 0xff67a4ea;
    private static final int UNSELECTED_COLOR = 0xff888888;

    private ArrayList<TabEntity> tabEntities = new ArrayList<>();
    private FragmentTabs fragmentTabs;
    private FragmentTabs.FragmentTabInfo[] tabInfos;
    private OnTabSelectListener listener;
    /**
     * Starts at 0, so the first tab is drawn as selected right after setTabData, but its fragment
     * is shown only once setCurrentTab is called. Until then, tapping that tab reports a reselect
     * rather than a select.
     */
    private int currentTab;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<TabEntity> tabEntities, FragmentActivity activity, int containerId,
                           FragmentTabs.FragmentTabInfo... tabInfos) {
        this.tabEntities = tabEntities;
        this.tabInfos = tabInfos;
        // A new FragmentTabs is made on each call, and the views are rebuilt below; neither step
        // shows a fragment.
        fragmentTabs = new FragmentTabs(activity, containerId);
        for (FragmentTabs.FragmentTabInfo info : tabInfos) {
            fragmentTabs.addTab(info);
        }
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            // Width 0 with weight 1 shares the bar's width equally among the tabs.
            addView(createTab(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    private View createTab(final int position) {
        FrameLayout tab = new FrameLayout(getContext());
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        content.addView(icon, new LayoutParams(dp(24), dp(24)));
        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setText(tabEntities.get(position).getTabTitle());
        content.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tab.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView badge = new TextView(getContext());
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(0xffff4c4c);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setVisibility(GONE);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // With top-centre gravity this shifts the badge right of the centred icon; setBadgeMargin
        // keeps the same 24dp as its base.
        badgeParams.leftMargin = dp(24);
        tab.addView(badge, badgeParams);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a change of tab switches the fragment, and the listener is told after the
                // new tab is already current.
                if (currentTab != position) {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        return tab;
    }

    private int dp(float value) {
        // The result is truncated: 10dp at density 1.33 is 13.3, kept as 13px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        updateTabs();
        // Guarded so it works before setTabData. A position outside tabInfos still moves the
        // highlight but keeps the current fragment.
        if (fragmentTabs != null && position >= 0 && position < tabInfos.length) {
            fragmentTabs.switchTo(tabInfos[position]);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            // Assumes one child per entity, in creation order, as setTabData builds them.
            LinearLayout content = (LinearLayout) ((FrameLayout) getChildAt(i)).getChildAt(0);
            boolean selected = i == currentTab;
            TabEntity entity = tabEntities.get(i);
            ((ImageView) content.getChildAt(0)).setImageResource(
                    selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            ((TextView) content.getChildAt(1)).setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    private TextView badge(int position) {
        // Child 1 of the tab is the badge added in createTab; position must name an existing tab.
        return (TextView) ((FrameLayout) getChildAt(position)).getChildAt(1);
    }

    /** Shows the count on a tab, "99+" past 99. */
    public void showBadge(int position, int count) {
        TextView badge = badge(position);
        // 150 shows as 99+, while 0 and negative counts are shown as written and the badge is
        // still made visible.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(VISIBLE);
    }

    /** Moves a tab's badge by left and down, in dp, from its place beside the icon. */
    public void setBadgeMargin(int position, float left, float bottom) {
        TextView badge = badge(position);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) badge.getLayoutParams();
        // left is added to the 24dp base before converting, so left 6 at density 2 gives 60px.
        // bottom becomes the top margin, so a positive value moves the badge down.
        params.leftMargin = dp(24 + left);
        params.topMargin = dp(bottom);
        badge.setLayoutParams(params);
    }

    public void hideBadge(int position) {
        badge(position).setVisibility(GONE);
    }
}
