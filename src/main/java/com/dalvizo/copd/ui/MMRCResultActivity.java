/*
 * Shows the mMRC grade passed in by the questionnaire screen and offers follow-up actions.
 * initData reads the level and record id from the intent and registers on the event bus. initViews
 * wires the title bar and the button, and showLevel then fills in the text, so it must run after
 * the views are found. The button forwards the grade and record id to AcuteVentureActivity, the
 * right-hand title text opens the history page, and a StartEvent from the bus closes the screen.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.StartEvent;

/**
 * mMRC 评估结果页面
 */
public class MMRCResultActivity extends BaseActivity implements View.OnClickListener {
    private EventPoster eventBus;
    private TextView titleBack, rightText, titleText, levelText, stateText;
    private Button resultButton;

    private int level = -1;
    /**
     * Replaced in initData by the intent extra, which is null if the launching intent does not
     * carry one.
     */
    private String postId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mmrc_result_activity);
        initData();
        initViews();

        showLevel(level);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // 返回
                finish();
                break;
            case R.id.title_right_tv:
                // 历史
                openActivity(CATHistoryActivity.class);
                break;
            case R.id.mmrc_result_btn: {
                Intent intent = new Intent(this, AcuteVentureActivity.class);
                intent.putExtra("intent_assess_type", 1);
                // Sends assessment type 1 and passes the level as the score (level 3 is sent as
                // score 3), together with the record id from the questionnaire.
                intent.putExtra("intent_assess_score", level);
                intent.putExtra("intent_assess_post_id", postId);

                startActivity(intent);

            } break;
            default:
                break;
        }
    }

    /**
     * 收到事件后关闭页面
     * */
    @Subscribe
    public void finishEvent(StartEvent event) {
        finish();
    }

    private void initData() {
        // 获取Level 值
        level = getIntent().getIntExtra("intent_mmrc_level", -1);
        // Post Id
        postId = getIntent().getStringExtra("intent_assess_post_id");
        eventBus = new EventPoster();
        // Registered here so finishEvent can receive StartEvent; onDestroy unregisters it.
        eventBus.register(this);
    }

    private void initViews() {
        titleBack = findView(R.id.title_back);
        titleBack.setOnClickListener(this);

        rightText = findView(R.id.title_right_tv);
        rightText.setText("历史");
        rightText.setOnClickListener(this);

        titleText = findView(R.id.title_textView);
        titleText.setText(R.string.mmrc_result_title_text);

        levelText = findView(R.id.mmrc_result_level_tv);
        stateText = findView(R.id.mmrc_result_state_tv);

        resultButton = findView(R.id.mmrc_result_btn);
        resultButton.setOnClickListener(this);
    }

    private void showLevel(int level) {
        switch(level) {
            // Levels 0 and 1 share one state text and colour, and levels 2 to 4 share another; any
            // other value, such as the default -1, leaves both views as the layout defines them.
            case 0:
            case 1:
                levelText.setText("mMRC " + level + " 级");
                stateText.setText(R.string.mmrc_state_s_text);
                levelText.setTextColor(ContextCompat.getColor(this, R.color.mmrc_s_color));
                stateText.setTextColor(ContextCompat.getColor(this, R.color.mmrc_s_color));
                break;
            case 2:
            case 3:
            case 4:
                levelText.setText("mMRC " + level + " 级");
                stateText.setText(R.string.mmrc_state_l_text);
                levelText.setTextColor(ContextCompat.getColor(this, R.color.mmrc_l_color));
                stateText.setTextColor(ContextCompat.getColor(this, R.color.mmrc_l_color));
                break;
        }
    }
}
