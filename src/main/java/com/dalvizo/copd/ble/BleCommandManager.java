package com.dalvizo.copd.ble;

import android.content.Context;

import com.dalvizo.copd.ble.state.HcdCommands;
import com.dalvizo.copd.ble.state.HcyCommands;
import com.dalvizo.copd.ble.state.HcwCommands;

/**
 * BLE指令管理器
 */
public class BleCommandManager {
    private static BleCommandManager instance;
    private Context context;
    private HcdCommands hcdCommands;
    private HcyCommands hcyCommands;
    private HcwCommands hcwCommands;

    /**
     * constructor
     *
     * @param context context
     */
    public BleCommandManager(Context context) {
        this.context = context;
        this.hcdCommands = new HcdCommands();
        this.hcyCommands = new HcyCommands();
        this.hcwCommands = new HcwCommands();
    }

    /**
     * instance
     *
     * @param context context
     * @return BleCommandManager
     */
    public static BleCommandManager getInstance(Context context) {
        // The instance is created lazily and keeps the first caller's context. Every caller shares
        // the same command holders.
        if (instance == null) {
            instance = new BleCommandManager(context);
        }
        return instance;
    }

    public HcdCommands getHcdCommands() {
        // A null field gets a new holder here. Otherwise each call returns the same holder, so
        // changes made through it are seen by all callers.
        if (this.hcdCommands == null) {
            this.hcdCommands = new HcdCommands();
        }
        return hcdCommands;
    }

    public HcyCommands getHcyCommands() {
        if (this.hcyCommands == null) {
            this.hcyCommands = new HcyCommands();
        }
        return hcyCommands;
    }

    public HcwCommands getHcwCommands() {
        if (this.hcwCommands == null) {
            this.hcwCommands = new HcwCommands();
        }
        return hcwCommands;
    }
}
