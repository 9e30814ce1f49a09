/*
 * Runs BleStatusGlobalService against a DeviceStub and the stub backend for a newly registered
 * user, and checks what syncs and device settings leave on the device and on the server. @Before
 * logs in through ApiClient and registers Syncs on the Otto bus to collect DeviceSyncEvents.
 * sync() starts the service, asks for a sync through the bus and polls until the last event is no
 * longer SYNCING. Server data is filtered by the user's id so objects from other users are
 * ignored. The status strip test uses BleStatusManager alone.
 */
package com.dalvizo.copd.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.os.Looper;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api.DeviceSyncEvent;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.ble.BleDeviceStatus.SyncState;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.ui.BalanceGuideActivity;
import com.dalvizo.copd.view.BleStatusManager;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubdevice.DeviceStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BleStatusGlobalServiceTest {
    @org.junit.Rule
    public final TestBackend.Screens screens = new TestBackend.Screens();
    private final EventPoster bus = new EventPoster();
    private final Syncs syncs = new Syncs();
    private StubServer server;
    private String userId;
    private ServiceController<BleStatusGlobalService> service;

    /**
     * Collects every DeviceSyncEvent posted on the bus, in the order they arrive.
     */
    public static class Syncs {
        final List<DeviceSyncEvent> events = new ArrayList<>();

        @Subscribe
        public void deviceSync(DeviceSyncEvent event) {
            events.add(event);
        }

        /**
         * Throws if no event has come in yet; sync() calls it after polling, so a sync that never
         * posts fails the test there.
         */
        DeviceSyncEvent last() {
            return events.get(events.size() - 1);
        }
    }

    @Before
    public void logIn() {
        server = TestBackend.server();
        ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        String phone = String.format("137%08d", System.nanoTime() % 100000000);
        TestBackend.Answer<BaseData> sent = new TestBackend.Answer<>();
        api.sendCode(phone, "3", sent);
        sent.await();
        TestBackend.Answer<LoginNewData> login = new TestBackend.Answer<>();
        // Logs in with the code the stub server recorded for this phone, and the returned userId
        // is later used to filter server data.
        api.login(phone, server.lastCode(phone), "1", login);
        userId = login.await().userId;
        bus.register(syncs);
    }

    @After
    public void tearDown() {
        bus.unregister(syncs);
        if (service != null) service.destroy();
    }

    /** Starts the service, asks it for a manual sync of the 准纳器 and runs until the sync ends. */
    private DeviceSyncEvent sync() throws InterruptedException {
        service = Robolectric.buildService(BleStatusGlobalService.class).create().startCommand(0, 1);
        // This call is what asks the running service for the manual sync; the device type the
        // first test expects back is 10.
        bus.postConfig(1, 10, false);
        // Up to 600 rounds of 50 ms looper time, about 30 s in all, plus a 5 ms real sleep each
        // round give background work time to post. The loop stops at the first event that is not
        // SYNCING.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!syncs.events.isEmpty() && syncs.last().getState() != SyncState.SYNCING) break;
            Thread.sleep(5);
        }
        // If the loop ran out, this may still be a SYNCING event.
        return syncs.last();
    }

    private List<JsonObject> mine(String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : server.stored(kind)) {
            // Every stored object carries its owner in _userId.
            if (userId.equals(o.get("_userId").getAsString())) out.add(o);
        }
        return out;
    }

    @Test
    public void syncReadsTheRecordsUploadsThemAndDeletesThemOnTheDevice() throws Exception {
        DeviceStub device = DeviceStub.advertise("HCD01", "AA:BB:CC:DD:EE:01", -60)
                .record("2024-03-05 08:30:15", 259, 1001, 1, 0)
                .record("2024-03-05 18:02:00", 40, 1002, 0, 1)
                .record("2024-03-06 07:59:59", 41, 1003, 1, 1);

        DeviceSyncEvent done = sync();

        assertEquals(SyncState.SYNC_SUCCESS, done.getState());
        assertEquals(3, done.getCount());
        assertEquals(10, done.getDeviceType());
        List<JsonObject> records = mine("records");
        assertEquals(3, records.size());
        JsonObject first = records.get(0);
        assertEquals("2024-03-05 08:30:15", first.get("recordTime").getAsString());
        // The raw value 259 is 259 half-units, 129.5, which is uploaded rounded as "130".
        assertEquals("130", first.get("value").getAsString());
        assertEquals("1001", first.get("recordTimestamp").getAsString());
        // The MAC is uploaded without its colons.
        assertEquals("AABBCCDDEE01", first.get("deviceMac").getAsString());
        assertEquals("150", first.get("power").getAsString());
        assertEquals("2024-03-06 07:59:59", records.get(2).get("recordTime").getAsString());
        // After the upload, the synced records are deleted from the device.
        assertTrue(device.records().isEmpty());
    }

    @Test
    public void theAlarmGuidesTimesAreWrittenToTheConnectedDeviceAndTheServer() throws Exception {
        DeviceStub device = DeviceStub.advertise("HCD03", "AA:BB:CC:DD:EE:03", -60);
        assertEquals(SyncState.SYNC_SUCCESS, sync().getState());

        // The arguments (6, 30, 1, 20, 15, 0) reach the device as {1, 6, 30, 0, 20, 15}: each
        // clock's flag moves in front of its hour and minute. The night clock therefore uploads as
        // 20:15 with status 0.
        bus.setAlarmTimes(6, 30, 1, 20, 15, 0);
        // Waits until the uploaded status row shows the new day clock, zero-padded as 06:30.
        TestBackend.idleUntil(() -> !mine("deviceStatus").isEmpty()
                && "06:30".equals(mine("deviceStatus").get(0).get("dayClock").getAsString()));

        assertArrayEquals(new int[]{1, 6, 30, 0, 20, 15}, device.clock);
        JsonObject status = mine("deviceStatus").get(0);
        assertEquals("20:15", status.get("nightClock").getAsString());
        assertEquals("0", status.get("nightClockStatus").getAsString());
    }

    @Test
    public void theBalanceGuidesChoiceIsWrittenToTheConnectedDeviceAndTheServer() throws Exception {
        DeviceStub device = DeviceStub.advertise("HCD04", "AA:BB:CC:DD:EE:04", -60);
        assertEquals(SyncState.SYNC_SUCCESS, sync().getState());

        // Both choices are tried in turn. For 0 the switch is tapped before confirming, and for 1
        // it is left alone, so each new screen is expected to start switched to 1.
        for (String chosen : new String[]{"0", "1"}) {
            BalanceGuideActivity guide = screens.open(BalanceGuideActivity.class, null);
            if (chosen.equals("0")) guide.findViewById(R.id.device_set_alarm_swith_layout_iv).performClick();
            guide.findViewById(R.id.balance_guide_btn).performClick();
            // Only row 0 is read, so the second choice is expected to update the same status row
            // rather than add one.
            TestBackend.idleUntil(() -> mine("deviceStatus").size() > 0
                    && chosen.equals(mine("deviceStatus").get(0).get("sensorStatus").getAsString()));
            assertEquals(Integer.parseInt(chosen), device.sensor);
        }
    }

    @Test
    public void theStatusStripHiddenAsSoonAsItIsShownLeavesTheScreen() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        BleStatusManager strip = new BleStatusManager(app);
        strip.showMessage("正在同步", 0);
        // Hiding straight after showing must still leave no views in the window manager.
        strip.hide();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void aDeviceThatStopsAnsweringEndsInTheCommandTimeoutAndReportsIt() throws Exception {
        DeviceStub device = DeviceStub.advertise("HCD02", "AA:BB:CC:DD:EE:02", -70)
                .record("2024-03-05 08:30:15", 259, 1001, 1, 0);
        // The device still advertises and holds one record but stops answering commands, so the
        // sync ends on a command timeout.
        device.stopAnswering();

        DeviceSyncEvent done = sync();

        assertEquals(SyncState.SYNC_FAIL, done.getState());
        // At least two error reports are expected. The first carries the timeout text and the MAC
        // with its colons, unlike the record upload.
        TestBackend.idleUntil(() -> mine("deviceErrors").size() >= 2);
        List<JsonObject> errors = mine("deviceErrors");
        assertEquals("蓝牙指令发送超时", errors.get(0).get("errorDesc").getAsString());
        assertEquals("AA:BB:CC:DD:EE:02", errors.get(0).get("deviceMac").getAsString());
        // The failed sync leaves the record on the device and uploads nothing.
        assertEquals(1, device.records().size());
        assertTrue(mine("records").isEmpty());
    }
}
