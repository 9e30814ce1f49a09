/*
 * Builds the four command frames of the type 40 device: device info, history count, one history
 * record by its single-byte index, and history delete. No state is kept between calls.
 */
package com.dalvizo.copd.ble.state;

/**
 * Commands for device type 40 (雾化器, HCW). Frames are built by BleCommand.
 */
public class SyncStateHolder {

    public byte[] readDeviceInfoCommand() {
        return BleCommand.frame(BleCommand.HCW_DEVICE_INFO);
    }

    public byte[] readHistoryCountCommand() {
        return BleCommand.frame(BleCommand.HCW_HISTORY_COUNT);
    }

    public byte[] readHistoryRecordCommand(int index) {
        return BleCommand.frame(BleCommand.HCW_HISTORY_RECORD, index);
    }

    public byte[] deleteHistoryCommand() {
        return BleCommand.frame(BleCommand.HCW_DELETE_HISTORY);
    }
}
