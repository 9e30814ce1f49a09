/*
 * Holds the current BLE connection state, sync state, device type and device name in one shared
 * instance, with helpers built on the device type codes. getDeviceTypeName maps the codes 10, 30
 * and 40 to name prefixes, and matchesDeviceType uses it to check a device name against a type.
 * encodeDataToBase64 turns a record's payload bytes into a Base64 string of dash-joined decimals.
 * The setters overwrite state without checking the values.
 */
package com.dalvizo.copd.ble;

import android.content.Context;
import android.util.Base64;

import com.logging.log.Logger;

/**
 * ble state info
 */
public class BleDeviceStatus {
    private ConnectionState connectionState;
    private Context context;
    /**
     * Filled lazily by getInstance, which keeps the first caller's context and ignores later ones.
     */
    public static BleDeviceStatus instance;
    private SyncState syncState;
    private HcyConnectionState hcyConnectionState;
    private HcySyncState hcySyncState;

    /**
     * Starts at 0, which getDeviceTypeName maps to "".
     */
    private int deviceType;
    private String deviceName;

    /**
     * constructor
     *
     * @param context context
     */
    public BleDeviceStatus(Context context) {
        // An instance starts disconnected and unsynced, with an empty device name and type 0.
        this.connectionState = ConnectionState.DISCONNECT;
        this.syncState = SyncState.NO_SYNC;
        this.hcyConnectionState = HcyConnectionState.DISCONNECT_HCY;
        this.hcySyncState = HcySyncState.NO_SYNC_HCY;
        this.deviceName = "";
        this.context = context;
    }

    /**
     * instance
     *
     * @param context context
     * @return BleDeviceStatus
     */
    public static BleDeviceStatus getInstance(Context context) {
        if (instance == null) {
            instance = new BleDeviceStatus(context);
        }
        return instance;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 获取设备类型名
     *
     * @return 设备类型名
     */
    public String getDeviceTypeName(int type) {
        String deviceTypeName;
        switch (type) {
            case 10:
                deviceTypeName = "HCD";
                break;
            case 30:
                deviceTypeName = "HCY";
                break;
            case 40:
                deviceTypeName = "HCW";
                break;
            // Any other code, including 0, logs a debug line and returns "".
            default:
                Logger.debug("no device order.");
                deviceTypeName = "";
        }
        return deviceTypeName;
    }

    /**
     * 验证设备前缀
     *
     * @param deviceName     设备名
     * @param connectingType 连接参数
     * @return 是否为连贯设备
     */
    public boolean matchesDeviceType(String deviceName, int connectingType) {
        String deviceTypeName = getDeviceTypeName(connectingType);
        int length = deviceTypeName.length();
        boolean flag = false;
        // The name must be strictly longer than the prefix, so "HCD" alone does not match type 10.
        // "hcd01" does match, since both sides are lowercased. For an unknown type the prefix is
        // "", so any non-empty name matches.
        if (deviceName.length() > length) {
            String prefixName = deviceName.substring(0, length);
            if (prefixName.toLowerCase().equals(deviceTypeName.toLowerCase())) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 数据编码成Base64字符串
     */
    public String encodeDataToBase64(byte[] data) {
        // A null array returns "" directly, without Base64 encoding.
        if (data == null)
            return "";
        StringBuffer joined = new StringBuffer();
        String finalValue = "";
        // Each byte becomes its unsigned decimal value, and bytes at positions 0 to 2 are left
        // out. For example, 0x55, 0x06, 0x1A, 0x0C, 0xFF yield "12-255".
        for (int j = 0, k = data.length; j < k; j++) {
            try {
                finalValue = String.valueOf(Integer.parseInt(String.format("%02X", data[j]), 16));
            } catch (ClassCastException e) {
                finalValue = "";
            }
            if (j > 2) {
                joined.append(finalValue).append("-");
            }
        }
        String joinedStr = joined.toString();
        if (joinedStr.length() > 0) {
            joinedStr = joinedStr.substring(0, joinedStr.length() - 1);
        }
        // The string is turned into bytes with the platform default charset. Base64.DEFAULT wraps
        // long output and ends it with a newline.
        return Base64.encodeToString(joinedStr.getBytes(), Base64.DEFAULT);
    }

    /**
     * SYNC STATE.
     */
    public enum SyncState {
        NO_SYNC,
        SYNCING,
        SYNC_SUCCESS,
        SYNC_FAIL,
        SYNC_FAIL_NETWORK,
        SYNC_NO_DEV
    }

    /***
     * BLE CONNECTION STATES.
     */
    public enum ConnectionState {
        CONNECTING,
        CONNECT,
        DISCONNECT
    }

    /**
     * HCY BLE CONNECTION STATES.
     */
    public enum HcyConnectionState {
        CONNECTING_HCY,
        CONNECT_HCY,
        DISCONNECT_HCY
    }

    /**
     * HCY SYNC STATES.
     */
    public enum HcySyncState {
        NO_SYNC_HCY,
        SYNCING_HCY,
        SYNC_SUCCESS_HCY,
        SYNC_FAIL_HCY,
        SYNC_NO_DEV_HCY
    }
}
