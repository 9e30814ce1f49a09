/*
 * Lets the user view and change two alarm times with their on/off flags, a sensor reminder flag
 * and a ring choice for a Bluetooth device of type 10, and writes them to the device over BLE.
 * Start-up loads a JSON status cache from preferences, then asks the server for status and applies
 * it only when its deviceTime is newer. Saving writes at once when connectState is not DISCONNECT;
 * otherwise a connect dialog leads to scan, connect, and then device info, time sync and alarm
 * commands in that order. Device replies drive an alarm, sensor, ring chain tracked by alarmStep,
 * and the chain ends with the status cached and uploaded. A Handler with message codes 0 to 3 runs
 * scanning, connecting, timeout handling and screen refresh.
 */
package com.dalvizo.copd.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.log.Logger;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.MeasureEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.ble.BleByteUtils;
import com.dalvizo.copd.ble.BleConnection;
import com.dalvizo.copd.ble.BleDeviceStatus;
import com.dalvizo.copd.ble.BleDeviceStatus.ConnectionState;
import com.dalvizo.copd.ble.BleHelper;
import com.dalvizo.copd.ble.BleStateManager;
import com.dalvizo.copd.ble.scanner.ScanResult;
import com.dalvizo.copd.ble.scanner.ScanCallback;
import com.dalvizo.copd.ble.state.BleCommand;
import com.dalvizo.copd.helper.ExtraKeys;
import com.dalvizo.copd.callback.CompleteListener;
import com.dalvizo.copd.callback.TransferListener;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.GetDeviceStatusData;
import com.dalvizo.copd.util.DialogUtils;
import com.dalvizo.copd.util.GsonHelper;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.util.PrefsUtil;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.view.DeviceSetAlarmSwitchView;
import com.dalvizo.copd.view.DeviceSetAlarmSwitchView.SwitchListener;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.view.SldRingSelectDialog;
import com.zhy.autolayout.AutoRelativeLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds both the editable settings and the BLE session state; the fields below are shared between
 * click handlers, BLE listeners, the Handler and the network callbacks.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceSetAlarmActivity extends BaseActivity implements OnClickListener {

    /**
     * Connect timeout in milliseconds (25 s). It is longer than the 15 s scan that message 0
     * starts, so a scan that finds nothing ends before the timeout fires message 2.
     */
    private final int connectTimeout = 25 * 1000;
    /**
     * Last known status, replaced by the parsed JSON cache in initData. fetchDeviceStatus compares
     * the server deviceTime against its deviceTime, and the sync switch patches and uploads it
     * directly. It starts as an empty object, so it is non-null even when no cache exists.
     */
    private GetDeviceStatusData deviceStatus = new GetDeviceStatusData();
    private TextView backButton, deleteButton;
    private RelativeLayout alarm1Layout, alarm2Layout, deleteLayout;
    private AutoRelativeLayout sensorLayout, ringLayout, ringClickLayout;
    private TextView alarm1Text, alarm2Text, powerText, versionText, deviceNameText, sensorText, syncText;
    private ImageView amIcon, pmIcon, sensorTipsImage, syncTipsImage;
    /**
     * Times shown on screen and sent to the device. 07:00 and 18:00 apply until the cache, the
     * server, a SetAlarmActivity result or a device write replaces them.
     */
    private int alarm1Hour = 7, alarm1Minute = 0, alarm2Hour = 18, alarm2Minute = 0;
    private DeviceSetAlarmSwitchView alarm1Switch, alarm2Switch, syncSwitch, sensorSwitch;
    private Button setAlarmButton;
    private TextView ringValueText;
    private SldRingSelectDialog ringSelectDialog;

    /**
     * Source of the command byte arrays passed to writeBleData.
     */
    private BleStateManager commandFactory;
    /**
     * Stays null when BLE is unsupported, which is why onDestroy and deleteDeviceRequest test it
     * before use.
     */
    private BleConnection bleController;
    private BleHelper bleScanner;
    /**
     * alarmSetDialog is built once in initData and reused whenever a connection is needed.
     * connectingDialog is the loading dialog shown while scanning and connecting; it is null until
     * the first connect attempt.
     */
    private BaseDialog alarmSetDialog, connectingDialog;
    private BleDeviceStatus bleDeviceStatus;
    private EventPoster eventPoster;
    /**
     * Local copy of the link state. DISCONNECT makes sendAlarmSettings ask to connect instead of
     * writing. It is set by the connect button, onRetry, onAbort, the timeout message and the
     * scan-complete listener.
     */
    private ConnectionState connectState;
    /**
     * Read from the launching intent. A value of 1 suppresses the zoom animation in finishPage,
     * and the value is passed on in the unbind event.
     */
    private int enterType = 0;
    /**
     * 1 means on. It is persisted under hcdSync in preferences and sent in every upload built from
     * statusCache.
     */
    private int autoSync = 1;
    private String deviceAddress = "";
    /**
     * -1 means unknown. While version or power is not positive, the screen shows "--", and the
     * sensor and ring rows stay hidden.
     */
    private int deviceVersion = -1;
    /**
     * Raw power reading: the device byte times two. updatePowerAndVersion divides it by 100 to
     * pick a display band.
     */
    private int power = -1;
    /**
     * Lowest device version that supports the sensor and ring settings, read from preferences. At
     * 0 or below, those rows stay hidden and the sensor and ring steps are skipped after a
     * successful alarm write.
     */
    private int minSensorVersion = -1;
    /**
     * Flags where 1 means on. The two clock flags are sent with the alarm command, and
     * sensorStatus is sent with the sensor command.
     */
    private int dayClockStatus = 0, nightClockStatus = 0, sensorStatus = 1;
    /**
     * Fixed at 10. It filters scan results by name, is passed to connect, and selects dialog
     * texts. The server calls pass the same 10 as a literal.
     */
    private int deviceType = 10;
    /**
     * Ring choice: 1 selects the second ring entry, and any other value selects the first.
     */
    private int alarmSoundFlag = 0;
    /**
     * Which write in the alarm, sensor, ring chain is awaiting a reply, so that a failure reply
     * (command code 0) can be attributed to the right step.
     */
    private AlarmStep alarmStep;
    /**
     * True while an unbind request is in progress, so onAbort does not offer reconnection when the
     * link drops during deletion. It is reset when the unbind fails.
     */
    private boolean deleting = false;
    /**
     * Set by any edit of the alarms, sensor or ring. While it is true, leaving the page first asks
     * whether to save. It is cleared when the chain finishes or when the ring step fails.
     */
    private boolean settingsChanged = false;

    /**
     * Moves to SET_ALARM when the set button is pressed and to SET_ALARM_SUCCESS on the clock
     * reply. onAbort offers a reconnect only while it is SET_ALARM.
     */
    private AlarmSetState alarmSetState;
    /**
     * Created once in initData and filled in across the replies of a save: clock fields first,
     * then sensor, then ring. It is then cached and uploaded. Values from an earlier save stay in
     * it until overwritten.
     */
    private GetDeviceStatusData statusCache;

    /**
     * Each constant names the step whose reply is awaited; the chain always runs alarm, then
     * sensor, then ring.
     */
    public enum AlarmStep {
        alarm,
        sensor,
        ring,

        ;
    }

    public enum AlarmSetState {
        NO_SET_ALARM,
        SET_ALARM,
        SET_ALARM_FAIL,
        SET_ALARM_SUCCESS,

        ;
    }

    /**
     * initData must run before initViews because it fills the alarm, sensor and ring fields from
     * the cache that initViews reads to set the switches. The server fetch runs last, so its
     * callback finds the views ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_set_alarm);
        initData();
        initViews();
        fetchDeviceStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops setAlarm events from reaching a finished page. Cancelling the
        // timeout stops message 2 from showing a dialog after destruction.
        eventPoster.unregister(this);
        cancelConnectTimeout();
        if (bleController != null) {
            bleController.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The chosen time comes back through the event bus to setAlarm, not as an activity
            // result; 100 marks the first alarm.
            case R.id.dev_alarm_1:
                Intent intent = new Intent(this, SetAlarmActivity.class);
                intent.putExtra("hour", alarm1Hour);
                intent.putExtra("minute", alarm1Minute);
                intent.putExtra("alarmType", 100);
                startActivity(intent);
                break;

            case R.id.dev_alarm_2:
                Intent intent2 = new Intent(this, SetAlarmActivity.class);
                intent2.putExtra("hour", alarm2Hour);
                intent2.putExtra("minute", alarm2Minute);
                intent2.putExtra("alarmType", 101);
                startActivity(intent2);
                break;

            case R.id.dev_set_alarm_back:
                // With unsaved edits the user must choose between saving and discarding; otherwise
                // the page closes at once.
                if (settingsChanged) {
                    showDiscardDialog();
                } else {
                    finishPage();
                }
                break;

            case R.id.dev_alarm_set_btn:
                // Marking SET_ALARM lets onAbort reopen the connect dialog if the link fails
                // during this save.
                alarmSetState = AlarmSetState.SET_ALARM;
                sendAlarmSettings();
                break;

            case R.id.dev_set_alarm_delete:
                // Shows the delete overlay. Its button asks for confirmation in a dialog, and
                // tapping the overlay itself hides it again.
                deleteLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.dev_del_btn:
                showDeleteDialog();
                deleteLayout.setVisibility(View.GONE);
                break;

            case R.id.dev_del_btn_rl:
                deleteLayout.setVisibility(View.GONE);
                break;

            case R.id.dev_sync_tips_img:
                showSyncTipsDialog();
                break;

            case R.id.dev_sensor_tips_img:
                // The tips page address comes from preferences; when none is stored, a toast is
                // shown and no page opens.
                String url = (String) PrefsUtil.getValue(this, ExtraKeys.smoothUrlExtra, "");
                if (TextUtils.isEmpty(url)) {
                    showToast("暂无提示");
                    return;
                }
                OtherWebContentActivity.start(this, url);
                break;

            case R.id.dev_ring_rl:
                ringSelectDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        // The ring dialog must exist before the ring flag is applied below and before a device
        // info reply calls selectRing.
        ringSelectDialog = new SldRingSelectDialog(this);

        backButton = (TextView) findViewById(R.id.dev_set_alarm_back);
        backButton.setOnClickListener(this);

        alarm1Layout = (RelativeLayout) findViewById(R.id.dev_alarm_1);
        alarm1Layout.setOnClickListener(this);
        alarm2Layout = (RelativeLayout) findViewById(R.id.dev_alarm_2);
        alarm2Layout.setOnClickListener(this);

        alarm1Text = (TextView) findViewById(R.id.dev_alarm_1_textView);
        alarm2Text = (TextView) findViewById(R.id.dev_alarm_2_textView);
        sensorText = (TextView) findViewById(R.id.dev_set_sensor_text);

        alarm1Switch = (DeviceSetAlarmSwitchView) findViewById(R.id.dev_alarm_1_toggle);
        alarm2Switch = (DeviceSetAlarmSwitchView) findViewById(R.id.dev_alarm_2_toggle);
        sensorSwitch = (DeviceSetAlarmSwitchView) findViewById(R.id.dev_sensor_toggle);

        setAlarmButton = (Button) findViewById(R.id.dev_alarm_set_btn);
        setAlarmButton.setOnClickListener(this);

        powerText = (TextView) findViewById(R.id.dev_power_down_text);
        versionText = (TextView) findViewById(R.id.dev_version_down_text);
        deviceNameText = (TextView) findViewById(R.id.dev_name_down_text);

        amIcon = (ImageView) findViewById(R.id.dev_alarm_am_view);
        pmIcon = (ImageView) findViewById(R.id.dev_alarm_pm_view);
        sensorTipsImage = (ImageView) findViewById(R.id.dev_sensor_tips_img);
        sensorTipsImage.setOnClickListener(this);

        syncText = (TextView) findViewById(R.id.dev_set_sync_text);

        deleteButton = (TextView) findViewById(R.id.dev_del_btn);
        deleteButton.setOnClickListener(this);
        deleteLayout = (RelativeLayout) findViewById(R.id.dev_del_btn_rl);
        deleteLayout.setOnClickListener(this);
        findViewById(R.id.dev_set_alarm_delete).setOnClickListener(this);
        syncTipsImage = (ImageView) findViewById(R.id.dev_sync_tips_img);
        syncTipsImage.setOnClickListener(this);
        sensorLayout = (AutoRelativeLayout) findViewById(R.id.dev_sensor_rl);
        ringLayout = (AutoRelativeLayout) findViewById(R.id.dev_ring_rl);
        syncSwitch = (DeviceSetAlarmSwitchView) findViewById(R.id.dev_sync_toggle);
        ringClickLayout = (AutoRelativeLayout) findViewById(R.id.dev_ring_rl);
        ringClickLayout.setOnClickListener(this);
        ringValueText = (TextView) findViewById(R.id.dev_select_ring_value_view);

        // 设置铃声
        if (alarmSoundFlag == 1) {
            ringValueText.setText(R.string.sld_ring_2_text);
            ringSelectDialog.selectRing(1);
        } else {
            ringValueText.setText(R.string.sld_ring_1_text);
            ringSelectDialog.selectRing(0);
        }

        // The sync switch follows the stored preference, which defaults to 1 (on) when nothing is
        // stored; the cached status does not set it here.
        autoSync = (Integer) PrefsUtil.getValue(this, "hcdSync", 1);
        if (autoSync == 1) {
            syncSwitch.setSwitchOn(true);
            syncText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_on));
        } else {
            syncSwitch.setSwitchOn(false);
            syncText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_off));
        }

        // 显示是否开启端平提醒
        if (sensorStatus == 1) {
            sensorSwitch.setSwitchOn(true);
            sensorText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_on));
        } else {
            sensorText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_off));
        }

        // The alarm switches only change local fields and colours. Nothing reaches the device
        // until the set button is pressed or the save choice is taken in the discard dialog.
        alarm1Switch.setOnSwitchViewClickListener(new SwitchListener() {
            @Override
            public void onSwitchChanged(boolean on_off) {
                settingsChanged = true;
                amIcon.setSelected(on_off);
                if (on_off) {
                    dayClockStatus = 1;
                    alarm1Text.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                } else {
                    dayClockStatus = 0;
                    alarm1Text.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                }
            }
        });

        alarm2Switch.setOnSwitchViewClickListener(new SwitchListener() {
            @Override
            public void onSwitchChanged(boolean on_off) {
                settingsChanged = true;
                pmIcon.setSelected(on_off);
                if (on_off) {
                    nightClockStatus = 1;
                    alarm2Text.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                } else {
                    nightClockStatus = 0;
                    alarm2Text.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                }
            }
        });

        // Unlike the other switches, sync takes effect at once: it is saved to preferences and
        // uploaded with the current time as deviceTime, and it does not mark settingsChanged.
        syncSwitch.setOnSwitchViewClickListener(new SwitchListener() {
            @Override
            public void onSwitchChanged(boolean on_off) {
                if (on_off) {
                    autoSync = 1;
                    syncText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                    PrefsUtil.putValue(DeviceSetAlarmActivity.this, "hcdSync", Integer.valueOf(autoSync));
                } else {
                    autoSync = 0;
                    syncText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                    PrefsUtil.putValue(DeviceSetAlarmActivity.this, "hcdSync", Integer.valueOf(autoSync));
                }
                if (deviceStatus != null) {
                    deviceStatus.autoSync = String.valueOf(autoSync);
                    // Stamping the local status with the current time means fetchDeviceStatus only
                    // applies a server record whose time is later than this change.
                    deviceStatus.deviceTime = String.valueOf(System.currentTimeMillis());
                    uploadDeviceStatus(deviceStatus);
                } else {
                    GetDeviceStatusData data = new GetDeviceStatusData();
                    data.autoSync = String.valueOf(autoSync);
                    data.deviceTime = String.valueOf(System.currentTimeMillis());
                    uploadDeviceStatus(data);
                }
            }
        });

        // 端平提醒
        sensorSwitch.setOnSwitchViewClickListener(new SwitchListener() {
            @Override
            public void onSwitchChanged(boolean on_off) {
                settingsChanged = true;
                if (on_off) {
                    sensorStatus = 1;
                    sensorText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                } else {
                    sensorStatus = 0;
                    sensorText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                }
            }
        });

        deviceNameText.setText("准纳器");
        // The chosen position becomes the ring flag sent in the ring step; position 1 is the
        // second ring.
        ringSelectDialog.setListener(new SldRingSelectDialog.OnRingSelectListener() {
            @Override
            public void onSelected(int position, String text) {
                settingsChanged = true;
                alarmSoundFlag = position;
                ringValueText.setText(text);
            }
        });
        // Message 3 fills in the alarm texts, power, version and row visibility from the fields
        // that initData set.
        handler.sendEmptyMessage(3);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // statusCache starts empty; only device replies fill it, not the preference cache.
        statusCache = new GetDeviceStatusData();
        // A missing preference gives "0", so minSensorVersion is 0 and the sensor and ring rows
        // stay hidden.
        minSensorVersion = ParseUtils.toInt((String) PrefsUtil.getValue(this, ExtraKeys.newSldVersionExtra, "0"));
        String jsonString = (String) PrefsUtil.getValue(this, "hcdInfoCache", "");
        if (!TextUtils.isEmpty(jsonString)) {
            // The cached JSON is the last status saved after a device write or after a newer
            // server fetch.
            deviceStatus = GsonHelper.getInstance(DeviceSetAlarmActivity.this).fromJson(jsonString, GetDeviceStatusData.class);
            applyDeviceStatus(deviceStatus);
        }
        commandFactory = BleStateManager.getInstance(this);
        bleDeviceStatus = BleDeviceStatus.getInstance(this);
        alarmSetState = AlarmSetState.NO_SET_ALARM;
        // Registering subscribes setAlarm to alarm-time events.
        eventPoster = new EventPoster();
        eventPoster.register(this);
        eventPoster.postConfig(2, 10, false);
        // The starting state comes from the shared bleDeviceStatus. If a link was opened before this
        // page, sendAlarmSettings writes straight away.
        connectState = bleDeviceStatus.getConnectionState();
        // createConnectDialog reads bleScanner only inside its click handlers, so building the
        // dialog before bleScanner is assigned works.
        alarmSetDialog = createConnectDialog(deviceType);
        enterType = getIntent().getIntExtra("enterType", 0);
        bleScanner = new BleHelper(this);
        // Without BLE support, bleController stays null and no scan or transfer listeners are
        // installed.
        if (bleScanner.isBleSupported()) {
            bleController = BleConnection.getInstance(this);
            bleScanner.setScanCallback(new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    String deviceName = result.getDevice().getName();
                    int rssi = result.getRssi();
                    Logger.debug("devName on alarm is " + deviceName + " mDeviceType " + deviceType);
                    // A result is accepted when it has a name matching deviceType and a signal of
                    // at least -85: for example, -70 passes and -90 is ignored. The first match
                    // stops the scan.
                    if (!TextUtils.isEmpty(deviceName) && bleDeviceStatus.matchesDeviceType(deviceName, deviceType) && rssi >= -85) {
                        deviceAddress = result.getDevice().getAddress();
                        // The shared status records the matched address through setDeviceName.
                        bleDeviceStatus.setDeviceName(deviceAddress);
                        if (!TextUtils.isEmpty(deviceAddress)) {
                            // Connecting is handed to the handler as message 1, which reads the
                            // deviceAddress set just above.
                            handler.sendEmptyMessage(1);
                            bleScanner.stopScan();
                        }
                    }
                }
            });
            bleScanner.setScanCompleteListener(scanCompleteListener);
            bleController.setTransferListener(transferListener);
        }
    }

    /**
     * 设备版本支持时显示端平提醒与铃声设置
     */
    private void updateSensorVisibility(int deviceVersion) {
        // Example: version 5 with minSensorVersion 4 shows both rows, while version 3, or an
        // unknown version of -1, hides them.
        if (deviceVersion > 0 && minSensorVersion > 0 && deviceVersion >= minSensorVersion) {
            sensorLayout.setVisibility(View.VISIBLE);
            ringLayout.setVisibility(View.VISIBLE);
        } else {
            sensorLayout.setVisibility(View.GONE);
            ringLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 应用设备状态
     *
     * @param deviceStatus 设备状态数据
     */
    private void applyDeviceStatus(GetDeviceStatusData deviceStatus) {
        // Clock strings are read as "HH:mm", the format statusCache writes. Each alarm field is
        // taken only when its parse is above -1, so a missing or unparsable value keeps the
        // current one. Version, power, sensor and ring are copied without that check.
        int dayClockOn = ParseUtils.toInt(deviceStatus.dayClockStatus);
        int nightClockOn = ParseUtils.toInt(deviceStatus.nightClockStatus);
        int dayClockHour = AppUtils.parseHour("HH:mm", deviceStatus.dayClock);
        int nightClockHour = AppUtils.parseHour("HH:mm", deviceStatus.nightClock);
        int dayClockMinute = AppUtils.parseMinute("HH:mm", deviceStatus.dayClock);
        int nightClockMinute = AppUtils.parseMinute("HH:mm", deviceStatus.nightClock);
        if (dayClockOn > -1) {
            dayClockStatus = dayClockOn;
        }
        if (nightClockOn > -1) {
            nightClockStatus = nightClockOn;
        }
        if (dayClockHour > -1) {
            alarm1Hour = dayClockHour;
        }
        if (nightClockHour > -1) {
            alarm2Hour = nightClockHour;
        }
        if (dayClockMinute > -1) {
            alarm1Minute = dayClockMinute;
        }
        if (nightClockMinute > -1) {
            alarm2Minute = nightClockMinute;
        }
        // 设备版本
        deviceVersion = ParseUtils.toInt(deviceStatus.deviceVersion);
        power = ParseUtils.toInt(deviceStatus.power);
        sensorStatus = ParseUtils.toInt(deviceStatus.sensorStatus);
        alarmSoundFlag = ParseUtils.toInt(deviceStatus.alarmSoundFlag);
    }

    private void sendAlarmSettings() {
        // Checks run in order: BLE support, then Bluetooth turned on, then link state. Only a link
        // not in DISCONNECT leads to a write. Setting alarmStep first makes a failure reply count
        // against the alarm step.
        if (bleScanner.isBleSupported()) {
            if (bleScanner.isBluetoothEnabled()) {
                if (connectState == ConnectionState.DISCONNECT) {
                    if (alarmSetDialog != null && !alarmSetDialog.isShowing()) {
                        alarmSetDialog.show();
                    }
                } else {
                    alarmStep = AlarmStep.alarm;
                    writeBleData(commandFactory.getHcdCommands().setAlarmCommand(alarm1Hour, alarm1Minute, alarm2Hour, alarm2Minute, dayClockStatus, nightClockStatus));
                }
            } else {
                showBleAgainDialog(deviceType);
            }
        } else {
            showToast("您的手机不支持该功能");
        }
    }

    /**
     * 更新电池电量、设备版本信息
     */
    private void updatePowerAndVersion() {
        // power / 100 picks a band. For example, 300 (device byte 150) gives 3.0 and "100%"; 270
        // gives 2.7 and "50%" in the middle colour; 200 gives "20%" in the low colour. Zero or -1
        // shows "--".
        float powerValue = power / 100.0f;
        if (power > 0) {
            if (powerValue >= 3.0f) {
                powerText.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));
                powerText.setText("100%");
            } else if (powerValue >= 2.9f && powerValue < 3.0f) {
                powerText.setText("90%");
                powerText.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));
            } else if (powerValue >= 2.8f && powerValue < 2.9f) {
                powerText.setText("70%");
                powerText.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));
            } else if (powerValue >= 2.5 && powerValue < 2.8f) {
                powerText.setText("50%");
                powerText.setTextColor(ContextCompat.getColor(this, R.color.power_m_color));
            } else if (powerValue > 0 && powerValue < 2.5f) {
                powerText.setText("20%");
                powerText.setTextColor(ContextCompat.getColor(this, R.color.power_l_color));
            }
        } else {
            powerText.setText("--");
        }

        if (deviceVersion > 0) {
            // Example: version 12 shows "v12".
            versionText.setText("v" + deviceVersion);
        } else {
            versionText.setText("--");
        }
    }

    private void showSyncTipsDialog() {
        // Tapping anywhere in the dialog, or its button, dismisses it.
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenNoTitleStyle);
        View view = LayoutInflater.from(DeviceSetAlarmActivity.this).inflate(R.layout.sync_tips_dialog, null);
        dialog.setContentView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView tipsText = (TextView) view.findViewById(R.id.sync_tips_text);
        tipsText.setText(R.string.sync_hcd_tips_text);

        TextView tipsOkButton = (TextView) view.findViewById(R.id.sync_tips_btn);
        tipsOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog() {
        // Confirming sets deleting before the request is sent, so a link drop during unbinding
        // does not reopen the connect dialog.
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dev_del_dialog, null);
        TextView delButton = (TextView) view.findViewById(R.id.dev_del_ok_btn);
        TextView cancelButton = (TextView) view.findViewById(R.id.dev_del_cancel_btn);
        delButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleting = true;
                deleteDeviceRequest();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.setEnabled(false);
        dialog.setContentView(view);
        dialog.show();
    }

    private void dismissConnectingDialog() {
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
    }

    /**
     * 设置未保存时的提示对话框
     */
    private void showDiscardDialog() {
        // Cancel and back discard the edits and close the page. Use tries to write the settings
        // instead and keeps the page open.
        final BaseDialog discardDialog = new BaseDialog(DeviceSetAlarmActivity.this, R.style.fullScreenDialogStyle);
        View setAlarmView = LayoutInflater.from(DeviceSetAlarmActivity.this).inflate(R.layout.set_alarm_dialog, null);
        discardDialog.setContentView(setAlarmView);
        // 取消按钮
        TextView cancelButton = (TextView) setAlarmView.findViewById(R.id.alarm_noSet_cancel_btn);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                discardDialog.dismiss();
                finishPage();
            }
        });
        // 使用按钮
        TextView useButton = (TextView) setAlarmView.findViewById(R.id.alarm_noSet_use_btn);
        useButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                discardDialog.dismiss();
                // alarmSetState is not changed here. So after a failed link, onAbort reopens the
                // connect dialog only if the set button had been pressed before.
                sendAlarmSettings();
            }
        });
        discardDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back with a repeat count of 0 acts like cancel. Returning false leaves the key
                // event to the dialog's own handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    discardDialog.dismiss();
                    finishPage();
                }
                return false;
            }
        });
        discardDialog.show();
    }

    /**
     * 开始连接超时计时
     */
    private void startConnectTimeout() {
        // Message 2 fires after 25 s unless onRetry, onAbort or onDestroy cancels it first.
        handler.postDelayed(timeoutTask, connectTimeout);
    }

    /**
     * 取消连接超时计时
     */
    private void cancelConnectTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * 接收闹钟时间设置事件
     */
    @com.squareup.otto.Subscribe
    public void setAlarm(MeasureEvent measureEvent) {
        // Results come back from SetAlarmActivity. The alarmType 100 or 101 matches the one sent in
        // onClick, followed by the hour and the minute. Setting a time always
        // switches that alarm on. The text is zero-padded, so 7 and 5 show "07:05".
        settingsChanged = true;
        // Types other than 100 and 101 change nothing beyond marking settingsChanged.
        switch (measureEvent.getAlarmType()) {
            case 100:
                alarm1Hour = measureEvent.getHour();
                alarm1Minute = measureEvent.getMinute();
                alarm1Text.setText(new StringBuilder().append(alarm1Hour > 9 ? alarm1Hour : "0" + alarm1Hour).append(":").append(alarm1Minute > 9 ? alarm1Minute : "0" + alarm1Minute).toString());
                alarm1Switch.setSwitchOn(true);
                amIcon.setSelected(true);
                dayClockStatus = 1;
                alarm1Text.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_on));
                break;

            case 101:
                alarm2Hour = measureEvent.getHour();
                alarm2Minute = measureEvent.getMinute();
                alarm2Text.setText(new StringBuilder().append(alarm2Hour > 9 ? alarm2Hour : "0" + alarm2Hour).append(":").append(alarm2Minute > 9 ? alarm2Minute : "0" + alarm2Minute).toString());
                nightClockStatus = 1;
                alarm2Switch.setSwitchOn(true);
                pmIcon.setSelected(true);
                alarm2Text.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_on));
                break;

            default:
                break;
        }
    }

    /**
     * 刷新闹铃显示文字
     */
    private void refreshAlarmTexts() {
        // Example: 18 and 0 show "18:00". A status of 0 shows the alarm as off; any other value
        // shows it as on.
        alarm1Text.setText(new StringBuilder().append(alarm1Hour > 9 ? alarm1Hour : "0" + alarm1Hour).append(":").append(alarm1Minute > 9 ? alarm1Minute : "0" + alarm1Minute).toString());
        alarm2Text.setText(new StringBuilder().append(alarm2Hour > 9 ? alarm2Hour : "0" + alarm2Hour).append(":").append(alarm2Minute > 9 ? alarm2Minute : "0" + alarm2Minute).toString());
        if (dayClockStatus == 0) {
            alarm1Switch.setSwitchOn(false);
            amIcon.setSelected(false);
            alarm1Text.setTextColor(getResources().getColor(R.color.alarm_text_color_off));
        } else {
            alarm1Switch.setSwitchOn(true);
            amIcon.setSelected(true);
            alarm1Text.setTextColor(getResources().getColor(R.color.alarm_text_color_on));
        }
        if (nightClockStatus == 0) {
            alarm2Switch.setSwitchOn(false);
            pmIcon.setSelected(false);
            alarm2Text.setTextColor(getResources().getColor(R.color.alarm_text_color_off));
        } else {
            pmIcon.setSelected(true);
            alarm2Switch.setSwitchOn(true);
            alarm2Text.setTextColor(getResources().getColor(R.color.alarm_text_color_on));
        }
    }

    private void writeBleData(byte[] data) {
        // Every caller reaches this through a path that required BLE support, so bleController is
        // set.
        bleController.sendCommand(data);
    }

    /**
     * Installed on bleController in initData. onRetry reports a successful connection, and onAbort
     * a failed or dropped one.
     */
    TransferListener transferListener = new TransferListener() {
        @Override
        public void onError(int status) {
        }

        /**
         * 收到设备数据
         */
        @Override
        public void onData(int type, byte[] bytes) {
            Logger.debug("闹钟设置 data is " + BleByteUtils.toHexString(bytes));
            // Every reply goes to handleBleResponse, which switches on its third byte.
            handleBleResponse(bytes);
        }

        /**
         * 连接失败和连接断开
         */
        @Override
        public void onAbort(int type) {
            // The link outcome is now known, so the pending timeout is cancelled to keep message 2
            // from firing later.
            cancelConnectTimeout();
            connectState = ConnectionState.DISCONNECT;
            if (alarmSetState == AlarmSetState.SET_ALARM && !deleting) {
                if (alarmSetDialog != null && !alarmSetDialog.isShowing()) {
                    alarmSetDialog.show();
                }
            }
            dismissConnectingDialog();
        }

        /**
         * 连接成功, 依次发送读取与闹钟设置指令
         */
        @Override
        public void onRetry(int type) {
            // The three writes are staggered 200, 210 and 220 ms after connecting, so they go out
            // in this order: device info, time sync, then alarm settings.
            cancelConnectTimeout();
            connectState = ConnectionState.CONNECT;
            if (connectingDialog != null && connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeBleData(commandFactory.getHcdCommands().readDeviceInfoCommand());
                }
            }, 200);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeBleData(commandFactory.getHcdCommands().syncTimeCommand());
                }
            }, 210);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // alarmStep is reset just before the alarm write, so a failure reply is
                    // charged to the alarm step.
                    alarmStep = AlarmStep.alarm;
                    writeBleData(commandFactory.getHcdCommands().setAlarmCommand(alarm1Hour, alarm1Minute, alarm2Hour, alarm2Minute, dayClockStatus, nightClockStatus));
                }
            }, 220);
        }

        @Override
        public void onStatus(int status) {
        }
    };

    /**
     * 处理设备返回的数据, data[2] 为指令码
     */
    private void handleBleResponse(byte[] data) {
        // The command code is the third byte of the reply. Formatting it as two hex digits and
        // parsing that back gives its unsigned value, so 0x23 becomes 35 and 0xFF becomes 255, not
        // -1. A reply must hold at least three bytes here; info and power replies read a fourth.
        int reply = Integer.parseInt(String.format("%02X", data[2]), 16);
        // A success reply carries the command code of the write it answers; 0 means the step in
        // alarmStep failed. A failure does not stop the chain: the next step's command is still
        // sent, and only the ring step ends it.
        switch (reply) {
            case 0:
                if (alarmStep == AlarmStep.alarm) {
                    showToast("闹钟设置失败");
                    alarmStep = AlarmStep.sensor;
                    writeBleData(commandFactory.getHcdCommands().setSensorCommand(sensorStatus));
                } else if (alarmStep == AlarmStep.sensor) {
                    showToast("端平提醒设置失败");
                    alarmStep = AlarmStep.ring;
                    writeBleData(commandFactory.getHcdCommands().setRingCommand(alarmSoundFlag));
                } else if (alarmStep == AlarmStep.ring) {
                    // The chain ends here, so the edits count as handled even though the ring
                    // write failed.
                    settingsChanged = false;
                    showToast("铃声设置失败");
                } else {
                    showToast("设置失败");
                }
                break;

            case BleCommand.HCD_SET_SENSOR:
                // The sensor step succeeded: its value is recorded, and the ring flag is written
                // next.
                alarmStep = AlarmStep.ring;
                statusCache.sensorStatus = String.valueOf(sensorStatus);
                writeBleData(commandFactory.getHcdCommands().setRingCommand(alarmSoundFlag));
                break;

            case BleCommand.HCD_SET_RING:
                // The last step succeeded. statusCache now holds the clock, sensor and ring
                // values, and it is both cached as JSON and uploaded.
                showToast("设置成功");
                settingsChanged = false;
                statusCache.alarmSoundFlag = String.valueOf(alarmSoundFlag);
                PrefsUtil.putValue(this, "hcdInfoCache", GsonHelper.getInstance(this).toJson(statusCache));
                uploadDeviceStatus(statusCache);
                break;

            case BleCommand.HCD_DEVICE_INFO:
                // Byte 3 is the version. Replies of 16 bytes or more also carry the sensor flag at
                // byte 14 and the ring flag at byte 15.
                deviceVersion = Integer.parseInt(String.format("%02X", data[3]), 16);
                Logger.debug("闹钟 ver " + deviceVersion);
                if (data.length >= 16) {
                    sensorStatus = Integer.parseInt(String.format("%02X", data[14]), 16);
                    if (sensorStatus == 1) {
                        sensorSwitch.setSwitchOn(true);
                        sensorText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_on));
                    } else {
                        sensorSwitch.setSwitchOn(false);
                        sensorText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_off));
                    }
                    // Message 3 refreshes the screen, including the sensor and ring rows that
                    // depend on the version just read.
                    handler.sendEmptyMessage(3);
                    alarmSoundFlag = Integer.parseInt(String.format("%02X", data[15]), 16);
                    if (alarmSoundFlag == 1) {
                        ringValueText.setText(R.string.sld_ring_2_text);
                        ringSelectDialog.selectRing(1);
                    } else {
                        ringValueText.setText(R.string.sld_ring_1_text);
                        ringSelectDialog.selectRing(0);
                    }
                }
                // 请求设备电量
                writeBleData(commandFactory.getHcdCommands().readPowerCommand());
                break;

            case BleCommand.HCD_READ_POWER:
                // The power byte is doubled to match the scale that updatePowerAndVersion divides
                // by 100; for example, byte 150 gives 300 and "100%".
                power = Integer.parseInt(String.format("%02X", data[3]), 16) * 2;
                Logger.debug("闹钟 power " + power);
                handler.sendEmptyMessage(3);
                break;

            case BleCommand.HCD_SET_CLOCK:
                // The clock reply fills statusCache with the values just sent plus the last known
                // version and power. Times are zero-padded to "HH:mm", so 7 and 5 become "07:05".
                statusCache.deviceVersion = String.valueOf(deviceVersion);
                statusCache.power = String.valueOf(power);
                statusCache.dayClockStatus = String.valueOf(dayClockStatus);
                statusCache.nightClockStatus = String.valueOf(nightClockStatus);
                statusCache.dayClock = new StringBuilder().append(alarm1Hour < 10 ? "0" + alarm1Hour : alarm1Hour).append(":").append(alarm1Minute < 10 ? "0" + alarm1Minute : alarm1Minute).toString();
                statusCache.nightClock = new StringBuilder().append(alarm2Hour < 10 ? "0" + alarm2Hour : alarm2Hour).append(":").append(alarm2Minute < 10 ? "0" + alarm2Minute : alarm2Minute).toString();
                statusCache.autoSync = String.valueOf(autoSync);
                statusCache.deviceTime = String.valueOf(System.currentTimeMillis());
                // 设置端平提醒
                if (deviceVersion > 0 && minSensorVersion > 0 && deviceVersion >= minSensorVersion) {
                    // Devices at or above minSensorVersion continue with the sensor write. Older
                    // or unknown versions end the chain in the else branch, saving and uploading
                    // at once.
                    alarmStep = AlarmStep.sensor;
                    writeBleData(commandFactory.getHcdCommands().setSensorCommand(sensorStatus));
                } else {
                    showToast("闹钟设置成功");
                    PrefsUtil.putValue(this, "hcdInfoCache", GsonHelper.getInstance(this).toJson(statusCache));
                    uploadDeviceStatus(statusCache);
                    settingsChanged = false;
                }
                // Set on the clock reply even while later steps are pending, so a link drop after
                // this no longer reopens the connect dialog.
                alarmSetState = AlarmSetState.SET_ALARM_SUCCESS;
                break;

            default:
                break;
        }
    }

    /**
     * 打开蓝牙提示对话框
     *
     * @param deviceType
     */
    private void showBleAgainDialog(int deviceType) {
        // Open calls enableBluetooth and closes the dialog without starting a write. Return also
        // closes the page.
        final BaseDialog openBleDialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View openBleAlarmView = LayoutInflater.from(this).inflate(R.layout.ble_again_layout, null);
        openBleDialog.setContentView(openBleAlarmView);
        TextView openTipsText = (TextView) openBleAlarmView.findViewById(R.id.ble_content_tips);
        if (deviceType == 10) {
            openTipsText.setText(R.string.ble_sld_open_tip_text);
        }
        // 打开蓝牙按钮
        TextView openBleOkButton = (TextView) openBleAlarmView.findViewById(R.id.ble_connect_btn);
        openBleOkButton.setText(R.string.dialog_open_ble_text);
        openBleOkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bleScanner.enableBluetooth();
                if (openBleDialog != null && openBleDialog.isShowing()) {
                    openBleDialog.dismiss();
                }
            }
        });
        // 返回按钮
        TextView openBleCancelButton = (TextView) openBleAlarmView.findViewById(R.id.ble_cancel_btn);
        openBleCancelButton.setText("返回");
        openBleCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openBleDialog != null && openBleDialog.isShowing()) {
                    openBleDialog.dismiss();
                }
                finishPage();
            }
        });
        openBleDialog.show();
    }

    /**
     * 创建设备连接对话框
     *
     * @param deviceType
     * @return
     */
    private BaseDialog createConnectDialog(int deviceType) {
        // Connect checks BLE support and Bluetooth again at tap time, then shows the loading
        // dialog for type 10, marks CONNECTING and starts scanning through message 0.
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.ble_again_layout, null);
        dialog.setContentView(view);
        TextView tipsText = (TextView) view.findViewById(R.id.ble_content_tips);
        if (deviceType == 10) {
            tipsText.setText(R.string.device_sld_set_alarm_text);
        }
        TextView cancelButton = (TextView) view.findViewById(R.id.ble_cancel_btn);
        cancelButton.setText("返回");
        TextView connectButton = (TextView) view.findViewById(R.id.ble_connect_btn);
        connectButton.setText("立即连接");
        // 取消按钮
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
        // 连接按钮
        connectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                if (!bleScanner.isBleSupported()) {
                    showToast("您的手机不支持该功能");
                } else if (!bleScanner.isBluetoothEnabled()) {
                    showBleAgainDialog(DeviceSetAlarmActivity.this.deviceType);
                } else {
                    if (DeviceSetAlarmActivity.this.deviceType == 10) {
                        connectingDialog = DialogUtils.showLoadingDialog(DeviceSetAlarmActivity.this, R.string.ble_sld_connecting_dialog_text);
                    }
                    connectState = ConnectionState.CONNECTING;
                    handler.sendEmptyMessage(0);
                }
            }
        });
        return dialog;
    }

    /**
     * Message codes: 0 starts a 15 s scan and the 25 s timeout; 1 connects to deviceAddress; 2
     * handles the timeout; 3 refreshes the alarm, power, version and row views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bleScanner.startScan(15000);
                    startConnectTimeout();
                    break;

                case 1:
                    bleController.connect(deviceAddress, deviceType);
                    break;

                case 2:
                    connectState = ConnectionState.DISCONNECT;
                    if (alarmSetDialog != null && !alarmSetDialog.isShowing()) {
                        try {
                            // Any exception from show is printed and ignored, leaving connectState
                            // at DISCONNECT.
                            alarmSetDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dismissConnectingDialog();
                    break;

                case 3:
                    refreshAlarmTexts();
                    updatePowerAndVersion();
                    updateSensorVisibility(deviceVersion);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 连接超时
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The timeout only posts message 2, so its handling lives in handleMessage with the
            // other codes.
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * This is called when a scan ends. It records DISCONNECT in the shared bleDeviceStatus as well
     * as locally and closes the loading dialog.
     */
    CompleteListener scanCompleteListener = new CompleteListener() {
        @Override
        public void onComplete() {
            connectState = ConnectionState.DISCONNECT;
            bleDeviceStatus.setConnectionState(connectState);
            dismissConnectingDialog();
        }
    };

    /**
     * 获取设备状态数据
     */
    private void fetchDeviceStatus() {
        // A server status is applied only when the request succeeds with errorCode 0 and its
        // deviceTime is later than the local one. For example, server 2000 against local 1000 is
        // applied, while equal times are not.
        ApiClient client = ApiClient.getInstance(this);
        client.getDeviceStatus(String.valueOf(10), new Callback<GetDeviceStatusData>() {
            @Override
            public void onResponse(Call<GetDeviceStatusData> call, Response<GetDeviceStatusData> response) {
                if (response.isSuccessful()) {
                    GetDeviceStatusData data = response.body();
                    int netCode = ParseUtils.toInt(data.errorCode);
                    if (netCode == 0 && ParseUtils.parseLong(data.deviceTime) > ParseUtils.parseLong(deviceStatus.deviceTime)) {
                        // 更新本地数据
                        applyDeviceStatus(data);
                        // Unlike applyDeviceStatus alone, this path also takes autoSync and
                        // persists it. It then replaces the JSON cache with the server body.
                        autoSync = ParseUtils.toInt(data.autoSync);
                        PrefsUtil.putValue(DeviceSetAlarmActivity.this, "hcdSync", Integer.valueOf(autoSync));
                        if (autoSync == 1) {
                            syncSwitch.setSwitchOn(true);
                            syncText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                        } else {
                            syncSwitch.setSwitchOn(false);
                            syncText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                        }
                        sensorStatus = ParseUtils.toInt(data.sensorStatus);
                        if (sensorStatus == 1) {
                            sensorSwitch.setSwitchOn(true);
                            sensorText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                        } else {
                            sensorSwitch.setSwitchOn(false);
                            sensorText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                        }
                        handler.sendEmptyMessage(3);
                        PrefsUtil.putValue(DeviceSetAlarmActivity.this, "hcdInfoCache", GsonHelper.getInstance(DeviceSetAlarmActivity.this).toJson(data));
                    }
                }
            }

            // Network failures are ignored, and the cached values stay on screen.
            @Override
            public void onFailure(Call<GetDeviceStatusData> call, Throwable t) {
            }
        });
    }

    private void uploadDeviceStatus(GetDeviceStatusData deviceStatus) {
        // Power and version are sent only when they parse above 0, and sensor and ring only when
        // they parse to 0 or more; otherwise an empty string is sent. For example, power "-1" goes
        // up as "".
        String power = ParseUtils.toInt(deviceStatus.power) > 0 ? deviceStatus.power : "";
        String version = ParseUtils.toInt(deviceStatus.deviceVersion) > 0 ? deviceStatus.deviceVersion : "";
        String sensorStatus = ParseUtils.toInt(deviceStatus.sensorStatus) >= 0 ? deviceStatus.sensorStatus : "";
        String alarmSoundFlag = ParseUtils.toInt(deviceStatus.alarmSoundFlag) >= 0 ? deviceStatus.alarmSoundFlag : "";
        ApiClient client = ApiClient.getInstance(this);
        client.syncDeviceStatus(String.valueOf(10), power, version,
                deviceStatus.deviceTime, deviceStatus.autoSync,
                deviceStatus.dayClock, deviceStatus.nightClock, deviceStatus.dayClockStatus,
                deviceStatus.nightClockStatus, sensorStatus, alarmSoundFlag, new Callback<BaseData>() {
                    @Override
                    public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                        // The result is only logged; nothing local depends on the upload.
                        if (response.isSuccessful()) {
                            BaseData data = response.body();
                            Logger.debug("errorCode is ------ " + ParseUtils.toInt(data.errorCode));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseData> call, Throwable t) {
                    }
                });
    }

    /**
     * 解除设备绑定
     */
    private void deleteDeviceRequest() {
        // Codes 0 and 3080 both count as unbound. In that case the stored list of bound types
        // loses "10", the link is dropped, an unbind event carrying enterType is posted, and the
        // page closes.
        showLoading();
        ApiClient client = ApiClient.getInstance(this);
        client.removeDeviceBind("10", new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                if (response.isSuccessful()) {
                    BaseData data = response.body();
                    int code = ParseUtils.toInt(data.errorCode);
                    Logger.debug("alarm errorCode is " + code);
                    if (code == 0 || code == 3080) {
                        String deviceTypes = userInfo.getBindDeviceTypes();
                        // Example: a bound-type string of "2,10" is saved as "2,".
                        dbHelper.saveBindDeviceTypes(deviceTypes.replace("10", ""));
                        if (bleController != null) {
                            bleController.disconnect();
                        }
                        eventPoster.postDeviceUnbound(true, enterType, 10);
                        finishPage();
                    } else {
                        Logger.debug(data.errorMsg);
                        // Each failure path resets deleting, so later link drops again reopen the
                        // connect dialog.
                        deleting = false;
                        showToast("解除设备失败");
                    }
                } else {
                    deleting = false;
                    showToast("解除设备失败");
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {
                // The toast tells a failed request apart from having no network.
                showToast(NetworkUtils.isNetworkAvailable(DeviceSetAlarmActivity.this) ? "解除设备失败" : "网络异常");
                deleting = false;
                hideLoading();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open ring dialog. Otherwise it acts like the back button, with the
        // save prompt shown after 100 ms. super is not called for these back presses.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (ringSelectDialog.isShowing()) {
                ringSelectDialog.dismiss();
            } else {
                if (settingsChanged) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDiscardDialog();
                        }
                    }, 100);
                } else {
                    finishPage();
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishPage() {
        // The zoom transition is skipped when enterType is 1.
        finish();
        if (enterType != 1) {
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }
}
