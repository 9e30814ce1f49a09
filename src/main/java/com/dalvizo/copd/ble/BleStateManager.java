/*
 * Keeps one shared instance holding three state holder objects, which the constructor creates and
 * the three getters hand out. Callers reach the same holders through getInstance. Each getter
 * recreates its holder only if the field is null.
 */
package com.dalvizo.copd.ble;

import android.content.Context;

import com.dalvizo.copd.ble.state.HcyConnectionStateHolder;
import com.dalvizo.copd.ble.state.HcySyncStateHolder;
import com.dalvizo.copd.ble.state.SyncStateHolder;

/**
 * BLE指令管理器
 */
public class BleStateManager {
    private static BleStateManager instance;
    private Context context;
    /**
     * Each field is returned by the getter of the same name; for example, getHcdCommands returns
     * this HcyConnectionStateHolder.
     */
    private HcyConnectionStateHolder hcdCommands;
    private HcySyncStateHolder hcyCommands;
    private SyncStateHolder hcwCommands;

    /**
     * constructor
     *
     * @param context context
     */
    public BleStateManager(Context context) {
        this.context = context;
        this.hcdCommands = new HcyConnectionStateHolder();
        this.hcyCommands = new HcySyncStateHolder();
        this.hcwCommands = new SyncStateHolder();
    }

    /**
     * instance
     *
     * @param context context
     * @return BleStateManager
     */
    public static BleStateManager getInstance(Context context) {
        // The instance is created lazily and keeps the first caller's context. Every caller shares
        // the same command holders.
        if (instance == null) {
            instance = new BleStateManager(context);
        }
        return instance;
    }

    /**
     * Returns the holder made in the constructor. If the field is null, a new holder is made and
     * stored, so later calls get that same one.
     */
    public HcyConnectionStateHolder getHcdCommands() {
        if (this.hcdCommands == null) {
            this.hcdCommands = new HcyConnectionStateHolder();
        }
        return hcdCommands;
    }

    public HcySyncStateHolder getHcyCommands() {
        if (this.hcyCommands == null) {
            this.hcyCommands = new HcySyncStateHolder();
        }
        return hcyCommands;
    }

    public SyncStateHolder getHcwCommands() {
        if (this.hcwCommands == null) {
            this.hcwCommands = new SyncStateHolder();
        }
        return hcwCommands;
    }
}
