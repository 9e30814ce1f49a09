/*
 * Settings screen with a back button, an About entry, the signed-in account name and a switch for
 * push notifications. The switch state comes from JPushInterface.isPushStopped, both at startup
 * and after each switch click. This way the switch mirrors the push service instead of keeping a
 * state of its own.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalvizo.copd.R;
import com.dalvizo.copd.view.DeviceSetAlarmSwitchView;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView backButton;
    private TextView titleText;
    private RelativeLayout aboutLayout;
    private TextView accountText;
    private DeviceSetAlarmSwitchView pushSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.setting_about_rl:
                openActivity(AboutActivity.class);
                break;
        }
    }

    private void initData() {

    }

    private void initViews() {
        backButton = (TextView) findView(R.id.title_back);
        titleText = (TextView) findView(R.id.title_textView);
        titleText.setText(R.string.setting_title);
        aboutLayout = (RelativeLayout) findView(R.id.setting_about_rl);
        accountText = (TextView) findView(R.id.setting_account_value);
        pushSwitch = (DeviceSetAlarmSwitchView) findView(R.id.setting_push_switch_btn);
        backButton.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        // userInfo comes from BaseActivity. With no logged-in user, or an empty account, the text
        // keeps its layout value.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getAccount())) {
            accountText.setText(userInfo.getAccount());
        }
        pushSwitch.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean pushOn) {
                if (JPushInterface.isPushStopped(SettingActivity.this)) {
                    pushSwitch.setSelected(false);
                } else {
                    pushSwitch.setSelected(true);
                }
            }
        });
        if (JPushInterface.isPushStopped(this)) {
            pushSwitch.setSelected(false);
        } else {
            pushSwitch.setSelected(true);
        }
    }
}
