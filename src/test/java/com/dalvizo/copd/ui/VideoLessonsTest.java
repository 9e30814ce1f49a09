/*
 * Robolectric tests for the video lesson screens: the lesson list loaded from the StubServer, the
 * list shown again when the API client can't reach the server or gets an error status, the like
 * and share counters on a lesson's page, and the banner lesson page. Every test starts from the
 * list that openTheLessonList opens. The helpers tapFirstLesson and tapCounter reuse that same
 * list activity, so the counts they compare are read from the extras of the intent its first row
 * starts.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.TopShareData;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoLessonsTest {
    @org.junit.Rule
    public final TestBackend.Screens screens = new TestBackend.Screens();
    private StubServer server;
    private VideoTeachActivity list;
    private ListView rows;

    @Before
    public void openTheLessonList() {
        server = TestBackend.server();
        list = screens.open(VideoTeachActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoTeachActivity.class));
        // The grid is looked up only after the loading dialog is gone, so the rows the tests read
        // are those of the finished fetch.
        rows = (ListView) waitForTheList(list).findViewById(R.id.video_teach_gridView);
    }

    /** Waits for the fetch to end: its answer (or failure) takes the loading dialog down. */
    private VideoTeachActivity waitForTheList(VideoTeachActivity activity) {
        // The latest dialog is taken to be the loading one, so this must run right after the
        // activity opens and before anything else shows a dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestBackend.idleUntil(() -> !loading.isShowing());
        return activity;
    }

    private static final String LIKE = "/asthma-app/video_lession_zan.htm", SHARE = "/asthma-app/video_lession_share.htm";

    /** Taps the first lesson: the intent it opens its page with. */
    private Intent tapFirstLesson() {
        // Builds row 0's view and clicks it at position 0. The list answers by starting the lesson
        // page, which Robolectric records instead of launching, so the intent can be read back
        // here.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    /** Taps a counter on the first lesson's page: only its own endpoint is called, and the list's count goes up. */
    private void tapCounter(int view, String endpoint, String other, String count) {
        // The count is read from the extra of the intent the first row starts. For example, a
        // zanNum of "7" gives before = 7, and the last check then expects "8".
        int before = Integer.parseInt(tapFirstLesson().getStringExtra(count));
        // Both endpoints' request counts are taken before the tap, so the checks below can tell
        // that only the tapped endpoint got exactly one new call.
        int calls = server.requests(endpoint).size(), otherCalls = server.requests(other).size();
        screens.open(VideoContentActivity.class, tapFirstLesson()).findViewById(view).performClick();
        // A share first opens a dialog, and the test relies on the tap on its share_wx_relative
        // row to send the share; without it the wait below would never see the call.
        if (view == R.id.bottom_share_view) ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_relative).performClick();
        TestBackend.idleUntil(() -> server.requests(endpoint).size() == calls + 1);
        assertEquals(otherCalls, server.requests(other).size());
        // A fresh tap rebuilds row 0 from the list activity's own data, so this checks that the
        // list's count went up by one, not just the page's.
        assertEquals(String.valueOf(before + 1), tapFirstLesson().getStringExtra(count));
    }

    @Test
    public void lessonsComeFromTheServerAndFromTheCacheOfflineOrOnAnErrorStatus() throws Exception {
        TextView title = (TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.video_teach_item_text);
        assertEquals("呼吸操", title.getText().toString());
        VideoContentActivity lesson = screens.open(VideoContentActivity.class, tapFirstLesson());
        // The lesson page must load the row's page into its WebView; only the end of the path is
        // checked.
        assertTrue(((WebView) lesson.findViewById(R.id.video_content_view)).getUrl().endsWith("/page/lesson-1.html"));

        // The current ApiClient singleton is saved through reflection so the finally block can put
        // it back. A client built after the base-URL property is changed then replaces it.
        ApiClient online = ReflectionHelpers.getStaticField(ApiClient.class, "instance");
        System.setProperty("copd.api.baseUrl", "http://127.0.0.1:1");
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", new ApiClient(RuntimeEnvironment.getApplication()));
        try {
            ListView offline = (ListView) waitForTheList(screens.open(VideoTeachActivity.class, null)).findViewById(R.id.video_teach_gridView);
            // No server answer can arrive here, yet the list must still show two rows; the test
            // takes them as the copy kept from the first load.
            assertEquals(2, offline.getAdapter().getCount());
        } finally {
            // Restored in finally so a failed check doesn't leave later tests with the offline
            // client. TestBackend.server() is then called again, as setUp does.
            ReflectionHelpers.setStaticField(ApiClient.class, "instance", online);
            TestBackend.server();
        }
        // The 500 detour is scoped to this try-with-resources block, which closes it when the
        // block exits.
        try (TestBackend.Detour failing = new TestBackend.Detour(500, "")) {
            ListView onError = (ListView) waitForTheList(screens.open(VideoTeachActivity.class, null)).findViewById(R.id.video_teach_gridView);
            assertEquals(2, onError.getAdapter().getCount());
        }
    }

    @Test
    public void aLikeReachesTheLikeEndpointAndTheListCount() {
        tapCounter(R.id.bottom_like_view, LIKE, SHARE, "zanNum");
    }

    @Test
    public void aShareReachesTheShareEndpointAndTheListCount() {
        tapCounter(R.id.bottom_share_view, SHARE, LIKE, "shareNum");
    }

    @Test
    public void aBannerLessonOpensItsPageWithItsShare() {
        // The share extra is parsed from JSON with Gson, which gives the page a title and url to
        // share.
        TopShareData share = new Gson().fromJson("{\"title\":\"吸入装置使用课程\",\"url\":\"http://127.0.0.1/l\"}", TopShareData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopVideoContentActivity.class)
                .putExtra("shareExtra", share).putExtra("lessionId", "1");
        TopVideoContentActivity banner = screens.open(TopVideoContentActivity.class, intent);

        // The banner page loads its lesson from the lessionId extra, which shows up as the id
        // query of the loaded URL.
        assertTrue(((WebView) banner.findViewById(R.id.top_video_content_view)).getUrl().endsWith("video_view.htm?id=1"));
        banner.findViewById(R.id.share_title_btn).performClick();
        // The only check is that a dialog is showing after the title share button is tapped; no
        // share target is tapped.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
