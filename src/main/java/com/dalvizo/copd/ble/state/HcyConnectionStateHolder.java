/*
 * Builds the command frames for the type 10 device: reads of info, battery, alarms and history,
 * the time sync, the history delete, and the alarm, sensor and ring settings. Each method returns
 * a new frame from BleCommand and keeps no state, so the calls may come in any order.
 */
package com.dalvizo.copd.ble.state;

/**
 * Commands for device type 10 (准纳器, HCD). Frames are built by BleCommand.
 */
public class HcyConnectionStateHolder {

    public byte[] readDeviceInfoCommand() {
        return BleCommand.frame(BleCommand.HCD_DEVICE_INFO);
    }

    public byte[] readPowerCommand() {
        return BleCommand.frame(BleCommand.HCD_READ_POWER);
    }

    public byte[] readClockCommand() {
        return BleCommand.frame(BleCommand.HCD_READ_CLOCK);
    }

    public byte[] syncTimeCommand() {
        return BleCommand.timeFrame(BleCommand.HCD_SYNC_TIME);
    }

    public byte[] readHistoryCountCommand() {
        return BleCommand.frame(BleCommand.HCD_HISTORY_COUNT);
    }

    public byte[] readHistoryRecordCommand(int index) {
        // The index is one payload byte, so only indexes up to 255 can be asked for.
        return BleCommand.frame(BleCommand.HCD_HISTORY_RECORD, index);
    }

    public byte[] deleteHistoryCommand() {
        return BleCommand.frame(BleCommand.HCD_DELETE_HISTORY);
    }

    /** The morning and evening alarms: hours, minutes and on (1) / off (0). */
    public byte[] setAlarmCommand(int dayHour, int dayMinute, int nightHour, int nightMinute, int dayOn, int nightOn) {
        // The payload order is not the parameter order: each alarm's on flag goes before its hour
        // and minute, as in the HCD_READ_CLOCK reply.
        return BleCommand.frame(BleCommand.HCD_SET_CLOCK, dayOn, dayHour, dayMinute, nightOn, nightHour, nightMinute);
    }

    public byte[] setSensorCommand(int on) {
        return BleCommand.frame(BleCommand.HCD_SET_SENSOR, on);
    }

    public byte[] setRingCommand(int ring) {
        return BleCommand.frame(BleCommand.HCD_SET_RING, ring);
    }
}
