package com.dalvizo.copd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.service.BleStatusGlobalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import stubdevice.DeviceStub;

@RunWith(RobolectricTestRunner.class)
public class DeviceRecordFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTapSyncsTheDeviceAndTheTabListsTheLastFiveRecordsFromTheServer() {
        new DbHelper(app).saveUserInfo(TestBackend.login(app, String.format("135%08d", System.nanoTime() % 100000000)));
        new DbHelper(app).saveBindDeviceTypes("10");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceStub device = DeviceStub.advertise("HCD11", "AA:BB:CC:DD:EE:11", -60);
        for (int day = 1; day <= 6; day++) {
            device.record("2024-04-0" + day + " 08:00:0" + day, 40, 2000 + day, 1, 1);
        }
        ServiceController<BleStatusGlobalService> service =
                Robolectric.buildService(BleStatusGlobalService.class).create().startCommand(0, 1);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        DeviceRecordFragment tab = new DeviceRecordFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        tab.getView().findViewById(R.id.record_dev_sync_dev_btn).performClick();
        final ViewPager pages = tab.getView().findViewById(R.id.hcd_device_view_pager);
        TestBackend.idleUntil(() -> pages.getAdapter().getCount() == 6);

        pages.setCurrentItem(1);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            shown.add(pages.getChildAt(i).<TextView>findViewById(R.id.sld_date).getText() + " "
                    + pages.getChildAt(i).<TextView>findViewById(R.id.sld_time).getText());
        }
        assertTrue(shown.toString(), shown.contains("2024-04-06 08:00:06"));
        ImageView deviceImage = tab.getView().findViewById(R.id.record_dev_img);
        assertEquals(R.mipmap.shubao_2, shadowOf(deviceImage.getDrawable()).getCreatedFromResId());
        host.destroy();
        service.destroy();
    }
}
