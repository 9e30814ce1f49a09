/*
 * Drives ConsultRoomFragment against the StubServer that TestBackend provides. A logged-in user's
 * posts are published through ApiClient, and the fragment is hosted in a bare FragmentActivity.
 * Assertions read the list adapter and header views once the looper has run far enough. The tests
 * cover paging through the user's posts, the doctor header, a reload from the cache while offline,
 * the login prompt for guests, the new-reply banner and publishing a question from the room. Every
 * activity a test opens is recorded so that the @After step can tear it down.
 */
package com.dalvizo.copd.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.ui.ConsultNewReplyActivity;
import com.dalvizo.copd.ui.ConsultPublishActivity;
import com.dalvizo.copd.ui.LoginActivity;
import com.dalvizo.copd.util.ErrorUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultRoomFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StubServer server = TestBackend.server();
    /**
     * Holds every controller a test starts, hosts and the publish screen alike, so closeAll can
     * pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeAll() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    /** The room as MainActivity hosts it: a tab fragment in a FragmentActivity. */
    private View openRoom() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        opened.add(host);
        // commitNow applies the transaction at once, so the fragment's views exist when
        // findViewById runs on the next line.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ConsultRoomFragment()).commitNow();
        // The window's root view is returned so later lookups can reach any view in the host, not
        // only those inside the fragment.
        return host.get().findViewById(R.id.inquiry_my_layout).getRootView();
    }

    private static ListView rows(View room) {
        return room.findViewById(R.id.inquiry_my_listView);
    }

    /** My posts in the list, without the header and the load-more footer. */
    private static int postCount(View room) {
        // The list adapter is a HeaderViewListAdapter because of the header and footer. With ten
        // posts its own count is 12, while the wrapped adapter reports 10.
        return ((HeaderViewListAdapter) rows(room).getAdapter()).getWrappedAdapter().getCount();
    }

    private static View header(View room) {
        // Position 0 is the header, and the adapter hands back the header view the list already
        // holds, so clicks on it reach the live views.
        return rows(room).getAdapter().getView(0, null, rows(room));
    }

    private void logIn(String phone) {
        // This only writes the user row through DbHelper. Call it before openRoom so the fragment
        // finds a logged-in user when it starts.
        new DbHelper(context).saveUserInfo(TestBackend.login(context, phone));
    }

    private String publish(String text) {
        // Answer captures the asynchronous callback and await blocks until it arrives, so each
        // post is stored before the next call.
        TestBackend.Answer<BaseData> answer = new TestBackend.Answer<>();
        ApiClient.getInstance(context).createPostMsg(text, "", "1", answer);
        answer.await();
        List<JsonObject> posts = server.stored("posts");
        // The new post's id is read from the last object stored under "posts", so nothing else may
        // store a post between the call and this read.
        return posts.get(posts.size() - 1).get("id").getAsString();
    }

    @Test
    public void myPostsComePageByPageWithMyDoctorAndFromTheCacheOffline() {
        logIn("13900000131");
        // Twelve posts make two pages: the first load shows ten, and load-more brings the last
        // two.
        for (int i = 1; i <= 12; i++) publish("问题" + i);
        TestBackend.Answer<BaseData> applied = new TestBackend.Answer<>();
        // Binds the user to a doctor on the stub server so that the room header has a doctor name
        // to show.
        ApiClient.getInstance(context).applyToDoc("50001", "copd-app", "张三", "1", "70", "65", "170", "", applied);
        applied.await();

        View room = openRoom();
        TestBackend.idleUntil(() -> postCount(room) == 10);
        TextView first = rows(room).getAdapter().getView(1, null, rows(room)).findViewById(R.id.consult_room_content);
        // Adapter position 1 is the first post after the header. It is the twelfth one published,
        // so the newest post is listed first.
        assertEquals("问题12", first.getText().toString());
        TextView doctorButton = room.findViewById(R.id.consult_add_doc_btn);
        TestBackend.idleUntil(() -> doctorButton.getText().toString().equals(context.getString(R.string.my_doc_text)));
        assertEquals("李示例", ((TextView) header(room).findViewById(R.id.consult_room_header_my_doc_name)).getText().toString());

        ListView list = rows(room);
        // The last adapter position is the load-more footer, and clicking it asks for the second
        // page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // load more
        TestBackend.idleUntil(() -> postCount(room) == 12);

        // The live singleton is saved first. The base URL is then pointed at local port 1, and a
        // fresh ApiClient is put in its place so the next room's requests fail with a network
        // error.
        ApiClient online = ReflectionHelpers.getStaticField(ApiClient.class, "instance");
        System.setProperty("copd.api.baseUrl", "http://127.0.0.1:1");
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", new ApiClient(context));
        try {
            View offline = openRoom();
            String networkError = ErrorUtils.getMessage(ErrorUtils.NETWORK_ERROR);
            TestBackend.idleUntil(() -> networkError.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            // Once the network-error toast has shown, all 12 posts are still listed, and they can
            // only come from the cache filled by the online run.
            assertEquals(12, postCount(offline));
        } finally {
            // The saved client is put back in finally, so later tests use it even when an
            // assertion fails.
            ReflectionHelpers.setStaticField(ApiClient.class, "instance", online);
            TestBackend.server();
        }
    }

    @Test
    public void aGuestIsAskedToLogIn() {
        View room = openRoom();
        // With no saved user, the login tips are visible at once. After 500 ms of looper time the
        // fragment has started LoginActivity.
        assertEquals(View.VISIBLE, room.findViewById(R.id.login_tips_relative).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The host of the only room opened in this test is at index 0.
        FragmentActivity host = (FragmentActivity) opened.get(0).get();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNewReplyBannerCountsTheDoctorsRepliesAndOpensThem() {
        logIn("13900000133");
        String postId = publish("晚上喘得厉害");
        server.addDoctorReply(postId, "请按时用药");
        // Two doctor replies on the stub server should make the banner report a count of 2.
        server.addDoctorReply(postId, "明天来复诊");
        View room = openRoom();
        View banner = header(room).findViewById(R.id.consult_room_header_new_reply_layout);
        TestBackend.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("您有2条新回复", ((TextView) banner.findViewById(R.id.consult_room_new_reply_text)).getText().toString());

        // header(room) returns the live header view, so the click reaches the real banner button.
        header(room).findViewById(R.id.consult_room_header_new_reply_btn).performClick();
        FragmentActivity host = (FragmentActivity) opened.get(0).get();
        assertEquals(ConsultNewReplyActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aQuestionAskedFromTheRoomIsPublishedAndListedThere() {
        logIn("13900000134");
        View room = openRoom();
        room.findViewById(R.id.consult_room_floating_tab).performClick();
        // A profile dialog appears first; cancelling it still leads on to the publish screen,
        // which the host starts for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.comp_userInfo_cancel_btn).performClick(); // ask before the profile is done
        FragmentActivity host = (FragmentActivity) opened.get(0).get();
        ShadowActivity.IntentForResult ask = shadowOf(host).getNextStartedActivityForResult();
        // Robolectric does not launch the next activity itself, so the publish screen is built
        // from the captured intent and added to opened for teardown.
        ActivityController<ConsultPublishActivity> publish = Robolectric.buildActivity(ConsultPublishActivity.class, ask.intent).setup();
        opened.add(publish);
        ((EditText) publish.get().findViewById(R.id.consult_publish_content)).setText("夜里咳嗽加重怎么办");
        publish.get().findViewById(R.id.consult_publish_title_btn).performClick();
        // Waits until publishing finishes the activity, then checks that it set RESULT_OK.
        TestBackend.idleUntil(publish.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish.get()).getResultCode());

        // The result is not passed back to the first host here, so a second room is opened to
        // check that the new post is listed on reload.
        View again = openRoom();
        TestBackend.idleUntil(() -> postCount(again) == 1);
        TextView first = rows(again).getAdapter().getView(1, null, rows(again)).findViewById(R.id.consult_room_content);
        assertEquals("夜里咳嗽加重怎么办", first.getText().toString());
    }
}
