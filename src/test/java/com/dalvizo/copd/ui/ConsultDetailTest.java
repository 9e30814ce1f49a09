/*
 * Drives the consultation detail screen, its reply dialog, the thank-the-doctor payment flow and
 * the my-videos list under Robolectric against the in-process stub server. Each test logs in
 * through logIn, then creates a post with publish, which blocks until the server has answered and
 * reads the new post's id back through myPost. openDetail starts the detail screen through the
 * screens rule and idles until the post row has loaded, so later clicks find a filled list.
 * Assertions check both the rows on screen and the records the stub server kept.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.db.DbHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultDetailTest {
    private final StubServer server = TestBackend.server();
    private final ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
    /**
     * Set in logIn and used by myPost to pick this user's posts out of the posts the shared server
     * holds for every test.
     */
    private String userId;
    @org.junit.Rule
    public final TestBackend.Screens screens = new TestBackend.Screens();

    @Before
    public void logIn() {
        // Saving the login to the local database gives the screens and ApiClient a signed-in user
        // before any test step runs.
        LoginNewData user = TestBackend.login(RuntimeEnvironment.getApplication(), "13900002001");
        new DbHelper(RuntimeEnvironment.getApplication()).saveUserInfo(user);
        userId = user.userId;
    }

    /** The newest of my posts on the server. */
    private JsonObject myPost() {
        List<JsonObject> posts = server.stored("posts");
        // Scans from the end so the newest matching post wins; the loop has no lower bound, so it
        // relies on the caller having just stored a post for this user.
        for (int i = posts.size() - 1; ; i--) {
            if (userId.equals(posts.get(i).get("_userId").getAsString())) return posts.get(i);
        }
    }

    private String publish(String text) {
        TestBackend.Answer<BaseData> sent = new TestBackend.Answer<>();
        api.createPostMsg(text, "", "1", sent);
        // Blocks on the Answer until the callback fires, so the server has stored the post before
        // myPost reads it.
        sent.await();
        return myPost().get("id").getAsString();
    }

    /** The list's own rows, without the footers. */
    static ListAdapter rows(Activity activity, int listId) {
        // Unwrapping the HeaderViewListAdapter makes getCount count only data rows, for example 1
        // for the post alone instead of 1 plus a footer.
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(listId)).getAdapter()).getWrappedAdapter();
    }

    /** The post's detail, once the post (row 0) has loaded. */
    private ConsultDetailActivity openDetail(String postId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultDetailActivity.class).putExtra("postId", postId);
        ConsultDetailActivity detail = screens.open(ConsultDetailActivity.class, intent);
        // The post itself is data row 0, so a count of 1 means it has loaded; replies are added
        // after it.
        TestBackend.idleUntil(() -> rows(detail, R.id.consult_detail_listView).getCount() == 1);
        return detail;
    }

    private static EditText openReplyBox(ConsultDetailActivity detail) {
        // The tap shows a dialog, and the edit box is taken from whichever dialog Robolectric
        // recorded last, so this must run straight after the click.
        detail.findViewById(R.id.consult_comment_show_layout).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.comment_edit);
    }

    @Test
    public void aReplyIsSentAndListed() {
        String postId = publish("喘得厉害怎么办");
        ConsultDetailActivity detail = openDetail(postId);
        openReplyBox(detail).setText("晚上更明显");
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_send).performClick();
        ListAdapter rows = rows(detail, R.id.consult_detail_listView);
        // Two rows means the post at 0 and the new reply at 1, which is then inflated to read its
        // text.
        TestBackend.idleUntil(() -> rows.getCount() == 2);
        TextView reply = rows.getView(1, null, null).findViewById(R.id.consult_comment_content_ll);
        assertEquals("晚上更明显", reply.getText().toString());
        // Also checks the server side: the first entry of the post's _replies array carries the
        // sent text.
        assertEquals("晚上更明显", myPost().getAsJsonArray("_replies").get(0).getAsJsonObject().get("replyContent").getAsString());
    }

    @Test
    public void anUnfinishedReplyStaysAsThatPostsDraft() {
        String first = publish("第一个问题");
        String second = publish("第二个问题");
        // Types into the first post's box without sending; an empty box on the second post and the
        // text returning on the first show the draft is kept per post id.
        openReplyBox(openDetail(first)).setText("还没写完");
        assertEquals("", openReplyBox(openDetail(second)).getText().toString());
        assertEquals("还没写完", openReplyBox(openDetail(first)).getText().toString());
    }

    @Test
    public void thankingADoctorLeavesTheOrderUnpaidAndAsksAfterRechecking() {
        String postId = publish("谢谢医生");
        ConsultDetailActivity detail = openDetail(postId);
        detail.findViewById(R.id.circle_detail_thanks_doc_iv).performClick();
        // AssessmentTest.started gives the intent the detail screen fired, so ThanksDocActivity is
        // opened the way the tap asked.
        ThanksDocActivity thanks = screens.open(ThanksDocActivity.class, AssessmentTest.started(detail));
        assertEquals("¥ 10", ((TextView) thanks.findViewById(R.id.thanks_doc_flower_item_money_tv)).getText().toString());
        thanks.findViewById(R.id.thanks_doc_submit_btn).performClick();

        Intent payment = AssessmentTest.started(thanks);
        List<JsonObject> orders = server.stored("orders");
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals(postId, order.get("postId").getAsString());
        // The order holds the amount in hundredths: the 10 shown on screen is ordered as 1000.
        assertEquals("1000", order.get("thankPrice").getAsString());
        Activity pingpp = screens.open(com.pingplusplus.android.PaymentActivity.class, payment);
        // Hands the payment screen's result code and data back to the thanks screen as its
        // activity result, as the platform would once that screen finished.
        shadowOf(thanks).receiveResult(payment, shadowOf(pingpp).getResultCode(), shadowOf(pingpp).getResultIntent());

        // Waits for the dialog that holds the tips view, since it only appears after the screen
        // has finished asking about the payment.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dev_pay_content_tips) != null);
        // Counts only the pay-result queries for this order's payId; exactly 2 shows the screen
        // checked twice before giving up.
        int checks = 0;
        for (JsonObject asked : server.requests("/mobile-pay/get_pay_result.htm")) {
            if (asked.get("payId").getAsString().equals(order.get("payId").getAsString())) checks++;
        }
        assertEquals(2, checks);
        // Reads the stored orders again, at the same index, so the assertion sees the server's
        // current payStatus rather than the earlier copy.
        assertEquals("0", server.stored("orders").get(orders.size() - 1).get("payStatus").getAsString());
        // Tapping the tips opens a second dialog, which then becomes the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.dev_pay_content_tips).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        assertNotNull(call.findViewById(R.id.call_phone_ok_tv));
    }

    @Test
    public void aCustomThankAmountIsOrderedToTheCent() {
        ConsultDetailActivity detail = openDetail(publish("多谢"));
        detail.findViewById(R.id.circle_detail_thanks_doc_iv).performClick();
        ThanksDocActivity thanks = screens.open(ThanksDocActivity.class, AssessmentTest.started(detail));
        // The custom tile opens an entry for another sum; confirming it writes the sum onto the
        // tile.
        thanks.findViewById(R.id.thanks_doc_flay_item).performClick();
        ((EditText) thanks.findViewById(R.id.thanks_doc_other_money_edit)).setText("0.29");
        thanks.findViewById(R.id.thanks_doc_other_money_ok).performClick();
        assertEquals("¥ 0.29", ((TextView) thanks.findViewById(R.id.thanks_doc_flay_item_tv)).getText().toString());

        thanks.findViewById(R.id.thanks_doc_submit_btn).performClick();
        AssessmentTest.started(thanks);
        List<JsonObject> orders = server.stored("orders");
        // 0.29 must become 29: in double arithmetic 0.29 × 100 is 28.999999999999996, so a
        // truncating conversion would order 28.
        assertEquals("29", orders.get(orders.size() - 1).get("thankPrice").getAsString());
    }

    @Test
    public void myVideosListMyVideoPostsAndOpenOne() {
        // A plain text post is published first, so a single row proves the list keeps only video
        // posts.
        publish("不是视频");
        TestBackend.Answer<BaseData> sent = new TestBackend.Answer<>();
        api.uploadMedVideo("我的吸入视频", "mp4", "1000", server.baseUrl() + "/media/v.mp4", "10", "", "", sent);
        sent.await();
        String videoId = myPost().get("id").getAsString();

        MyVideoListActivity videos = screens.open(MyVideoListActivity.class, null);
        ListAdapter rows = rows(videos, R.id.my_video_listView);
        TestBackend.idleUntil(() -> rows.getCount() == 1);
        TextView content = rows.getView(0, null, null).findViewById(R.id.consult_video_room_content);
        assertEquals("我的吸入视频", content.getText().toString());
        TextView replies = rows.getView(0, null, null).findViewById(R.id.consult_video_room_reply_number_view);
        // The reply-count text must read the same after EventPoster.postAccount for this video as
        // before it.
        new com.dalvizo.copd.api.EventPoster().postAccount(videoId, "-1");
        assertEquals(replies.getText().toString(), ((TextView) rows.getView(0, null, null)
                .findViewById(R.id.consult_video_room_reply_number_view)).getText().toString());
        ((ListView) videos.findViewById(R.id.my_video_listView)).performItemClick(null, 0, 0);
        // Clicking row 0 must start a screen whose postId extra is the video's id.
        assertEquals(videoId, AssessmentTest.started(videos).getStringExtra("postId"));
    }
}
