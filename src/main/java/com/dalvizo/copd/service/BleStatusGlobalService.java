/*
 * Runs as a started Android service that scans for, connects to and syncs history records from BLE
 * devices of types 10, 30 and 40, driving each step through numbered messages on one Handler. Bus
 * events pick manual sync, auto sync or disconnect; a scan match posts message 4 to connect, and
 * the connection callbacks send the per-type query commands. Type-10 replies are parsed to fetch
 * records one index at a time, and the records are then uploaded one row per request. The outcome
 * messages (8 for success; 6, 9, 16 and 21 for failure) reset the buffers and post sync state.
 * During auto sync each outcome moves an index through the device list until a combined tip is
 * shown.
 */
package com.dalvizo.copd.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.logging.log.Logger;
import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.ConfigEvent;
import com.dalvizo.copd.api.DeviceListEvent;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.HcdAlarmEvent;
import com.dalvizo.copd.api.ModeEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.ble.BleByteUtils;
import com.dalvizo.copd.ble.BleConnection;
import com.dalvizo.copd.ble.BleDataParser;
import com.dalvizo.copd.ble.BleDeviceStatus;
import com.dalvizo.copd.ble.BleHelper;
import com.dalvizo.copd.ble.BleStateManager;
import com.dalvizo.copd.ble.scanner.ScanCallback;
import com.dalvizo.copd.ble.scanner.ScanResult;
import com.dalvizo.copd.ble.state.BleCommand;
import com.dalvizo.copd.callback.CompleteListener;
import com.dalvizo.copd.callback.TransferListener;
import com.dalvizo.copd.data.AutoSyncDevice;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.GetDeviceStatusData;
import com.dalvizo.copd.data.SyncDeviceData;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.util.AppInfoUtil;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.GsonHelper;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PrefsUtil;
import com.dalvizo.copd.view.BleStatusManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Acts as the connection's TransferListener, for link and data events, and as the scanner's
 * CompleteListener, for a scan that ends with no match; both only feed the handler's message cases
 * or the shared state fields.
 */
public class BleStatusGlobalService extends Service implements TransferListener,CompleteListener {
    private BleConnection bleConnection;
    private BleHelper bleScanner;
    private BleDeviceStatus deviceHelper;
    private BleDataParser dataParser;
    protected BleStateManager commandManager;
    private UserInfoDbModel userInfo;
    /**
     * MAC per device type, filled by the scan callback and read by connectToDevice; each stays
     * empty until a scan for that type matches.
     */
    private String hcdMac = "",hcyMac = "",hcwMac = "";
    /**
     * The two fields below mirror what deviceHelper holds; every change is written to both and
     * then posted through syncNotifier, mostly via updateStatus.
     */
    private BleDeviceStatus.ConnectionState bleStatus;
    private BleDeviceStatus.SyncState syncStatus;
    private BleDeviceStatus.HcySyncState hcyLinkStatus;
    private EventPoster syncNotifier;
    /**
     * Chooses the branch in onSyncResult: true moves on to the next entry in autoSyncDevices,
     * false shows a single-device tip.
     */
    private boolean autoSyncing = false;
    /**
     * Set when the last record reply asks for the upload, so a repeated last reply cannot upload
     * twice; messages 8 and 16 clear it again.
     */
    private boolean historyRequested = false;
    /**
     * Stays -1 when no user row exists, and then the type-30 zone command is skipped; for 150 the
     * zone sent is 90 to 120 (60% and 80%).
     */
    private int maxHeartRate = -1;
    /**
     * deviceType starts at the int default 0, so the first ConfigEvent with a nonzero type counts
     * as a type switch and disconnects first.
     */
    private int hcdPower, hcyPower, hcwPower,deviceType,deviceVersion = -1, pendingCommand = -1, lastSyncType = -1;
    /**
     * Built from bytes 4 to 7 of the history-count reply, read as one big-endian hex number; bytes
     * 00 01 02 03 give 0x00010203, which is 66051.
     */
    private long historyTimestamp = 0;
    private int sensorStatus = 0, alarmSoundFlag = 0;
    /**
     * Created again on each onStartCommand; type 10's object collects power, version, clock and
     * sensor values from replies and is cached and uploaded as a whole.
     */
    private GetDeviceStatusData hcdStatusData, hcyStatusData, hcwStatusData;
    private int controlType = -1;
    /**
     * autoSyncIndex points into autoSyncDevices; historyCount is the count the device reported and
     * the last index to fetch; reconnectCount counts reconnects since the last outcome message.
     */
    private int autoSyncIndex = 0, historyCount, reconnectCount = 0;
    private final int maxReconnectCount = 3;
    private BleStatusManager tipView;
    /** 准纳器 历史数据 */
    private List<byte[]> historyRecords = new ArrayList<>();
    /**
     * Cleared along with historyRecords in clearHistoryBuffers.
     */
    private List<byte[]> pendingRecords = new ArrayList<>();
    private List<byte[]> pendingDeletes = new ArrayList<>();
    /** 自动同步 需连接的设备列表 */
    private List<AutoSyncDevice> autoSyncDevices = new ArrayList<>();
    /**
     * Created in the constructor with no Looper argument, so it binds to the thread that builds
     * the service, which for Android services is the main thread; every timer and step below runs
     * through it.
     */
    private Handler handler;
    /** 连接超时 40s */
    private final int connectTimeoutMs = 40 * 1000;
    /**
     * Sends message 6 when it fires; handler.removeCallbacks on it drops every pending posting at
     * once, even when startConnectTimer has posted it twice.
     */
    private Runnable connectTimeoutTask;
    /** 指令超时 2s */
    private Runnable commandTimeoutTask;
    /** 每 200ms 检查应用是否在前台 */
    private Runnable foregroundCheckTask;
    /**
     * The constructor has no Context yet, so it only builds the handler and the three Runnables;
     * BLE objects come later in initBleServices.
     */
    public BleStatusGlobalService() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message codes act as the state machine's events: 1 scan, 4 connect, 5 raw
                // upload, 7 history upload, 8/9/16 sync outcomes, 6/21 no device, 17 auto-sync
                // abort, 19 command timeout, 20 foreground check.
                switch (msg.what) {
                    // Scans for up to 15000 ms; the scan callback or the scanner's completion
                    // moves things on, and the connect timer is a backstop.
                    case 1:bleScanner.startScan(15000);
                        startConnectTimer();/*扫描中*/
                        break;
                    // Uses the MAC that the scan callback saved for the current deviceType; an
                    // unknown type connects nothing.
                    case 4:connectToDevice(deviceType);
                        break;
                    // Raw packets come from command 25 in parseResponse; they are uploaded, base64
                    // encoded, with a fresh uuid and a name prefixed "dev_", only while type 10 is
                    // selected.
                    case 5:
                        if (deviceType == 10) {
                            byte[] data = (byte[]) msg.obj;
                            String uuid = AppUtils.generateUuid();
                            String base64 = deviceHelper.encodeDataToBase64(data);
                            String name = "dev_" + deviceHelper.getDeviceName();
                            uploadRawPacket(uuid, name, base64);
                        }
                        break;
                    // Connect timeout: reported as no device and counted as a failed sync, so auto
                    // sync still moves on to the next device.
                    case 6:reconnectCount = 0;
                        clearHistoryBuffers();
                        bleStatus = BleDeviceStatus.ConnectionState.DISCONNECT;
                        syncStatus = BleDeviceStatus.SyncState.SYNC_NO_DEV;
                        updateStatus(bleStatus, syncStatus, deviceType);
                        onSyncResult(1, 0);
                        uploadLog("蓝牙连接超时");
                        break;
                    case 7:uploadHistory(deviceType);
                        break;
                    // Every row is uploaded; msg.obj carries succNum from the last reply. The
                    // delete command must go out before clearHistoryBuffers, which zeroes
                    // historyCount, and it is skipped when the device reported no records.
                    case 8:
                        reconnectCount = 0;
                        historyRequested = false;
                        if (historyCount > 0) {
                            deleteHistory(deviceType);
                        }
                        clearHistoryBuffers();
                        syncStatus = BleDeviceStatus.SyncState.SYNC_SUCCESS;
                        deviceHelper.setSyncState(syncStatus);
                        int successCount = (int) msg.obj;
                        syncNotifier.postDeviceSync(syncStatus, successCount, deviceType);
                        syncNotifier.postReloadRecords(true);
                        onSyncResult(0, successCount);
                        break;
                    // Sent from onAbort when the link drops while SYNCING; counts as a failed
                    // sync.
                    case 9:
                        clearHistoryBuffers();
                        reconnectCount = 0;
                        syncStatus = BleDeviceStatus.SyncState.SYNC_FAIL;
                        deviceHelper.setSyncState(syncStatus);
                        syncNotifier.postDeviceSync(syncStatus, 0, deviceType);
                        onSyncResult(1, 0);
                        uploadLog("设备同步过程中断开");
                        break;
                    // Sent when any upload request fails or replies with a nonzero errorCode; the
                    // remaining rows are dropped.
                    case 16:
                        reconnectCount = 0;
                        historyRequested = false;
                        clearHistoryBuffers();
                        syncStatus = BleDeviceStatus.SyncState.SYNC_FAIL_NETWORK;
                        deviceHelper.setSyncState(syncStatus);
                        syncNotifier.postDeviceSync(syncStatus, 0, deviceType);
                        onSyncResult(1, 0);
                        uploadLog("同步失败，网络异常");
                        break;
                    // Ends auto sync without calling onSyncResult, so no result tip is shown and
                    // the list statuses are left as they were; the current syncStatus is re-posted
                    // unchanged.
                    case 17:
                        if (tipView.isShowing()) {
                            tipView.hide();
                        }
                        syncNotifier.postDeviceSync(syncStatus,0,deviceType);
                        clearHistoryBuffers();
                        autoSyncing = false; autoSyncIndex = 0;
                        break;
                    // Sent when a reply does not cancel commandTimeoutTask within 2000 ms; this
                    // case only drops the link and logs, and it changes no sync state.
                    case 19:
                        bleConnection.disconnect();
                        uploadLog("蓝牙指令发送超时");
                        break;
                    // Runs every 200 ms through foregroundCheckTask and hides the tip view while
                    // the app is not in the foreground.
                    case 20:
                        if (!AppUtils.isAppInForeground(getApplicationContext())) {/*未前台*/
                            if (tipView != null && tipView.isShowing()) {
                                tipView.hide();
                            }
                        }
                        break;
                    // The scanner finished with no matching device; handled like the timeout in
                    // case 6, apart from the log text.
                    case 21:
                        reconnectCount = 0;
                        clearHistoryBuffers();
                        bleStatus = BleDeviceStatus.ConnectionState.DISCONNECT;
                        syncStatus = BleDeviceStatus.SyncState.SYNC_NO_DEV;
                        updateStatus(bleStatus, syncStatus, deviceType);
                        onSyncResult(1, 0);
                        uploadLog("未扫描指定设备");
                        break;
                    default:break;
                }
            }
        };
        commandTimeoutTask = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(19);
            }
        };
        connectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(6);
            }
        };
        // Re-posts itself every 200 ms for the service's lifetime; onDestroy removes it.
        foregroundCheckTask = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(20);
                handler.postDelayed(this, 200);
            }
        };
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        syncNotifier = new EventPoster();
        syncNotifier.register(this);
        handler.post(foregroundCheckTask);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initBleServices();
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != syncNotifier) syncNotifier.unregister(this);
        if (null != bleConnection) bleConnection.release();
        handler.removeCallbacks(foregroundCheckTask);
    }

    @Override
    public void onComplete() {//未扫描到指定设备
        handler.removeCallbacks(connectTimeoutTask);
        handler.sendEmptyMessage(21);
    }

    @Override
    public void onStatus(int status) {

    }
    @Override
    public void onRetry(int type) {
        bleStatus = BleDeviceStatus.ConnectionState.CONNECT;
        deviceHelper.setConnectionState(bleStatus);
        syncNotifier.postBleData(bleStatus, type);
        sendInitialQueries();
    }
    @Override
    public void onAbort(int type) {
        Logger.debug("蓝牙断开-----" + type
                + " mBleStatus is " + bleStatus + " mSyncStatus " + syncStatus + " mControlType is " + controlType);
        // Removing the timer before the retry branch gives each reconnect attempt its own full 40
        // s window.
        handler.removeCallbacks(connectTimeoutTask);
        if (bleStatus == BleDeviceStatus.ConnectionState.CONNECTING && bleScanner.isConnected()
                && reconnectCount < maxReconnectCount) {/*连接中断开 自动重连*/
            ++reconnectCount;
            startConnectTimer();
            handler.sendEmptyMessage(4);
            uploadLog("设备连接时断开 第( " + reconnectCount + " )次重连");
            Logger.debug("自动重连中------");
            return;
        }
        if (reconnectCount >= maxReconnectCount) {
            uploadLog("设备连接时断开 (" + maxReconnectCount + ")次重连失败");
        }
        bleStatus = BleDeviceStatus.ConnectionState.DISCONNECT;
        deviceHelper.setConnectionState(bleStatus);
        syncNotifier.postBleData(bleStatus, type);
        // With control type 2 the drop just posts NO_SYNC; a drop while SYNCING becomes a failed
        // sync through message 9; any other drop also posts NO_SYNC.
        if (controlType == 2) {
            syncStatus = BleDeviceStatus.SyncState.NO_SYNC;
            deviceHelper.setSyncState(syncStatus);
            syncNotifier.postDeviceSync(syncStatus, 0,type);
        }else if (syncStatus == BleDeviceStatus.SyncState.SYNCING) {
            handler.sendEmptyMessage(9);
        }else {
            syncStatus = BleDeviceStatus.SyncState.NO_SYNC;
            deviceHelper.setSyncState(syncStatus);
            syncNotifier.postDeviceSync(syncStatus, 0,type);
        }

    }
    @Override
    public void onError(int type) {

    }
    @Override
    public void onData(int type, byte[] data) {
        if (data == null) return;
        if (type == 10 && controlType != 2) {
            Logger.debug("准纳器 bytes is " + BleByteUtils.toHexString(data));
            parseResponse(data);
        }
    }
    /**
     * Replaces the device list and starts at autoSyncIndex, which is 0 after each completed or
     * aborted auto sync.
     */
    @Subscribe public void autoSyncEvent(DeviceListEvent event) {/*自动同步*/
        if (event == null) return;
        autoSyncDevices = event.getDevices();
        autoSyncing = true;
        syncDeviceAt(autoSyncIndex);
    }
    /**
     * On a device type switch the old link is dropped before controlBleByType acts on the new
     * type; deviceHelper gets the type either way.
     */
    @Subscribe public void bleControlEvent(ConfigEvent event) {
        if (event == null) return;
        autoSyncing = event.isAutoSync();
        controlType = event.getControlType();
        if (deviceType != event.getDeviceType()) {  /* 设备类型切换 */
            deviceType = event.getDeviceType();
            bleConnection.disconnect();
        }
        deviceHelper.setDeviceType(deviceType);
        controlBleByType(controlType, deviceType);
    }
    @Subscribe
    public void initHcdAlarmEvent(HcdAlarmEvent event){/* 准纳器 默认闹钟 07:00 / 18:00 */
        // Sets both alarms to the times and switches picked in the alarm guide. The cache and the
        // upload below mirror the same values.
        bleConnection.sendCommand(commandManager.getHcdCommands()
                .setAlarmCommand(event.amHour,event.amMinute,event.pmHour,event.pmMinute,event.amOn,event.pmOn));
        // "%02d" pads to two digits, so hour 7 and minute 0 give "07:00", the same form the clock
        // reply produces in parseResponse.
        hcdStatusData.dayClock = String.format("%02d:%02d", event.amHour, event.amMinute);
        hcdStatusData.nightClock = String.format("%02d:%02d", event.pmHour, event.pmMinute);
        hcdStatusData.dayClockStatus = String.valueOf(event.amOn);
        hcdStatusData.nightClockStatus = String.valueOf(event.pmOn);
        long currentTime = System.currentTimeMillis();
        // The phone's clock in milliseconds is recorded as the device time.
        hcdStatusData.deviceTime = String.valueOf(currentTime);
        String value = GsonHelper.getInstance(this).toJson(hcdStatusData);
        PrefsUtil.putValue(this, "hcdInfoCache", value);
        uploadDeviceStatus(hcdStatusData);
    }
    @Subscribe
    public void initSensorModeEvent(ModeEvent event){/* 准纳器 端平提醒 */
        // The balance guide's choice, cached and uploaded with the rest of the device status.
        bleConnection.sendCommand(commandManager.getHcdCommands().setSensorCommand(event.getMode()));
        // Only sensorStatus changes; the other cached fields keep their last values.
        hcdStatusData.sensorStatus = String.valueOf(event.getMode());
        PrefsUtil.putValue(this, "hcdInfoCache", GsonHelper.getInstance(this).toJson(hcdStatusData));
        uploadDeviceStatus(hcdStatusData);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initBleServices() {/* 初始化蓝牙对象 */
        hcdStatusData = new GetDeviceStatusData();
        hcyStatusData = new GetDeviceStatusData();
        hcwStatusData = new GetDeviceStatusData();
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        if (userInfo != null) {
            // The reference value is truncated to int; it feeds the type-30 zone command.
            maxHeartRate = (int) AppUtils.computeReferenceValue(userInfo.getGender(),userInfo.getAge(),userInfo.getHeight());
        }
        deviceHelper = BleDeviceStatus.getInstance(this);
        dataParser = BleDataParser.getInstance(this);
        commandManager = BleStateManager.getInstance(this);
        tipView = new BleStatusManager(getApplicationContext());
        bleStatus = BleDeviceStatus.ConnectionState.DISCONNECT;
        syncStatus = BleDeviceStatus.SyncState.NO_SYNC;
        updateStatus(bleStatus, syncStatus,deviceType);
        bleScanner = new BleHelper(getApplicationContext());
        // The connection, the listeners and the scan callback are set up only when the phone has
        // BLE, so a sync works once Bluetooth is switched on later.
        if (bleScanner.isBleSupported()) {
            bleConnection = BleConnection.getInstance(getApplicationContext());
            bleConnection.setTransferListener(this);
            bleScanner.setScanCompleteListener(this);
            bleScanner.setScanCallback(new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    String name = result.getDevice().getName();
                    int rssi = result.getRssi();//信号强度
                    if (!TextUtils.isEmpty(name) && deviceHelper.matchesDeviceType(name,deviceType)) {
                        if (deviceType == 10) {
                            if (rssi >= -85) {
                                // For type 10 the MAC also becomes deviceHelper's device name,
                                // which uploadHistory strips of colons and uploadLog reports.
                                hcdMac = result.getDevice().getAddress();
                                deviceHelper.setDeviceName(hcdMac);/*保存设备名称*/
                                if(!TextUtils.isEmpty(hcdMac)){
                                    Logger.debug("准纳器 扫描连接设备 ："+result.getDevice().getName()+" rssi is "+rssi+" mac地址 "+hcdMac);
                                    bleScanner.stopScan();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.sendEmptyMessage(4);
                                        }
                                    },100);
                                }
                            }
                        }else if (deviceType == 30) {
                            if (rssi >= -85) {
                                hcyMac = result.getDevice().getAddress();
                                if(!TextUtils.isEmpty(hcyMac)){
                                    Logger.debug("峰速仪 扫描连接设备 ："+result.getDevice().getName()+" rssi is "+rssi+" mac 地址 "+hcyMac);
                                    bleScanner.stopScan();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.sendEmptyMessage(4);
                                        }
                                    },100);
                                }
                            }
                        }else if (deviceType == 40) {
                            if (rssi >= -85) {
                                hcwMac = result.getDevice().getAddress();
                                if(!TextUtils.isEmpty(hcwMac)){
                                    Logger.debug("雾化器 扫描连接设备 ："+result.getDevice().getName()+" rssi is "+rssi+" mac 地址 "+hcwMac);
                                    bleScanner.stopScan();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.sendEmptyMessage(4);
                                        }
                                    },100);
                                }
                            }
                        }
                    }
                }
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Logger.debug("扫描失败----- "+errorCode);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }
            });
        }
    }
    /**
     * Writes both states to deviceHelper and posts both events, the sync event with a count of 0.
     */
    private void updateStatus(BleDeviceStatus.ConnectionState ble, BleDeviceStatus.SyncState sync,int type) {
        deviceHelper.setConnectionState(ble);
        deviceHelper.setSyncState(sync);
        syncNotifier.postBleData(ble, type);
        syncNotifier.postDeviceSync(sync, 0,type);
    }
    /** 准纳器 连接后的初始指令 */
    private void sendHcdQueries() {
        // Commands are spaced 100 ms apart. Only the last one, the history-count query, starts the
        // command timer, and its reply cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.sendCommand(commandManager.getHcdCommands().readDeviceInfoCommand());
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.sendCommand(commandManager.getHcdCommands().readPowerCommand());
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.sendCommand(commandManager.getHcdCommands().readClockCommand());
            }
        }, 400);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.sendCommand(commandManager.getHcdCommands().syncTimeCommand());
            }
        }, 500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCommandTimer();
                /* 获取设备历史总条数 */
                bleConnection.sendCommand(commandManager.getHcdCommands().readHistoryCountCommand());
            }
        }, 600);
    }
    /** 峰速仪 连接后的初始指令 */
    private void sendHcyQueries() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.sendCommand(commandManager.getHcyCommands().readDeviceInfoCommand());
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.sendCommand(commandManager.getHcyCommands().syncTimeCommand());
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (maxHeartRate > 0) {
                    bleConnection.sendCommand(commandManager.getHcyCommands()
                            .setZoneCommand((int) (maxHeartRate * 0.6f), (int) (maxHeartRate * 0.8f)));
                }
            }
        }, 400);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCommandTimer();
                /* 获取设备历史总条数 */
                bleConnection.sendCommand(commandManager.getHcyCommands().readHistoryCountCommand());
            }
        }, 500);
    }
    /** 雾化器 连接后的初始指令 */
    private void sendHcwQueries() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.sendCommand(commandManager.getHcwCommands().readDeviceInfoCommand());
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCommandTimer();
                bleConnection.sendCommand(commandManager.getHcwCommands().readHistoryCountCommand());
            }
        }, 300);
    }
    /**
     * Only control types 0 and 1 cancel the connect timer and send queries; for other types the
     * timer stays armed.
     */
    private void sendInitialQueries() {
        if (controlType == 0 || controlType == 1) {
            handler.removeCallbacks(connectTimeoutTask);/* 已连接 移除连接超时 */
            if (deviceType == 10) {
                sendHcdQueries();
            }else if (deviceType == 30) {
                sendHcyQueries();
            }else if (deviceType == 40) {
                sendHcwQueries();
            }
        }
    }
    /**
     * Arms the 2000 ms timer before each request, and the HCD_HISTORY_RECORD reply cancels it; for
     * an unknown type nothing is sent, so the timer goes on to fire message 19.
     */
    private void requestHistory(int index) {/* 获取某条历史数据 */
        startCommandTimer();
        if (deviceType == 10) {/*准纳器*/
            bleConnection.sendCommand(commandManager.getHcdCommands().readHistoryRecordCommand(index));
        }else if (deviceType == 30) {/*峰速仪*/
            bleConnection.sendCommand(commandManager.getHcyCommands().readHistoryRecordCommand(index));
        }else if (deviceType == 40) {/*雾化器*/
            bleConnection.sendCommand(commandManager.getHcwCommands().readHistoryRecordCommand(index));
        }else{
            Logger.error("同步历史数据 未知设备类型 "+ deviceType);
        }
    }
    /**
     * Posts again without removing earlier postings; a single removeCallbacks clears them all.
     */
    private void startConnectTimer() {/* 蓝牙连接超时 */
        handler.postDelayed(connectTimeoutTask, connectTimeoutMs);
    }
    /**
     * The timer is cancelled only by the HCD_HISTORY_RECORD and HCD_HISTORY_COUNT replies.
     */
    private void startCommandTimer() {
        handler.postDelayed(commandTimeoutTask, 2000L);/* 两秒超时 没有发送出去*/
    }
    /**
     * Only types 10, 30 and 40 connect; each uses the MAC saved by its scan branch.
     */
    private void connectToDevice(int deviceType) {
        if (deviceType == 10) {
            bleConnection.connect(hcdMac, 10);
        }else if (deviceType == 30) {
            bleConnection.connect(hcyMac, 30);
        }else if (deviceType == 40) {
            bleConnection.connect(hcwMac, 40);
        }
    }
    /**
     * Sent from message 8 once all rows are uploaded and the device reported at least one record.
     */
    private void deleteHistory(int deviceType) {/*删除已推送数据*/
        if (deviceType == 10) {
            bleConnection.sendCommand(commandManager.getHcdCommands().deleteHistoryCommand());
        }else if (this.deviceType == 30) {
            bleConnection.sendCommand(commandManager.getHcyCommands().deleteHistoryCommand());
        }else if (deviceType == 40) {
            bleConnection.sendCommand(commandManager.getHcwCommands().deleteHistoryCommand());
        }else{
            Logger.error("删除设备数据 未知设备类型 "+ this.deviceType);
        }
    }
    /**
     * The size checks only skip clearing lists that are already empty; historyCount is zeroed in
     * every case.
     */
    private void clearHistoryBuffers() {/* 清空数据列表 */
        historyCount = 0;
        if (historyRecords.size() > 0) historyRecords.clear();
        if (pendingRecords.size() > 0) pendingRecords.clear();
        if (pendingDeletes.size() > 0) pendingDeletes.clear();
    }
    /**
     * Forces auto-sync control type 0 and reads the device type from the list; unlike
     * bleControlEvent it does not disconnect here, because onSyncResult already disconnected
     * before scheduling this call.
     */
    private void syncDeviceAt(int index) {
        controlType = 0;
        deviceType = autoSyncDevices.get(index).deviceType;
        deviceHelper.setDeviceType(deviceType);
        controlBleByType(controlType, deviceType);
    }
    /** 同步结果 isFailed 是否失败  successNumber 成功数量 */
    private void onSyncResult(int isFailed, int successNumber) {
        if (autoSyncing) {/* 自动同步 */
            setDeviceSyncStatus(autoSyncIndex, isFailed);
            autoSyncIndex += 1;
            if (autoSyncIndex < autoSyncDevices.size()) {
                bleConnection.disconnect();/*主动 断开连接*/
                handler.postDelayed(new Runnable() {/* 同步下一个设备 */
                    @Override
                    public void run() {
                        syncDeviceAt(autoSyncIndex);
                    }
                }, 100);
            }else{
                autoSyncing = false;
                autoSyncIndex = 0;
                showAutoSyncResult(autoSyncDevices);
            }
        }else{// 手动同步
            // A manual success that reports 0 records shows no tip; any failure does.
            if (isFailed != 0 || successNumber > 0) {
                showSyncResultTip(deviceType,isFailed);
            }
        }
    }
    private void setDeviceSyncStatus(int index, int status) {/* 设备同步结果 */
        autoSyncDevices.get(index).syncStatus = status;
    }
    /** 自动同步结果提示 */
    private void showAutoSyncResult(List<AutoSyncDevice> devices) {
        if (devices == null)
            return;
        int size = devices.size();
        if (size == 1) {
            showSyncResultTip(devices.get(0).deviceType, devices.get(0).syncStatus);
        }else if (size == 2) {
            int typeA = devices.get(0).deviceType;
            int typeB = devices.get(1).deviceType;
            int statusA = devices.get(0).syncStatus;
            int statusB = devices.get(1).syncStatus;
            if (typeA == 30 && typeB == 10 &&
                    statusA == 0 && statusB == 0) {
                showTipText("峰速仪、准纳器同步成功", R.color.t_sync_color_green, 3000);
            }else if (typeA == 30 && typeB == 10
                    && statusA == 0 && statusB == 1) {
                showTipText("峰速仪同步成功，准纳器同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (typeA == 30 && typeB == 10
                    && statusA == 1 && statusB == 0) {
                showTipText("准纳器同步成功，峰速仪同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (typeA == 30 && typeB == 10
                    && statusA == 1 && statusB == 1) {
                showTipText("峰速仪、准纳器同步失败", R.color.t_sync_color_red, 3000);
            }else if (typeA == 30 && typeB == 40
                    && statusA == 0 && statusB == 0) {
                showTipText("峰速仪、雾化器同步成功", R.color.t_sync_color_green, 3000);
            }else if (typeA == 30 && typeB == 40
                    && statusA == 0 && statusB == 1) {
                showTipText("峰速仪同步成功、雾化器同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (typeA == 30 && typeB == 40
                    && statusA == 1 && statusB == 1) {
                showTipText("峰速仪、雾化器同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (typeA == 10 && typeB == 40
                    && statusA == 0 && statusB == 0) {
                showTipText("准纳器、雾化器同步成功", R.color.t_sync_color_green, 3000);
            }else if (typeA == 10 && typeB == 40
                    && statusA == 0 && statusB == 1) {
                showTipText("准纳器同步成功、雾化器同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (typeA == 10 && typeB == 40
                    && statusA == 1 && statusB == 0) {
                showTipText("雾化器同步成功、准纳器同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (typeA == 10 && typeB == 40
                    && statusA == 1 && statusB == 1) {
                showTipText("准纳器、雾化器同步失败", R.color.t_sync_color_red, 3000);
            }
        }else if(size == 3){/*同步三个设备 */
            // With three devices the statuses are read by position only, with no type check; all
            // eight 0/1 combinations have a tip.
            int statusA = devices.get(0).syncStatus;
            int statusB = devices.get(1).syncStatus;
            int statusC = devices.get(2).syncStatus;
            if (statusA == 0 && statusB == 0 && statusC == 0) {
                showTipText("峰速仪、准纳器、雾化器同步成功", R.color.t_sync_color_green, 3000);
            }else if (statusA == 1 && statusB == 0 && statusC == 0) {
                showTipText("准纳器、雾化器同步成功,峰速仪同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (statusA == 0 && statusB == 1 && statusC == 0) {
                showTipText("峰速仪、雾化器同步成功,准纳器同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (statusA == 0 && statusB == 0 && statusC == 1) {
                showTipText("峰速仪、准纳器同步成功,雾化器同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (statusA == 0 && statusB == 1 && statusC == 1) {
                showTipText("峰速仪同步成功,准纳器、雾化器同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (statusA == 1 && statusB == 0 && statusC == 1) {
                showTipText("准纳器同步成功,峰速仪、雾化器同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (statusA == 1 && statusB == 1 && statusC == 0) {
                showTipText("雾化器同步成功,峰速仪、准纳器同步失败", R.color.t_sync_color_yellow, 3000);
            }else if (statusA == 1 && statusB == 1 && statusC == 1) {
                showTipText("峰速仪、准纳器、雾化器同步失败", R.color.t_sync_color_red, 3000);
            }
        }
    }
    /* 按控制类型处理: -1 断开  0 自动同步  1 手动同步 */
    private void controlBleByType(int type,int targetType) {
        Logger.debug("bleControlByType is " + type);
        switch (type){
            case -1:
                if (!bleScanner.isBluetoothEnabled()) return;
                if (bleStatus == BleDeviceStatus.ConnectionState.CONNECT) {
                    bleConnection.disconnect();/*断开连接*/
                }
                bleStatus = BleDeviceStatus.ConnectionState.DISCONNECT;
                syncStatus = BleDeviceStatus.SyncState.NO_SYNC;
                hcyLinkStatus = BleDeviceStatus.HcySyncState.NO_SYNC_HCY;
                updateStatus(bleStatus, syncStatus,deviceType);
                break;
            case 0:/* 自动同步 */
                // Auto sync stops here through message 17 when Bluetooth is off or bleScanner is
                // not connected. Message 17 ends the whole auto sync without a result tip.
                if (!bleScanner.isBluetoothEnabled()) {
                    handler.sendEmptyMessage(17);
                    return;
                }
                if (!bleScanner.isConnected()) {
                    handler.sendEmptyMessage(17);
                    return;
                }
                // The states are published before the scan so listeners see CONNECTING/SYNCING
                // while message 1 runs.
                bleStatus = BleDeviceStatus.ConnectionState.CONNECTING;
                syncStatus = BleDeviceStatus.SyncState.SYNCING;
                updateStatus(bleStatus, syncStatus,deviceType);
                startConnectTimer();
                Logger.debug("自动同步 ------- " + bleStatus);
                handler.sendEmptyMessage(1);
                break;
            // Connected: no scan, only a history-count query, whose reply starts the record fetch
            // (no command timer here). Disconnected: the scan starts under the connect timer.
            // CONNECTING: only SYNCING is posted.
            case 1:/* 手动同步 */
                Logger.debug("手动同步--------" + "mBleStatus is " + bleStatus + " mSyncStatus " + syncStatus + " deviceType " + deviceType);
                syncStatus = BleDeviceStatus.SyncState.SYNCING;
                if (bleStatus == BleDeviceStatus.ConnectionState.CONNECT) {/* 已连接 获取历史总条数 */
                    if (deviceType == 10) {
                        bleConnection.sendCommand(commandManager.getHcdCommands().readHistoryCountCommand());
                    }else if (deviceType == 30) {
                        bleConnection.sendCommand(commandManager.getHcyCommands().readHistoryCountCommand());
                    }else if (deviceType == 40) {
                        bleConnection.sendCommand(commandManager.getHcwCommands().readHistoryCountCommand());
                    }else{
                        Logger.error("获取设备历史总条数 未知设备类型 "+ deviceType);
                    }
                }else if (bleStatus == BleDeviceStatus.ConnectionState.DISCONNECT) {/* 未连接 开始扫描 */
                    startConnectTimer();
                    bleStatus = BleDeviceStatus.ConnectionState.CONNECTING;/* 正在连接 */
                    deviceHelper.setConnectionState(bleStatus);
                    syncNotifier.postBleData(bleStatus, deviceType);
                    handler.sendEmptyMessage(1);
                }
                deviceHelper.setSyncState(syncStatus);
                syncNotifier.postDeviceSync(syncStatus, 0,targetType);
                break;
            default:
                break;
        }
    }
    /** 历史数据 推送 */
    private void uploadHistory(int devType) {
        // Only type 10 uploads. The device name loses its colons, so a MAC-style name becomes
        // plain hex digits; a name without a colon is sent as empty.
        if(devType == 10){
            List<String[]> data = dataParser.parseInBatches(historyRecords, deviceType);
            int size = data.size();
            String name = "";
            if(!TextUtils.isEmpty(deviceHelper.getDeviceName()) && deviceHelper.getDeviceName().contains(":")){
                name = deviceHelper.getDeviceName().replace(":", "");
            }
            if(size > 0){
                uploadRecords(data, name, 0, size, String.valueOf(hcdPower),String.valueOf(deviceVersion), historyTimestamp, sensorStatus);
            }else{/* 0 条数据也上传一次 */
                // With no records, a single request goes out with the default values (total 1), so
                // the server still gets power, version and time and the reply still leads to
                // message 8.
                uploadRecords(null, name, 0, 1, String.valueOf(hcdPower),String.valueOf(deviceVersion), historyTimestamp, sensorStatus);
            }
        }
    }
    /** 逐条上传历史数据 */
    private void uploadRecords(final List<String[]> data, final String devName, final int index, final int total,
                               final String power, final String devVersion, final long time,final int sensorStatus) {
        // These defaults are sent when data is null or index is past its end, which is how the
        // zero-record upload goes out. Each row holds num, times, lens, timestamps, openSensor,
        // isSmooth at positions 0 to 5.
        String times = "0", lens = "0", timestamps = "", openSensor = "", isSmooth = "";
        String num = "0";
        // A row shorter than six fields throws partway through; the fields already copied are sent
        // and the rest keep their defaults.
        try {
            if (data != null &&!data.isEmpty() && index < data.size()) {
                num = data.get(index)[0];
                times = data.get(index)[1];
                lens = data.get(index)[2];
                timestamps = data.get(index)[3];
                openSensor = data.get(index)[4];
                isSmooth = data.get(index)[5];
            }
        } catch (Exception e) {e.printStackTrace();}
        // Rows go out strictly in sequence: the next request starts only in the success callback.
        // With total 3, the replies for 0, 1 and 2 each succeed, newIndex 3 is not below 3, and
        // message 8 carries the third reply's succNum.
        ApiClient.getInstance(this).syncSldDiary(num, times, lens, timestamps, openSensor, isSmooth, devName, power,
                devVersion, String.valueOf(time), String.valueOf(sensorStatus), new Callback<SyncDeviceData>() {
                    @Override
                    public void onResponse(Call<SyncDeviceData> call, Response<SyncDeviceData> response) {
                        if (response.isSuccessful()) {
                            SyncDeviceData content = response.body();
                            if (ParseUtils.parseInt(content.errorCode) == 0) {
                                int newIndex = index + 1;
                               if (newIndex < total) {
                                    uploadRecords(data, devName, newIndex, total, power,devVersion, time,sensorStatus);
                                }else{
                                   int successNumber = ParseUtils.parseInt(content.succNum);
                                   handler.sendMessage(handler.obtainMessage(8,successNumber));
                                }
                            }else{
                                handler.sendEmptyMessage(16);
                            }
                        }else{
                            handler.sendEmptyMessage(16);
                        }
                    }

                    @Override
                    public void onFailure(Call<SyncDeviceData> call, Throwable t) {
                        handler.sendEmptyMessage(16);
                    }
                });
    }
    /*原始包 上传*/
    private void uploadRawPacket(String uuid, String name, String base64) {
        ApiClient.getInstance(this).submitError(uuid, name, base64, new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {}
        });
    }
    /**
     * The sync flag comes from a per-type preference (type 10 or any other) and defaults to 1;
     * sensor and alarm values that parse as negative are sent as empty strings.
     */
    private void uploadDeviceStatus(GetDeviceStatusData statusData) {/* 设备状态上传 */
        int sync;
        if(deviceType== 10) {
            sync = (int) PrefsUtil.getValue(this, "hcdSync", 1);
        }else{
            sync = (int) PrefsUtil.getValue(this, "hcySync", 1);
        }
        String sensorStatus = ParseUtils.parseInt(statusData.sensorStatus) >= 0 ? statusData.sensorStatus : "";
        String alarmSound = ParseUtils.parseInt(statusData.alarmSoundFlag) >= 0 ? statusData.alarmSoundFlag : "";
        ApiClient.getInstance(this).syncDeviceStatus(String.valueOf(deviceType)
                , statusData.power, statusData.deviceVersion, statusData.deviceTime, String.valueOf(sync),
                statusData.dayClock, statusData.nightClock, statusData.dayClockStatus, statusData.nightClockStatus,
                sensorStatus, alarmSound, new Callback<BaseData>() {
                    @Override
                    public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                        response.isSuccessful();
                    }
                    @Override
                    public void onFailure(Call<BaseData> call, Throwable t) {}
                });
    }
    /* 解析准纳器返回数据, 第 3 字节为指令 */
    @SuppressWarnings("WeakerAccess")
    private void parseResponse(byte[] data) {
            int command = Integer.parseInt(String.format("%02X", data[2]), 16);
            switch (command) {
                // Reply layout: byte 3 morning switch, 4-5 morning hour and minute, 6 evening
                // switch, 7-8 evening hour and minute; hour 7 and minute 5 give "07:05".
                case BleCommand.HCD_READ_CLOCK://闹钟设置
                    try {
                        int status = Integer.parseInt(String.format("%02X", data[3]), 16);
                        int startHour = Integer.parseInt(String.format("%02X", data[4]), 16);
                        int startMin = Integer.parseInt(String.format("%02X", data[5]), 16);
                        int afternoonHour = Integer.parseInt(String.format("%02X", data[7]), 16);
                        int afternoonMin = Integer.parseInt(String.format("%02X", data[8]), 16);
                        int afternoonStatus = Integer.parseInt(String.format("%02X", data[6]), 16);
                        hcdStatusData.dayClock = (startHour < 10 ? "0" + startHour : startHour) + ":" + (startMin < 10 ? "0" + startMin : startMin);
                        hcdStatusData.nightClock = (afternoonHour < 10 ? "0" + afternoonHour : afternoonHour) + ":" + (afternoonMin < 10 ? "0" + afternoonMin : afternoonMin);
                        hcdStatusData.dayClockStatus = String.valueOf(status);
                        hcdStatusData.nightClockStatus = String.valueOf(afternoonStatus);
                        long currentTime = System.currentTimeMillis();
                        hcdStatusData.deviceTime = String.valueOf(currentTime);
                        String value = GsonHelper.getInstance(this).toJson(hcdStatusData);
                        Logger.debug("准纳器 基础信息缓存 ------ " + value);
                        PrefsUtil.putValue(this, "hcdInfoCache", value);
                        uploadDeviceStatus(hcdStatusData);
                    } catch (Exception e) {e.printStackTrace();}
                    break;
                case BleCommand.HCD_READ_POWER:
                    /*返回电量*/
                    try {
                        // The raw byte is doubled, so 45 is stored as 90.
                        hcdPower = Integer.parseInt(String.format("%02X", data[3]), 16) * 2;
                        hcdStatusData.power = String.valueOf(hcdPower);
                        Logger.debug("hcy power is " + hcdPower);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 25://原始包
                    handler.sendMessage(handler.obtainMessage(5, data));
                    break;
                // Byte 3 is the record's index; replies are stored in arrival order. With
                // historyCount 3, the count reply asks for 1, reply 1 asks for 2, reply 2 asks for
                // 3, and reply 3 matches the count and posts message 7 once.
                case BleCommand.HCD_HISTORY_RECORD://历史数据同步
                    handler.removeCallbacks(commandTimeoutTask);
                    int index = Integer.parseInt(String.format("%02X", data[3]), 16);
                    Logger.debug("准纳器 第 " + index + " 条历史数据入库 历史总条数 " + historyCount);
                    historyRecords.add(data);
                    if (index == historyCount) {/*最后一条 开始上传*/
                        if (!historyRequested) {
                            historyRequested = true;
                            handler.sendEmptyMessage(7);
                        }else{
                            uploadLog("准纳器 最后一条数据重复提交");
                        }
                    }else{/* 请求下一条 */
                        requestHistory(index + 1);
                    }
                    break;
                case BleCommand.HCD_DELETE_HISTORY://删除数据回应
                    Logger.debug("准纳器 删除历史数据成功----");
                    break;
                // Byte 3 gives the count, from 0 to 255; a reply too short for byte 3 falls to the
                // catch branch with the count at 0; bytes 4-7 set historyTimestamp only when the
                // reply has at least 8 bytes.
                case BleCommand.HCD_HISTORY_COUNT:
                    handler.removeCallbacks(commandTimeoutTask);
                    try {
                        historyCount = Integer.parseInt(String.format("%02X", data[3]), 16);/*返回历史条数*/
                        Logger.debug("准纳器 历史总条数 " + historyCount);
                        if (data.length >= 8) {
                            StringBuffer hexBuilder = new StringBuffer();
                            hexBuilder.append(String.format("%02X", data[4]));
                            hexBuilder.append(String.format("%02X", data[5]));
                            hexBuilder.append(String.format("%02X", data[6]));
                            hexBuilder.append(String.format("%02X", data[7]));
                            historyTimestamp = Long.parseLong(hexBuilder.toString(), 16);
                        }
                    } catch (Exception e) {
                        historyCount = 0;
                        uploadLog("获取历史条数指令异常");
                    }
                    // Zero records still go through message 7, which uploads a single empty row.
                    if (historyCount <= 0) {
                        handler.sendEmptyMessage(7);
                    }else{
                        // Records are numbered from 1. Each record reply asks for the next index
                        // until the index equals historyCount.
                        requestHistory(1);
                    }
                    break;
                // Byte 3 is the version; bytes 14 and 15 give sensor and alarm-sound values only
                // when the reply is at least 16 bytes long.
                case BleCommand.HCD_DEVICE_INFO://设备版本号
                    try {
                        deviceVersion = Integer.parseInt(String.format("%02X", data[3]), 16);
                        hcdStatusData.deviceVersion = String.valueOf(deviceVersion);
                        Logger.debug("hcd devVersion is " + deviceVersion);
                        if (data.length >= 16) {
                            sensorStatus = Integer.parseInt(String.format("%02X", data[14]), 16);/*返回状态值*/
                            alarmSoundFlag = Integer.parseInt(String.format("%02X", data[15]), 16);
                            hcdStatusData.sensorStatus = String.valueOf(sensorStatus);
                            hcdStatusData.alarmSoundFlag = String.valueOf(alarmSoundFlag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:break;
            }
    }
    /**
     * Shows the text on the tip view and hides it after duration ms through the handler.
     */
    private void showTipText(String text,int backgroundId,int duration){
        tipView.showMessage(text, backgroundId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.hide();
            }
        },duration);
    }
    private void showTipRes(int text,int backgroundId,int duration){
        tipView.showMessageRes(text, backgroundId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.hide();
            }
        },duration);
    }
    /**
     * originFlag 0 shows the success text for the type and any other value the failure text;
     * unknown types show nothing.
     */
    private void showSyncResultTip(int devType,int originFlag){/* 单个设备 成功或失败提示 */
        if(originFlag == 0){
            if (devType == 10) {
                showTipRes(R.string.sync_top_hcd_success_text, R.color.t_sync_color_green, 3000);
            }else if (devType == 30) {
                showTipRes(R.string.sync_top_hcy_success_text, R.color.t_sync_color_green, 3000);
            }else if (devType == 40) {
                showTipRes(R.string.sync_top_hcw_success_text, R.color.t_sync_color_green, 3000);
            }
        }else{
            if (devType == 10) {
                showTipRes(R.string.sync_top_hcd_fail_text, R.color.t_sync_color_red, 3000);
            }else if (devType == 30) {
                showTipRes(R.string.sync_top_hcy_fail_text, R.color.t_sync_color_red, 3000);
            }else if (devType == 40) {
                showTipRes(R.string.sync_top_hcw_fail_text, R.color.t_sync_color_red, 3000);
            }
        }
    }
    /*上传异常*/
    private void uploadLog(String text) {
        String power = "-1";
        String deviceName = "";
        String deviceType1 = String.valueOf(deviceType);
        String synchStatus = autoSyncing ?String.valueOf(1) : String.valueOf(0);
        if (deviceType == 10) {
            power = String.valueOf(hcdPower);
            deviceName = deviceHelper.getDeviceName();
        }else if (deviceType == 30) {
            power = String.valueOf(hcyPower);
            deviceName = hcyMac;
        }else if (deviceType == 40) {
            power = String.valueOf(hcwPower);
            deviceName = hcwMac;
        }
        try {
            ApiClient.getInstance(this).uploadDeviceError("android", power, deviceName, text,
                    AppInfoUtil.getVersionName(this).replace(".", ""), deviceType1,
                    synchStatus, new Callback<BaseData>() {
                        @Override
                        public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                            response.isSuccessful();
                        }
                        @Override
                        public void onFailure(Call<BaseData> call, Throwable t) {}
                    });
        } catch (Exception ignored) {}
    }
}
