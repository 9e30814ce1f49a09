/*
 * Walks the doctor-binding flow through the province wheel, the city's hospitals, the doctor list,
 * the status page and the profile form, then covers unbinding, a refused second application and
 * two error answers. loggedIn logs in through TestBackend, fills in the profile through ApiClient
 * and stores the answer locally. Pages are opened through open, so destroyPages destroys them
 * after each test, because the event bus lasts across tests. Each page is opened with the intent
 * the previous page started, and the server side is checked through the stub's stored users.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api.BindDocEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.CacheKeys;
import com.dalvizo.copd.util.PrefStore;
import com.dalvizo.copd.widget.PickerWheelView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BindDoctorFlowTest {

    /** Logs the phone in with a complete profile and stores the user as LoginActivity does. */
    private static StubServer loggedIn(String phone) {
        StubServer server = TestBackend.server();
        TestBackend.login(RuntimeEnvironment.getApplication(), phone);
        TestBackend.Answer<LoginNewData> profile = new TestBackend.Answer<>();
        // The stored user is the profile answer, not the bare login answer, so the local row
        // carries these fields.
        ApiClient.getInstance(RuntimeEnvironment.getApplication())
                .updateUserInfo("", "老李", "172", "65", "M", "1950-03-01", profile);
        new DbHelper(RuntimeEnvironment.getApplication()).saveUserInfo(profile.await());
        return server;
    }

    /**
     * Returns the user's _doctorId, or null when the record has none (unbound); an unknown phone
     * fails the test with the phone as its message.
     */
    private static String doctorOf(StubServer server, String phone) {
        for (JsonObject u : server.stored("users")) {
            if (phone.equals(u.get("account").getAsString())) {
                return u.has("_doctorId") ? u.get("_doctorId").getAsString() : null;
            }
        }
        throw new AssertionError(phone);
    }

    /** The bus outlives a test: its pages are destroyed after it, so they leave the bus. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void destroyPages() {
        for (ActivityController<?> page : opened) page.destroy();
    }

    /**
     * The controller is recorded before setup, so destroyPages reaches it even if setup or a later
     * step throws.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> page = Robolectric.buildActivity(type, intent);
        opened.add(page);
        return page.setup().get();
    }

    private static Intent tapRow(Activity activity, int listId, int row) {
        ListView list = activity.findViewById(listId);
        // The adapter is set only once data arrives, so waiting for it avoids a null adapter; the
        // click passes row as both position and id.
        TestBackend.idleUntil(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void provinceCityHospitalDoctorAppliesAndClosesTheBindPages() {
        StubServer server = loggedIn("13911110001");
        BindProAndHosActivity provinces = open(BindProAndHosActivity.class, new Intent());
        PickerWheelView provinceWheel = provinces.findViewById(R.id.pick_hos_wv);
        TestBackend.idleUntil(() -> provinceWheel.getAdapter() != null);
        // The middle province (广东) comes first; dragging one row down picks 北京 and its one city.
        float row = 40 * provinces.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        provinceWheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        provinceWheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + row, 0));
        provinceWheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + row, 0));
        provinces.findViewById(R.id.bind_next).performClick();
        Intent toCity = shadowOf(provinces).getNextStartedActivity();
        // The next page receives the chosen city's id under "cityid".
        assertEquals("110100", toCity.getStringExtra("cityid"));
        // The list is kept: a page opened again draws it before the server answers.
        assertTrue(PrefStore.getInstance(provinces, CacheKeys.CACHE_FILE)
                .getString(CacheKeys.CacheKey.PROVINCE_LIST).contains("北京"));
        // Only create() runs, so the page shows what it draws from the stored list; three items
        // match the province list kept earlier.
        ActivityController<BindProAndHosActivity> cached = Robolectric.buildActivity(BindProAndHosActivity.class);
        opened.add(cached);
        BindProAndHosActivity again = cached.create().get();
        assertEquals(3, ((PickerWheelView) again.findViewById(R.id.pick_hos_wv)).getAdapter().getItemsCount());

        BindCityActivity hospitals = open(BindCityActivity.class, toCity);
        Intent toDoctors = tapRow(hospitals, R.id.lv, 0);
        // The city has a single hospital, and its orgId goes on to the doctor page.
        assertEquals(1, ((ListView) hospitals.findViewById(R.id.lv)).getAdapter().getCount());
        assertEquals("1001", toDoctors.getStringExtra("orgId"));

        BindDoctorActivity doctors = open(BindDoctorActivity.class, toDoctors);
        Intent toStatus = tapRow(doctors, R.id.bind_doctor_lv, 0);
        BindStatusActivity status = open(BindStatusActivity.class, toStatus);
        TextView name = status.findViewById(R.id.bind_status_doc_name);
        // The doctor's name appears only after the asynchronous load.
        TestBackend.idleUntil(() -> "李示例".equals(name.getText().toString()));
        status.findViewById(R.id.bind_status_connection_btn).performClick();
        Intent toProfile = shadowOf(status).getNextStartedActivity();
        EditUserInfoActivity profile = open(EditUserInfoActivity.class, toProfile);
        // Submitting the profile sends the application; the flow is complete once the server
        // records doctor 50001 for this user.
        profile.findViewById(R.id.edit_user_submit_btn).performClick();
        TestBackend.idleUntil(() -> "50001".equals(doctorOf(server, "13911110001")));
        // On success every selection page, the cached copy included, finishes, while the status
        // page stays open and shows the bound state.
        TestBackend.idleUntil(provinces::isFinishing);
        assertTrue(hospitals.isFinishing() && doctors.isFinishing() && again.isFinishing());
        assertFalse(status.isFinishing());
        assertEquals(View.VISIBLE, status.findViewById(R.id.bind_status_was_connection).getVisibility());
    }

    @Test
    public void unbindingReachesTheServerAndAnAppliedUserIsTold4223() {
        StubServer server = loggedIn("13911110002");
        // Applying through ApiClient first makes the user an applicant before the status page
        // opens; the answer must carry errorCode "0".
        TestBackend.Answer<BaseData> applied = new TestBackend.Answer<>();
        ApiClient.getInstance(RuntimeEnvironment.getApplication())
                .applyToDoc("50002", "copd-app", "n", "M", "60", "60", "170", "", applied);
        assertEquals("0", applied.await().errorCode);

        BindStatusActivity status = open(BindStatusActivity.class,
                new Intent().putExtra("docId", "50002").putExtra("status", 1));
        View menu = status.findViewById(R.id.bind_status_cancel_btn);
        // The cancel menu becomes visible only after the page has loaded the bind state.
        TestBackend.idleUntil(() -> menu.getVisibility() == View.VISIBLE);
        // What the profile screen posts on saving: a second application is refused.
        NavigatorHolder.getBus().post(new BindDocEvent("n", "M", "60", "60", "170", ""));
        // The refusal is told by the bi_st_pas toast.
        TestBackend.idleUntil(() -> status.getString(R.string.bi_st_pas).equals(ShadowToast.getTextOfLatestToast()));

        // Opens the menu, taps cancel and confirms in the dialog; the page then finishes and the
        // server drops the user's doctor id.
        menu.performClick();
        status.findViewById(R.id.bind_status_to_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bind_status_ok_tv).performClick();
        TestBackend.idleUntil(status::isFinishing);
        assertNull(doctorOf(server, "13911110002"));
    }

    @Test
    public void anHttpErrorLoadingTheDoctorHidesTheLoadingAndSaysSo() throws Exception {
        loggedIn("13911110004");
        try (TestBackend.Detour error = new TestBackend.Detour(500, "")) {
            BindStatusActivity status = open(BindStatusActivity.class,
                    new Intent().putExtra("docId", "50001").putExtra("status", 3));
            // Every request gets a 500 while the Detour is open; await(1) waits for one detoured
            // request, then the failure toast and the dismissed loading dialog are checked.
            error.await(1);
            assertEquals(status.getString(R.string.bi_st_fa), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void anUnknownDoctorShows4263AndTheHotlineDialogOpens() {
        loggedIn("13911110003");
        BindStatusActivity status = open(BindStatusActivity.class,
                new Intent().putExtra("docId", "59999").putExtra("status", 0));
        // The stub has no doctor 59999, and the page answers with the bi_st_no toast.
        TestBackend.idleUntil(() -> status.getString(R.string.bi_st_no).equals(ShadowToast.getTextOfLatestToast()));

        // The hotline entry opens a dialog whose confirm button is shown.
        status.findViewById(R.id.bind_status_was_send_connection_phone_num).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.call_phone_ok_tv).isShown());
    }
}
