/*
 * Entry screen for the symptom assessments; it opens the MMRC or CAT questionnaire and closes
 * itself. When no user is logged in, it shows a login prompt from a ViewStub. After
 * ActivityNavigator.defaultInterval it sends message 0 to its Handler, which opens LoginActivity.
 * A UserInfoDbModel event on the NavigatorHolder bus reloads the user, cancels that pending
 * navigation and hides the prompt, while a StartEvent closes the screen. Bus registration happens
 * in initData and is undone in onDestroy, which also clears the Handler.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.StartEvent;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.helper.ActivityNavigator;
import com.dalvizo.copd.helper.NavigatorHolder;

import org.litepal.crud.DataSupport;

public class SymptomAssessActivity extends BaseActivity implements View.OnClickListener {
    private TextView backButton;
    private TextView titleText;
    private RelativeLayout mmrcLayout;
    private RelativeLayout actLayout;
    private View loginTipsView;
    private ActivityNavigator navigator;
    /**
     * Bound to the thread that creates the activity. Message 0 opens the login screen with a
     * bottom slide-in animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    navigator.navigateTo(LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.symptom_assess_activity);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending callbacks and messages stops the delayed login navigation from firing
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        NavigatorHolder.getBus().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.symptom_assess_mmrc_rl:
                openActivity(MMRCActivity.class);
                finish();
                break;
            case R.id.symptom_assess_act_rl:
                openActivity(CATActivity.class);
                finish();
                break;
            case R.id.login_tips_text:
                // Opens the login screen only while the user is still logged out.
                if (userInfo == null) {
                    navigator.navigateTo(LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                }
                break;
        }
    }

    @Subscribe
    public void loginStatus(UserInfoDbModel event) {
        try {
            userInfo = DataSupport.findFirst(UserInfoDbModel.class);
            handler.removeCallbacksAndMessages(null);
            hideLoginTips();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void finishEvent(StartEvent event) {
        finish();
    }

    private void initData() {
        NavigatorHolder.getBus().register(this);
        navigator = new ActivityNavigator(this);
    }

    private void initViews() {
        backButton = findView(R.id.title_back);
        backButton.setOnClickListener(this);
        titleText = findView(R.id.title_textView);
        titleText.setText(R.string.symptom_assess_title);
        mmrcLayout = findView(R.id.symptom_assess_mmrc_rl);
        mmrcLayout.setOnClickListener(this);
        actLayout = findView(R.id.symptom_assess_act_rl);
        actLayout.setOnClickListener(this);
        // A logged-out user sees the prompt and is taken to login after the default interval,
        // unless a login event cancels it first. The runnable only posts message 0, so
        // handleMessage performs the navigation.
        if (userInfo == null) {
            showLoginTips("登录");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, ActivityNavigator.defaultInterval);
        }
    }

    /**
     * The stub can be inflated only once; later calls reuse the stored view and just make it
     * visible. If the stub is gone and no view is stored, nothing is shown.
     */
    private void showLoginTips(String tips) {
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.VISIBLE);
            return;
        }
        ViewStub viewStub = (ViewStub) findViewById(R.id.symptom_assess_login);
        if (viewStub != null) {
            loginTipsView = viewStub.inflate();
            TextView tipsText = (TextView) loginTipsView.findViewById(R.id.login_tips_text);
            tipsText.setOnClickListener(this);
            // Styled text: a white prefix followed by the tips word in blue.
            tipsText.setText(Html.fromHtml("<font color='#ffffff'>请</font><font color='#07A3FF'>" + tips + "</font>"));
            RelativeLayout tipsLayout = (RelativeLayout) loginTipsView.findViewById(R.id.login_tips_relative);
            tipsLayout.setOnClickListener(this);
            // The container is disabled, so taps on it do not reach onClick; the text is the
            // clickable part.
            tipsLayout.setEnabled(false);
        }
    }

    private void hideLoginTips() {
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.GONE);
        }
    }
}
