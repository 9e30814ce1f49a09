/*
 * Shows a CAT score taken from the intent, with state, per and advice texts and a background
 * picked by score band. It also offers to open the history list or retake the test. initData has
 * to run before initViews and showResult, because it loads the typeface and score they use. The
 * screen registers on its own EventPoster and finishes when a StartEvent arrives, unregistering in
 * onDestroy.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.StartEvent;

public class CATResultActivity extends BaseActivity implements View.OnClickListener {

    private Typeface typeface;
    private EventPoster eventPoster;
    /**
     * Read from the "cat_result_score" extra with a default of 0, so a missing extra shows the
     * lowest band.
     */
    private int score;
    /**
     * Carried through to the retake screen. It is null when the intent lacks the extra.
     */
    private String postId = "";

    private TextView backBtn, titleRightBtn;
    private TextView scoreValue,stateValue,perValue, controlMethodsValue;
    private Button againBtn;
    private RelativeLayout resultLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cat_result_layout);
        initData();
        initViews();
        showResult(score);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventPoster.unregister(this);
    }

    private void initData() {
        typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        score = getIntent().getIntExtra("cat_result_score", 0);
        postId = getIntent().getStringExtra("intent_assess_post_id");
        // Registering this instance is what lets finishEvent receive StartEvent; onDestroy
        // unregisters the same instance.
        eventPoster = new EventPoster();
        eventPoster.register(this);
    }

    private void initViews() {
        backBtn = findView(R.id.cat_back_btn);
        backBtn.setOnClickListener(this);
        titleRightBtn = findView(R.id.cat_result_title_right_btn);
        titleRightBtn.setOnClickListener(this);
        scoreValue = findView(R.id.cat_score_value);
        scoreValue.setTypeface(typeface);
        stateValue = findView(R.id.cat_state_value);
        perValue = findView(R.id.cat_result_per_value);
        controlMethodsValue = findView(R.id.cat_result_control_methods_value);
        againBtn = findView(R.id.cat_result_again_btn);
        againBtn.setOnClickListener(this);
        resultLayout = findView(R.id.cat_result_rl);
    }

    /**
     * Bands are ≤10, 11 to 20, 21 to 30 and >30, and each sets all three texts and the background.
     * Example: score 25 selects the _x strings and cat_result_x_bg. A negative score falls in the
     * first band.
     */
    private void showResult(int score) {
        scoreValue.setText(String.valueOf(score));
        if (score <= 10) {
            stateValue.setText(R.string.cat_result_state_s);
            perValue.setText(R.string.cat_result_per_s);
            controlMethodsValue.setText(R.string.cat_control_methods_s);
            resultLayout.setBackgroundResource(R.drawable.cat_result_s_bg);
        } else if (score > 10 && score <= 20) {
            stateValue.setText(R.string.cat_result_state_m);
            perValue.setText(R.string.cat_result_per_m);
            controlMethodsValue.setText(R.string.cat_control_methods_m);
            resultLayout.setBackgroundResource(R.drawable.cat_result_m_bg);
        } else if (score > 20 && score <= 30) {
            stateValue.setText(R.string.cat_result_state_x);
            perValue.setText(R.string.cat_result_per_x);
            controlMethodsValue.setText(R.string.cat_control_methods_x);
            resultLayout.setBackgroundResource(R.drawable.cat_result_x_bg);
        } else if (score > 30) {
            stateValue.setText(R.string.cat_result_state_xl);
            perValue.setText(R.string.cat_result_per_xl);
            controlMethodsValue.setText(R.string.cat_control_methods_xl);
            resultLayout.setBackgroundResource(R.drawable.cat_result_xl_bg);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cat_back_btn:
                finish();
                break;
            case R.id.cat_result_title_right_btn:
                openActivity(CATHistoryActivity.class);
                break;
            case R.id.cat_result_again_btn:
                // 再测一次
                Intent intent = new Intent(this, AcuteVentureActivity.class);
                // The retake screen gets assess type 0, the current score and the post id. This
                // screen is not finished here; finishEvent closes it when a StartEvent arrives.
                intent.putExtra("intent_assess_type", 0);
                intent.putExtra("intent_assess_score", score);
                intent.putExtra("intent_assess_post_id", postId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void finishEvent(StartEvent startEvent) {
        finish();
    }
}
