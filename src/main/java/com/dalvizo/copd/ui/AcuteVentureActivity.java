/*
 * Reads the assessment type, score and post id from the starting intent, lets the user pick one of
 * two answers, and on submit sends the answer and the computed level for that post. Only a
 * response that is both successful and carries errorCode 0 moves on: it posts StartEvent, opens
 * the matching detail screen with the score and level, and finishes. Any other outcome shows a
 * toast and stays on this screen.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.StartEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ParseUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 急性加重风险: the step after a CAT (type 0) or mMRC (type 1) result. The answer on past
 * exacerbations and the symptom score give the level 0..3 (A..D), saved on the assessment's post;
 * then the result screens close and the assessment's detail opens.
 */
public class AcuteVentureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 selects CAT and any other value mMRC, both in getLevel and when choosing the detail screen
     * after saving. A missing extra reads as 0, so CAT.
     */
    private int assessType;
    private int assessScore;
    private String postId;
    /** 0: at most one exacerbation and no hospital stay; 1: two or more, or a hospital stay. */
    private int answer = -1;

    private TextView lowView, highView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acute_venture_activity);
        assessType = getIntent().getIntExtra("intent_assess_type", 0);
        assessScore = getIntent().getIntExtra("intent_assess_score", 0);
        postId = getIntent().getStringExtra("intent_assess_post_id");

        findView(R.id.title_back).setOnClickListener(this);
        ((TextView) findView(R.id.title_textView)).setText(R.string.acute_title);
        lowView = findView(R.id.acute_venture_low_tv);
        lowView.setOnClickListener(this);
        highView = findView(R.id.acute_venture_high_tv);
        highView.setOnClickListener(this);
        submitButton = findView(R.id.acute_venture_submit_btn);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.acute_venture_low_tv:
                selectAnswer(0);
                break;
            case R.id.acute_venture_high_tv:
                selectAnswer(1);
                break;
            case R.id.acute_venture_submit_btn:
                submitSummary(getLevel());
                break;
        }
    }

    private void selectAnswer(int value) {
        // The two views act as a pair, with exactly one selected afterwards, and submit is enabled
        // once any answer is chosen.
        answer = value;
        lowView.setSelected(value == 0);
        highView.setSelected(value == 1);
        submitButton.setEnabled(true);
    }

    /** More symptoms are a CAT score of 10 or more, or an mMRC grade of 2 or more. */
    private int getLevel() {
        // Worked cases: CAT 12 with answer 1 gives 1*2+1 = 3 (D); mMRC 1 with answer 0 gives 0
        // (A); CAT 9 with answer 1 gives 2 (C).
        boolean moreSymptoms = assessType == 0 ? assessScore >= 10 : assessScore >= 2;
        return answer * 2 + (moreSymptoms ? 1 : 0);
    }

    private void submitSummary(final int level) {
        showLoading();
        // Both values travel as strings. The level is passed in rather than computed again, so the
        // level sent and the level shown on the detail screen are the same value.
        ApiClient.getInstance(this).createAssessSummary(postId, String.valueOf(answer), String.valueOf(level), new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                hideLoading();
                // Loading is hidden first on every path, so a failed request leaves the screen
                // usable for another try.
                if (!response.isSuccessful()) {
                    showToast(ErrorUtils.getErrorMessage(ErrorUtils.REQUEST_FAILED));
                    return;
                }
                BaseData data = response.body();
                // A server rejection can come with a successful HTTP status, so errorCode is
                // checked separately and its message shown.
                if (ParseUtils.parseInt(data.errorCode) != 0) {
                    showToast(ErrorUtils.getErrorMessage(data));
                    return;
                }
                // Closes the hub and the result screen, then shows the assessment with its level.
                NavigatorHolder.getBus().post(new StartEvent());
                Intent intent = new Intent(AcuteVentureActivity.this,
                        assessType == 0 ? AssessCatDetailActivity.class : AssessMMRCDetailActivity.class);
                intent.putExtra("intent_assess_score", assessScore);
                intent.putExtra("intent_acute_venture_result_level", level);
                startActivity(intent);
                // Finished after starting the detail screen, so back from the detail does not
                // return to this question.
                finish();
            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {
                hideLoading();
                showToast(ErrorUtils.getErrorMessage(ErrorUtils.NETWORK_ERROR));
            }
        });
    }
}
