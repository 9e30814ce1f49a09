/*
 * Checks each of three auto-sync flags from the login answer against the comma-separated list of
 * bound device types, and keeps a device only when its flag is 1 and its type is bound.
 */
package com.dalvizo.copd.ble;

import android.content.Context;

import com.dalvizo.copd.data.AutoSyncDevice;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.util.ParseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bound devices whose auto-sync switch is on, from a login answer, in the order the service
 * syncs them and its combined tip names them: 30 (峰速仪), 10 (准纳器), 40 (雾化器).
 */
public class AutoSyncBuilder {
    private final Context context;

    public AutoSyncBuilder(Context context) {
        this.context = context;
    }

    public List<AutoSyncDevice> getAutoSyncDevices(LoginNewData data) {
        List<AutoSyncDevice> devices = new ArrayList<>();
        // A null list becomes "null", which matches no type, so nothing is kept.
        List<String> bound = Arrays.asList(String.valueOf(data.bindDeviceTypes).split(","));
        String[] flags = {data.jyjAutoSync, data.sldAutoSync, data.whqAutoSync};
        int[] types = {30, 10, 40};
        for (int i = 0; i < types.length; i++) {
            int autoSync = ParseUtils.parseInt(flags[i]);
            // Matching is by exact string: with bindDeviceTypes "10,40" and the flags "1", "1",
            // "0", only 10 is kept, because 30 is not bound and 40's flag is off; " 40" with a
            // space would not match.
            if (autoSync == 1 && bound.contains(String.valueOf(types[i]))) {
                devices.add(new AutoSyncDevice(autoSync, types[i]));
            }
        }
        return devices;
    }
}
