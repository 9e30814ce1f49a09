/*
 * Shows the signed-in user's name and avatar above menu rows that open other pages, or login tips
 * and a delayed jump to the login page when no user is held. The user is the first UserInfoDbModel
 * row in the LitePal store. It is reloaded whenever an Otto event arrives on the bus registered in
 * onCreate and released in onDestroy. Taps on the rows and on the tips all pass through onClick.
 * The delayed redirect goes through the Handler, which checks userInfo and loginRedirected again
 * when the message arrives, so a login or a tap before the delay ends cancels the jump.
 */
package com.dalvizo.copd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.ExitEvent;
import com.dalvizo.copd.api.LogoutEvent;
import com.dalvizo.copd.helper.ActivityNavigator;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.ui.BindDevManageActivity;
import com.dalvizo.copd.ui.DisplayUserActivity;
import com.dalvizo.copd.ui.FeedbackActivity;
import com.dalvizo.copd.ui.LoginActivity;
import com.dalvizo.copd.ui.SettingActivity;
import com.dalvizo.copd.widget.CircleImageView;

import org.litepal.crud.DataSupport;

public class SelfFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout itemInfoLayout, itemDeviceLayout, itemSettingLayout, itemFeedbackLayout, avatarLayout;
    private CircleImageView avatarView;
    private TextView userNameView;
    private View loginTipsView;

    /**
     * Built once in initNavigator when the root view is first inflated, and used by the tips tap
     * and the delayed redirect.
     */
    private ActivityNavigator navigator;
    // 事件Bus发送者
    private EventPoster busManager;

    /**
     * Set when the login page opens (the delayed message or a tap on the tips), so later calls to
     * onCreateView() while logged out show the tips but never schedule another redirect.
     */
    private boolean loginRedirected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus is registered in onCreate and unregistered in onDestroy, so events keep arriving
        // while the view is destroyed and recreated between those two calls.
        busManager = new EventPoster();
        busManager.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across calls, so views, listeners and the navigator are set up only on
        // the first call, and later calls return the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.self_fragment, null);
            initNavigator();
            initViews();
            // userInfo is whatever the base class holds at this point; null shows the logged-out
            // name and icon.
            updateUserInfo(userInfo);
        }

        // 未登录时显示提示并延迟跳转到登录页
        if (userInfo == null && !loginRedirected) {
            showLoginTips("登录");
            // The runnable only forwards message 0 to handleMessage, so the state is checked after
            // the ActivityNavigator.defaultInterval delay rather than now.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, ActivityNavigator.defaultInterval);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        busManager.unregister(this);
    }

    /**
     * 登陆成功通知更新相关信息
     */
    @Subscribe
    public void loginStatus(UserInfoDbModel userInfo) {
        // The event's own payload is ignored and the first stored UserInfoDbModel row is read
        // instead, so the display matches what was saved.
        this.userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        updateUserInfo(this.userInfo);
        hideLoginTips();
    }

    /**
     * 退出登录通知更新相关信息
     */
    @Subscribe
    public void exitLogin(LogoutEvent logout) {
        this.userInfo = null;
        updateUserInfo(this.userInfo);
        // Only the tips are shown here; no delayed redirect is scheduled, because only
        // onCreateView posts that message.
        showLoginTips("登录");
    }

    /**
     * 用户信息修改后重新读取并更新显示
     */
    @Subscribe
    public void onUserInfoChanged(ExitEvent exitEvent) {
        // An ExitEvent only triggers a reload of the stored row; the login tips are left as they
        // are.
        this.userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        updateUserInfo(this.userInfo);
    }

    /**
     * activity跳转导航
     */
    private void initNavigator() {
        navigator = new ActivityNavigator(context);
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        avatarLayout = this.findView(R.id.self_avatar_rl);
        avatarView = this.findView(R.id.self_avatar);
        userNameView = this.findView(R.id.self_user_name);

        itemInfoLayout = this.findView(R.id.self_item_info);
        itemDeviceLayout = this.findView(R.id.self_item_device);
        itemSettingLayout = this.findView(R.id.self_item_setting);
        itemFeedbackLayout = this.findView(R.id.self_item_feedback);

        avatarLayout.setOnClickListener(this);
        itemInfoLayout.setOnClickListener(this);
        itemDeviceLayout.setOnClickListener(this);
        itemSettingLayout.setOnClickListener(this);
        itemFeedbackLayout.setOnClickListener(this);
    }

    /**
     * 更新用户信息
     *
     * @param userInfo null -> 未登录  not null -> 登录
     */
    private void updateUserInfo(UserInfoDbModel userInfo) {
        if (userInfo == null) {
            userNameView.setText("未登录");
            avatarView.setImageResource(R.mipmap.login_account_icon);
        } else {
            // Picasso loads the avatar asynchronously into the circle view, while the name is set
            // straight away.
            Picasso.with(context).load(userInfo.getAvatar()).into(avatarView);
            userNameView.setText(userInfo.getFullName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 头像区域 点击
            case R.id.self_avatar_rl:
                // getActivity() returns null once the fragment is detached, so the transition call
                // is wrapped to catch the resulting NullPointerException after the page has been
                // requested.
                if (this.userInfo == null) {
                    try {
                        openPage(LoginActivity.class);
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {

                    openPage(DisplayUserActivity.class);
                }
                break;
            // 个人信息 点击
            case R.id.self_item_info: {
                // Same behaviour as the avatar area: the login page when no user is loaded, the
                // user page otherwise.
                if (this.userInfo == null) {
                    try {
                        openPage(LoginActivity.class);
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    openPage(DisplayUserActivity.class);
                }
            }
            break;
            //绑定设备 点击
            case R.id.self_item_device: {
                if (userInfo == null) {
                    // Here openPage runs outside the try, so only the transition call is guarded.
                    openPage(LoginActivity.class);
                    try {
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    openPage(BindDevManageActivity.class);
                }
            }
            break;
            // 设置 点击
            case R.id.self_item_setting: {
                // Settings and feedback open whether or not a user is loaded.
                openPage(SettingActivity.class);
            }
            break;
            //意见反馈 点击
            case R.id.self_item_feedback: {
                openPage(FeedbackActivity.class);
            }
            break;
            case R.id.login_tips_text: {
                // A tap while a user is loaded does nothing; loginStatus normally hides the tips
                // by then.
                if (this.userInfo == null) {
                    // Same target and navigation call as the automatic redirect in the handler,
                    // which then no longer fires.
                    loginRedirected = true;
                    navigator.navigateWithType(2, LoginActivity.class);
                    try {
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }

    private void showLoginTips(String tips) {
        // After the first inflate the stub is replaced in the hierarchy and findViewById no longer
        // finds it, so later calls only make the cached view visible. The tips argument therefore
        // takes effect only on the first call.
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.VISIBLE);
        } else {
            ViewStub loginTipsStub = (ViewStub) rootView.findViewById(R.id.self_login);
            if (loginTipsStub != null) {
                loginTipsView = loginTipsStub.inflate();
                TextView tipsText = (TextView) loginTipsView.findViewById(R.id.login_tips_text);
                tipsText.setOnClickListener(this);
                // The prompt is built as HTML with two font colours: a fixed prefix in white, then
                // the tips word in blue.
                tipsText.setText(Html.fromHtml("<font color='#ffffff'>请</font><font color='#07A3FF'>" + tips + "</font>"));
                RelativeLayout tipsRelative = (RelativeLayout) loginTipsView.findViewById(R.id.login_tips_relative);
                tipsRelative.setOnClickListener(this);
                tipsRelative.setEnabled(false);
            }
        }
    }

    private void hideLoginTips() {
        // Does nothing if the tips were never inflated.
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Checked again at delivery: a login in the meantime (userInfo set by loginStatus) or
            // a tap on the tips (loginRedirected set) drops the message.
            if (msg.what == 0 && userInfo == null && !loginRedirected) {
                loginRedirected = true;
                navigator.navigateWithType(2, LoginActivity.class);
                try {
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
