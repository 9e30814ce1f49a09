/*
 * Wraps an inflated footer layout whose thank-doctor icon forwards taps to one ThankDocListener
 * supplied by the owner.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvizo.copd.R;

/**
 * 文件描述:肺言明细底部
 */

public class CircleDetailFooterView extends RelativeLayout {

    public interface ThankDocListener{
        void onThankDoc();
    }
    private ImageView thanksDocIcon;
    private ThankDocListener thankDocListener;

    public CircleDetailFooterView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Replaces any earlier listener; only the last one set receives taps.
     */
    public void setOnThankDocClickListener(ThankDocListener thankDocListener){
        this.thankDocListener = thankDocListener;
    }

    private void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.circle_detail_footer_layout, null);
        thanksDocIcon = (ImageView) view.findViewById(R.id.circle_detail_thanks_doc_iv);
        thanksDocIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener check is made here, so setOnThankDocClickListener must be called
                // before the icon can be tapped.
                thankDocListener.onThankDoc();
            }
        });
        addView(view);
    }

}
