/*
 * Builds the byte frames the app writes to the devices and holds the command codes for the three
 * device families. The per-device command classes only pick a code and a payload, then call frame
 * or timeFrame. Every frame starts with the header byte, then the total frame length, then the
 * code, so a caller never works out the length itself.
 */
package com.dalvizo.copd.ble.state;

import java.util.Calendar;

/**
 * The commands the app writes to the devices, all in one place. A command frame has the layout
 * of the device's replies (see BleDataParser and BleStatusGlobalService.parseResponse):
 * [0] header 0x5A (replies carry 0xA5), [1] frame length, [2] command code, [3..] payload.
 * A device answers a command with a frame carrying the same code.
 */
public class BleCommand {
    public static final int HEADER = 0x5A;
    /**
     * Header byte of the frames that come back from a device; nothing in this class writes it.
     */
    public static final int REPLY_HEADER = 0xA5;

    /* 10 准纳器 (HCD) */
    public static final int HCD_DEVICE_INFO = 0x11;    // reply [3] firmware, [14] sensor, [15] ring
    public static final int HCD_SYNC_TIME = 0x12;      // [3..8] yy MM dd HH mm ss
    public static final int HCD_HISTORY_COUNT = 0x15;  // reply [3] count, [4..7] u32 timestamp
    public static final int HCD_READ_CLOCK = 0x17;     // reply [3] dayOn [4] dayH [5] dayM [6] nightOn [7] nightH [8] nightM
    public static final int HCD_READ_POWER = 0x18;     // reply [3] power / 2
    public static final int HCD_HISTORY_RECORD = 0x1A; // [3] index from 1; reply: the 18-byte record
    public static final int HCD_SET_CLOCK = 0x1B;      // [3..8] as the HCD_READ_CLOCK reply
    public static final int HCD_DELETE_HISTORY = 0x1D;
    public static final int HCD_SET_SENSOR = 0x23;     // [3] 0 off / 1 on
    public static final int HCD_SET_RING = 0x25;      // [3] ring
    /* 30 峰速仪 (HCY) */
    public static final int HCY_DEVICE_INFO = 0x31;
    public static final int HCY_SYNC_TIME = 0x32;
    public static final int HCY_SET_ZONE = 0x34;       // [3..4] low, [5..6] high, u16 big-endian
    public static final int HCY_HISTORY_COUNT = 0x35;
    public static final int HCY_HISTORY_RECORD = 0x3A;
    public static final int HCY_DELETE_HISTORY = 0x3D;
    /* 40 雾化器 (HCW) */
    public static final int HCW_DEVICE_INFO = 0x51;
    public static final int HCW_HISTORY_COUNT = 0x55;
    public static final int HCW_HISTORY_RECORD = 0x59;
    public static final int HCW_DELETE_HISTORY = 0x5D;

    /** A frame with the given code and payload bytes. */
    public static byte[] frame(int code, int... payload) {
        // The length byte counts the three fixed bytes too: frame(HCD_HISTORY_RECORD, 3) gives
        // {0x5A, 4, 0x1A, 3}.
        byte[] data = new byte[3 + payload.length];
        data[0] = (byte) HEADER;
        data[1] = (byte) data.length;
        data[2] = (byte) code;
        for (int i = 0; i < payload.length; i++) {
            // Each payload int keeps only its low eight bits, so a value above 255 must be split
            // by the caller, as setZoneCommand does.
            data[3 + i] = (byte) payload[i];
        }
        return data;
    }

    /** A frame setting the device clock to now. */
    public static byte[] timeFrame(int code) {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1. The year is sent as its offset from 2000 so it
        // fits in one byte. The phone's local time zone is used.
        return frame(code, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }
}
