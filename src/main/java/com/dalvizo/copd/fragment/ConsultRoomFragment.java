/*
 * Shows the consultation room list for the signed-in user. It has a header with the bound doctor's
 * status and a new-reply count, pull-to-refresh, a load-more button and a floating button that
 * starts a new question. Most work goes through the handler's message codes 0 to 4, which taps,
 * lifecycle callbacks and event-bus subscriptions all send. Those codes lead to the Retrofit calls
 * that fill consultRooms, page and the header. The list shown first comes from a Gson cache in
 * preferences. initData must run before initViews, because the views read the adapter and the
 * cached list that initData sets up.
 */
package com.dalvizo.copd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.logging.log.Logger;
import com.squareup.otto.Subscribe;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.AccountEvent;
import com.dalvizo.copd.api.CancelEvent;
import com.dalvizo.copd.api.ConnectEvent;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.ExitEvent;
import com.dalvizo.copd.api.LogoutEvent;
import com.dalvizo.copd.api.NameEvent;
import com.dalvizo.copd.api.ScanEvent;
import com.dalvizo.copd.api.SessionInfo;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.audio.AudioPlayView;
import com.dalvizo.copd.consult.ConsultRoomAdapter;
import com.dalvizo.copd.data.ConsultRoomList;
import com.dalvizo.copd.data.ConsultRoomMsgData;
import com.dalvizo.copd.data.GetApplyDocStatusData;
import com.dalvizo.copd.data.NewReplyCountData;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.helper.ActivityNavigator;
import com.dalvizo.copd.ui.AssessCatDetailActivity;
import com.dalvizo.copd.ui.AssessMMRCDetailActivity;
import com.dalvizo.copd.ui.BindProAndHosActivity;
import com.dalvizo.copd.ui.BindStatusActivity;
import com.dalvizo.copd.ui.ConsultDetailActivity;
import com.dalvizo.copd.ui.ConsultNewReplyActivity;
import com.dalvizo.copd.ui.ConsultPublishActivity;
import com.dalvizo.copd.ui.ConsultVideoActivity;
import com.dalvizo.copd.ui.DrugVideoActivity;
import com.dalvizo.copd.ui.EditUserInfoActivity;
import com.dalvizo.copd.ui.LoginActivity;
import com.dalvizo.copd.ui.SettingActivity;
import com.dalvizo.copd.ui.VideoPreviewActivity;
import com.dalvizo.copd.ui.WikiPreViewWebActivity;
import com.dalvizo.copd.util.CacheKeys;
import com.dalvizo.copd.util.DisplayUtil;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ImageUtil;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PrefStore;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.view.ConsultRoomHeaderView;
import com.dalvizo.copd.widget.PullUpListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 会诊室
 */
public class ConsultRoomFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Its label switches between the "my doctor" and "add doctor" strings, based on the
     * applyStatus returned by loadDocStatus.
     */
    private TextView addDocButton;

    private RelativeLayout titleLayout;
    private PtrClassicFrameLayout refreshLayout;
    private ConsultRoomHeaderView headerView;
    private PullUpListView listView;
    private ImageView floatingTab;

    /**
     * Starts null and is inflated from a ViewStub the first time showLoginTips runs. After that it
     * is only shown or hidden.
     */
    private View loginTipsView;

    private ConsultRoomAdapter roomAdapter;

    /**
     * initData sets this to true, so the first onCreateView that finds a user loads page 1 exactly
     * once. loginStatus clears it because it starts the load itself.
     */
    private boolean needRefresh;
    /**
     * The next page to request. Message 1 resets it to 1, and handleRoomsResult raises it after
     * each non-empty network page, so the load-more button always asks for the page after the last
     * one received.
     */
    private int page = 1;

    /**
     * Once message 0 has opened the login screen, later onCreateView calls with no user only show
     * the tips and do not open the login screen again.
     */
    private boolean loginPrompted = false;

    /**
     * Uptime stamps of the last two title-bar taps, oldest first, used to detect a double tap.
     */
    private long[] clickTimes = new long[2];

    // 会诊室聊天列表
    private List<ConsultRoomList> consultRooms = new ArrayList<ConsultRoomList>();

    private ActivityNavigator navigator;

    private EventPoster eventRegistry;

    // Handler消息传递，区别任务派发
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 opens login, 1 reloads page 1, 2 scrolls to the top and then
            // refreshes, 3 loads the doctor status and 4 loads the new-reply count. Several
            // callers send 3, 1 and 4 together to refresh everything.
            switch (msg.what) {
                case 0:
                    // 跳转到登录页面
                    loginPrompted = true;
                    navigator.navigateTo(LoginActivity.class);
                    // 实现登录页面的渐显渐隐动画效果
                    try {
                        // getActivity() is null when the fragment is detached. The catch keeps a
                        // delayed login message from crashing in that case.
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // 加载第一页数据
                    page = 1;
                    loadConsultRooms(page);
                    break;
                case 2:
                    listView.setSelection(0);
                    // The 100 ms delay lets setSelection(0) take effect before autoRefresh runs.
                    // autoRefresh starts the PtrHandler refresh, which sends 3, 1 and 4, and
                    // message 4 is also sent directly below.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.autoRefresh();
                        }
                    }, 100);
                    loadNewReplyCount();
                    break;
                case 3:
                    // 加载绑定医生状态
                    loadDocStatus();
                    break;
                case 4:
                    // 加载新回复数量提示
                    loadNewReplyCount();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept between calls, so the layout is inflated and initialised only once,
        // however often the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.inquiry_my_layout, null);
            initData();
            initViews();
        }
        // 用户是否登陆
        if (userInfo == null) {
            // With no user, the list is emptied and the login screen opens after
            // ActivityNavigator.defaultInterval through message 0. After that, loginPrompted stops
            // this from repeating.
            if (!loginPrompted) {
                showLoginTips("登录");
                if (consultRooms.size() > 0) {
                    consultRooms.clear();
                    roomAdapter.setItems(consultRooms);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }, ActivityNavigator.defaultInterval);
            }
        } else {
            if (needRefresh) {
                needRefresh = false;
                handler.sendEmptyMessage(1);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header's doctor status and reply badge on every resume. The list itself is
        // not reloaded here.
        if (userInfo != null) {
            handler.sendEmptyMessage(3);
            // 会诊室是否有新消息提示
            handler.sendEmptyMessage(4);
        }
        if (refreshLayout != null) {
            // Closes any refresh header still open, for example one left open when another screen
            // was opened during a load.
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Stops any voice clip still playing from the list when the fragment leaves the screen.
        AudioPlayView.stopAll();
        resetAudioMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventRegistry.unregister(this);
        AudioPlayView.stopAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 0 does anything. Code 0 is the code used for every
        // start of ConsultPublishActivity here, so after a question is published the list scrolls
        // to the top and refreshes.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 0:
                        listView.setSelection(0);
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.autoRefresh();
                            }
                        }, 100);
                        break;
                }
                break;
        }
    }

    /**
     * The profile counts as complete when height and weight parse above zero and age parses to
     * zero or more. For example, height 170, weight 0 and age 60 is incomplete.
     */
    private boolean isProfileComplete() {
        int height = ParseUtils.parseInt(userInfo.getHeight());
        int weight = ParseUtils.parseInt(userInfo.getWeight());
        int age = ParseUtils.parseInt(userInfo.getAge());

        if (height > 0 && weight > 0 && age >= 0) {
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_add_doc_btn:
            case R.id.consult_room_header_doc:
                String docId = headerView.getBindDocId();
                int status = headerView.getBindDocStatus();
                // Bind status 0, 1 or 2 opens the bind status screen for the bound doctor id.
                // Status 3 or -1 opens the hospital and doctor picker. Any other value does
                // nothing.
                if (status == 0 || status == 1 || status == 2) {
                    BindStatusActivity.start(context, docId, status, false);
                } else if (status == 3 || status == -1) {
                    // 启动加入医院或医生的界面
                    openPage(BindProAndHosActivity.class);
                }
                break;
            case R.id.consult_room_header_new_reply_btn:
                // 跳转到最新回复页面
                openPage(ConsultNewReplyActivity.class);
                break;
            case R.id.consult_room_floating_tab:
                // 提问点击事件
                // 判断是否打开推送开关
                if (!isNotificationEnabled()) {
                    showNotificationDialog(R.string.notification_setting_tips_text, 0);
                    return;
                }
                // 判断是否关闭极光
                if (JPushInterface.isPushStopped(context)) {
                    showNotificationDialog(R.string.push_switch_tips_text, 1);
                    return;
                }
                // 判断基本信息是否填写完全
                if (!isProfileComplete()) {
                    showCompleteInfoDialog();
                    return;
                }
                startActivityForResult(new Intent(getActivity(), ConsultPublishActivity.class), 0);
                break;
            case R.id.login_tips_text:
                // The tips overlay can still be tapped after login, so this check keeps the login
                // screen from opening twice.
                if (userInfo == null) {
                    // 跳转到登录页面
                    navigator.navigateTo(LoginActivity.class);
                    // 实现登录页面的渐显渐隐动画效果
                    try {
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    // 登录成功事件
    @Subscribe
    public void loginStatus(UserInfoDbModel event) {
        // 从数据库读取登录用户信息
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        hideLoginTips();
        needRefresh = false;
        handler.sendEmptyMessage(1);
    }

    // 退出登录事件
    @Subscribe
    public void exitLogin(LogoutEvent event) {
        userInfo = null;
        showLoginTips("登录");
        if (consultRooms.size() > 0) {
            consultRooms.clear();
            listView.setOnBottomStyle(false);
            roomAdapter.setItems(consultRooms);
        }
        if (headerView != null) {
            headerView.setMyDocVisible(false);
            headerView.setDownVisible(true);
            headerView.setNewReply(0);
        }
    }

    @Subscribe
    public void modifyUserEvent(ExitEvent event){
        // Rereads the stored user so that checks such as isProfileComplete see edited profile
        // values.
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
    }

    // 绑定医生或与医生解绑
    @Subscribe
    public void bindDocEvent(CancelEvent event) {
        // Binding changes affect the header, the list and the reply count, so all three are
        // refreshed.
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(4);
    }

    // 有新的推送消息
    @Subscribe
    public void pushNotifyReceivedEvent(NameEvent event) {
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(4);
    }

    @Subscribe
    public void consultReadChangeEvent(AccountEvent event) {
        if (event == null) {
            return;
        }
        String postId = event.getPostId();
        for (int i = 0; i < consultRooms.size(); i++) {
            if (consultRooms.get(i).id.equals(postId)) {
                consultRooms.get(i).notifyType = "0";
                roomAdapter.setItems(consultRooms);
                break;
            }
        }
    }

    @Subscribe
    public void newReplyClearEvent(ScanEvent event) {
        if (event == null) {
            return;
        }
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(4);
    }

    // 通知会诊室回复数量显示问题
    @Subscribe
    public void updateReplyNumberEvent(AccountEvent event) {
        try {
            String postId = event.getPostId();
            // A parsed count of -1 or less leaves totalReply as it was, but the adapter is still
            // refreshed for the matching row. A NullPointerException, for example from a null
            // event, is caught and printed.
            int number = ParseUtils.parseInt(event.getReplyCount());
            for (int i = 0; i < consultRooms.size(); i++) {
                if (consultRooms.get(i).id.equals(postId)) {
                    if (number > -1){
                        consultRooms.get(i).totalReply = String.valueOf(number);
                    }
                    roomAdapter.setItems(consultRooms);
                    break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // 滚动到顶部并刷新列表
    @Subscribe
    public void videoUploadEvent(ConnectEvent event) {
        // The reload through message 1 starts at once, without waiting for the scroll. The
        // runnable only keeps resetting the position every 200 ms until the first visible row is
        // 0.
        listView.smoothScrollToPosition(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView.getFirstVisiblePosition() > 0) {
                    listView.setSelection(0);
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);
        handler.sendEmptyMessage(1);
    }
    // 滚动到顶部并刷新列表
    @Subscribe
    public void actFinishEvent(SessionInfo event){
        // Does the same as videoUploadEvent: scroll to the top, keep resetting the position every
        // 200 ms, and reload page 1 at once.
        Logger.debug("act FinishEvent-------------");
        listView.smoothScrollToPosition(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView.getFirstVisiblePosition() > 0){
                    listView.setSelection(0);
                    handler.postDelayed(this,200);
                }
            }
        },200);
        handler.sendEmptyMessage(1);
    }

    private void initData() {
        eventRegistry = new EventPoster();
        eventRegistry.register(this);

        // The adapter reports taps on video, article and assessment content through roomListener.
        // Row taps go through itemClickListener instead.
        roomAdapter = new ConsultRoomAdapter(context, roomListener);
        needRefresh = true;
        navigator = new ActivityNavigator(context);

        // 读取缓存的会诊列表数据
        if (loadCachedRooms() != null){
            // Reads and parses the cache a second time for the assignment. A cache with no stored
            // value gives an empty list, not null.
            consultRooms = loadCachedRooms();
        }
    }

    private void initViews() {
        addDocButton = (TextView) findView(R.id.consult_add_doc_btn);
        addDocButton.setOnClickListener(this);

        refreshLayout = (PtrClassicFrameLayout) findView(R.id.inquiry_my_layout);
        titleLayout = (RelativeLayout) findView(R.id.consult_room_title);

        // 添加头部视图
        headerView = new ConsultRoomHeaderView(context);
        headerView.setOnHeaderListener(this);
        // The down hint is shown only when there are fewer than two rows. handleRoomsResult
        // applies the same rule after page 1 loads.
        if (consultRooms.size() > 1) {
            headerView.setDownVisible(false);
        } else {
            headerView.setDownVisible(true);
        }

        // 添加按钮
        floatingTab = (ImageView) findView(R.id.consult_room_floating_tab);
        floatingTab.setOnClickListener(this);

        listView = (PullUpListView) findView(R.id.inquiry_my_listView);
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnBottomStyle(false);
        // Tapping the bottom bar loads the current page value again. After a failed load, page was
        // not raised, so this retries the same page.
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadConsultRooms(page);
            }
        });

        listView.setAdapter(roomAdapter);
        roomAdapter.setItems(consultRooms);

        initRefreshLayout();

        // 双击标题栏回到顶部
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the stamps left and records the current tap. If the previous tap is no
                // more than 500 ms old, it is a double tap. For example, taps at 1000 and 1300
                // leave [1000, 1300], and since 1000 >= 1300 - 500, the list scrolls and
                // refreshes.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if ((clickTimes[0]) >= (SystemClock.uptimeMillis() - 500)) {
                    scrollToTopAndRefresh(listView);
                }
            }
        });
    }

    /**
     * Used by the title-bar double tap. Unlike the event handlers, it does not reload until the
     * list has reached the top.
     */
    private void scrollToTopAndRefresh(final AbsListView absListView) {
        // 滚动到顶部并刷新
        absListView.smoothScrollToPosition(0);
        // This re-posts itself every 200 ms while the list is not yet at the top; once it is, it
        // sends message 2, which refreshes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (absListView.getFirstVisiblePosition() > 0) {
                    absListView.setSelection(0);
                    handler.postDelayed(this, 200);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }, 200);
    }

    /**
     * Type 0 means notifications are turned off, so "set" opens the system app details page. Any
     * other type opens the in-app settings. "Cancel" skips the notification check and goes on with
     * the profile check and publishing.
     */
    private void showNotificationDialog(int resourceId, int type) {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenNoTitleStyle);

        View contentView = LayoutInflater.from(context).inflate(R.layout.notification_enable_layout, null);
        // The empty listener makes the content view clickable, so taps on the dialog background
        // are consumed and do nothing.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        contentView.setEnabled(false);
        TextView contentText = (TextView) contentView.findViewById(R.id.notification_content);
        contentText.setText(resourceId);
        Button setButton = (Button) contentView.findViewById(R.id.notification_set_btn);
        Button cancelButton = (Button) contentView.findViewById(R.id.notification_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                boolean complete = isProfileComplete();
                if (complete) {
                    // 用户信息完整
                    startActivityForResult(new Intent(getActivity(),ConsultPublishActivity.class),0);
                } else {
                    // 用户信息不完整
                    showCompleteInfoDialog();
                }
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (type == 0) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
                } else {
                    openPage(SettingActivity.class);
                }
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    // 提示完善个人信息
    private void showCompleteInfoDialog() {
        // Lets the user either open the profile editor or publish anyway. Both buttons dismiss the
        // dialog first.
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.complete_user_info_dialog, null);
        dialog.setContentView(contentView);
        TextView askAnywayBtn = (TextView) contentView.findViewById(R.id.comp_userInfo_cancel_btn);
        askAnywayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ConsultPublishActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        TextView completeInfoBtn = (TextView) contentView.findViewById(R.id.comp_userInfo_ok_btn);
        completeInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openPage(EditUserInfoActivity.class);
            }
        });
        dialog.show();
    }

    private void showLoginTips(String text) {
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.VISIBLE);
        } else {
            // A ViewStub replaces itself when inflated, so the lookup may return null. The check
            // avoids inflating twice. The text argument is used only on this first inflation.
            ViewStub stub = (ViewStub) findView(R.id.consult_room_login);

            if (stub != null) {
                loginTipsView = stub.inflate();

                TextView login = (TextView) loginTipsView.findViewById(R.id.login_tips_text);
                login.setOnClickListener(this);
                login.setText(Html.fromHtml("<font color='#ffffff'>请</font><font color='#07A3FF'>" + text + "</font>"));

                RelativeLayout layout = (RelativeLayout) loginTipsView.findViewById(R.id.login_tips_relative);
                // onClick has no case for this layout's id, so the overlay absorbs taps without
                // acting on them.
                layout.setOnClickListener(this);
                layout.setEnabled(false);
            }

        }
    }

    private void hideLoginTips() {
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.GONE);
        }
    }

    private void initRefreshLayout() {
        // Builds a material-style header with the color scheme from resources and padding
        // converted from dp, and attaches it to the refresh layout as both its header and a UI
        // handler.
        final MaterialHeader header = new MaterialHeader(getContext());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DisplayUtil.getInstance(context).dpToPx(15), 0, DisplayUtil.getInstance(context).dpToPx(10));
        header.setPtrFrameLayout(refreshLayout);

        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The handler delivers these messages on the looper it was created on, so the
                // loads and view updates run there even though they are sent from this thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3);
                        handler.sendEmptyMessage(1);
                        handler.sendEmptyMessage(4);
                    }
                }).start();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
    }

    /**
     * 加载缓存诊室数据
     */
    private List<ConsultRoomList> loadCachedRooms() {
        List<ConsultRoomList> rooms = new ArrayList<ConsultRoomList>();

        PrefStore prefStore = PrefStore.getInstance(context, CacheKeys.PREF_NAME);
        String roomsJson = prefStore.getString(CacheKeys.CacheKey.CONSULT_ROOMS);

        // With no cached value, an empty list is returned, so callers get an empty list and not a
        // parse error.
        if (TextUtils.isEmpty(roomsJson)) {
            return rooms;
        }

        rooms = new Gson().fromJson(roomsJson, new TypeToken<List<ConsultRoomList>>() {
        }.getType());
        return rooms;
    }

    /**
     * A null list switches off load-more and leaves the current rows as they are. An empty list
     * clears the rows only for page 1. Otherwise page 1 replaces the rows and later pages are
     * appended. loadCache true would replace the rows without paging, but every call here passes
     * false.
     */
    private void handleRoomsResult(boolean loadCache, List<ConsultRoomList> rooms, int pageNum, int isBottom) {
        if (rooms == null) {
            listView.setHasMore(false);
            listView.setOnBottomStyle(false);
            return;
        }
        if (rooms.size() > 0) {
            if (loadCache) {
                consultRooms = rooms;
                listView.setHasMore(false);
                listView.setOnBottomStyle(false);
            } else {
                // Only a fresh first page resets the list and sends status 0 to the event bus.
                // Later pages keep the existing rows.
                if (pageNum == 1) {
                    consultRooms = rooms;
                    eventRegistry.postStatus(0);
                    if (consultRooms.size() > 1) {
                        headerView.setDownVisible(false);
                    } else {
                        headerView.setDownVisible(true);
                    }
                } else {
                    consultRooms.addAll(rooms);
                }
                // 只在前9页时写入缓存
                if (pageNum < 10) {
                    PrefStore prefStore = PrefStore.getInstance(context, CacheKeys.PREF_NAME);
                    prefStore.putString(CacheKeys.CacheKey.CONSULT_ROOMS, new Gson().toJson(consultRooms));
                }
                // 对是否到底部拦截
                if (isBottom == 1) {
                    listView.setHasMore(false);
                    listView.setOnBottomStyle(false);
                } else {
                    listView.setAutoLoadOnBottom(true);
                    listView.setHasMore(true);
                    listView.setOnBottomStyle(true);
                }
                // Raised only for non-empty network results, so an empty or failed page does not
                // move the pager forward.
                page++;
            }
            roomAdapter.setItems(consultRooms);
        } else {
            if (pageNum == 1) {
                if (consultRooms != null && consultRooms.size() > 0) {
                    consultRooms.clear();
                    roomAdapter.setItems(consultRooms);
                }
            }
            listView.setHasMore(false);
            listView.setOnBottomStyle(false);
        }
    }

    /**
     * Handles taps on content inside a row, as reported by the adapter. Each method starts the
     * matching screen for the content type.
     */
    private ConsultRoomAdapter.OnConsultActionListener roomListener = new ConsultRoomAdapter.OnConsultActionListener() {
        @Override
        public void onVideoClick(String url, String imgUrl) {
            ConsultVideoActivity.start(context, url, imgUrl);
            // Uses the same slide-in animation as the login screen. getActivity() must not be null
            // here.
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
        }

        @Override
        public void onSendVideoClick(int type, String postId) {
            // Type 7 sends the id as the "postId" extra, and 8 opens the CAT test for it. Other
            // types do nothing.
            if (type == 7) {
                Intent intent = new Intent(context, DrugVideoActivity.class);
                intent.putExtra("postId", postId);
                startActivity(intent);
            } else if (type == 8) {
                ImageUtil.openCatTest(context, postId);
            }
        }

        @Override
        public void onArticleClick(int type, String url, String postId) {
            // Types 6 and 9 ignore an empty url. Other types do nothing.
            if (type == 6) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                VideoPreviewActivity.start(context, url, postId);
            } else if (type == 9) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                WikiPreViewWebActivity.launch(context, url, postId);
            }
        }

        @Override
        public void onAssessClick(int type, int assessScore, int levelInt) {
            // type 为10为CAT，为11为mMRC评估
            if (type == 10) {
                // 跳转到CAT评估结果页面

                Intent intent = new Intent(context, AssessCatDetailActivity.class);

                intent.putExtra("intent_assess_score", assessScore);
                intent.putExtra("intent_acute_venture_result_level", levelInt);
                startActivity(intent);
            } else if (type == 11) {
                // 跳转到mMRC页面
                Intent intent = new Intent(context, AssessMMRCDetailActivity.class);

                intent.putExtra("intent_assess_score", assessScore);
                intent.putExtra("intent_acute_venture_result_level", levelInt);
                startActivity(intent);
            }
        }
    };

    /**
     * Keeps the last status response that was returned successfully. Only loadDocStatus sets it.
     */
    private GetApplyDocStatusData docStatusData;

    private void loadDocStatus() {
        ApiClient.getInstance(context).loadApplyDocStatus(new Callback<GetApplyDocStatusData>() {
            @Override
            public void onResponse(Call<GetApplyDocStatusData> call, Response<GetApplyDocStatusData> response) {
                if (response.isSuccessful()) {
                    docStatusData = response.body();
                    // The header is updated only when the HTTP call succeeds and errorCode parses
                    // to 0. Failures are ignored, so the header keeps its last status.
                    if (ParseUtils.parseInt(docStatusData.errorCode) == 0) {
                        headerView.setDocStatus(docStatusData);
                        // 已绑定医生
                        int applyStatus = ParseUtils.parseInt(docStatusData.applyStatus);
                        // applyStatus 1 shows the "my doctor" label. Every other value shows "add
                        // doctor".
                        if (applyStatus == 1) {
                            addDocButton.setText(R.string.my_doc_text);
                        } else {
                            addDocButton.setText(R.string.add_doc_text);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetApplyDocStatusData> call, Throwable t) {
            }
        });
    }

    /**
     * 加载是否有新回复消息
     */
    private void loadNewReplyCount() {
        ApiClient.getInstance(context).loadNewReplyCount(new Callback<NewReplyCountData>() {
            @Override
            public void onResponse(Call<NewReplyCountData> call, Response<NewReplyCountData> response) {
                if (response.isSuccessful()) {
                    NewReplyCountData countData = response.body();
                    // As with the doctor status, only a successful response with errorCode 0
                    // changes the badge. Network failures leave it unchanged.
                    if (ParseUtils.parseInt(countData.errorCode) == 0) {
                        if (headerView != null) {
                            headerView.setNewReply(ParseUtils.parseInt(countData.newReplyCount));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<NewReplyCountData> call, Throwable t) {
            }
        });
    }

    /**
     * 用户网络请求加载数据
     */
    private void loadConsultRooms(final int pageNum) {
        // The page number is sent as a string. Success is passed to handleRoomsResult together
        // with the server's isBottom flag.
        ApiClient.getInstance(context).loadConsultRoomMsgs(String.valueOf(pageNum), "0", new Callback<ConsultRoomMsgData>() {
            @Override
            public void onResponse(Call<ConsultRoomMsgData> call, Response<ConsultRoomMsgData> response) {
                if (response.isSuccessful()) {
                    ConsultRoomMsgData roomMsgData = response.body();
                    if (ParseUtils.parseInt(roomMsgData.errorCode) == 0) {
                        int isBottom = ParseUtils.parseInt(roomMsgData.isBottom);
                        handleRoomsResult(false, roomMsgData.dataList, pageNum, isBottom);
                    } else {
                        // For a server error or a failed HTTP response, auto-loading is turned off
                        // but the bottom bar stays visible. The user can then tap to retry the
                        // same page.
                        listView.setAutoLoadOnBottom(false);
                        listView.setHasMore(true);
                        listView.setOnBottomStyle(true);
                    }
                } else {
                    listView.setAutoLoadOnBottom(false);
                    listView.setHasMore(true);
                    listView.setOnBottomStyle(true);
                }
                // These run for every response, so the pull header and the load-more spinner never
                // stay stuck open.
                refreshLayout.refreshComplete();
                listView.finishLoadMore();
            }

            @Override
            public void onFailure(Call<ConsultRoomMsgData> call, Throwable t) {
                // Shows a network error message and leaves the bar in the same tap-to-retry state
                // as a server error.
                showToast(ErrorUtils.getMessage(ErrorUtils.NETWORK_ERROR));
                listView.setAutoLoadOnBottom(false);
                listView.setHasMore(true);
                listView.setOnBottomStyle(true);
                listView.finishLoadMore();
                refreshLayout.refreshComplete();
            }
        });

    }

    // ListView的点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Position 0 is the header view added in initViews, so list rows start at position
                // 1. An out-of-range position is caught below and ignored.
                // 直接进入详情页面
                Intent intent = new Intent(context,ConsultDetailActivity.class);
                intent.putExtra("postId",consultRooms.get(position - 1).id);
                // The post id comes from the row under the tap. Because of the header view, the
                // list index is the tapped position minus one.
                intent.putExtra("enterType",16);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
