/*
 * Shows a paged strip of device records and a sync control for a Bluetooth device, and keeps both
 * in step with the device and server state. The record pages are first built from a JSON list
 * cached in PrefStore. Message 18 on the UI handler then fetches the list from the server; if it
 * differs from what is on screen, the handler refreshes the cache and rebuilds the pages. A sync
 * starts from a button click (after the location permission and location checks), from the retry
 * dialogs, or on resume after a bind event; startSync only posts a config event. Otto events
 * report the connection and sync state back, and the handlers store that state in connectState and
 * deviceState, which startSync and onClick read later. The bindCurrent and userTriggeredSync flags
 * decide whether an outcome shows a toast, a dialog or a guide page.
 */
package com.dalvizo.copd.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.logging.log.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvizo.copd.MyApplication;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.DeviceSyncEvent;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.IdEvent;
import com.dalvizo.copd.api.LogoutEvent;
import com.dalvizo.copd.api.PlayEvent;
import com.dalvizo.copd.api.RecordEvent;
import com.dalvizo.copd.api.TimeEvent;
import com.dalvizo.copd.api.BleDataEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.ble.BleDeviceStatus;
import com.dalvizo.copd.ble.BleHelper;
import com.dalvizo.copd.data.GetDeviceStatusData;
import com.dalvizo.copd.data.SLD5Data;
import com.dalvizo.copd.data.SLD5ListData;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.dialog.BalanceDialog;
import com.dalvizo.copd.helper.ExtraKeys;
import com.dalvizo.copd.ui.AlarmGuideActivity;
import com.dalvizo.copd.ui.BalanceGuideActivity;
import com.dalvizo.copd.ui.DeviceSetAlarmActivity;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.CacheKeys;
import com.dalvizo.copd.util.DialogUtils;
import com.dalvizo.copd.util.DisplayUtil;
import com.dalvizo.copd.util.GsonHelper;
import com.dalvizo.copd.util.LocationUtils;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PrefStore;
import com.dalvizo.copd.util.PrefsUtil;
import com.dalvizo.copd.util.ToastUtil;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.view.DeviceView;
import com.dalvizo.copd.view.InterceptViewPager;
import com.dalvizo.copd.view.ScalePageTransformer;
import com.dalvizo.copd.view.SldRecordItemView;
import com.dalvizo.copd.view.TextButton;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.litepal.crud.DataSupport;

import io.reactivex.functions.Consumer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered on the event bus from onCreate to onDestroy, so the Subscribe methods keep receiving
 * events while the fragment is paused or its view is off screen.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceRecordFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    /**
     * Overwritten both by updateDeviceState and by every DeviceSyncEvent; startSync and onClick
     * read it to choose between the type 10 path and the handling for other types.
     */
    private int deviceType;
    private String lastSyncDate;

    /**
     * Set true by a PlayEvent and false by a RecordEvent or by any SYNC_SUCCESS, failure or
     * SYNC_NO_DEV outcome for type 10. While it is true, onResume starts a sync, and a success
     * opens a guide page.
     */
    private boolean bindCurrent;// 当前绑定设备，同步数据
    private boolean loggedOut;
    private BleHelper bleHelper;
    private BleDeviceStatus deviceStatus;
    private DeviceView deviceView;
    private EventPoster eventBusHelper;
    private BalanceDialog loadingDialog;
    private RxPermissions permissions;
    /**
     * Actually true only for the two-second result display after a success with records or after a
     * failure; while it is true the sync button click does nothing.
     */
    private boolean syncing;//正在同步中
    /**
     * Keeps at most one retry dialog open; each of that dialog's exit paths sets it back to false.
     */
    private boolean bleRetryShowing = false;
    /**
     * True between onResume and onPause; failure and no-device dialogs appear only while it is
     * true.
     */
    private boolean resumed;
    private boolean visibleToUser;
    /**
     * Set by startSync and cleared after each final type 10 outcome, so the toasts and dialogs
     * only follow a sync this screen asked for.
     */
    private boolean userTriggeredSync = false;//用户主动点击同步按钮
    /**
     * Passed to the dialogs, which only fill in their type-specific text when the value is 10.
     */
    private int dialogDeviceType = 10;
    /**
     * Last connection state seen, taken from the status singleton in updateDeviceState or from a
     * BleDataEvent.
     */
    private BleDeviceStatus.ConnectionState connectState;
    /**
     * Last sync state seen, taken from the status singleton or from a DeviceSyncEvent.
     */
    private BleDeviceStatus.SyncState deviceState;
    private InterceptViewPager recordPage;
    /**
     * Parallel to dataList: the view at index i is built from dataList entry i, and the adapter
     * hands out these same view objects.
     */
    private ArrayList<SldRecordItemView> pageViews;

    /**
     * Created without a looper argument, so it is bound to the thread that builds the fragment,
     * and the delayed runnables posted to it touch the views there. Message 18 is sent from
     * onCreateView, after a successful sync and after a delete event.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;

            switch ( what )
            {
                case 18:
                    loadSyncData();
                    break;
            }

        }
    };
    /**
     * When there are five or more records, index 0 holds a blank SLD5ListData that backs the
     * "more" page. For example, 6 records give 7 entries.
     */
    private ArrayList<SLD5ListData> dataList = new ArrayList();
    /**
     * The pages already exist in pageViews, so the adapter creates nothing; it only attaches and
     * detaches those views.
     */
    private PagerAdapter rpAdapter = new PagerAdapter() {

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as gone makes the pager drop and re-request all pages whenever
            // the adapter is reset, which the rebuild in loadSyncData relies on.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews and is attached again by
            // instantiateItem.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SldRecordItemView pageView = pageViews.get(position);
            container.addView(pageView);

            return pageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key returned by instantiateItem is the page view itself, so an identity check is
            // enough.
            return arg0 == arg1;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment gets its own poster; the same instance is used to post sync requests in
        // startSync.
        this.eventBusHelper = new EventPoster();
        // This is paired with unregister(this) in onDestroy.
        this.eventBusHelper.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and returned again when the view is recreated. Field setup,
        // pager building and the first server load therefore happen once per fragment instance.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.record_device_fragment, null);
            initFields();
            initViews();
            initViewPager();
            // Queued rather than called directly, so the network load starts after onCreateView
            // returns and the pager already exists.
            this.uiHandler.sendEmptyMessage(18);
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the shared status singleton each time the screen returns, so the device view
        // matches the current connection and sync state.
        updateDeviceState();
        resumed = true;
        Logger.debug("mBindCurrent is -------- " + bindCurrent);
        if (bindCurrent) {
            // A bind event marks the next resume to start a sync; a sync outcome clears the flag
            // again.
            startSync();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.eventBusHelper.unregister(this);
    }

    private void initFields() {
        // RxPermissions is tied to the hosting activity, so this has to run after the fragment is
        // attached.
        this.permissions = new RxPermissions(getActivity());
        this.bindCurrent = false;
        this.visibleToUser = true;
        this.bleHelper = new BleHelper(context);
        this.lastSyncDate = AppUtils.formatCurrentDate("yyyy-MM-dd");
        // Shared status singleton; the sync event handlers below also write the state it reports
        // into this fragment's own fields.
        this.deviceStatus = BleDeviceStatus.getInstance(this.context);
    }

    private void initViews() {
        this.deviceView = (DeviceView) this.rootView.findViewById(R.id.hcd_device_view);
        // Two device images, four sync backgrounds and three icons are registered here; the plain
        // indexes passed to setDevConnectState and setSyncBtnBack elsewhere select among them.
        this.deviceView.setDeviceStateRes(R.mipmap.shubao_2, R.mipmap.shubao_1);
        this.deviceView.setSyncBackRes(R.mipmap.sync_btn_blue, R.mipmap.sync_btn_green, R.mipmap.sync_btn_red, R.mipmap.sync_btn_blue);
        this.deviceView.setBackShadowRes(R.mipmap.shubao_shadow);
        this.deviceView.setSyncIconRes(R.mipmap.sync_btn, R.mipmap.sync_btn_success, R.mipmap.sync_btn_fail);
        // Both clickable parts of the device view report to onClick in this fragment.
        this.deviceView.setMyOnclick(this);
        this.loadingDialog = new BalanceDialog(this.context, R.style.fullLoadingStyle);
    }

    /**
     * Maps the stored status onto the device view. With no user, or no bound type containing 10,
     * the view is left as is. For type 10 when disconnected it uses connect state 1 with back 4
     * while syncing, else back 3. When connecting or connected it uses connect state 0 and blinks
     * only while syncing. Any other connection state changes nothing. For any other device type it
     * uses connect state 1 with back 4 or 3 and always the idle sync text.
     */
    private void updateDeviceState() {
        if (userInfo == null) {
            return;
        }
        String bindTypes = userInfo.getBindDeviceTypes();
        connectState = deviceStatus.getConnectionState();
        deviceState = deviceStatus.getSyncState();
        // deviceType takes whatever getDeviceType returns. 10 is the value this screen drives; any
        // other value is shown as disconnected.
        deviceType = deviceStatus.getDeviceType();

        if (!TextUtils.isEmpty(bindTypes)) {
            // A substring test against the text form of 10 on the stored bind types string.
            if (bindTypes.contains(String.valueOf(10))) {
                if (deviceType == 10) {
                    boolean bleDisconnected = connectState == BleDeviceStatus.ConnectionState.DISCONNECT;
                    if (bleDisconnected) {
                        if (deviceState == BleDeviceStatus.SyncState.SYNCING) {
                            deviceView.setDevConnectState(1);
                            deviceView.stopBlink();
                            deviceView.setSyncBtnBack(4);
                            deviceView.setSyncTextDisplay(R.string.syncing_text_tips);
                        } else {
                            deviceView.setDevConnectState(1);
                            deviceView.stopBlink();
                            deviceView.setSyncBtnBack(3);
                            deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                        }
                    } else if (connectState == BleDeviceStatus.ConnectionState.CONNECTING || connectState == BleDeviceStatus.ConnectionState.CONNECT) {
                        if (deviceType == 10) {
                            if (deviceState == BleDeviceStatus.SyncState.SYNCING) {
                                deviceView.setDevConnectState(0);
                                deviceView.startBlink();
                                deviceView.setSyncBtnBack(0);
                                deviceView.setSyncTextDisplay(R.string.syncing_text_tips);
                            } else {
                                deviceView.setDevConnectState(0);
                                deviceView.stopBlink();
                                deviceView.setSyncBtnBack(3);
                                deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                            }
                        }
                    }
                } else {
                    if (deviceState == BleDeviceStatus.SyncState.SYNCING) {
                        deviceView.setDevConnectState(1);
                        deviceView.stopBlink();
                        deviceView.setSyncBtnBack(4);
                    } else {
                        deviceView.setDevConnectState(1);
                        deviceView.stopBlink();
                        deviceView.setSyncBtnBack(3);
                    }
                    // The idle text is shown even while the other device type is syncing.
                    deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                }
            }
        }
    }

    /**
     * The caller sets bleRetryShowing before calling this. The cancel, retry and back-key paths
     * each reset it, and retry also calls startSync again.
     */
    private void showBleRetryDialog(int contentId) {
        final BaseDialog a = new BaseDialog(context, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.ble_again_layout, null);
        a.setContentView(view);

        TextView contentTips = (TextView) view.findViewById(R.id.ble_content_tips);
        contentTips.setText(contentId);

        TextView cancelBtn = (TextView) view.findViewById(R.id.ble_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleRetryShowing = false;
                a.dismiss();
            }
        });

        TextView connectBtn = (TextView) view.findViewById(R.id.ble_connect_btn);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.dismiss();
                bleRetryShowing = false;
                startSync();
            }
        });
        a.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Checking the repeat count handles a held back key only once. Returning false
                // lets the dialog's normal back handling run as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    a.dismiss();
                    bleRetryShowing = false;
                }
                return false;
            }
        });
        a.show();
    }

    /**
     * Shown when no device was found. The two-line text is filled in only for type 10; any other
     * type keeps the layout's own text.
     */
    private void showTwoRowDialog(int type) {
        final BaseDialog a = new BaseDialog(context, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.ble_again_two_row_layout, null);
        a.setContentView(view);

        TextButton twoRowTips = (TextButton) view.findViewById(R.id.ble_content_twoRow_tips);
        if (type == 10) {
            twoRowTips.setAboveText(R.string.sync_sld_ble_disconnect_above_text);
            twoRowTips.setBelowText(R.string.sync_sld_ble_disconnect_bottom_text);
        }

        Button cancelBtn = (Button) view.findViewById(R.id.ble_towRow_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.dismiss();
            }
        });
        Button connectBtn = (Button) view.findViewById(R.id.ble_towRow_connect_btn);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before startSync means a new dialog from the next outcome does not
                // stack on this one.
                a.dismiss();
                startSync();
            }
        });
        a.show();
    }

    /**
     * Reuses the retry layout with its buttons relabelled. Opening Bluetooth only asks the helper
     * to enable it and closes the dialog; the sync is not restarted, so the user has to tap sync
     * again.
     */
    private void showOpenBleDialog(int type) {
        final BaseDialog a = new BaseDialog(context, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.ble_again_layout, null);
        a.setContentView(view);

        TextView contentTips = (TextView) view.findViewById(R.id.ble_content_tips);
        if (type == 10) {
            contentTips.setText(R.string.ble_sld_open_tip_text);
        }

        TextView connectBtn = (TextView) view.findViewById(R.id.ble_connect_btn);
        connectBtn.setText(R.string.dialog_open_ble_text);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleHelper.enableBluetooth();
                if (a != null && a.isShowing()) {
                    a.dismiss();
                }
            }
        });
        TextView cancelBtn = (TextView) view.findViewById(R.id.ble_cancel_btn);
        cancelBtn.setText(R.string.cancel_btn_text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (a != null && a.isShowing()) {
                    a.dismiss();
                }
            }
        });
        a.show();
    }

    /**
     * Compares the device version from the cached device-status JSON with the newest version
     * stored in prefs. For example, a newest value of "3" and a device version of "4" give true,
     * and "2" gives false. If either value does not parse to a number above zero, the method
     * returns false.
     */
    private boolean isDeviceVersionSupported() {
        String newVersion = (String) PrefsUtil.getValue(context, ExtraKeys.newSldVersionExtra, "0");
        int verInt = ParseUtils.parseInt(newVersion);

        String ver = (String) PrefsUtil.getValue(context, "hcdInfoCache", "");

        int deviceVer = -1;
        if (!TextUtils.isEmpty(ver)) {
            // The cached value under hcdInfoCache is JSON for GetDeviceStatusData; only its
            // deviceVersion is used.
            GetDeviceStatusData deviceInfo = GsonHelper.getInstance(context).fromJson(ver, GetDeviceStatusData.class);
            deviceVer = ParseUtils.parseInt(deviceInfo.deviceVersion);
        }
        if (verInt > 0 && deviceVer > 0) {
            if (deviceVer >= verInt) {
                return true;
            }
        }
        return false;
    }

    /**
     * The guards run in order: network, BLE support, Bluetooth enabled, and a sync already
     * running. Each one stops with its own message. If none stops it, the flag is marked and a
     * config event is posted; the event system performs the sync and reports back through
     * DeviceSyncEvent.
     */
    private void startSync() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            DialogUtils.showTipDialog(context, R.string.network_disconnect_above, R.string.network_disconnect_bottom);
            return;
        }
        if (!bleHelper.isBleSupported()) {
            showToast("你的手机不支持该功能");
            return;
        }

        if (!bleHelper.isBluetoothEnabled()) {
            showOpenBleDialog(dialogDeviceType);
            return;
        }

        // For type 10 the view already shows the syncing state, so the method returns without a
        // toast; other types get a toast.
        if (deviceState == BleDeviceStatus.SyncState.SYNCING) {
            if (deviceType != 10) {
                ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
            }
            return;
        }

        // Set before posting, so the result handler knows this sync came from here. It is also set
        // for the sync started by onResume after a bind; the no-data toast then checks
        // bindCurrent.
        userTriggeredSync = true;

        // When the stored type is not 10 and a connection is up, postConfig is first called with
        // -1 as its first argument. The same call with 1 that the normal path makes follows 100 ms
        // later on the UI handler.
        if (deviceType != 10) {
            if (connectState == BleDeviceStatus.ConnectionState.CONNECT) {
                eventBusHelper.postConfig(-1, 10, false);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventBusHelper.postConfig(1, 10, false);
                    }
                }, 100);
                return;
            }
        }

        eventBusHelper.postConfig(1, 10, false);
    }

    /**
     * Both buttons first request coarse location, which Bluetooth scanning needs on Android 6.0
     * and later. On API 23 and above, location services must also be turned on before the button
     * does anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_dev_click://跳转到闹钟设置
                if (!bleHelper.isBleSupported()) {
                    showToast("你的手机不支持该功能");
                    return;
                }
                permissions
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    if (!LocationUtils.isLocationEnabled(context) && (android.os.Build.VERSION.SDK_INT > 22)) {
                                        showLocationDialog(R.string.open_location_text);
                                        return;
                                    }

                                    // The alarm page stays closed while connecting or syncing. The
                                    // toast only appears for device types 10, 30 and 40, but every
                                    // case returns.
                                    if (connectState == BleDeviceStatus.ConnectionState.CONNECTING || deviceState == BleDeviceStatus.SyncState.SYNCING) {
                                        if (deviceType == 10) {
                                            ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
                                        } else if (deviceType == 30) {
                                            ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
                                        } else if (deviceType == 40) {
                                            ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
                                        }
                                        return;
                                    }

                                    // Opens the alarm settings page with a zoom transition in
                                    // place of the default one.
                                    openPage(DeviceSetAlarmActivity.class);
                                    getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                                } else {
                                    showPermissionDialog(R.string.get_permission_text);
                                }
                            }
                        });

                break;
            case R.id.record_dev_sync_dev_btn:
                permissions
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    if (!LocationUtils.isLocationEnabled(context) && (android.os.Build.VERSION.SDK_INT > 22)) {
                                        showLocationDialog(R.string.open_location_text);
                                        return;
                                    }

                                    // Taps during the two-second result display after a sync are
                                    // ignored.
                                    if (syncing) {
                                        return;
                                    }
                                    startSync();
                                } else {
                                    showPermissionDialog(R.string.get_permission_text);
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Builds the first pages from the cached JSON list. No cache or an empty list gives one
     * placeholder page in its empty state. Fewer than five records give one page each. Five or
     * more add a leading placeholder page that shows "more": for example, 5 records give 6 pages
     * with index 0 as the "more" page.
     */
    private void initViewPager() {
        this.pageViews = new ArrayList();
        this.recordPage = (InterceptViewPager) this.rootView.findViewById(R.id.hcd_device_view_pager);

        String allData = PrefStore.getInstance(this.context).get(CacheKeys.sldFiveRecordsKey);
        if (!TextUtils.isEmpty(allData)) {
            Type listType = new TypeToken<ArrayList<SLD5ListData>>() {
            }.getType();
            // This local list hides the field; every this.dataList below is the field the adapter
            // works from.
            ArrayList<SLD5ListData> dataList = new Gson().fromJson(allData, listType);
            if (dataList != null && dataList.size() > 0) {
                if (dataList.size() >= 5) {
                    this.dataList.add(new SLD5ListData());
                    this.dataList.addAll(dataList);
                    for (int i = 0; i < this.dataList.size(); i++) {
                        this.pageViews.add(new SldRecordItemView(this.context, i, this.dataList.get(i)));
                        if (i == 0) {
                            this.pageViews.get(0).showMore();
                        }
                    }
                } else {
                    this.dataList.addAll(dataList);
                    for (int i = 0; i < this.dataList.size(); i++) {
                        this.pageViews.add(new SldRecordItemView(this.context, i, this.dataList.get(i)));
                    }
                }
            } else {
                this.dataList.add(new SLD5ListData());
                this.pageViews.add(new SldRecordItemView(this.context, 0, this.dataList.get(0)));
                this.pageViews.get(0).showEmpty();
            }

        } else {
            this.dataList.add(new SLD5ListData());
            this.pageViews.add(new SldRecordItemView(this.context, 0, this.dataList.get(0)));
            this.pageViews.get(0).showEmpty();
        }

        this.recordPage.setPageTransformer(false, new ScalePageTransformer(this.context));
        this.recordPage.setAdapter(this.rpAdapter);
        // Keeps up to three pages on each side of the current one attached, so the scale
        // transformer can draw neighbouring pages.
        this.recordPage.setOffscreenPageLimit(3);
        // Starts on the last page, which is the last record in the list.
        this.recordPage.setCurrentItem(this.pageViews.size() - 1);
    }

    /**
     * Fetches the records from the server. A page update happens only when the HTTP call succeeds,
     * errorCode parses to 0 and the list is non-empty. Otherwise, including on failure, the pages
     * and cache are left unchanged. The new list is always cached. If it matches what is shown,
     * the method returns; if not, the pages are rebuilt and animated in.
     */
    private void loadSyncData() {
        ApiClient.getInstance(this.context).loadSldFiveRecords(new Callback<SLD5Data>() {
            @Override
            public void onResponse(Call<SLD5Data> call, Response<SLD5Data> response) {
                boolean success = response.isSuccessful();
                SLD5Data dataResult;
                if (success) {
                    dataResult = response.body();
                    if (ParseUtils.parseInt(dataResult.errorCode) == 0) {
                        ArrayList<SLD5ListData> infoList = dataResult.dataList;
                        if (infoList != null && infoList.size() > 0) {
                            // The loading dialog is shown only when the server's showSmooth field
                            // parses to 1.
                            if (visibleToUser && ParseUtils.parseInt(dataResult.showSmooth) == 1) {
                                DeviceRecordFragment.this.loadingDialog.show();
                            }

                            String json = GsonHelper.getInstance(context).toJson(infoList);
                            PrefStore.getInstance(context).put(CacheKeys.sldFiveRecordsKey, json);

                            // leave out the leading placeholder page when comparing with the fresh list
                            // If the fresh list serialises to the same JSON as the pages on
                            // screen, the pager is left as it is. The cache has already been
                            // refreshed above.
                            String json2 = GsonHelper.getInstance(context).toJson(dataList.size() > 5 ? dataList.subList(1, dataList.size()) : dataList);
                            if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(json2)) {
                                if (json.equals(json2)) {
                                    return;
                                }
                            }

                            // The pager is detached from the adapter before the lists are cleared,
                            // so it never asks the adapter about positions that no longer exist.
                            recordPage.removeAllViews();
                            recordPage.setAdapter(null);

                            dataList.clear();
                            pageViews.clear();
                            boolean hasMore = false;
                            // Uses the same five-record rule for the "more" placeholder as
                            // initViewPager, so later comparisons stay consistent.
                            if (infoList.size() >= 5) {
                                dataList.add(new SLD5ListData());
                                hasMore = true;
                            }
                            dataList.addAll(infoList);
                            for (int j = 0; j < dataList.size(); j++) {
                                // These rebuilt pages use the application context, while the first
                                // build in initViewPager uses the fragment's context.
                                pageViews.add(new SldRecordItemView(MyApplication.getContext(), j, dataList.get(j)));
                                if (hasMore && j == 0) {
                                    pageViews.get(0).showMore();
                                }
                            }

                            recordPage.setAdapter(rpAdapter);
                            recordPage.setCurrentItem(pageViews.size() - 1);

                            // This works out to the pager width minus 160 dp converted to pixels,
                            // as a leftward offset. For example, a width of 1080 px and 160 dp =
                            // 480 px give -540 - (540 - 480) = -600.
                            int length = -recordPage.getWidth() / 2 - (recordPage.getWidth() / 2 - DisplayUtil.getInstance(context).dpToPx(160));
                            final Animation translateAnimation = new TranslateAnimation(0, length, 0, 0);
                            translateAnimation.setDuration(300);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The last page is the current item after the rebuild; its own
                                    // animation runs only after the pager's slide ends.
                                    pageViews.get(pageViews.size() - 1).playAnimation();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            // The animation is attached rather than started, so it runs when the
                            // pager next draws.
                            recordPage.setAnimation(translateAnimation);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SLD5Data> call, Throwable t) {
            }
        });
    }

    /**
     * Stores the event's type and state, then updates the view. Type 10 gets the full handling for
     * SYNCING, SYNC_SUCCESS, both failure states and SYNC_NO_DEV; any other state of type 10
     * changes nothing. Any other type gets the same grey display as in updateDeviceState.
     */
    @com.squareup.otto.Subscribe
    public void bleSyncUpdateEvent(DeviceSyncEvent bleSyncEntity) {
        // The value from getDeviceType is the device type for this event, and only 10 gets the
        // detailed handling.
        int value = bleSyncEntity.getDeviceType();
        deviceState = bleSyncEntity.getState();
        deviceType = value;

        if (value == 10) {
            if (deviceState == BleDeviceStatus.SyncState.SYNCING) {
                deviceView.setDevConnectState(0);
                deviceView.setSyncBtnBack(0);
                deviceView.startBlink();
                deviceView.setSyncTextDisplay(R.string.syncing_text_tips);
            } else if (deviceState == BleDeviceStatus.SyncState.SYNC_SUCCESS) {
                // A positive count shows back 1 for two seconds, with syncing set for that time;
                // zero returns straight to the idle look.
                int syncedCount = bleSyncEntity.getCount();
                lastSyncDate = AppUtils.formatCurrentDate("yyyy-MM-dd");
                // The record list is reloaded after every success, even when no records came in,
                // since the server may still hold newer data.
                uiHandler.sendEmptyMessage(18);
                deviceView.setDevConnectState(0);
                deviceView.stopBlink();
                if (syncedCount > 0) {
                    syncing = true;
                    deviceView.setSyncBtnBack(1);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            syncing = false;
                            deviceView.setSyncBtnBack(3);
                            deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                        }
                    }, 2000);
                } else {
                    syncing = false;
                    deviceView.setSyncBtnBack(3);
                    deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                    // The no-data toast is only shown for a sync the user started, not for the
                    // automatic one that follows a bind.
                    if (visibleToUser && userTriggeredSync && !bindCurrent) {
                        showToastRes(R.string.ble_no_data_text);
                    }
                }

                // After a bind-triggered sync, the guide page is chosen by the firmware version
                // check: BalanceGuideActivity if the device is new enough, otherwise
                // AlarmGuideActivity.
                if (bindCurrent && visibleToUser) {
                    if (isDeviceVersionSupported()) {
                        openPage(BalanceGuideActivity.class);
                    } else {
                        openPage(AlarmGuideActivity.class);
                    }
                }
                userTriggeredSync = false;
                bindCurrent = false;
            } else if (deviceState == BleDeviceStatus.SyncState.SYNC_FAIL || deviceState == BleDeviceStatus.SyncState.SYNC_FAIL_NETWORK) {
                bindCurrent = false;
                syncing = true;
                if (connectState == BleDeviceStatus.ConnectionState.DISCONNECT) {
                    deviceView.setDevConnectState(1);
                } else {
                    deviceView.setDevConnectState(0);
                }
                deviceView.stopBlink();
                deviceView.setSyncBtnBack(2);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deviceView.setSyncBtnBack(3);
                        deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                        syncing = false;
                    }
                }, 2000);

                // The retry dialog appears only for a sync the user started, while the screen is
                // resumed and visible, and when no retry dialog is already open.
                if (resumed && userTriggeredSync && visibleToUser) {
                    if (!bleRetryShowing) {
                        bleRetryShowing = true;
                        if (deviceState == BleDeviceStatus.SyncState.SYNC_FAIL_NETWORK) {
                            showBleRetryDialog(R.string.sync_fail_network_dialog_text);
                        } else {
                            showBleRetryDialog(R.string.sync_fail_dialog_text);
                        }
                    }
                }
                userTriggeredSync = false;
            } else if (deviceState == BleDeviceStatus.SyncState.SYNC_NO_DEV) {
                deviceView.setDevConnectState(1);
                deviceView.stopBlink();
                deviceView.setSyncBtnBack(3);
                deviceView.setSyncTextDisplay(R.string.sync_text_tips);

                if (resumed && userTriggeredSync && visibleToUser) {
                    showTwoRowDialog(dialogDeviceType);
                }
                bindCurrent = false;
                userTriggeredSync = false;
            }
        } else {
            if (deviceState == BleDeviceStatus.SyncState.SYNCING) {
                deviceView.setDevConnectState(1);
                deviceView.setSyncBtnBack(4);
                deviceView.stopBlink();
            } else {
                deviceView.setDevConnectState(1);
                deviceView.setSyncBtnBack(3);
                deviceView.stopBlink();
            }
            deviceView.setSyncTextDisplay(R.string.sync_text_tips);
        }
    }


    /**
     * Only records the connection state and resets the view on DISCONNECT. Connecting or connected
     * states are only reflected at the next updateDeviceState or sync event.
     */
    @com.squareup.otto.Subscribe
    public void bleStatusUpdateEvent(BleDataEvent bleStatusEntity) {
        connectState = bleStatusEntity.getState();
        if (connectState == BleDeviceStatus.ConnectionState.DISCONNECT) {
            deviceView.setDevConnectState(1);
            deviceView.stopBlink();
            deviceView.setSyncBtnBack(3);
        }
    }


    @com.squareup.otto.Subscribe
    public void deleteDeviceDataEvent(IdEvent deleteEntity) {
        // An id of 1 reloads the record list from the server.
        int id = deleteEntity.getId();
        if (id == 1) {// 删除数据之后执行的操作
            this.uiHandler.sendEmptyMessage(18);
        }
    }

    /**
     * The next resume will not start a sync on its own.
     */
    @com.squareup.otto.Subscribe
    public void delBindDeviceEvent(RecordEvent recordEntity) {
        bindCurrent = false;
    }

    /**
     * Makes the next onResume start a sync and open a guide page once it succeeds.
     */
    @com.squareup.otto.Subscribe
    public void bindDeviceEvent(PlayEvent playEntity) {
        bindCurrent = true;
    }

    /**
     * Reloads the first stored user with LitePal after login. A NullPointerException is caught,
     * and userInfo then keeps its previous value.
     */
    @com.squareup.otto.Subscribe
    public void loginEnterType(TimeEvent loginEntity) {
        try {
            userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing userInfo makes updateDeviceState return early until the next login event.
     */
    @com.squareup.otto.Subscribe
    public void exitLogin(LogoutEvent event) {
        userInfo = null;
        loggedOut = false;
    }

    @com.squareup.otto.Subscribe
    public void loginStatus(UserInfoDbModel model) {
    }

}
