/*
 * Presents a five-option mMRC questionnaire in which at most one row is selected at a time, and
 * submits the chosen grade. Tapping a row selects it, sets level and score to its index 0 to 4 and
 * clears the other boxes; tapping a row that is already selected clears it and resets both values
 * to -1. The submit button is enabled only while a box is selected. Submitting sends the values
 * through ApiClient.saveAct and, on success, opens MMRCResultActivity with the level and the
 * returned record id, posts a PauseEvent and closes.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.PauseEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.SaveCatData;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.zhy.autolayout.AutoLinearLayout;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

/**
 * mMRC 测试页面
 */
public class MMRCActivity extends BaseActivity implements View.OnClickListener {
    private EventPoster eventBus;
    private TextView titleBack, titleText;
    private AutoLinearLayout question1Layout, question2Layout, question3Layout, question4Layout, question5Layout;
    private ImageView checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;
    private Button submitButton;

    /**
     * -1 means no option is chosen, and 0 to 4 follow the row order; score is set equal to level
     * at every assignment in this class.
     */
    private int level = -1;
    private int score = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mmrc_activity);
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
        // Mirrors the register(this) in initData. The activity is unregistered when it is
        // destroyed.
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // 返回
                finish();
                break;
            case R.id.mmrc_q_li_1:
                // Tapping the selected row deselects it: a first tap on row 1 gives level 0 and
                // enables submit, and a second tap returns level to -1 and disables submit.
                if(checkBox1.isSelected()) {
                    checkBox1.setSelected(false);
                    level = -1;
                    score = -1;
                } else {
                    level = 0;
                    score = 0;
                    selectOnly(checkBox1, checkBox2, checkBox3, checkBox4, checkBox5);
                }
                // Recomputed from the boxes after each tap rather than from level, so the button
                // follows the visible selection.
                submitButton.setEnabled(isAnySelected());
                break;
            case R.id.mmrc_q_li_2:
                if(checkBox2.isSelected()) {
                    checkBox2.setSelected(false);
                    level = -1;
                    score = -1;
                } else {
                    level = 1;
                    score = 1;
                    selectOnly(checkBox2, checkBox1, checkBox3, checkBox4, checkBox5);
                }
                submitButton.setEnabled(isAnySelected());
                break;
            case R.id.mmrc_q_li_3:
                if(checkBox3.isSelected()) {
                    checkBox3.setSelected(false);
                    level = -1;
                    score = -1;
                } else {
                    level = 2;
                    score = 2;
                    selectOnly(checkBox3, checkBox1, checkBox2, checkBox4, checkBox5);
                }
                submitButton.setEnabled(isAnySelected());
                break;
            case R.id.mmrc_q_li_4:
                if(checkBox4.isSelected()) {
                    checkBox4.setSelected(false);
                    level = -1;
                    score = -1;
                } else {
                    level = 3;
                    score = 3;
                    selectOnly(checkBox4, checkBox1, checkBox2, checkBox3, checkBox5);
                }
                submitButton.setEnabled(isAnySelected());
                break;
            case R.id.mmrc_q_li_5:
                if(checkBox5.isSelected()) {
                    checkBox5.setSelected(false);
                    level = -1;
                    score = -1;
                } else {
                    level = 4;
                    score = 4;
                    selectOnly(checkBox5, checkBox1, checkBox2, checkBox3, checkBox4);
                }
                submitButton.setEnabled(isAnySelected());
                break;
            case R.id.mmrc_submit_btn:
                // 提交
                submitAssessment(level, score);
                break;
            default:
                break;
        }
    }

    private void initData() {
        eventBus = new EventPoster();
        eventBus.register(this);
    }

    private void initViews() {
        titleBack = findView(R.id.title_back);
        titleBack.setOnClickListener(this);

        titleText = findView(R.id.title_textView);
        titleText.setText(R.string.mmrc_title_text);

        question1Layout = findView(R.id.mmrc_q_li_1);
        question1Layout.setOnClickListener(this);
        question2Layout = findView(R.id.mmrc_q_li_2);
        question2Layout.setOnClickListener(this);
        question3Layout = findView(R.id.mmrc_q_li_3);
        question3Layout.setOnClickListener(this);
        question4Layout = findView(R.id.mmrc_q_li_4);
        question4Layout.setOnClickListener(this);
        question5Layout = findView(R.id.mmrc_q_li_5);
        question5Layout.setOnClickListener(this);

        checkBox1 = findView(R.id.mmrc_checkBox_1);
        checkBox2 = findView(R.id.mmrc_checkBox_2);
        checkBox3 = findView(R.id.mmrc_checkBox_3);
        checkBox4 = findView(R.id.mmrc_checkBox_4);
        checkBox5 = findView(R.id.mmrc_checkBox_5);

        submitButton = findView(R.id.mmrc_submit_btn);
        submitButton.setOnClickListener(this);
        // Starts disabled because nothing is selected yet.
        submitButton.setEnabled(false);
    }

    /**
     * Marks the first view as selected and every other passed view as unselected; each caller
     * lists the four other boxes, which keeps the choice to a single row.
     */
    private void selectOnly(ImageView selected, ImageView... views) {
        selected.setSelected(true);
        for(ImageView view : views) {
            view.setSelected(false);
        }
    }

    private boolean isAnySelected() {
        return checkBox1.isSelected()||checkBox2.isSelected()||checkBox3.isSelected()||checkBox4.isSelected()||checkBox5.isSelected();
    }
    /**
     * 提交评估结果
     * */
    private void submitAssessment(int level, int score) {
        showLoading();
        // The request sends an empty first field, the fixed type string "11", and level and score
        // as decimal strings; for example, row 3 sends "2" and "2".
        ApiClient.getInstance(this).saveAct("", String.valueOf(11), String.valueOf(level), String.valueOf(score), new Callback<SaveCatData>() {
            @Override
            public void onResponse(Call<SaveCatData>
                                                   call, Response<SaveCatData> response) {
                if(response.isSuccessful()) {
                    SaveCatData result = response.body();
                    int code = ParseUtils.parseInt(result.errorCode);
                    // On error code 0, the level and the record id returned by the server go to
                    // the result page, and the PauseEvent is posted before this screen finishes.
                    if(code == 0) {
                        // open result activity.
                        Intent intent = new Intent(MMRCActivity.this, MMRCResultActivity.class);
                        intent.putExtra("intent_mmrc_level", MMRCActivity.this.level);
                        intent.putExtra("intent_assess_post_id", result.id);
                        startActivity(intent);
                        eventBus.postEvent(new PauseEvent());
                        finish();
                    } else {
                        // A server error code or a non-successful HTTP status shows a toast and
                        // keeps the screen open, so the user can submit again; loading is hidden
                        // in both paths.
                        showToast(ErrorUtils.getErrorMessage(result));
                    }
                } else {
                    showToast(ErrorUtils.getErrorMessage(ErrorUtils.REQUEST_FAILED));
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<SaveCatData> call, Throwable t) {
                showToast(ErrorUtils.getErrorMessage(ErrorUtils.NETWORK_ERROR));
                hideLoading();
            }
        });
    }
}
