/*
 * Runs the whole device record flow for DeviceRecordFragment against a DeviceStub and the stub
 * backend. A logged-in user with device type 10 bound and location granted taps sync, and
 * BleStatusGlobalService reads six records from the stub. The tab's ViewPager is then checked page
 * by page, and its see-more page opens SldRecordListActivity, whose list and month chart are
 * checked. Native graphics mode lets the chart be drawn into a real bitmap so its pixels can be
 * counted.
 */
package com.dalvizo.copd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.service.BleStatusGlobalService;
import com.dalvizo.copd.ui.SldRecordListActivity;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.view.DrugTimeHeaderView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubdevice.DeviceStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRecordFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestBackend.Screens screens = new TestBackend.Screens();

    @Test
    public void aTapSyncsTheDeviceTheTabListsTheLastFiveRecordsAndSeeMoreListsTheMonthByDay() {
        // Records are made in the current month so that the month list opened later includes them.
        String month = AppUtils.formatCurrentDate("yyyy-MM");
        // A number built from the clock's nanoseconds gives an account unlikely to clash with
        // those from other tests.
        new DbHelper(app).saveUserInfo(TestBackend.login(app, String.format("135%08d", System.nanoTime() % 100000000)));
        new DbHelper(app).saveBindDeviceTypes("10");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceStub device = DeviceStub.advertise("HCD11", "AA:BB:CC:DD:EE:11", -60);
        for (int day = 1; day <= 6; day++) {
            // The day is pasted in as a single digit, so day 3 gives month-03 08:00:03; this only
            // works for days 1 to 9.
            device.record(month + "-0" + day + " 08:00:0" + day, 40, 2000 + day, 1, 1);
        }
        // The service has to be running before the tap, because the sync is carried out through
        // it.
        ServiceController<BleStatusGlobalService> service =
                Robolectric.buildService(BleStatusGlobalService.class).create().startCommand(0, 1);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        DeviceRecordFragment tab = new DeviceRecordFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        tab.getView().findViewById(R.id.record_dev_sync_dev_btn).performClick();
        final ViewPager pages = tab.getView().findViewById(R.id.hcd_device_view_pager);
        // Six pages means one see-more page plus the last five of the six records.
        TestBackend.idleUntil(() -> pages.getAdapter().getCount() == 6);

        // The pager opens on position 5, the newest record, day 06.
        assertEquals(5, pages.getCurrentItem());
        assertEquals(month + "-06 08:00:06", shownAt(pages, 5));
        pages.setCurrentItem(0, false);
        assertEquals("查看更多>", shownAt(pages, 0));
        // Position 0 is see-more and position 1 holds day 02, the oldest of the five shown, so day
        // 01 appears only in the month list.
        assertEquals(month + "-02 08:00:02", shownAt(pages, 1));
        ImageView deviceImage = tab.getView().findViewById(R.id.record_dev_img);
        assertEquals(R.mipmap.shubao_2, shadowOf(deviceImage.getDrawable()).getCreatedFromResId());

        // Only attached pages are children of the pager, so each one is checked for the see-more
        // text rather than trusting an index.
        for (int i = 0; i < pages.getChildCount(); i++) {
            TextView more = pages.getChildAt(i).findViewById(R.id.first_state);
            if ("查看更多>".contentEquals(more.getText())) more.performClick();
        }
        // The application shadow records activities started from any context, including the
        // fragment's click.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SldRecordListActivity.class.getName(), next.getComponent().getClassName());
        final ListView list = screens.open(SldRecordListActivity.class, next).findViewById(R.id.sld_record_list);
        // The list holds the chart header plus one row per day, so 1 + 6.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1 + 6);
        List<String> days = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            // Each row's date and the first entry of its times strip are joined so they compare
            // directly with the stub's record times.
            View row = list.getAdapter().getView(i, null, list);
            days.add(row.<TextView>findViewById(R.id.sld_record_date).getText() + " "
                    + ((TextView) row.<LinearLayout>findViewById(R.id.sld_record_times).getChildAt(0)).getText());
        }
        // The whole list goes into the failure message so a missing day can be seen.
        assertTrue(days.toString(), days.contains(month + "-01 08:00:01") && days.contains(month + "-06 08:00:06"));
        // Row 0 is the DrugTimeHeaderView chart, and six days with records should draw six
        // separate bars.
        assertEquals(6, barsDrawn((DrugTimeHeaderView) list.getAdapter().getView(0, null, list)));
        host.destroy();
        service.destroy();
    }

    /** The date and time (or the first line) of the attached page at a position, found by where it is laid out beside the current one. */
    private static String shownAt(ViewPager pages, int position) {
        // Runs a second of looper time so that pending layout and scrolling settle before child
        // positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pages sit one pager width apart. With the current item at 5 and a width w, position 0 is
        // expected at scrollX + paddingLeft - 5w.
        int left = pages.getScrollX() + pages.getPaddingLeft() + (position - pages.getCurrentItem()) * pages.getWidth();
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            // Pages whose left edge does not match are skipped; if none matches, a marker string
            // names the missing position in the failed assertion.
            if (page.getLeft() != left) continue;
            String first = page.<TextView>findViewById(R.id.first_state).getText().toString();
            // The see-more page has no date, so its first line is returned as it stands.
            return "查看更多>".equals(first) ? first : page.<TextView>findViewById(R.id.sld_date).getText() + " "
                    + page.<TextView>findViewById(R.id.sld_time).getText();
        }
        return "no page at " + position;
    }

    /** Draws the month chart and counts the runs of columns that hold a bar's colour. */
    private static int barsDrawn(View chart) {
        // The bitmap takes the chart's laid-out size; createBitmap throws if either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int runs = 0;
        boolean inBar = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            boolean bar = false;
            // A column counts as bar if any of its pixels has exactly the colour 0xFF67A4EA.
            for (int y = 0; y < bitmap.getHeight() && !bar; y++) bar = bitmap.getPixel(x, y) == 0xFF67A4EA;
            // A run starts only where a bar column follows a non-bar one, so the columns of one
            // bar count once and two bars need a gap between them.
            if (bar && !inBar) runs++;
            inBar = bar;
        }
        return runs;
    }
}
