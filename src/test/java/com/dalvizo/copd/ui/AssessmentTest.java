/*
 * Drives the assessment screens (CAT, mMRC, the acute-risk step, history and the consult room's
 * CAT requests) end to end against the stub server from TestBackend. Each test stores a logged-in
 * user with DbHelper, opens screens through Robolectric, taps views, and then waits with
 * TestBackend.idleUntil for an activity start, a toast or an adapter count. Assertions read the
 * last JSON body the stub received for a path. Each result screen is then opened with the intent
 * the previous screen started, so every step's output feeds the next.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.SaveCatData;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.fragment.ConsultRoomFragment;
import com.dalvizo.copd.helper.ActivityNavigator;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.view.ActScoreSelectView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AssessmentTest {
    /**
     * requests(path) returns what the app posted to that path, in order.
     */
    private final StubServer server = TestBackend.server();

    /**
     * Stores the login answer as the local user; aGuestIsSentToLogin skips this step to test the
     * logged-out path.
     */
    private void logIn(String phone) {
        new DbHelper(RuntimeEnvironment.getApplication())
                .saveUserInfo(TestBackend.login(RuntimeEnvironment.getApplication(), phone));
    }

    /**
     * Waits because the launch follows an asynchronous server reply; getNextStartedActivity also
     * takes the intent off the queue, so the next call sees the following start.
     */
    static Intent started(Activity activity) {
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Takes the most recent request; if nothing was sent to the path, get(-1) throws and the test
     * fails.
     */
    private JsonObject last(String path) {
        List<JsonObject> requests = server.requests(path);
        return requests.get(requests.size() - 1);
    }

    /**
     * Posts an assessment through ApiClient without any screen and blocks on the answer to return
     * the saved record's id, which seeds the history and risk tests.
     */
    private String saveAct(String type, String scores) {
        TestBackend.Answer<SaveCatData> saved = new TestBackend.Answer<>();
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).saveAct("", type, scores, "", saved);
        return saved.await().id;
    }

    /** Taps the ring of the current page's dial in the sector that stands for the score (0 left .. 5 right). */
    private static void tapDial(Activity activity, int score) {
        // Idling first lets the dial finish layout, so getWidth returns its real size.
        shadowOf(Looper.getMainLooper()).idle();
        View dial = activity.findViewById(R.id.act_select_score_view);
        // nr is both the dial's radius and its centre coordinate; r pulls the tap in from the edge
        // by the left padding plus 50dp, so the tap falls on the ring.
        float nr = dial.getWidth() / 2f;
        double r = nr - dial.getPaddingLeft() - 50 * dial.getResources().getDisplayMetrics().density;
        // Sectors are 30 degrees wide, centred at -75 degrees for score 0 up to +75 degrees for
        // score 5, measured from straight up; score 3 gives 15 degrees, a little right of the top.
        // x adds sin and y subtracts cos because screen y grows downward.
        double angle = Math.toRadians(-75 + 30 * score);
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (float) (nr + r * Math.sin(angle)), (float) (nr - r * Math.cos(angle)), 0));
    }

    @Test
    public void catTapsAddUpToTheTotalAndItsBand() {
        logIn("13900001001");
        CATActivity cat = Robolectric.buildActivity(CATActivity.class).setup().get();
        // Seven fives and a three sum to 38, which the result intent and the server body must both
        // carry; stepValue keeps each page's answer in order.
        for (int score : new int[]{5, 5, 5, 5, 5, 5, 5, 3}) {
            tapDial(cat, score);
            cat.findViewById(R.id.act_next_btn).performClick();
        }
        Intent result = started(cat);
        assertEquals(38, result.getIntExtra("cat_result_score", -1));
        JsonObject sent = last("/copd-app/save_act.htm");
        assertEquals("10", sent.get("contentType").getAsString());
        assertEquals("38", sent.get("scores").getAsString());
        assertEquals("5,5,5,5,5,5,5,3", sent.get("stepValue").getAsString());

        CATResultActivity shown = Robolectric.buildActivity(CATResultActivity.class, result).setup().get();
        assertEquals("38", text(shown, R.id.cat_score_value));
        assertEquals(shown.getString(R.string.cat_result_state_xl), text(shown, R.id.cat_state_value));
    }

    @Test
    public void aPaddedDialTakesTheTappedSectorAndShowsItsCentre() {
        // No user is logged in, because only the dial's touch handling and the score it displays
        // are checked.
        CATActivity cat = Robolectric.buildActivity(CATActivity.class).setup().get();
        View dial = cat.findViewById(R.id.act_select_score_view);
        int dp = Math.round(dial.getResources().getDisplayMetrics().density);
        // Padding on every side moves the ring inward; tapDial subtracts the left padding, so the
        // expected sector is hit only if the view also takes its padding into account.
        dial.setPadding(10 * dp, 10 * dp, 10 * dp, 10 * dp);
        dial.requestLayout();
        TextView shown = cat.findViewById(R.id.act_select_score);
        for (int score : new int[]{4, 3}) {
            tapDial(cat, score);
            assertEquals(String.valueOf(score), shown.getText().toString());
        }
        ActScoreSelectView fresh = new ActScoreSelectView(cat);
        // A fresh view, measured with at most the dial's width and an unbounded height, shows how
        // tall it asks to be before it has data; it must exceed half its width plus the padding
        // amount.
        fresh.measure(View.MeasureSpec.makeMeasureSpec(dial.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        assertTrue(fresh.getMeasuredHeight() > fresh.getMeasuredWidth() / 2 + 10 * dp);   // its first measure holds the centre dot
    }

    /** A row of the consult room, as MainActivity's tab hosts it, once it lists the server's posts (after its cache). */
    private static View roomRow(int posts, int position) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment goes into a bare FragmentActivity's content view, with commitNow so its
        // list exists at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConsultRoomFragment()).commitNow();
        ListView rows = host.findViewById(R.id.inquiry_my_listView);
        // The adapter also counts a header and a footer, so position 1 is the first post.
        TestBackend.idleUntil(() -> rows.getAdapter().getCount() == posts + 2);   // with the header and the footer
        return rows.getAdapter().getView(position, null, rows);
    }

    @Test
    public void aDoctorsCatRequestOpensTheCatAndShowsDoneOnceSubmitted() {
        logIn("13900001005");
        // addDoctorPost seeds a doctor's request for this phone and returns its id, which the CAT
        // must send back as postId.
        String requestId = server.addDoctorPost("13900001005", "8");
        View request = roomRow(1, 1);
        assertEquals("未完成", text(request, R.id.consult_send_video_status));
        request.findViewById(R.id.consult_send_video_room_out).performClick();
        // No wait is needed here, since the row's click starts the CAT directly.
        Intent asked = shadowOf((Activity) request.getContext()).getNextStartedActivity();
        assertEquals(requestId, asked.getStringExtra("cat_post_id"));

        CATActivity cat = Robolectric.buildActivity(CATActivity.class, asked).setup().get();
        for (int i = 0; i < 8; i++) {
            tapDial(cat, 2);
            cat.findViewById(R.id.act_next_btn).performClick();
        }
        started(cat);
        assertEquals(requestId, last("/copd-app/save_act.htm").get("postId").getAsString());
        // roomRow builds a new host each time, so this status comes from a fresh load with two
        // posts listed.
        assertEquals("已完成", text(roomRow(2, 2), R.id.consult_send_video_status));   // under the CAT's result
    }

    @Test
    public void mmrcSubmitsTheChosenGrade() {
        logIn("13900001002");
        MMRCActivity mmrc = Robolectric.buildActivity(MMRCActivity.class).setup().get();
        // Picking mmrc_q_li_3 must submit score 2 under contentType 11, where the CAT uses 10.
        mmrc.findViewById(R.id.mmrc_q_li_3).performClick();
        mmrc.findViewById(R.id.mmrc_submit_btn).performClick();
        Intent result = started(mmrc);
        assertEquals("11", last("/copd-app/save_act.htm").get("contentType").getAsString());
        assertEquals("2", last("/copd-app/save_act.htm").get("scores").getAsString());

        MMRCResultActivity shown = Robolectric.buildActivity(MMRCResultActivity.class, result).setup().get();
        assertEquals("mMRC 2 级", text(shown, R.id.mmrc_result_level_tv));
        assertEquals(shown.getString(R.string.mmrc_state_l_text), text(shown, R.id.mmrc_result_state_tv));
    }

    @Test
    public void anMmrcAnswerThatFailsToSendStaysToBeSentAgain() throws Exception {
        logIn("13900001007");
        MMRCActivity mmrc = Robolectric.buildActivity(MMRCActivity.class).setup().get();
        mmrc.findViewById(R.id.mmrc_q_li_3).performClick();
        // While the Detour is open the stub answers 500; the wait for the request-failed toast
        // stays inside the block, so the failure is seen before normal answers return.
        try (TestBackend.Detour failing = new TestBackend.Detour(500, "")) {
            mmrc.findViewById(R.id.mmrc_submit_btn).performClick();
            String error = ErrorUtils.getErrorMessage(ErrorUtils.REQUEST_FAILED);
            TestBackend.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        }
        // After the failure the screen must stay open, so the same answer can be submitted again;
        // it finishes only after the second, successful submit.
        assertFalse(mmrc.isFinishing());
        mmrc.findViewById(R.id.mmrc_submit_btn).performClick();
        assertEquals(MMRCResultActivity.class.getName(), started(mmrc).getComponent().getClassName());
        assertEquals("2", last("/copd-app/save_act.htm").get("scores").getAsString());
        assertTrue(mmrc.isFinishing());
    }

    @Test
    public void aGuestIsSentToLogin() {
        SymptomAssessActivity hub = Robolectric.buildActivity(SymptomAssessActivity.class).setup().get();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.login_tips_relative).getVisibility());
        // Advances the main looper by the navigator's default interval, the delay after which the
        // guest hub is expected to start LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActivityNavigator.defaultInterval));
        assertEquals(LoginActivity.class.getName(), started(hub).getComponent().getClassName());
    }

    @Test
    public void historyListsTheAssessmentsAndOpensTheirDetail() {
        logIn("13900001003");
        // Seeds two records of different kinds: type 10 with total 25 and type 11 with grade 1.
        // The later one, the mMRC record, is listed first and opens the mMRC detail.
        saveAct("10", "25");
        saveAct("11", "1");
        CATHistoryActivity history = Robolectric.buildActivity(CATHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.act_listView);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        // An mMRC row shows its grade with a suffix, while the CAT row below shows the bare total.
        assertEquals("1级", ((TextView) newest.findViewById(R.id.cat_history_score)).getText().toString());
        newest.findViewById(R.id.cat_history_out).performClick();
        Intent detail = started(history);
        assertEquals(AssessMMRCDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("intent_assess_score", -1));
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("25", ((TextView) older.findViewById(R.id.cat_history_score)).getText().toString());
    }

    @Test
    public void theRiskStepIsSavedAndTheDetailShowsItsLevel() {
        logIn("13900001004");
        // The saved id ties the later risk summary to this CAT record.
        String postId = saveAct("10", "12");
        Intent next = new Intent(RuntimeEnvironment.getApplication(), CATResultActivity.class)
                .putExtra("cat_result_score", 12).putExtra("intent_assess_post_id", postId);
        CATResultActivity result = Robolectric.buildActivity(CATResultActivity.class, next).setup().get();
        // cat_result_again_btn leads to the acute-risk step, as the intent it starts shows.
        result.findViewById(R.id.cat_result_again_btn).performClick();
        AcuteVentureActivity risk = Robolectric.buildActivity(AcuteVentureActivity.class, started(result)).setup().get();
        risk.findViewById(R.id.acute_venture_high_tv).performClick();
        risk.findViewById(R.id.acute_venture_submit_btn).performClick();

        // Submitting starts the detail and finishes the result screen; the posted summary carries
        // the CAT id and level 3 for the high-risk choice, which the detail shows as describe_d.
        Intent detail = started(risk);
        assertTrue(result.isFinishing());
        JsonObject saved = last("/copd-app/create_assess_summary.htm");
        assertEquals(postId, saved.get("id").getAsString());
        assertEquals("3", saved.get("assessSummary").getAsString());
        AssessCatDetailActivity shown = Robolectric.buildActivity(AssessCatDetailActivity.class, detail).setup().get();
        assertEquals(shown.getString(R.string.acute_venture_describe_d), text(shown, R.id.assess_cat_d_acute_describe_tv));
    }
}
