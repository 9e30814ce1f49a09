/*
 * Tests the alarm and ring settings screen of a paired device. Each test logs in a fresh user
 * whose phone number comes from System.nanoTime, so records other tests left on the shared stub
 * server don't match, and marks device type 10 as bound locally. A DeviceStub advertises so the
 * screen can connect and write its clock and ring; mine filters the server's stored records to
 * this user, and settle idles the main looper until the screen's success toast appears. The other
 * tests cover a newer server status replacing the cached one and unbinding clearing both sides.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.BindDevFromData;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.helper.ExtraKeys;
import com.dalvizo.copd.util.PrefsUtil;
import com.dalvizo.copd.widget.PickerWheelView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubdevice.DeviceStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceSetAlarmActivityTest {
    @org.junit.Rule
    public final TestBackend.Screens screens = new TestBackend.Screens();
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = TestBackend.server();
    private String userId;

    @Before
    public void logIn() {
        // 136 followed by the last eight digits of nanoTime, zero-padded: nanoTime 12345678901234
        // gives 13678901234.
        LoginNewData login = TestBackend.login(app, String.format("136%08d", System.nanoTime() % 100000000));
        userId = login.userId;
        DbHelper db = new DbHelper(app);
        db.saveUserInfo(login);
        // Marking type 10 as bound locally lets the screen open as if a device were already
        // paired.
        db.saveBindDeviceTypes("10");
    }

    /** Opens a screen as its caller does; it is destroyed after the test, so it leaves the bus. */
    private List<JsonObject> mine(String kind) {
        // Keeps only records whose _userId is this test's user; it returns an empty list when none
        // match, so get(0) on it needs at least one.
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : server.stored(kind)) {
            if (userId.equals(o.get("_userId").getAsString())) out.add(o);
        }
        return out;
    }

    /** Runs the looper until the page reports the settings written. */
    private void settle() {
        // Resetting first stops a success toast from an earlier write from ending the wait at
        // once.
        ShadowToast.reset();
        // At most 200 idles of 50 ms, 10 s of looper time; it returns without failing if the toast
        // never comes, leaving that to the assertions that follow.
        for (int i = 0; i < 200 && !"设置成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void theChosenAlarmsSyncSwitchAndRingAreWrittenToTheDeviceAndTheServer() throws Exception {
        // Stored before the screen opens, so the screen sees it from creation.
        PrefsUtil.putValue(app, ExtraKeys.newSldVersionExtra, "3");
        DeviceStub device = DeviceStub.advertise("HCD07", "AA:BB:CC:DD:EE:07", -60);
        DeviceSetAlarmActivity activity = screens.open(DeviceSetAlarmActivity.class, null);

        activity.findViewById(R.id.dev_alarm_1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The tap starts SetAlarmActivity; opening it with that intent and saving 6 and 30 returns
        // the picked time to the settings screen.
        SetAlarmActivity picker = screens.open(SetAlarmActivity.class, pick);
        picker.<PickerWheelView>findViewById(R.id.set_alarm_hour).setDefault(6);
        picker.<PickerWheelView>findViewById(R.id.set_alarm_minute).setDefault(30);
        picker.findViewById(R.id.set_alarm_save).performClick();

        activity.findViewById(R.id.dev_sync_toggle).findViewById(R.id.device_set_alarm_swith_layout_iv).performClick();
        activity.findViewById(R.id.dev_alarm_set_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ble_connect_btn).performClick();
        settle();
        // The device stub's clock holds what the screen wrote, with the picked 6 and 30 in second
        // and third place.
        assertArrayEquals(new int[]{1, 6, 30, 0, 18, 0}, device.clock);

        activity.findViewById(R.id.dev_ring_rl).performClick();
        activity.findViewById(R.id.sld_select_ring_2_rl).performClick();
        activity.findViewById(R.id.sld_ring_ok_btn).performClick();
        activity.findViewById(R.id.dev_alarm_set_btn).performClick();
        settle();
        // The server record is updated asynchronously after the ring write, so the wait runs until
        // its alarmSoundFlag reads 1 before the fields are checked.
        TestBackend.idleUntil(() -> "1".equals(mine("deviceStatus").get(0).get("alarmSoundFlag").getAsString()));

        assertEquals(1, device.ring);
        JsonObject status = mine("deviceStatus").get(0);
        // The server keeps the picked time as 06:30, and autoSync 0 reflects the tapped toggle.
        assertEquals("06:30", status.get("dayClock").getAsString());
        assertEquals("0", status.get("nightClockStatus").getAsString());
        assertEquals("0", status.get("autoSync").getAsString());
    }

    @Test
    public void aNewerStatusOnTheServerReplacesTheCachedOne() {
        // Seeds the cache with deviceTime 1700000000000; the status sent next carries
        // 1700000060000, 60000 ms later.
        PrefsUtil.putValue(app, "hcdInfoCache", "{\"deviceTime\":\"1700000000000\",\"autoSync\":\"0\",\"dayClock\":\"07:00\",\"nightClock\":\"18:00\"}");
        TestBackend.Answer<BaseData> sent = new TestBackend.Answer<>();
        ApiClient.getInstance(app).syncDeviceStatus("10", "", "", "1700000060000", "1", "06:30", "18:00", "1", "0", "", "", sent);
        sent.await();

        screens.open(DeviceSetAlarmActivity.class, null);
        // Opening the screen must pull the later server status into the cache, seen by its newer
        // time appearing there.
        TestBackend.idleUntil(() -> String.valueOf(PrefsUtil.getValue(app, "hcdInfoCache", "")).contains("1700000060000"));
        assertEquals(1, PrefsUtil.getValue(app, "hcdSync", 0));
    }

    @Test
    public void unbindingForgetsTheDeviceAndTheServersNoDeviceAnswerCountsAsUnbound() {
        TestBackend.Answer<BindDevFromData> bound = new TestBackend.Answer<>();
        ApiClient.getInstance(app).bindDevice("SLD00000007", "", bound);
        bound.await();
        for (int i = 0; i < 2; i++) {
            DeviceSetAlarmActivity activity = screens.open(DeviceSetAlarmActivity.class, null);
            activity.findViewById(R.id.dev_set_alarm_delete).performClick();
            activity.findViewById(R.id.dev_del_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dev_del_ok_btn).performClick();
            TestBackend.idleUntil(activity::isFinishing);
            assertTrue(mine("devices").isEmpty());
            // Unbinding also empties the bound device types kept in the local user row.
            assertEquals("", DataSupport.findFirst(UserInfoDbModel.class).getBindDeviceTypes());
        }
    }
}
