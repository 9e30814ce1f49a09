/*
 * Drives a sign-in screen that uses a phone number and a texted code. The user types an 11-digit
 * number, requests a code through ApiClient.sendCode, then submits the number and code through
 * ApiClient.login. Text watchers and a countdown keep the two buttons enabled only when their
 * inputs allow it. A successful login stores the user through dbHelper, posts a TimeEvent and the
 * stored model on the NavigatorHolder bus, sets push tags and an alias, may post auto-sync
 * devices, and closes the screen. Errors appear in a status bar that a delayed Handler message
 * hides after three seconds.
 */
package com.dalvizo.copd.ui;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.log.Logger;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.TimeEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.ble.AutoSyncBuilder;
import com.dalvizo.copd.ble.BleHelper;
import com.dalvizo.copd.data.AutoSyncDevice;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.helper.ActivityNavigator;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.helper.PushAliasManager;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.CountDownHelper;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.LocationUtils;
import com.dalvizo.copd.util.ParseUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private BleHelper bleHelper;
    private ActivityNavigator navigator;
    private PushAliasManager pushAliasManager;
    private AutoSyncBuilder autoSyncBuilder;

    private Button loginButton;
    private TextView sendCodeButton;
    private RelativeLayout statusLayout;
    private TextView statusText;
    private EditText accountEdit;
    private EditText codeEdit;
    private ImageView backButton;
    private LinearLayout agreeView;
    private CountDownHelper countDownHelper;

    private boolean sending = false;
    private LinearLayout accountLayout;
    private LinearLayout codeLayout;
    /**
     * True from a successful send-code response until the countdown finishes; while it is true,
     * typing in the account field does not re-enable the send-code button.
     */
    private boolean codeSent;

    /**
     * Read only once, when CountDownHelper is built in initViews, so changing the field later does
     * not change a helper that already exists.
     */
    private int countdownSeconds = 60; // 重新获取验证码的倒计时（秒）
    // 进入的类型
    private int enterType;

    private EventPoster eventPoster;

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates the
     * activity, which is the main thread here; message 1 hides the status bar and restores the
     * account field's normal background.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                // hide status text
                statusLayout.setVisibility(View.INVISIBLE);
                accountLayout.setBackgroundResource(R.drawable.new_login_edit_background);
            }
        }
    };

    /**
     * Posted on uiHandler with a 3000 ms delay by showStatus and showStatusById; it only sends
     * message 1, so the hiding itself is done in handleMessage.
     */
    private Runnable hideStatusTask = new Runnable() {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the bus registration made in initData and drops any pending hide task, so no hide
        // message is handled after the screen is destroyed.
        NavigatorHolder.getBus().unregister(this);
        hideLoading();
        cancelHideTask();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first press of Back (repeat count 0): it closes the screen with the
        // same exit animation as the back button and returns false; held-key repeats and other
        // keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            finish();
            // 退出动画
            overridePendingTransition(R.anim.alpha_anim, R.anim.slide_out_bottom);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        eventPoster = new EventPoster();
        NavigatorHolder.getBus().register(this);

        autoSyncBuilder = new AutoSyncBuilder(this);
        navigator = new ActivityNavigator(this);
        codeSent = false;
        // Set to -1 when the launching intent carries no enter type; the value is passed unchanged
        // to the TimeEvent and to navigator.handleType after login.
        enterType = getIntent().getIntExtra("extra_enter_type", -1);
        pushAliasManager = PushAliasManager.getInstance(this);
        bleHelper = new BleHelper(this);
    }

    private void initViews() {
        statusLayout = (RelativeLayout) findViewById(R.id.login_status_relative);
        statusText = (TextView) findViewById(R.id.login_status_text);

        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        loginButton.setEnabled(false);
        accountEdit = (EditText) findViewById(R.id.login_account_edit);
        codeEdit = (EditText) findViewById(R.id.login_code_edit);
        backButton = (ImageView) findViewById(R.id.login_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        agreeView = (LinearLayout) findViewById(R.id.login_agree_view);
        agreeView.setOnClickListener(this);

        sendCodeButton = (TextView) findViewById(R.id.login_send_code_btn);
        sendCodeButton.setOnClickListener(this);

        accountLayout = (LinearLayout) findViewById(R.id.login_account_linear);
        codeLayout = (LinearLayout) findViewById(R.id.login_code_linear);

        // Sets the starting button states from any text already in the fields, because the
        // watchers below fire only on later changes; the send button checks the trimmed number,
        // the login button checks the raw text.
        if (!TextUtils.isEmpty(accountEdit.getText().toString().trim())){

            sendCodeButton.setEnabled(true);
        }else {
            sendCodeButton.setEnabled(false);
        }

        if (TextUtils.isEmpty(accountEdit.getText().toString()) || TextUtils.isEmpty(codeEdit.getText().toString())) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
        // Account watcher: an empty number disables both buttons; a non-empty number enables login
        // when a code is present, and enables send-code unless a sent code's countdown is still
        // running.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String code = codeEdit.getText().toString();
                if(TextUtils.isEmpty(s)) {
                    sendCodeButton.setEnabled(false);
                    loginButton.setEnabled(false);
                } else {
                    if (!TextUtils.isEmpty(code)) {
                        loginButton.setEnabled(true);
                    }
                    // Returns before enabling send-code, so editing the number during the
                    // countdown does not turn the button on here.
                    if(codeSent) {
                        return;
                    }
                    sendCodeButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Code watcher: login is enabled only when both fields are non-empty and is disabled as
        // soon as the code is cleared; send-code is never touched here.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String phone = accountEdit.getText().toString();
                if(TextUtils.isEmpty(s)) {
                    loginButton.setEnabled(false);
                } else {
                    if (!TextUtils.isEmpty(phone)) {
                        loginButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Asks the parent not to intercept this touch stream, so a scrolling container does not
        // take over drags inside the field; returning false lets the EditText still handle the
        // event.
        accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        codeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        // 发送验证码按钮 倒计时
        countDownHelper = new CountDownHelper(sendCodeButton, "获取", countdownSeconds, 1);
        // When the countdown ends, the sent flag is cleared and send-code follows the account
        // field again: enabled if it has text, disabled if it is empty.
        countDownHelper.setCountDownListener(new CountDownHelper.CountDownListener() {
            @Override
            public void onFinish() {
                codeSent = false;
                // accountEdit 是否为空
                if (!TextUtils.isEmpty(accountEdit.getText().toString())){
                    sendCodeButton.setEnabled(true);
                }else {
                    sendCodeButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The pattern accepts 11 digits that start with 1 followed by a second digit from a
            // fixed set. For example, an 11-digit string beginning 13 passes, while one beginning
            // 12, or one of only 10 digits, shows the account error and sends no request.
            case R.id.login_send_code_btn: {
                String account = accountEdit.getText().toString();
                // 正则匹配手机号
                if(!AppUtils.matches(account,"^((1[34578][0-9])|(15[^4,\\D])|(18[0,1-9]))\\d{8}$")) {
                    showStatusById(R.string.login_account_error, true);
                    return;
                }
                sendVerifyCode(account);
            } break;
            case R.id.login_back: {
                // resetInputs only hides the keyboards; the typed text is left in place as the
                // screen closes.
                resetInputs();
                finish();
                // 退出动画
                overridePendingTransition(R.anim.alpha_anim, R.anim.slide_out_bottom);
            } break;
            case R.id.login_agree_view: {
                openActivity(SignAgreeActivity.class);
            } break;
            case R.id.login_btn: {
                // Clears any earlier status before validating, so only this attempt's error is
                // shown.
                showStatus("", false);

                hideKeyboards(accountEdit, codeEdit);
                String account = accountEdit.getText().toString();
                String code = codeEdit.getText().toString();

                if(!AppUtils.matches(account,"^((1[34578][0-9])|(15[^4,\\D])|(18[0,1-9]))\\d{8}$")) {
                    showStatusById(R.string.login_account_error, true);
                    return;
                }
                // Only the length is checked locally: a code shorter than 4 characters is rejected
                // before any request; for example "123" shows the code error, while "1234" goes to
                // the server.
                if(code.length() < 4) {
                    showStatus("验证码错误", true);
                    return;
                }

                showLoading();
                // The expiry is sent as the string "43200"; this showLoading is matched by a
                // hideLoading in every path of the login callback.
                login(account, code, String.valueOf(43200L));
            } break;
            default:
                break;
        }
    }

    private void resetInputs() {

        hideKeyboards(accountEdit, codeEdit);
    }

    /**
     * Removing the pending hide keeps an older timer from hiding a newer message early and stops a
     * hide from arriving after onDestroy.
     */
    private void cancelHideTask() {
        if(hideStatusTask != null) {
            uiHandler.removeCallbacks(hideStatusTask);
        }
    }

    /**
     * Showing restarts the 3-second timer: an error at t=0 and another at t=2s stays visible until
     * t=5s, because the first pending hide is removed. Passing show=false hides at once and leaves
     * any pending hide in place.
     */
    private void showStatus(String message, boolean show) {
        // should hide automatically?
        if (show) {
            cancelHideTask();
            uiHandler.postDelayed(hideStatusTask, 3000);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(message);
        } else {
            statusLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same steps as showStatus, but the text comes from a string resource id.
     */
    private void showStatusById(int id, boolean show) {
        // should hide automatically?
        if (show) {
            cancelHideTask();
            uiHandler.postDelayed(hideStatusTask, 3000);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(id);
        } else {
            statusLayout.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Posts the TimeEvent with the enter type first and the user model second, in that order;
     * nothing is written here, because the caller has already saved the model.
     */
    private void saveUserInfo(UserInfoDbModel model, int enterType) {
        TimeEvent event = new TimeEvent();
        event.setEnterType(enterType);
        NavigatorHolder.getBus().post(event);
        NavigatorHolder.getBus().post(model);
    }

    private void sendVerifyCode(String account) {
        // The send-code request passes the account and the fixed type string "3". Only a
        // successful response with a body is acted on; any other HTTP result does nothing visible.
        ApiClient.getInstance(this).sendCode(account, String.valueOf(3), new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                if(response.isSuccessful() && response.body() != null) {
                    BaseData result = response.body();
                    int code = ParseUtils.parseInt(result.errorCode);
                    // Error code 0 marks success: codeSent stops the account watcher from enabling
                    // send-code and the countdown starts. Any other code shows both a toast and
                    // the server message in the status bar.
                    if (code == 0) {
                        // Send code successfully.
                        codeSent = true;
                        countDownHelper.start();
                        showToast(R.string.send_code_success_text);
                    } else {
                        showToast(ErrorUtils.getErrorMessage(result));
                        showStatus(result.errorMsg,true);
                        Logger.error("errorMsg " + result.errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {
                // A transport failure only shows a toast; codeSent stays false, so the account
                // watcher can still enable send-code.
                showToast(ErrorUtils.getErrorMessage(ErrorUtils.NETWORK_ERROR));
            }
        });
    }

    private void login(String phone, String code, String expires) {
        ApiClient.getInstance(this).login(phone, code, expires, new Callback<LoginNewData>() {
            @Override
            public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                // A non-successful HTTP status falls through to hideLoading without any message.
                if (response.isSuccessful()) {
                    LoginNewData result = response.body();
                    if (result == null) {
                        hideLoading();
                        return;
                    }
                    int code = ParseUtils.parseInt(result.errorCode);
                    if (code == 0) {
                        // The device list is posted only when coarse-location permission is
                        // granted, Bluetooth is on, the list is non-empty, and location services
                        // are on or the SDK is 22 (Lollipop MR1) or lower; if any condition fails,
                        // posting is skipped but login continues.
                        List<AutoSyncDevice> list = autoSyncBuilder.getAutoSyncDevices(result);
                        // 检测地理位置权限、蓝牙开关
                        if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && bleHelper.isBluetoothEnabled() && list.size() > 0 && (LocationUtils.isLocationEnabled(LoginActivity.this) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)) {

                            eventPoster.postDeviceList(list);
                        }

                        // dbHelper stores the login result and returns the model, which is then
                        // posted on the bus.
                        UserInfoDbModel userInfo = dbHelper.saveUserInfo(result);
                        // 存储用户信息
                        saveUserInfo(userInfo, enterType);
                        pushAliasManager.setTags("logined");
                        pushAliasManager.setAlias(result.userId);

                        // When isFirst parses to 1, the navigator is skipped and the screen just
                        // closes; any other value lets the navigator route by enterType first.
                        if (ParseUtils.parseInt(result.isFirst) != 1) {
                            navigator.handleType(enterType);
                        }
                        finish();
                        // 退出动画
                        overridePendingTransition(R.anim.alpha_anim, R.anim.slide_out_bottom);
                    } else {
                        showStatus(ErrorUtils.getErrorMessage(result),true);
                    }
                }
                // Also reached after finish() on success, so the loading indicator is dismissed in
                // every response path.
                hideLoading();
            }

            @Override
            public void onFailure(Call<LoginNewData> call, Throwable t) {
                showStatus("网络异常",true);
                hideLoading();
            }
        });
    }
}
