/*
 * Checks that CommonTabLayout, given two tab entries and a FragmentTabs setup bound to a
 * container, swaps fragments in that container when its tabs are tapped. The test builds a real
 * activity holding the container and the tab strip, selects tab 0, and then clicks the tab child
 * views directly. After each step it drains the FragmentManager with executePendingTransactions,
 * so that lookups by tag see committed state. It also records listener calls to pin down which
 * taps count as a selection and which as a reselection.
 */
package com.dalvizo.copd.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalvizo.copd.R;
import com.dalvizo.copd.tab.helper.FragmentTabs;
import com.dalvizo.copd.tab.listener.OnTabSelectListener;
import com.dalvizo.copd.tab.listener.TabEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonTabLayoutTest {

    /**
     * Returns a bare View, so the fragment can be attached, shown and hidden without any layout
     * resource.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getContext());
        }
    }

    /**
     * Exists only so the second tab's fragment can be told apart by type with instanceof.
     */
    public static class OtherFragment extends PageFragment {
    }

    @Test
    public void tappingATabShowsItsFragmentCreatedOnceAndHidesTheOther() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        // A generated id lets setTabData address the container as the fragment host; fragment
        // transactions can only target a container that has an id.
        container.setId(View.generateViewId());
        CommonTabLayout tabs = new CommonTabLayout(activity, null);
        root.addView(container);
        root.addView(tabs);
        activity.setContentView(root);
        ArrayList<TabEntity> items = new ArrayList<>();
        items.add(new TabItem("首页", R.mipmap.login_account_icon, R.mipmap.login_account_icon));
        items.add(new TabItem("我的", R.mipmap.login_account_icon, R.mipmap.login_account_icon));
        tabs.setTabData(items, activity, container.getId(),
                new FragmentTabs.FragmentTabInfo(activity, "home", PageFragment.class),
                new FragmentTabs.FragmentTabInfo(activity, "self", OtherFragment.class));
        final List<String> heard = new ArrayList<>();
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                heard.add("select " + position);
            }

            @Override
            public void onTabReselect(int position) {
                heard.add("reselect " + position);
            }
        });
        FragmentManager fm = activity.getSupportFragmentManager();

        tabs.setCurrentTab(0);
        fm.executePendingTransactions();
        Fragment home = fm.findFragmentByTag("home");
        assertTrue(home instanceof PageFragment && home.isVisible());
        // Tag "self" is still absent after tab 0 is selected, which shows the second fragment is
        // created on its first selection and not up front.
        assertNull(fm.findFragmentByTag("self"));

        // Clicking the child view at index 1 drives selection through the tab's own click handling
        // rather than through setCurrentTab.
        tabs.getChildAt(1).performClick();
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentByTag("self") instanceof OtherFragment);
        assertTrue(fm.findFragmentByTag("self").isVisible());
        assertTrue(home.isHidden());

        // A second tap on tab 1 must report a reselect, and the return to tab 0 a select; the
        // listener was attached after setCurrentTab(0), so that first selection is not in the
        // list.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        fm.executePendingTransactions();
        // assertSame shows the home fragment was reused and not recreated when its tab came back.
        assertSame(home, fm.findFragmentByTag("home"));
        assertFalse(home.isHidden());
        assertTrue(fm.findFragmentByTag("self").isHidden());
        assertEquals("[select 1, reselect 1, select 0]", heard.toString());
    }
}
