/*
 * Covers app start-up and the main screen against the stub server. The cases are the splash with
 * optional ad picture and first-run guide, tab switching, the unread badge, the session check, an
 * update download, home banners and menu, and push-notification routing. next() advances the main
 * looper in 100 ms steps until an activity is started and optionally checks its class. main()
 * builds MainActivity and keeps its controller in `mains`. The @After method waits for the shared
 * OkHttp client to have no running calls and drains the looper twice before destroying every main
 * screen, so answers from one test are handled within it.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.api2.AppIdentity;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.db.GuideModel;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.service.UpdateAppService;
import com.dalvizo.copd.util.PrefsUtil;
import com.dalvizo.copd.view.UpdateVersionDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the app (clock and answers) until it starts an activity, and returns its intent. */
    private Intent next(Class<?> expected) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        TestBackend.idleUntil(() -> {
            // Each round advances the shadow clock 100 ms so delayed posts, such as the splash's,
            // can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        // Passing null skips the class check, for callers that branch on which screen came.
        if (expected != null) {
            assertEquals(expected.getName(), started[0].getComponent().getClassName());
        }
        return started[0];
    }

    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    /** The main screens' answers land in this test (a late 216 would clear the next test's user), then they close. */
    @After
    public void closeTheMainScreens() throws Exception {
        // okHttpClient is private in ApiClient, so reflection reaches its Dispatcher to count
        // running calls.
        Field client = ApiClient.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(ApiClient.getInstance(app))).dispatcher();
        // Waiting and idling twice also covers a call started by a callback that the first idle
        // ran.
        for (int round = 0; round < 2; round++) {
            TestBackend.idleUntil(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Destroyed only after all answers are handled.
        for (ActivityController<MainActivity> main : mains) {
            main.pause().stop().destroy();
        }
    }

    private MainActivity main(Intent intent) {
        // setup() creates, starts and resumes; the controller is kept for teardown.
        mains.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        MainActivity main = mains.get(mains.size() - 1).get();
        // A 100 ms advance lets posts queued during start-up run before the caller inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    private boolean shows(MainActivity main, String tag) {
        // findFragmentByTag returns null for an unknown tag, so this throws rather than returning
        // false.
        return main.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    @Test
    public void firstRunShowsTheGuideThenMainAndKeepsThePictureForNextTime() {
        StubServer server = TestBackend.server();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = next(null);
        if (next.getComponent().getClassName().equals(AdActivity.class.getName())) {
            // the picture's answer came within the splash's second: it shows now, then the guide
            Robolectric.buildActivity(AdActivity.class, next).setup();
            next = next(null);
        }
        assertEquals(WelcomeGuideActivity.class.getName(), next.getComponent().getClassName());
        // The picture URL from the server is kept under "picUrl" for the next start.
        assertEquals(server.baseUrl() + "/img/start.png", PrefsUtil.getValue(app, "picUrl", ""));
        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class, next).setup().get();
        // The guide leaves a GuideModel row; the next test saves one by hand to skip the guide.
        assertTrue(DataSupport.findFirst(GuideModel.class) != null);

        ViewGroup dots = guide.findViewById(R.id.ll);
        // Tapping a dot moves the pager to that page; the current dot is enabled and the others
        // disabled.
        dots.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.vp_guide)).getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled());
        dots.getChildAt(2).performClick();
        // On the last page, index 2, the dots are hidden.
        assertEquals(View.GONE, dots.getVisibility());
        guide.findViewById(R.id.btn_login).performClick();
        next(MainActivity.class);
    }

    @Test
    public void aStoredPictureIsShownThenMain() {
        TestBackend.server();
        // A stored picture URL on port 1, where nothing listens, still brings up the ad screen.
        // The saved GuideModel skips the guide.
        PrefsUtil.putValue(app, "picUrl", "http://127.0.0.1:1/img/stored.png");
        new GuideModel().saveThrows();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Robolectric.buildActivity(AdActivity.class, next(AdActivity.class)).setup();
        next(MainActivity.class);
    }

    @Test
    public void tabsSwitchTheirFragmentsAndAGuestSeesTheLoginTip() {
        TestBackend.server();
        MainActivity main = main(null);
        ViewGroup tabs = main.findViewById(R.id.main_tab);
        assertTrue(shows(main, "tab_home"));
        String[] tags = {"tab_home", "tab_consult_room", "tab_record", "tab_self"};
        int shown = 0;
        // Visits the record, consult and self tabs in that order, checking that each shows and the
        // previous one hides; `shown` starts at 0, the home tab.
        for (int tab : new int[]{2, 1, 3}) {
            tabs.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shows(main, tags[tab]));
            assertFalse(shows(main, tags[shown]));
            shown = tab;
        }
        // With no stored user, the self tab shows the guest name and the login tip.
        assertEquals("未登录", ((TextView) main.findViewById(R.id.self_user_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_tips_text).getVisibility());
        main.findViewById(R.id.self_item_setting).performClick();
        // For a guest, the settings item starts SettingActivity and then LoginActivity.
        next(SettingActivity.class);
        next(LoginActivity.class);
    }

    @Test
    public void theUnreadBadgeShowsTheServersCount() {
        StubServer server = TestBackend.server();
        // Stored locally so MainActivity sees a logged-in user.
        new DbHelper(app).saveUserInfo(TestBackend.login(app, "13900001401"));
        TestBackend.Answer<LoginNewData> named = new TestBackend.Answer<>();
        // Sets the profile name on the server; the self tab later shows it.
        ApiClient.getInstance(app).updateUserInfo(server.baseUrl() + "/img/avatar.png", "王芳", "160", "55", "F", "1950-03-01", named);
        named.await();
        TestBackend.Answer<BaseData> posted = new TestBackend.Answer<>();
        ApiClient.getInstance(app).createPostMsg("呼吸困难怎么办", "1", "0", posted);
        posted.await();
        // The newest stored post is the one just created, and two doctor replies are added to it.
        String postId = server.stored("posts").get(server.stored("posts").size() - 1).get("id").getAsString();
        server.addDoctorReply(postId, "请按时用药");
        server.addDoctorReply(postId, "注意休息");

        MainActivity main = main(null);
        // The badge is the second child of the second tab.
        TextView badge = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(1)).getChildAt(1);
        TestBackend.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        // Two replies give a badge count of "2".
        assertEquals("2", badge.getText().toString());
        ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王芳", ((TextView) main.findViewById(R.id.self_user_name)).getText().toString());
    }

    @Test
    public void theSessionCheckClearsTheUserOnCode216() {
        TestBackend.server();
        // A fresh random app id, and a stored user with only an account and no server login behind
        // it.
        AppIdentity.getInstance(app).setAppId(UUID.randomUUID().toString());
        LoginNewData stale = new LoginNewData();
        stale.account = "13900001402";
        new DbHelper(app).saveUserInfo(stale);
        main(null);
        // Passes once the session check's answer leads to the stored user row being deleted.
        TestBackend.idleUntil(() -> DataSupport.findFirst(UserInfoDbModel.class) == null);
    }

    @Test
    public void aNewerVersionIsDownloadedThenOffered() {
        StubServer server = TestBackend.server();
        // Granted before MainActivity starts so the update download can run.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main(null);
        Intent[] service = new Intent[1];
        // Skips other started services until the update service appears.
        TestBackend.idleUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null
                && service[0].getComponent().getClassName().equals(UpdateAppService.class.getName()));
        assertEquals(server.baseUrl() + "/apk/copd_release_2.0.0.apk", service[0].getStringExtra("apkUrl"));
        // Built and started by hand, since Robolectric only records startService calls.
        Robolectric.buildService(UpdateAppService.class, service[0]).create().startCommand(0, 1);
        // saveFileName takes a value when the download completes.
        TestBackend.idleUntil(() -> !"".equals(PrefsUtil.getValue(app, "saveFileName", "")));
        assertTrue(new File(com.dalvizo.copd.util.StorageUtil.getRootPath() + "copdDownload/copd_release_2.0.0.apk").length() > 0);

        // A second main screen, with the file downloaded, shows the UpdateVersionDialog.
        main(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeBannersAndMenuOpenTheirPages() {
        StubServer server = TestBackend.server();
        MainActivity main = main(null);
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_banner)).getChildAt(0);
        // Waits for the two banner pages from the server.
        TestBackend.idleUntil(() -> pages.getChildCount() == 2);
        pages.getChildAt(0).performClick();
        // The first banner opens a video lesson with id "1", and the second opens a web page.
        assertEquals("1", next(TopVideoContentActivity.class).getStringExtra("lessionId"));
        pages.getChildAt(1).performClick();
        assertEquals(server.baseUrl() + "/page/spring-campaign.html",
                next(WebUrlContentActivity.class).getStringExtra("htmlUrl"));

        // Menu items and the activities they start, matched by index.
        int[] menu = {R.id.home_m_control_method, R.id.home_m_video, R.id.home_m_medicine_guide, R.id.home_m_cat};
        Class<?>[] opens = {AsthmaWikiListActivity.class, VideoTeachActivity.class, DrugVideoActivity.class,
                SymptomAssessActivity.class};
        for (int i = 0; i < 4; i++) {
            main.findViewById(menu[i]).performClick();
            next(opens[i]);
        }
    }

    @Test
    public void pushCodesOpenTheConsultTab() {
        TestBackend.server();
        // Simulates the push library's notification-opened broadcast with a JSON extra carrying a
        // pushId.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"pushId\":\"40045\"}");
        app.sendBroadcast(opened);
        Intent launch = next(MainActivity.class);
        // The pushId sent as a JSON string reaches the launch intent as an int.
        assertEquals(40045, launch.getIntExtra("pushId", 0));
        // Main built from that intent shows the consult tab instead of home.
        assertTrue(shows(main(launch), "tab_consult_room"));

        MainActivity main = main(null);
        assertTrue(shows(main, "tab_home"));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // With MainActivity reported on top of the running task, the same broadcast switches the
        // open main screen to the consult tab.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main, "tab_consult_room"));
    }
}
