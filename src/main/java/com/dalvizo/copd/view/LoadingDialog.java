/*
 * Dialog that shows a load_layout whose image holds a LoadingDrawable, configured and started on
 * each showLoading call before show(). The layout is kept in contentView2 and set as content in
 * the constructor; BaseDialog's contentView stays unassigned here.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.widget.LoadingDrawable;

public class LoadingDialog extends BaseDialog {
    private ImageView loadBar;
    private TextView loadText;
    private View contentView2;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    /**
     * Every call builds a new drawable and replaces the previous one on the image; it runs fully
     * opaque, with trim from 0 to 1, the arrow hidden and colours taken from load_bar_colors.
     */
    public void showLoading() {
        LoadingDrawable loadingBarDrawable = new LoadingDrawable(context, contentView2);
        loadBar.setImageDrawable(loadingBarDrawable);
        loadingBarDrawable.setColors(context.getResources().getIntArray(R.array.load_bar_colors));
        loadingBarDrawable.updateSize(1);
        loadingBarDrawable.setAlpha(255);
        loadingBarDrawable.setStartEndTrim(0.0F, 1.0F);
        loadingBarDrawable.setProgressRotation(1.0F);
        loadingBarDrawable.setArrowScale(1.0F);
        loadingBarDrawable.showArrow(false);
        loadingBarDrawable.start();
        show();
    }

    private void initView() {
        contentView2 = LayoutInflater.from(context).inflate(R.layout.load_layout, null);
        loadBar = (ImageView) contentView2.findViewById(R.id.load_bar);
        loadText = (TextView) contentView2.findViewById(R.id.load_text);
        setContentView(contentView2);
    }
}
