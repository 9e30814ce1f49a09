/*
 * Walks a first-time user through three guide pages in a ViewPager, with one indicator image per
 * page and an enter button on the last page that opens MainActivity. On creation it saves a
 * GuideModel row if none exists; WelcomeActivity checks for that row to skip the guide next time.
 * Swiping and tapping an indicator both go through goToPage and updateIndicator, which keep the
 * pager page, the enabled indicator and currentIndex in step and hide the indicator row on the
 * last page. Click handling tells the enter button from the indicators by their tag: the string
 * "enter" or an Integer page index.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvizo.copd.R;
import com.dalvizo.copd.consult.GuidePagerAdapter;
import com.dalvizo.copd.db.GuideModel;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class WelcomeGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Layouts are listed in page order. The last one must contain the btn_login button, and the
     * indicator row needs at least this many child images.
     */
    private static final int guideLayouts[] = {R.layout.activity_guide_view1, R.layout.activity_guide_view2,
            R.layout.activity_guide_view3};

    private ViewPager viewPager;

    private GuidePagerAdapter pagerAdapter;

    private List<View> pages;

    private Button enterButton;

    private LinearLayout indicatorLayout;

    private ImageView[] indicators;

    private int currentIndex;

    private GuideModel guideModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        guideModel = DataSupport.findFirst(GuideModel.class);
        // The saved row holds 0. WelcomeActivity checks only whether a row exists.
        if (guideModel == null) {
            GuideModel guideModel = new GuideModel();
            guideModel.setGuideModel(0);
            guideModel.saveThrows();
        }
        pages = new ArrayList<>();

        for (int i = 0; i < guideLayouts.length; i++) {
            View pageView = LayoutInflater.from(this).inflate(guideLayouts[i], null);

            // Only the last page gets the enter button wired up.
            if (i == guideLayouts.length - 1) {
                enterButton = (Button) pageView.findViewById(R.id.btn_login);
                enterButton.setTag("enter");
                enterButton.setOnClickListener(this);
            }
            pages.add(pageView);
        }

        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        pagerAdapter = new GuidePagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());

        initIndicators();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Not calling super.onKeyDown here keeps a first back press from closing the guide.
        // Repeated key events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initIndicators() {
        indicatorLayout = (LinearLayout) findViewById(R.id.ll);
        // The indicators are the first guideLayouts.length children of the indicator row, each
        // tagged with its page index for onClick. Only the current one is enabled, starting with
        // page 0.
        indicators = new ImageView[guideLayouts.length];

        for (int i = 0; i < guideLayouts.length; i++) {
            indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
            indicators[i].setEnabled(false);
            indicators[i].setOnClickListener(this);
            indicators[i].setTag(i);
        }

        currentIndex = 0;
        indicators[currentIndex].setEnabled(true);
    }

    private void goToPage(int page) {

        // Out-of-range pages are ignored. The indicator row hides on the last page, where the
        // enter button is, and shows on the others; with three layouts, page 2 hides it.
        if (page < 0 || page >= guideLayouts.length) {
            return;
        }
        viewPager.setCurrentItem(page);

        if (page == guideLayouts.length - 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateIndicator(int position) {

        // Enables the new position's indicator, disables the old one, then records the new
        // position. Selecting the current page again changes nothing.
        if (position >= 0 && position <= guideLayouts.length && currentIndex != position) {
            indicators[position].setEnabled(true);
            indicators[currentIndex].setEnabled(false);
            currentIndex = position;
        }
    }

    @Override
    public void onClick(View view) {
        // The tag "enter" marks the enter button. Every other clickable view here is an indicator
        // whose tag is its Integer page index.
        if (view.getTag().equals("enter")) {
            enterMain();
        } else {
            int pos = (Integer) view.getTag();
            goToPage(pos);
            updateIndicator(pos);
        }
    }

    private void enterMain() {
        Intent intent = new Intent(WelcomeGuideActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            goToPage(position);
            updateIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

}
