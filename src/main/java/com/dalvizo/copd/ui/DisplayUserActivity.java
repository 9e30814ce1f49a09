/*
 * Shows the signed-in user's profile read-only and offers editing and logout. onCreate registers
 * this page on an EventPoster, binds the views and draws the inherited userInfo. Each ExitEvent
 * reloads the first stored UserInfoDbModel row and draws it again. The title's right button opens
 * EditUserInfoActivity, and the exit button opens a confirm dialog whose OK signs out and closes
 * the page. onDestroy unregisters from the EventPoster.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.ExitEvent;
import com.dalvizo.copd.api.LogoutEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.widget.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DisplayUserActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Registered in onCreate and unregistered in onDestroy; also used to post the config change on
     * logout.
     */
    private EventPoster eventPoster;

    private TextView rightButton;
    private TextView backButton;
    private TextView logoutButton;

    // user avatar
    private CircleImageView avatarView;
    private TextView nameText;
    private TextView genderText;
    private TextView birthdayText;
    private TextView heightText;
    private TextView weightText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_layout);
        initEventPoster();
        initViews();
        // userInfo is an inherited field; showUserInfo returns early on null and leaves the
        // layout's default text.
        showUserInfo(userInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called with this activity when it is destroyed, the counterpart to register(this) in
        // initEventPoster.
        eventPoster.unregister(this);
    }

    @Subscribe
    public void onUserInfoChanged(ExitEvent event){
        // Reloads the first stored UserInfoDbModel row on each ExitEvent and redraws it; a null
        // result leaves the views as they were.
        userInfo = UserInfoDbModel.findFirst(UserInfoDbModel.class);
        showUserInfo(userInfo);
    }

    /********************************************* 事件绑定 ******************************************/
    private void initEventPoster() {
        eventPoster = new EventPoster();
        eventPoster.register(this);
    }

    private void initViews(){
        backButton = (TextView) findView(R.id.display_title_back);
        backButton.setOnClickListener(this);
        rightButton = (TextView) findView(R.id.display_title_right_btn);
        rightButton.setOnClickListener(this);
        logoutButton = (TextView) findView(R.id.display_exit_login_btn);
        logoutButton.setOnClickListener(this);

        avatarView = (CircleImageView) findView(R.id.display_user_avatar);
        nameText = (TextView) findView(R.id.display_name);
        genderText = (TextView) findView(R.id.display_gender);
        birthdayText = (TextView) findView(R.id.display_birthday);
        heightText = (TextView) findView(R.id.display_height);
        weightText = (TextView) findView(R.id.display_weight);
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo(UserInfoDbModel user){
        if(user == null) return;
        String avatarStr = user.getAvatar();
        String fullnameStr = user.getFullName();
        String genderStr = user.getGender();
        String birthdayStr = user.getBirthday();
        String heightStr = user.getHeight();
        String weightStr = user.getWeight();

        // Both null and empty strings show the placeholder --.
        nameText.setText(TextUtils.isEmpty(fullnameStr) ? "--" : fullnameStr);
        birthdayText.setText(TextUtils.isEmpty(birthdayStr) ? "--" : birthdayStr);
        // Height and weight show their raw string only when it parses to a positive number. For
        // example, "170" shows 170, while "0" shows --.
        heightText.setText((ParseUtils.parseNumber(heightStr)) <= 0 ? "--" : heightStr);
        weightText.setText((ParseUtils.parseNumber(weightStr)) <= 0 ? "--" : weightStr);

        // With no avatar URL the image view keeps whatever picture it already has.
        if(!TextUtils.isEmpty(avatarStr)){
            Picasso.with(this).load(avatarStr).into(avatarView);
        }

        // Gender is stored as the codes M or F. Calling equals on the literal also handles a null
        // value, which falls through to --.
        if("M".equals(genderStr)){
            genderText.setText("男");
        }else if("F".equals(genderStr)){
            genderText.setText("女");
        }else{
            genderText.setText("--");
        }

    }

    /********************************************* 监听 ******************************************/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.display_title_back){
            finish();
        }else if(id == R.id.display_title_right_btn){
            openActivity(EditUserInfoActivity.class);
        }else if(id == R.id.display_exit_login_btn){ // 退出登录
            showLogoutDialog();
        }
    }

    /********************************************* 其他 ******************************************/
    private BaseDialog showLogoutDialog(){
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.exits_layout, null);
        dialog.setContentView(view);
        ((TextView)view.findViewById(R.id.exits_cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is captured as final, and each button dismisses it only if it is
                // still showing.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        ((TextView)view.findViewById(R.id.exits_ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                // Sign-out does not wait for the server. The request's callbacks are empty, so the
                // config post, the LogoutEvent, the data clearing and finish all run right after
                // the request is issued.
                logout();
                eventPoster.postConfig(-1, 10, false);
                LogoutEvent logoutEvent = new LogoutEvent();
                // LogoutEvent goes on the NavigatorHolder bus, not through this page's
                // EventPoster, so other screens listening there can react.
                NavigatorHolder.getBus().post(logoutEvent);
                clearUserData();
                finish();
                overridePendingTransition(R.anim.alpha_anim, R.anim.slide_out_bottom);
            }
        });

        dialog.show();

        return dialog;
    }

    private void logout(){
        // Both callbacks are empty, so neither success nor failure of the logout request is acted
        // on.
        ApiClient.getInstance(this).logout(new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {
            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {
            }
        });
    }

}
