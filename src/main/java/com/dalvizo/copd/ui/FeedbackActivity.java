/*
 * Collects free-text feedback and sends it with ApiClient.saveAdvice. A text watcher keeps the
 * submit button enabled only while the trimmed text is non-empty. A tap on submit by a signed-out
 * user opens LoginActivity instead. Otherwise a loading indicator stays up until the request's
 * callback hides it, and success clears the text and closes the screen. The phone row opens a call
 * dialog, and the activity stays registered on the NavigatorHolder bus from onCreate until
 * onDestroy.
 */
package com.dalvizo.copd.ui;

import retrofit2.Call;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ParseUtils;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private TextView submitButton;
    private EditText feedbackEdit;
    private LinearLayout phoneLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        NavigatorHolder.getBus().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the NavigatorHolder register(this) call in onCreate.
        NavigatorHolder.getBus().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_title_back:
                hideKeyboard(feedbackEdit);
                finish();
                break;
            case R.id.feedback_title_btn:
                // With no stored user, login opens with a slide-in transition and nothing is sent.
                if (userInfo == null) {
                    openActivity(LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    return;
                }
                String feedbackStr = feedbackEdit.getText().toString();
                // Whitespace-only text passes this check, but the watcher keeps the button
                // disabled for such text.
                if (TextUtils.isEmpty(feedbackStr)) {
                    showToast(R.string.feedback_toast_text);
                    return;
                }
                // showLoading comes before the request, and both callback paths call hideLoading.
                showLoading();
                hideKeyboard(feedbackEdit);
                submitFeedback(feedbackStr);
                break;
            case R.id.feedback_phone_layout:
                AppUtils.showCallDialog(this);
                break;
            default:
                break;

        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.feedback_title_textView);
        submitButton = (TextView) findViewById(R.id.feedback_title_btn);
        submitButton.setOnClickListener(this);
        backButton = (TextView) findViewById(R.id.feedback_title_back);
        feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        backButton.setOnClickListener(this);
        phoneLayout = (LinearLayout) findViewById(R.id.feedback_phone_layout);
        phoneLayout.setOnClickListener(this);

        // Sets the starting button state here, because the watcher added below fires only on later
        // edits.
        String feedbackText = feedbackEdit.getText().toString().trim();
        if (TextUtils.isEmpty(feedbackText)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (TextUtils.isEmpty(charSequence.toString().trim())) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * errorCode 0 clears the text box, shows a success toast and finishes. A non-zero code shows
     * the server's message. An unsuccessful HTTP response or a network failure shows the default
     * error.
     */
    private void submitFeedback(final String advice) {
        ApiClient.getInstance(this).saveAdvice(advice, new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                if (response.isSuccessful()) {
                    BaseData data = response.body();
                    int errorCode = ParseUtils.toInt(data.errorCode);
                    if (errorCode == 0) {
                        feedbackEdit.setText("");
                        showToast(R.string.send_success_text);
                        finish();
                    } else {
                        showToast(ErrorUtils.getErrorMessage(data));
                    }
                } else {
                    showToast(ErrorUtils.getErrorMessage(ErrorUtils.defaultError));
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {
                hideLoading();
                showToast(ErrorUtils.getErrorMessage(ErrorUtils.defaultError));
            }
        });
    }


}
