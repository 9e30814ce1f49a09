/*
 * Shifts each ViewPager page sideways in proportion to how far its center is from the pager's
 * center.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    private ViewPager viewPager;
    private int offset;

    public ScalePageTransformer(Context context) {
        offset = dpToPx(context,160);
    }
    @Override
    public void transformPage(View view, float position) {

        if (viewPager == null){
            // Cached on the first call; each page is cast to have the pager as its direct parent.
            viewPager = (ViewPager) view.getParent();
        }

        float viewCenter = view.getLeft() - viewPager.getScrollX() + view.getMeasuredWidth() / 2;//获取页面view中心位置
        float pageCenter = viewPager.getMeasuredWidth() / 2;//获取pageview中心位置
        float offsetPercent = (viewCenter - pageCenter) / viewPager.getMeasuredWidth();//view中心点与pageview中心点的差值，与pageview宽度比

        // A centered page gets offsetPercent 0 and stays put. A page one pager width to the right
        // gets 1 and moves left by the full 160 dp offset.
        view.setTranslationX(-offset * offsetPercent);
    }
    private int dpToPx(Context context,float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }
}
