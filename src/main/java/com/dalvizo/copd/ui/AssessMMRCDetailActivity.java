/*
 * Shows the details of one mMRC dyspnea assessment, with the grade and the acute-exacerbation risk
 * level passed in as Intent extras and rendered by initViews. Grades 0 and 1 get the mild
 * background and text, and grades 2 to 4 get the severe ones. The risk level picks one of four
 * image and description pairs, the same way the CAT detail page does. The title's right entry
 * opens CATHistoryActivity, the same history screen the CAT page uses.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;

/**
 * mMRC评估结果详情页面
 */
public class AssessMMRCDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read from the same extra key as the CAT page, but here the value is an mMRC grade rather
     * than a score.
     */
    private int assessScore = -1;//mMRC评估等级，由Intent传入
    private int acuteLevel = -1;//急性加重风险等级，由Intent传入

    private RelativeLayout resultLayout;
    private TextView scoreTextView;
    private TextView stateTextView;

    private ImageView acuteLevelImageView;
    private TextView acuteDescribeTextView;

    private TextView titleBackView;//标题栏 返回按钮
    private TextView titleTextView;
    private TextView titleRightView;//标题栏 历史按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assess_mmrc_detail_activity);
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
                // Opens the CAT history screen, the same one AssessCatDetailActivity opens.
                openActivity(CATHistoryActivity.class);
                break;
        }
    }

    private void initData() {
        // Both fields default to -1 when the extra is missing.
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

        scoreTextView = findView(R.id.assess_mmrc_score_tv);
        resultLayout = findView(R.id.assess_mrc_detail_rl);
        stateTextView = findView(R.id.assess_mmrc_detail_state_tv);
        acuteLevelImageView = findView(R.id.assess_mmrc_detail_acute_level_tv);
        acuteDescribeTextView = findView(R.id.assess_mmrc_detail_acute_describe_tv);
        //设置评分结果和急性加重等级的文本和图片
        scoreTextView.setText(assessScore + "级");
        // Only grades 0 to 4 are mapped. Any other value, such as -1, leaves the background and
        // the state text as the layout defines them.
        if (assessScore == 0 || assessScore == 1) {
            resultLayout.setBackgroundResource(R.drawable.cat_item_s_bg);
            stateTextView.setText("mMRC呼吸困难评分：症状轻");
        } else if (assessScore == 2 || assessScore == 3 || assessScore == 4) {
            resultLayout.setBackgroundResource(R.drawable.cat_item_x_bg);
            stateTextView.setText("mMRC呼吸困难评分：症状重");
        }
        // Same level mapping as the CAT detail page. Values outside 0 to 3 change nothing.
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
