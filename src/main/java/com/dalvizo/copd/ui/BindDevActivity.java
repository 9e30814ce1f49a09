/*
 * Lets the user bind a Bluetooth device of the type passed in the "devType" intent extra, through
 * one of three entries: a Bluetooth LE scan, a typed device code, or a scanned QR code. Each entry
 * first checks location permission (the QR entry also checks camera), location services and
 * Bluetooth LE support, and then ends in bindDevice. bindDevice sends the device id and any
 * scanned address to the server, saves the bound type locally, posts a device-bound event, and
 * then either finishes or shows a dialog. The scanning flag, deviceAddress and deviceType are
 * shared state that the click handlers, the scan callback, the handler and the server callback all
 * read.
 */
package com.dalvizo.copd.ui;

import retrofit2.Callback;
import retrofit2.Call;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.ble.BleDeviceStatus;
import com.dalvizo.copd.ble.BleHelper;
import com.dalvizo.copd.ble.scanner.ScanResult;
import com.dalvizo.copd.ble.scanner.ScanCallback;
import com.dalvizo.copd.callback.CompleteListener;
import com.dalvizo.copd.data.BindDevFromData;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.LocationUtils;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.view.IntervalAddTagEditText;
import com.dalvizo.copd.view.InputMaskTransformation;

import retrofit2.Response;

/**
 * 绑定设备
 * */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BindDevActivity extends BaseActivity implements View.OnClickListener{
    /**
     * MAC address of the last scan result that passed the filter. It stays "" for the code and QR
     * paths unless an earlier scan matched, and it is sent with every bind request and
     * device-bound event.
     */
    private String deviceAddress = "";
    /**
     * Sent as the device id after a matching scan for type 10, in place of the name the scanned
     * device reported.
     */
    private String defaultDeviceName = "SLD1190";
    private TextView otherPlanView;
    private TextView qrCodeView;
    private TextView inputView;
    private TextView titleView;
    private EventPoster eventPoster;
    //绑定显示按钮布局
    private RelativeLayout bindButtonLayout;
    //绑定中，即扫描状态布局
    private RelativeLayout bindingStateLayout;

    /**
     * Bound to this activity. Each request emits one Boolean, which is true only when every
     * requested permission is granted.
     */
    private com.tbruyelle.rxpermissions2.RxPermissions permissions;

    /**
     * Read from the "enterType" extra, or -1 when the extra is absent. It drives no logic here and
     * is only forwarded in postDeviceBound.
     */
    private int enterType;
    /**
     * Scan duration passed to startScan: 1000 * 10 = 10,000 ms, which is 10 seconds.
     */
    private int scanTimeout = 1000 * 10;
    /**
     * True from showBindingState until showIdleState. While it is set, the code-entry and QR
     * entries return without doing anything.
     */
    private boolean scanning = false;
    /**
     * Read from the "devType" extra, or -1 when it is absent. It picks the title, the scan name
     * filter, the accepted code prefix and the dialog texts; bindDevice also declares a local of
     * the same name that holds the server's type.
     */
    private int deviceType;

    //过滤蓝牙，绑定对象不匹配返回
    private BleDeviceStatus deviceFilter;
    private BleHelper bleManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews must run before initBle, because initBle writes to titleView.
        // The permission request is asynchronous, and its result only shows a dialog when access
        // is denied.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_dev_layout);
        permissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        requestLocationPermission();
        initViews();
        initBle();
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
        // eventPoster and bleManager are assigned only in initBle, so this assumes onCreate
        // completed.
        eventPoster.unregister(this);
        // Stops a running scan so the scan callback cannot post to the handler once the activity
        // is gone.
        if (bleManager.isScanning()) {
            bleManager.stopScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 0 is the one used when CaptureActivity is launched from the QR entry.
            if (requestCode == 0) {
                // The QR text is parsed as a URI and the device id is taken from its "dno" query
                // parameter. Text that is not hierarchical, or has no dno parameter, ends in the
                // "cannot parse" toast.
                final String result = data.getStringExtra("qr_code");
                Uri uri = Uri.parse(result);
                String dno = uri.isHierarchical() ? uri.getQueryParameter("dno") : null;
                if (TextUtils.isEmpty(dno)) {
                    showToast("无法解析此二维码");
                    return;
                }
                // Only type 10 is handled here, and it needs an HCD prefix. For other device types
                // a valid QR code is dropped with no toast.
                if (deviceType == 10) {
                    if (dno.startsWith("HCD")) {
                        bindDevice(dno);
                    } else {
                        showToast("无效的二维码");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.bind_dev_input_tv:
                // Location permission is requested first because Bluetooth LE scan results require
                // it on Android 6.0 and later.
                permissions.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            //Android 6.0及以上需开启定位
                            if (!LocationUtils.isLocationEnabled(BindDevActivity.this) && Build.VERSION.SDK_INT > 22) {
                                showLocationDialog(R.string.open_location_text);
                                return;
                            }

                            if (!bleManager.isBleSupported()) {
                                showToast("你的手机不支持蓝牙4.0,无法使用该功能");
                                return;
                            }
                            // Blocks opening the code dialog while a scan is running. The view is
                            // also made unclickable by disableEntryOptions.
                            if (scanning) {
                                return;
                            }
                            showInputCodeDialog();
                        } else {
                            showPermissionDialog(R.string.get_permission_text);
                        }
                    }
                });
                break;
            case R.id.bind_dev_qrCode_tv:
                // Unlike the code-entry path, this path checks Bluetooth LE support and the
                // scanning flag before asking for permissions.
                if (!bleManager.isBleSupported()) {
                    showToast("你的手机不支持蓝牙4.0,无法使用该功能");
                    return;
                }
                if (scanning) {
                    return;
                }
                // Emits true only if both camera and location are granted. Denying either one
                // shows the permission dialog.
                permissions.request(Manifest.permission.CAMERA
                        , Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            //Android 6.0及以上需开启定位
                            if (!LocationUtils.isLocationEnabled(BindDevActivity.this) && Build.VERSION.SDK_INT > 22) {
                                showLocationDialog(R.string.open_location_text);
                                return;
                            }
                            Intent intent = new Intent(BindDevActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, 0);
                        } else {
                            showPermissionDialog(R.string.get_permission_text);
                        }
                    }
                });
                break;
            case R.id.bind_dev_to_bind_btn:
                permissions.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            //Android 6.0及以上需开启定位
                            if (!LocationUtils.isLocationEnabled(BindDevActivity.this) && Build.VERSION.SDK_INT > 22) {
                                showLocationDialog(R.string.open_location_text);
                                return;
                            }
                            if (!bleManager.isBleSupported()) {
                                showToast("你的手机不支持蓝牙4.0,无法使用该功能");
                                return;
                            }
                            // startBinding runs its own checks for network and Bluetooth state
                            // before it scans.
                            startBinding();
                        } else {
                            showPermissionDialog(R.string.get_permission_text);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Asked once at start so the later entries usually find the permission already granted. A
     * denial only shows the dialog and does not close the screen.
     */
    private void requestLocationPermission() {
        permissions.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (!aBoolean) {
                    showPermissionDialog(R.string.get_permission_text);
                }
            }
        });
    }

    private void initBle() {
        // Builds the name matcher that onScanResult uses to keep only devices of deviceType.
        deviceFilter = new BleDeviceStatus(this);
        enterType = getIntent().getIntExtra("enterType", -1);
        deviceType = getIntent().getIntExtra("devType", -1);

        // When the device lacks Bluetooth LE, no scan callbacks are installed. In that case
        // startBinding stops at its support check, so startScan is never reached.
        bleManager = new BleHelper(this);
        eventPoster = new EventPoster();
        eventPoster.register(this);
        if (bleManager.isBleSupported()) {
            //扫描到设备回调
            bleManager.setScanCallback(new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    String deviceName = result.getDevice().getName();
                    int rssi = result.getRssi();
                    //如果设备符合才返回
                    if (!TextUtils.isEmpty(deviceName)
                            && deviceFilter.matchesDeviceType(deviceName, deviceType)
                            && rssi >= -85) {
                        // The address is stored before message 0 is sent, so the handler's
                        // bindDevice sends it. The scan is then stopped.
                        deviceAddress = result.getDevice().getAddress();
                        handler.sendEmptyMessage(0);
                        bleManager.stopScan();
                    }
                }
            });
            //扫描结束回调
            bleManager.setScanCompleteListener(scanCompleteListener);
        }
        // Any other type, including -1, keeps the title set in the layout.
        if (deviceType == 10) {
            titleView.setText("绑定准纳器");
        } else if (deviceType == 30) {
            titleView.setText("绑定峰速仪");
        } else if (deviceType == 40) {
            titleView.setText("绑定雾化器");
        }
    }

    private void initViews() {
        findViewById(R.id.title_back).setOnClickListener(this);
        otherPlanView = (TextView)findViewById(R.id.bind_dev_other_plan_tv);
        qrCodeView = (TextView)findViewById(R.id.bind_dev_qrCode_tv);
        qrCodeView.setOnClickListener(this);
        inputView = (TextView)findViewById(R.id.bind_dev_input_tv);
        inputView.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.bind_dev_title);

        // This layout acts as the bind button and shares the onClick switch with the text entries.
        bindButtonLayout = (RelativeLayout)findViewById(R.id.bind_dev_to_bind_btn);
        bindButtonLayout.setOnClickListener(this);
        bindingStateLayout = (RelativeLayout)findViewById(R.id.bind_dev_to_binding_state);

    }

    /**
     * 开始绑定设备
     * */
    private void startBinding() {
        // Guards against a call made before initBle has created the helper.
        if (bleManager == null) {
            return;
        }
        if (!bleManager.isBleSupported()) {
            showBleNotSupportedDialog();
            return;
        }
        //检查网络
        if (!NetworkUtils.isNetworkConnected(this)) {
            showWifiHintDialog();
            return;
        }
        if (!bleManager.isBluetoothEnabled()) {
            showReopenBleDialog();
            return;
        }

        //扫描期间禁用其他绑定方式
        disableEntryOptions();

        // The scan is started before the UI switches to the binding state; showBindingState also
        // sets scanning to true.
        bleManager.startScan(scanTimeout);
        showBindingState();
    }

    /**
     * Shows the bind button again and clears scanning, which lets the code and QR entries act
     * again.
     */
    private void showIdleState() {
        bindButtonLayout.setVisibility(View.VISIBLE);
        bindingStateLayout.setVisibility(View.INVISIBLE);
        scanning = false;
    }

    private void showBindingState() {
        bindButtonLayout.setVisibility(View.INVISIBLE);
        bindingStateLayout.setVisibility(View.VISIBLE);
        scanning = true;
    }

    /**
     * Text becomes #7fffffff, which is white at about half alpha. Only the QR and code views lose
     * clickability; otherPlanView is only dimmed. Icons are reloaded with bounds set to their
     * minimum size, because setCompoundDrawables draws nothing without bounds.
     */
    private void disableEntryOptions() {
        otherPlanView.setTextColor(Color.parseColor("#7fffffff"));
        qrCodeView.setTextColor(Color.parseColor("#7fffffff"));
        inputView.setTextColor(Color.parseColor("#7fffffff"));

        qrCodeView.setClickable(false);
        inputView.setClickable(false);
        Drawable drawable = getResources().getDrawable(R.mipmap.scan_qr_code_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        qrCodeView.setCompoundDrawables(null, drawable, null, null);

        Drawable drawable2 = getResources().getDrawable(R.mipmap.input_device_code_icon);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        inputView.setCompoundDrawables(null, drawable2, null, null);
    }

    /**
     * Mirrors disableEntryOptions with opaque white and clickable views. It reloads the same two
     * icons, so only the colour and clickability change.
     */
    private void enableEntryOptions() {
        otherPlanView.setTextColor(Color.parseColor("#ffffffff"));
        qrCodeView.setTextColor(Color.parseColor("#ffffffff"));
        inputView.setTextColor(Color.parseColor("#ffffffff"));

        qrCodeView.setClickable(true);
        inputView.setClickable(true);
        Drawable drawable = getResources().getDrawable(R.mipmap.scan_qr_code_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        qrCodeView.setCompoundDrawables(null, drawable, null, null);

        Drawable drawable2 = getResources().getDrawable(R.mipmap.input_device_code_icon);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        inputView.setCompoundDrawables(null, drawable2, null, null);
    }

    /**
     * 显示输入设备编码的dialog
     * */
    private void showInputCodeDialog() {
        final BaseDialog inputCodeDialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View inputCodeView = LayoutInflater.from(this).inflate(R.layout.bind_dev_input_code_dialog_layout, null);
        inputCodeDialog.setContentView(inputCodeView);
        final IntervalAddTagEditText inputCode = (IntervalAddTagEditText) inputCodeView.findViewById(R.id.bind_dev_input_et);
        inputCode.setTransformationMethod(new InputMaskTransformation());
        TextView commitView = (TextView) inputCodeView.findViewById(R.id.bind_dev_input_add);
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims the text and strips the separators that the edit text inserts, then
                // uppercases it. For example, a typed "sld1190" becomes "SLD1190", which type 10
                // accepts.
                String deviceCode = inputCode.getText().toString().trim();
                String code = inputCode.removeSeparator(deviceCode);
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入设备编码");
                    return;
                }
                code = code.toUpperCase();
                // Accepted prefixes are SLD for type 10, HCE for type 30 and HCN for type 40. Any
                // other type falls through without a toast.
                if (deviceType == 10) {
                    if (code.startsWith("SLD")) {
                        bindDevice(code);
                    } else {
                        showToast("无效设备编码");
                    }
                } else if (deviceType == 30) {
                    if (code.startsWith("HCE")) {
                        bindDevice(code);
                    } else {
                        showToast("无效设备编码");
                    }
                } else if (deviceType == 40) {
                    if (code.startsWith("HCN")) {
                        bindDevice(code);
                    } else {
                        showToast("无效设备编码");
                    }
                }
                // The dialog closes after any non-empty submission, valid or not. bindDevice
                // continues on its own in the background.
                inputCodeDialog.dismiss();
            }
        });
        inputCodeDialog.show();
    }

    private void showReopenBleDialog() {
        final BaseDialog openBleDialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_dev_agin_dialog, null);
        openBleDialog.setContentView(view);
        TextView contentView = (TextView) view.findViewById(R.id.bind_dev_content_tv);
        // Only type 10 gets its own tip text; other types keep the layout's default content.
        if (deviceType == 10) {
            contentView.setText(R.string.ble_sld_open_tip_text);
        }
        // OK asks the helper to turn Bluetooth on and closes the dialog. It does not restart
        // binding, so the user taps bind again afterwards.
        TextView okView = (TextView) view.findViewById(R.id.bind_dev_ok_tv);
        okView.setText(R.string.dialog_open_ble_text);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开蓝牙
                bleManager.enableBluetooth();
                if (openBleDialog != null && openBleDialog.isShowing()) {
                    openBleDialog.dismiss();
                }
            }
        });
        TextView cancelView = (TextView) view.findViewById(R.id.bind_dev_cancel_tv);
        cancelView.setText(R.string.cancel_btn_text);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openBleDialog != null && openBleDialog.isShowing()) {
                    openBleDialog.dismiss();
                }
            }
        });
        openBleDialog.show();
    }

    private void showWifiHintDialog() {
        final BaseDialog hintDialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_dev_agin_dialog, null);
        hintDialog.setContentView(view);
        TextView contentView = (TextView) view.findViewById(R.id.bind_dev_content_tv);
        // The cancel view is hidden, so this hint has a single OK button that only dismisses it.
        contentView.setText("请在WIFI和移动网络下绑定设备");
        TextView okView = (TextView) view.findViewById(R.id.bind_dev_ok_tv);
        okView.setText("确定");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hintDialog.isShowing()) {
                    hintDialog.dismiss();
                }
            }
        });
        TextView cancelView = (TextView) view.findViewById(R.id.bind_dev_cancel_tv);
        cancelView.setVisibility(View.GONE);
        hintDialog.show();
    }

    private void showBleNotSupportedDialog() {
        final BaseDialog bleDialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_dev_agin_dialog, null);
        bleDialog.setContentView(view);
        TextView contentView = (TextView) view.findViewById(R.id.bind_dev_content_tv);
        // Shown by startBinding when Bluetooth LE is unsupported. The click entries show a toast
        // in that case instead.
        contentView.setText(R.string.ble_no_support_text);
        TextView okView = (TextView) view.findViewById(R.id.bind_dev_ok_tv);
        okView.setText("确定");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleDialog.isShowing()) {
                    bleDialog.dismiss();
                }
            }
        });
        TextView cancelView = (TextView) view.findViewById(R.id.bind_dev_cancel_tv);
        cancelView.setVisibility(View.GONE);
        bleDialog.show();
    }

    private void showBindSuccessDialog() {
        final BaseDialog bindDialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_dev_agin_dialog, null);
        //屏蔽点空白处消失
        bindDialog.setCancelableOnTouchOutside(false);
        //屏蔽返回键
        bindDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back key event is consumed. Repeats return false, but
                // setCancelable(false) below still stops back from closing the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        bindDialog.setCancelable(false);
        bindDialog.setContentView(view);
        TextView titleView = (TextView)view.findViewById(R.id.bind_dev_title_tv);
        titleView.setText("设备已绑定");
        TextView contentView = (TextView)view.findViewById(R.id.bind_dev_content_tv);
        contentView.setText("现在您可以多指定一位个人专属医生了");
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        TextView okView = (TextView) view.findViewById(R.id.bind_dev_ok_tv);
        okView.setText("选医生");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Choose doctor" opens BindProAndHosActivity and closes both the dialog and this
                // screen. Cancel closes them without opening anything.
                openActivity(BindProAndHosActivity.class);
                bindDialog.dismiss();
                finish();
            }
        });
        TextView cancelView = (TextView) view.findViewById(R.id.bind_dev_cancel_tv);
        cancelView.setTextColor(getResources().getColor(R.color.title_background));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDialog.dismiss();
                finish();
            }
        });
        bindDialog.show();

    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the main
     * looper even when the scan callback posts from elsewhere. Message 0 means a scan match.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //去服务器绑定设备
            if (msg.what == 0) {
                // Only type 10 goes on to bind after a scan match, using defaultDeviceName. Types
                // 30 and 40 just return to the idle state.
                if (deviceType == 10) {
                    bindDevice(defaultDeviceName);
                }
                showIdleState();
            }
        }
    };
    /**
     * 蓝牙扫描结束回调
     * */
    private CompleteListener scanCompleteListener = new CompleteListener() {
        // BleHelper calls this when a scan ends. It resets the UI, makes the other entries usable
        // again, and offers a retry dialog.
        @Override
        public void onComplete() {
            showIdleState();
            showBindAgainDialog();
            enableEntryOptions();
        }
    };

    private void showBindAgainDialog() {
        final BaseDialog bindAgainDialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_dev_agin_dialog, null);
        bindAgainDialog.setContentView(view);

        TextView contentView = (TextView)view.findViewById(R.id.bind_dev_content_tv);
        if (deviceType == 10) {
            // Only type 10 sets a specific retry tip; other types show the layout's default text.
            contentView.setText(R.string.bind_dev_again_tips_text_hcd);
        }
        TextView okView = (TextView)view.findViewById(R.id.bind_dev_ok_tv);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry goes through startBinding again, so the Bluetooth LE, network and
                // Bluetooth checks all repeat.
                startBinding();
                if (bindAgainDialog.isShowing()) {
                    bindAgainDialog.dismiss();
                }
            }
        });
        TextView cancelView = (TextView)view.findViewById(R.id.bind_dev_cancel_tv);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindAgainDialog.isShowing()) {
                    bindAgainDialog.dismiss();
                }
            }
        });
        bindAgainDialog.show();
    }

    /**
     * 绑定设备
     * */
    private void bindDevice(String devId) {
        // The loading indicator is hidden at the end of onResponse and in onFailure, so every
        // outcome clears it.
        showLoading();
        ApiClient.getInstance(this).bindDevice(devId, deviceAddress, new Callback<BindDevFromData>() {
            @Override
            public void onResponse(Call<BindDevFromData> call, Response<BindDevFromData> response) {
                // A response outside the success status range shows the generic bind-failure
                // toast.
                if (response.isSuccessful()) {
                    BindDevFromData data = response.body();

                    int errorCode = ParseUtils.parseInt(data.errorCode);
                    //没有错误或已经绑定过
                    if (errorCode == 0 || errorCode == 4219) {
                        // This local shadows the field and holds the type the server returned. It
                        // decides the toast, the saved list and the event, while the finish check
                        // below reads the intent type through BindDevActivity.this.
                        int deviceType = -1;
                        try {
                            deviceType = ParseUtils.parseInt(data.deviceType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Bound types are kept as one comma-joined string, so an existing "10"
                        // plus a new 30 is saved as "10,30". The value is read from userInfo but
                        // written through dbHelper. A type already in the list is not appended
                        // again, so binding type 10 again keeps "10".
                        String deviceTypes = userInfo.getBindDeviceTypes();
                        //绑定设备失败
                        if (deviceType != 10 && deviceType != 30 && deviceType != 40) {
                            showToast("绑定设备失败");
                        } else {
                            //更新绑定设备
                            if (TextUtils.isEmpty(deviceTypes)) {
                                dbHelper.saveBindDeviceTypes(String.valueOf(deviceType));
                            } else if (!("," + deviceTypes + ",").contains("," + deviceType + ",")) {
                                dbHelper.saveBindDeviceTypes(deviceTypes + "," + deviceType);
                            }
                            // Sends deviceAddress, enterType and the server's type. For code and
                            // QR binds the address is "" unless an earlier scan set it.
                            eventPoster.postDeviceBound(deviceAddress, enterType, deviceType);
                            // Error code 0 gives the "now bound" toast; the other accepted code
                            // gives "already bound".
                            if (deviceType == 10) {
                                if (errorCode == 0) {
                                    showToast("准纳器已绑定");
                                } else {
                                    showToast("您已经绑定过准纳器");
                                }
                            } else if (deviceType == 30) {
                                if (errorCode == 0) {
                                    showToast("峰速仪已绑定");
                                } else {
                                    showToast("您已经绑定过峰速仪");
                                }
                            } else if (deviceType == 40) {
                                if (errorCode == 0) {
                                    showToast("雾化器已绑定");
                                } else {
                                    showToast("您已经绑定过雾化器");
                                }
                            }

                            // When applyStatus fails to parse it stays at -1. That leads to the
                            // success dialog unless the intent type is 40.
                            int applyStatus = -1;
                            try { applyStatus = ParseUtils.parseInt(data.applyStatus); } catch (Exception e){e.printStackTrace();}
                            if (applyStatus == 0
                                    || applyStatus == 1
                                    || BindDevActivity.this.deviceType == 40) {
                                // With applyStatus 0 or 1, or when the screen was opened for type
                                // 40, the activity finishes 1000 ms later instead of showing a
                                // dialog.
                                new android.os.Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        });
                                    }
                                }, 1000);
                            } else {
                                // Shows a dialog that cannot be cancelled and offers to pick a
                                // doctor. Both of its buttons finish this activity.
                                showBindSuccessDialog();
                            }
                        }
                    } else {
                        // Any other error code shows the message that ErrorUtils builds from the
                        // response body.
                        showToast(ErrorUtils.getErrorMessage(data));
                    }
                } else {
                    showToast("绑定设备失败");
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<BindDevFromData> call, Throwable t) {
                // Covers transport failures where no response arrived; the UI returns to its
                // normal state.
                showToast("网络异常");
                hideLoading();
            }
        });
    }

}
