/*
 * Shows the details of one CAT assessment. The score and the acute-exacerbation risk level arrive
 * as Intent extras, and initData reads them. initViews maps them to result text, control advice, a
 * background and a risk image. The score falls into four tiers split at 10, 20 and 30, and the
 * risk level from 0 to 3 picks one of four image and description pairs. The title bar's back entry
 * closes the screen, and its right entry opens CATHistoryActivity.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;

/**
 * 评估详情界面
 */
public class AssessCatDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays -1 when the extra is absent, and a value of -1 falls into the lowest score tier in
     * initViews.
     */
    private int assessScore = -1;//评估分数，由Intent传入
    private int acuteLevel = -1;//急性加重风险等级，由Intent传入

    private TextView titleBackView;//标题栏 返回按钮
    private TextView titleTextView;
    private TextView titleRightView;//标题栏 历史按钮

    private RelativeLayout resultLayout;
    private TextView scoreTextView;
    private TextView resultPerTextView;
    private TextView controlMethodsTextView;

    private ImageView acuteLevelImageView;
    private TextView acuteDescribeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assess_cat_detail_activity);
        initData();
        initViews();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back://点击返回
                finish();
                break;
            case R.id.title_right_tv://点击历史
                openActivity(CATHistoryActivity.class);
                break;
        }
    }

    private void initData() {
        // Both fields get -1 when the sender left out the extra.
        assessScore = getIntent().getIntExtra("intent_assess_score", -1);
        acuteLevel = getIntent().getIntExtra("intent_acute_venture_result_level", -1);
    }

    private void initViews() {
        titleBackView = findView(R.id.title_back);
        titleBackView.setOnClickListener(this);

        titleTextView = findView(R.id.title_textView);
        titleTextView.setText("评估详情");

        titleRightView = findView(R.id.title_right_tv);
        titleRightView.setText("历史");
        titleRightView.setOnClickListener(this);

        scoreTextView = findView(R.id.assess_cat_d_score_tv);
        resultLayout = findView(R.id.assess_cat_d_rl);
        resultPerTextView = findView(R.id.assess_cat_d_result_per_value);
        controlMethodsTextView = findView(R.id.assess_cat_d_result_control_methods_value);

        acuteLevelImageView = findView(R.id.assess_cat_d_acute_level_tv);
        acuteDescribeTextView = findView(R.id.assess_cat_d_acute_describe_tv);
        //设置评分结果和急性加重等级的文本和图片
        scoreTextView.setText("" + assessScore);
        // Each tier includes its upper bound: 10 gives s, 11 to 20 give m, 21 to 30 give x, and 31
        // and above give xl. Every value up to 10, including -1 from a missing extra, takes the
        // first tier.
        if (assessScore <= 10) {
            resultPerTextView.setText(R.string.cat_result_per_s);
            controlMethodsTextView.setText(R.string.cat_control_methods_s);
            resultLayout.setBackgroundResource(R.drawable.cat_item_s_bg);
        } else if (assessScore > 10 && assessScore <= 20) {
            resultPerTextView.setText(R.string.cat_result_per_m);
            controlMethodsTextView.setText(R.string.cat_control_methods_m);
            resultLayout.setBackgroundResource(R.drawable.cat_item_m_bg);
        } else if (assessScore > 20 && assessScore <= 30) {
            resultPerTextView.setText(R.string.cat_result_per_x);
            controlMethodsTextView.setText(R.string.cat_control_methods_x);
            resultLayout.setBackgroundResource(R.drawable.cat_item_x_bg);
        } else if (assessScore > 30) {
            resultPerTextView.setText(R.string.cat_result_per_xl);
            controlMethodsTextView.setText(R.string.cat_control_methods_xl);
            resultLayout.setBackgroundResource(R.drawable.cat_item_xl_bg);
        }
        // Levels outside 0 to 3, such as -1, leave the image and the description as the layout
        // defines them.
        if (acuteLevel == 0) {
            acuteLevelImageView.setImageResource(R.mipmap.acute_v_a_tv);
            acuteDescribeTextView.setText(R.string.acute_venture_describe_a);
        } else if (acuteLevel == 1) {
            acuteLevelImageView.setImageResource(R.mipmap.acute_v_b_tv);
            acuteDescribeTextView.setText(R.string.acute_venture_describe_b);
        } else if (acuteLevel == 2) {
            acuteLevelImageView.setImageResource(R.mipmap.acute_v_c_tv);
            acuteDescribeTextView.setText(R.string.acute_venture_describe_c);
        } else if (acuteLevel == 3) {
            acuteLevelImageView.setImageResource(R.mipmap.acute_v_d_tv);
            acuteDescribeTextView.setText(R.string.acute_venture_describe_d);
        }
    }

}
