/*
 * Takes the record tab of MainActivity through the whole binding cycle. With no device bound it
 * offers the add-device button. Binding a device by a typed code swaps in the device view, and
 * deleting the device from its settings screen brings the button back. A DeviceStub advertises a
 * device so that binding has something to find, and screens are opened through the Screens rule.
 */
package com.dalvizo.copd.fragment;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.ui.BindDevActivity;
import com.dalvizo.copd.ui.DeviceSetAlarmActivity;
import com.dalvizo.copd.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubdevice.DeviceStub;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    @Rule
    public final TestBackend.Screens screens = new TestBackend.Screens();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aUserWithNoDeviceIsOfferedOneTheDeviceShowsOnceBoundAndTheOfferOnceUnbound() {
        // A number built from the clock's nanoseconds gives an account unlikely to clash with
        // other tests.
        new DbHelper(app).saveUserInfo(TestBackend.login(app, String.format("133%08d", System.nanoTime() % 100000000)));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceStub.advertise("HCD05", "AA:BB:CC:DD:EE:05", -60);
        final MainActivity main = screens.open(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // findViewById returns null while no device view is in the layout, which marks the
        // no-device state.
        assertNull(main.findViewById(R.id.hcd_device_view));

        main.findViewById(R.id.add_dev_btn).performClick();
        BindDevActivity bind = screens.open(BindDevActivity.class, shadowOf(main).getNextStartedActivity());
        bind.findViewById(R.id.bind_dev_input_tv).performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.bind_dev_input_et).setText("sld 1190 0043");
        ShadowDialog.getLatestDialog().findViewById(R.id.bind_dev_input_add).performClick();
        // Binding completes asynchronously, so this waits for the device view to appear in the
        // main screen.
        TestBackend.idleUntil(() -> main.findViewById(R.id.hcd_device_view) != null);
        // Once a device is bound, the add-device button is gone from the layout.
        assertNull(main.findViewById(R.id.add_dev_btn));

        // The settings screen is opened directly with no intent rather than reached from the tab.
        DeviceSetAlarmActivity settings = screens.open(DeviceSetAlarmActivity.class, null);
        // Deleting takes three clicks: the delete entry, the delete button and the confirm button
        // in the dialog.
        settings.findViewById(R.id.dev_set_alarm_delete).performClick();
        settings.findViewById(R.id.dev_del_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dev_del_ok_btn).performClick();
        TestBackend.idleUntil(() -> main.findViewById(R.id.add_dev_btn) != null);
    }
}
