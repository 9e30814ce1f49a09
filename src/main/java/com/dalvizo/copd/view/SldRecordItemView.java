/*
 * Builds one card of an inhalation record list from an SLD5ListData: a date, a time drawn in an
 * asset font, and a mark shown when isSmooth parses to 0. Tapping either the time block or the
 * status text opens the record history through ImageUtil. showEmpty and showMore replace the time
 * block with a status line, and playAnimation fades and scales the card in.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.data.SLD5ListData;
import com.dalvizo.copd.util.DisplayUtil;
import com.dalvizo.copd.util.ImageUtil;
import com.dalvizo.copd.util.ParseUtils;

/**
* 吸药记录：单项
*/

@SuppressWarnings("all")
public class SldRecordItemView extends RelativeLayout {
    private int index;
    private SLD5ListData record;
    private Context context;

    private RelativeLayout rl;
    private LinearLayout llSldTimeLayout;
    private TextView tvFirstState;
    private TextView tvDate;
    private TextView tvTime;
    private ImageView ivSldBalanceMark;

    public SldRecordItemView(Context context, int i, SLD5ListData content) {
        super(context);
        index = i;
        record = content;
        this.context = context;
        initView();
    }

    /**
     * Shows a placeholder line in place of the time block and makes it non-clickable, so taps on
     * it do nothing.
     */
    public void showEmpty() {
        tvFirstState.setText("暂无记录");
        tvFirstState.setVisibility(VISIBLE);
        llSldTimeLayout.setVisibility(GONE);
        tvFirstState.setClickable(false);
    }

    /**
     * Same swap as showEmpty, but the line stays clickable so a tap reaches openRecordHistory.
     */
    public void showMore() {
        tvFirstState.setText("查看更多>");
        tvFirstState.setVisibility(VISIBLE);
        llSldTimeLayout.setVisibility(GONE);
        tvFirstState.setClickable(true);
    }

    /**
     * Both parts run 500 ms together: alpha goes from 0 to 1 while the card scales from 10% to
     * full size around its own centre.
     */
    public void playAnimation() {
        AnimationSet set = new AnimationSet(true);
        Animation a1 = new AlphaAnimation(0, 1);
        a1.setDuration(500);
        set.addAnimation(a1);

        Animation sc = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sc.setDuration(500);
        set.addAnimation(sc);

        rl.startAnimation(set);
    }

    /**
     * Card width is 19/36 of the screen width and height one third of it; on a 1080 px screen w =
     * 570, h = 360 and leftMargin = (1080 - 570) / 2 = 255, which centres the card below a 15 dp
     * top margin.
     */
    private void initView() {
        DisplayUtil instance = DisplayUtil.getInstance(context);
        int width = instance.getScreenWidth();
        int w = width * 19 / 36;
        int topMargin = instance.dpToPx(15);
        int leftMargin = (width - w) / 2;
        int h = width / 3;
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_sld_data_show, null);

        //背景
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(w, h);
        lp1.leftMargin = leftMargin;
        lp1.topMargin = topMargin;
        rl.setLayoutParams(lp1);

        // Loaded from assets on every construction; createFromAsset fails if the font file is
        // absent.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/text_otf.otf");

        //吸药时间
        llSldTimeLayout = (LinearLayout) view.findViewById(R.id.sld_ll);
        tvFirstState = (TextView) view.findViewById(R.id.first_state);
        tvDate = (TextView) view.findViewById(R.id.sld_date);
        tvTime = (TextView) view.findViewById(R.id.sld_time);
        ivSldBalanceMark = (ImageView) view.findViewById(R.id.sld_balance_mark);
        tvTime.setTypeface(typeFace);

        llSldTimeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUtil.openRecordHistory(context);
            }
        });
        tvFirstState.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtil.openRecordHistory(context);
            }
        });

        // Default state: time block visible, status line hidden until showEmpty or showMore is
        // called.
        tvFirstState.setVisibility(GONE);
        llSldTimeLayout.setVisibility(VISIBLE);

        // With a null record, or an empty date or time string, the affected views keep the text
        // and visibility from the layout.
        if (this.record != null) {
            String data = this.record.recordDate;
            if (!TextUtils.isEmpty(data)) {
                tvDate.setText(data);
            }

            String time = this.record.recordTime;
            if (!TextUtils.isEmpty(time)) {
                tvTime.setText(time);
            }
            int isSmooth = ParseUtils.parseInt(this.record.isSmooth);
            ivSldBalanceMark.setVisibility(isSmooth ==0? VISIBLE: GONE);
        }

        this.addView(view);
    }
}
