package com.dalvizo.copd.ble;

import android.content.Context;

import com.dalvizo.copd.ble.state.HcyConnectionStateHolder;
import com.dalvizo.copd.ble.state.HcySyncStateHolder;
import com.dalvizo.copd.ble.state.SyncStateHolder;

/**
 * BLE状态管理器
 */
public class BleStateManager {
    private static BleStateManager instance;
    private Context context;
    private HcyConnectionStateHolder hcyConnectionState;
    private HcySyncStateHolder hcySyncState;
    private SyncStateHolder syncState;

    /**
     * constructor
     *
     * @param context context
     */
    public BleStateManager(Context context) {
        this.context = context;
        this.hcyConnectionState = new HcyConnectionStateHolder();
        this.hcySyncState = new HcySyncStateHolder();
        this.syncState = new SyncStateHolder();
    }

    /**
     * instance
     *
     * @param context context
     * @return BleStateManager
     */
    public static BleStateManager getInstance(Context context) {
        // The instance is created lazily and keeps the first caller's context. Every caller shares
        // the same state holders.
        if (instance == null) {
            instance = new BleStateManager(context);
        }
        return instance;
    }

    public HcyConnectionStateHolder getHcyConnectionState() {
        // A null field gets a new holder here. Otherwise each call returns the same holder, so
        // changes made through it are seen by all callers.
        if (this.hcyConnectionState == null) {
            this.hcyConnectionState = new HcyConnectionStateHolder();
        }
        return hcyConnectionState;
    }

    public HcySyncStateHolder getHcySyncState() {
        if (this.hcySyncState == null) {
            this.hcySyncState = new HcySyncStateHolder();
        }
        return hcySyncState;
    }

    public SyncStateHolder getSyncState() {
        if (this.syncState == null) {
            this.syncState = new SyncStateHolder();
        }
        return syncState;
    }
}
