/*
 * Checks which devices AutoSyncBuilder returns from login data. A type must be listed in
 * bindDeviceTypes and have its auto-sync switch on, and the results come in a fixed order rather
 * than the order of the bound list.
 */
package com.dalvizo.copd.ble;

import static org.junit.Assert.assertEquals;

import com.dalvizo.copd.data.AutoSyncDevice;
import com.dalvizo.copd.data.LoginNewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoSyncBuilderTest {

    @Test
    public void boundDevicesWithAutoSyncOnComeInTheServicesOrder() {
        LoginNewData login = new LoginNewData();
        login.bindDeviceTypes = "10,40,30";
        login.sldAutoSync = "1";
        login.jyjAutoSync = "1";
        login.whqAutoSync = "0";
        List<AutoSyncDevice> devices = new AutoSyncBuilder(RuntimeEnvironment.getApplication()).getAutoSyncDevices(login);
        // Three types bound and two switches on give two devices, with 30 first although 10 is
        // listed first.
        assertEquals(2, devices.size());
        assertEquals(30, devices.get(0).deviceType);
        assertEquals(10, devices.get(1).deviceType);

        login.bindDeviceTypes = "30";   // 准纳器 unbound: its switch alone doesn't count
        List<AutoSyncDevice> bound = new AutoSyncBuilder(RuntimeEnvironment.getApplication()).getAutoSyncDevices(login);
        assertEquals(1, bound.size());
        assertEquals(30, bound.get(0).deviceType);
    }
}
