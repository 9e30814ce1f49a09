package com.dalvizo.copd.ui;

import retrofit2.Callback;
import retrofit2.Call;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.CodeEvent;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.ExitEvent;
import com.dalvizo.copd.api.LogoutEvent;
import com.dalvizo.copd.api.NameEvent;
import com.dalvizo.copd.api.ProgressEvent;
import com.dalvizo.copd.api.StatusEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.ble.AutoSyncBuilder;
import com.dalvizo.copd.ble.BleHelper;
import com.dalvizo.copd.data.AutoSyncDevice;
import com.dalvizo.copd.data.CommonQuerySettingData;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.data.NewReplyCountData;
import com.dalvizo.copd.data.UpdateAppFromData;
import com.dalvizo.copd.db.OtherDbModel;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.db.VersionStore;
import com.dalvizo.copd.fragment.ConsultRoomFragment;
import com.dalvizo.copd.fragment.HomeFragment;
import com.dalvizo.copd.fragment.RecordFragment;
import com.dalvizo.copd.fragment.SelfFragment;
import com.dalvizo.copd.helper.ExtraKeys;
import com.dalvizo.copd.helper.PushAliasManager;
import com.dalvizo.copd.service.BleStatusGlobalService;
import com.dalvizo.copd.service.UpdateAppService;
import com.dalvizo.copd.tab.CommonTabLayout;
import com.dalvizo.copd.tab.TabItem;
import com.dalvizo.copd.tab.listener.OnTabSelectListener;
import com.dalvizo.copd.tab.listener.TabEntity;
import com.dalvizo.copd.tab.helper.FragmentTabs;
import com.dalvizo.copd.util.AppInfoUtil;
import com.dalvizo.copd.util.LocationUtils;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PrefsUtil;
import com.dalvizo.copd.util.StorageUtil;
import com.dalvizo.copd.view.UpdateVersionDialog;

import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private PushAliasManager pushAliasManager;
    private AutoSyncBuilder autoSyncBuilder;
    private int launchCode;
    private com.tbruyelle.rxpermissions2.RxPermissions permissionHelper;
    private UpdateVersionDialog updateDialog;
    private OtherDbModel otherSettings;
    private VersionStore versionStore;
    private BleHelper bleHelper;
    private EventPoster eventPoster;
    private CommonTabLayout tabLayout;
    private int currentTab = 0;
    public static boolean backPressedOnce;
    private String[] tabTitles = {"首页", "诊室", "记录", "我的"};
    private int[] selectedIcons = {R.mipmap.tab_selected_home, R.mipmap.tab_selected_consult, R.mipmap.tab_selected_record, R.mipmap.tab_selected_self};
    private int[] unselectedIcons = {R.mipmap.tab_un_selected_home, R.mipmap.tab_un_selected_consult, R.mipmap.tab_un_selected_record, R.mipmap.tab_un_selected_self};

    private ArrayList<TabEntity> tabItems = new ArrayList<>();


    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 1:
                    if (userInfo == null) return;
                    loadNewReplyCount();
                    break;
                case 2:
                    clearUserData();
                    break;
                case 3:
                    userInfo = DataSupport.findFirst(UserInfoDbModel.class);
                    if (userInfo == null) return;
                    messageHandler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    /**
     * 切换tab
     */
    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            currentTab = position;
            tabLayout.setCurrentTab(currentTab);
        }

        @Override
        public void onTabReselect(int position) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initManagers();
        initTabs();
        loadLoginInfo();
        checkPermissionsAndUpdate();
        launchCode = getIntent().getIntExtra("pushId", 0);
        selectTabForCode(launchCode);
        tabLayout.setCurrentTab(currentTab);
        if (userInfo != null) loadCommonSettings();
    }


    @Override
    protected void onResume() {
        messageHandler.sendEmptyMessage(0);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventPoster.unregister(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentPosition", currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        currentTab = savedInstanceState.getInt("currentPosition");
        tabLayout.setCurrentTab(currentTab);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            exitOnDoubleBack();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Subscribe
    public void loginStatus(UserInfoDbModel event) {
        try {
            userInfo = DataSupport.findFirst(UserInfoDbModel.class);
            messageHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe
    public void onUserInfoChanged(ExitEvent event) {
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        messageHandler.sendEmptyMessage(1);
    }

    @Subscribe
    public void exitLogin(LogoutEvent event) {
        logout();
    }

    @Subscribe
    public void getNewMsg(StatusEvent event) {
        messageHandler.sendEmptyMessage(0);
    }

    @Subscribe
    public void onPushReceived(NameEvent event) {
        messageHandler.sendEmptyMessage(0);
    }

    @Subscribe
    public void onPushOpened(ProgressEvent event) {
        if (event == null) return;
        handlePushTarget(event.getPushId());
    }

    @Subscribe
    public void switchTabEvent(CodeEvent codeEvent) {
        currentTab = codeEvent.getCode();
        tabLayout.setCurrentTab(currentTab);
    }

    public void logout() {
        pushAliasManager.setAlias("");
        pushAliasManager.setTags("no_login");
        showUnreadBadge(0);
        userInfo = null;
    }


    private void initManagers() {
        permissionHelper = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        eventPoster = new EventPoster();
        eventPoster.register(this);
        otherSettings = DataSupport.findFirst(OtherDbModel.class);
        versionStore = new VersionStore(this);
        bleHelper = new BleHelper(this);
        pushAliasManager = PushAliasManager.getInstance(this);
        autoSyncBuilder = new AutoSyncBuilder(this);
        startService(new Intent(this, BleStatusGlobalService.class));
        for (int i = 0; i < tabTitles.length; i++) {
            tabItems.add(new TabItem(tabTitles[i], selectedIcons[i], unselectedIcons[i]));
        }
    }

    private void initTabs() {
        tabLayout = (CommonTabLayout) findView(R.id.main_tab);
        tabLayout.setTabData(tabItems, this, R.id.main_frame,
                new FragmentTabs.FragmentTabInfo(this, "tab_home", HomeFragment.class),
                new FragmentTabs.FragmentTabInfo(this, "tab_consult_room", ConsultRoomFragment.class),
                new FragmentTabs.FragmentTabInfo(this, "tab_record", RecordFragment.class),
                new FragmentTabs.FragmentTabInfo(this, "tab_self", SelfFragment.class));
        tabLayout.setOnTabSelectListener(tabSelectListener);
        tabLayout.setCurrentTab(currentTab);
        updateDialog = new UpdateVersionDialog(this, R.style.fullScreenNoTitleStyle);
        updateDialog.setListener(new UpdateVersionDialog.OnUpdateActionListener() {
            @Override
            public void onCancel() {
                PrefsUtil.putValue(MainActivity.this, ExtraKeys.saveFileNameExtra, "");
            }

            @Override
            public void onSave() {
                String filename = (String) PrefsUtil.getValue(MainActivity.this, ExtraKeys.saveFileNameExtra, "");
                if (!TextUtils.isEmpty(filename)) {
                    String filePath = StorageUtil.getRootPath() + "copdDownload" + filename;
                    installApk(filePath);
                }
            }
        });
    }


    /**
     * 根据状态码跳转至相应的tab
     */
    private void selectTabForCode(int codeResult) {
        switch (codeResult) {
            case 11:
            case 12:
            case 18:
            case 40022:
            case 40045:
            case 40048:
            case 40070:
                currentTab = 1;
                break;
        }
    }

    /**
     * 验证及请求权限，并检查更新
     */
    private void checkPermissionsAndUpdate() {
        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (!granted) {
                    showPermissionDialog(R.string.get_permission_text);
                }
            }
        });
        if (permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String filename = (String) PrefsUtil.getValue(this, ExtraKeys.saveFileNameExtra, "");
            if (otherSettings != null && otherSettings.getUpdateVerCode() > AppInfoUtil.getVersionCode(this) && !TextUtils.isEmpty(filename)) {
                updateDialog.show();
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                checkAppUpdate(AppInfoUtil.getVersionCode(this));
            }
        }
    }




    /**
     * 再按一次退出程序
     */

    public void exitOnDoubleBack() {
        if (!backPressedOnce) {
            backPressedOnce = true;
            showToast("再按一次退出程序");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        } else {
            stopService(new Intent(this, BleStatusGlobalService.class));
            finish();
            System.exit(0);
        }
    }

    private void showUnreadBadge(int unreadNum) {
        if (unreadNum > 0) {
            tabLayout.showBadge(1, unreadNum);
            tabLayout.setBadgeMargin(1, -10f, 4f);
        } else {
            tabLayout.hideBadge(1);
        }

    }

    /**
     * 获取新消息
     */
    private void loadNewReplyCount() {
        ApiClient.getInstance(this).loadNewReplyCount(new Callback<NewReplyCountData>() {
            @Override
            public void onResponse(Call<NewReplyCountData> call, Response<NewReplyCountData> response) {
                if (response.isSuccessful()) {
                    NewReplyCountData body = response.body();
                    int errorCode = ParseUtils.toInt(body.errorCode);
                    if (errorCode == 0) {
                        int replyCount = ParseUtils.toInt(body.newReplyCount);
                        showUnreadBadge(replyCount);
                    }
                }
            }

            @Override
            public void onFailure(Call<NewReplyCountData> call, Throwable t) {

            }
        });
    }

    /**
     * 加载通用设置
     */
    private void loadCommonSettings() {
        ApiClient.getInstance(this).loadCommonQuerySetting(new Callback<CommonQuerySettingData>() {

            @Override
            public void onResponse(Call<CommonQuerySettingData> call, Response<CommonQuerySettingData> response) {
                if (response.isSuccessful()) {
                    CommonQuerySettingData body = response.body();
                    int errorCode = ParseUtils.toInt(body.errorCode);
                    if (errorCode == 0 && !TextUtils.isEmpty(body.newSldVersion)) {
                        PrefsUtil.putValue(MainActivity.this, ExtraKeys.newSldVersionExtra, body.newSldVersion);
                        PrefsUtil.putValue(MainActivity.this, ExtraKeys.smoothUrlExtra, body.smoothUrl);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonQuerySettingData> call, Throwable t) {

            }
        });
    }

    /**
     * 自动同步检查接口
     */
    private void loadLoginInfo() {
        ApiClient.getInstance(this).getAuth(new Callback<LoginNewData>() {
            @Override
            public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                if (response.isSuccessful()) {
                    LoginNewData body = response.body();
                    int code = ParseUtils.toInt(body.errorCode);
                    switch (code) {
                        case 0:
                            if (userInfo != null) {
                                List<AutoSyncDevice> devices = autoSyncBuilder.getAutoSyncDevices(body);
                                boolean gpsEnable = permissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
                                if (gpsEnable && bleHelper.isBluetoothEnabled() && devices.size() > 0 && (LocationUtils.isLocationEnabled(MainActivity.this) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)) {
                                    eventPoster.postDeviceList(devices);
                                }
                                dbHelper.saveUserInfo(body);
                                pushAliasManager.setTags("logined");
                                pushAliasManager.setAlias(body.userId);
                            }
                            messageHandler.sendEmptyMessage(3);
                            break;
                        case 216:
                            messageHandler.sendEmptyMessage(2);
                            break;
                        default:
                            messageHandler.sendEmptyMessage(3);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginNewData> call, Throwable t) {
                messageHandler.sendEmptyMessage(3);
            }
        });
    }


    /**
     * 检查新版本接口
     */
    private void checkAppUpdate(final int versionCode) {
        ApiClient.getInstance(this).checkAppUpdate(String.valueOf(versionCode), new Callback<UpdateAppFromData>() {
            @Override
            public void onResponse(Call<UpdateAppFromData> call, Response<UpdateAppFromData> response) {
                if (response.isSuccessful() && response.body() != null) {
                    UpdateAppFromData body = response.body();
                    switch (ParseUtils.toInt(body.errorCode)) {
                        case 0:
                            if (body != null) {
                                int checkCode = ParseUtils.toInt(body.cd);
                                if (checkCode > versionCode) {
                                    versionStore.saveUpdateVerCode(checkCode);
                                    String apkUrl = body.lk;
                                    String versionName = body.ve;
                                    String apkName = "/copd_release_" + versionName + ".apk";
                                    Intent serviceIntent = new Intent(MainActivity.this, UpdateAppService.class);
                                    serviceIntent.putExtra("apkUrl", apkUrl);
                                    serviceIntent.putExtra("version", versionName);
                                    serviceIntent.putExtra("saveFileName", apkName);
                                    startService(serviceIntent);
                                }
                            } else {
                                com.logging.log.Logger.error("error msg :" + body.errorMsg);
                            }
                            break;
                    }
                }

            }

            @Override
            public void onFailure(Call<UpdateAppFromData> call, Throwable t) {

            }
        });
    }


    /**
     * 安装新下载好的apk
     */
    private void installApk(String apkName) {
        Intent apkIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            apkIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(MainActivity.this, "com.dalvizo.copd" +
                    ".fileProvider", new File(apkName));
            com.logging.log.Logger.debug("app file is " + new File(apkName) + " contentUri is " + contentUri);
            apkIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {
            apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            apkIntent.setDataAndType(Uri.fromFile(new File(apkName)), "application/vnd.android.package-archive");
        }
        try {
            startActivity(apkIntent);
        } catch (Exception er) {

        }


    }

    private void handlePushTarget(int code) {
        selectTabForCode(code);
        tabLayout.setCurrentTab(currentTab);
    }


}
