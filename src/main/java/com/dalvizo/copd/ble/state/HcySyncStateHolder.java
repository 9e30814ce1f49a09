/*
 * Builds the command frames for the type 30 device. Each method keeps no state and returns a new
 * frame, and only the zone command carries more than one payload byte.
 */
package com.dalvizo.copd.ble.state;

/**
 * Commands for device type 30 (峰速仪, HCY). Frames are built by BleCommand.
 */
public class HcySyncStateHolder {

    public byte[] readDeviceInfoCommand() {
        return BleCommand.frame(BleCommand.HCY_DEVICE_INFO);
    }

    public byte[] syncTimeCommand() {
        return BleCommand.timeFrame(BleCommand.HCY_SYNC_TIME);
    }

    /** The low and high bounds of the peak-flow zone. */
    public byte[] setZoneCommand(int low, int high) {
        // Each bound goes out high byte first, and frame keeps only the low byte of the second
        // int, so a low of 350 is sent as 0x01, 0x5E.
        return BleCommand.frame(BleCommand.HCY_SET_ZONE, low >> 8, low, high >> 8, high);
    }

    public byte[] readHistoryCountCommand() {
        return BleCommand.frame(BleCommand.HCY_HISTORY_COUNT);
    }

    public byte[] readHistoryRecordCommand(int index) {
        return BleCommand.frame(BleCommand.HCY_HISTORY_RECORD, index);
    }

    public byte[] deleteHistoryCommand() {
        return BleCommand.frame(BleCommand.HCY_DELETE_HISTORY);
    }
}
