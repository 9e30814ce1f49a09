/*
 * Checks the new-replies screen end to end: a user posts a question, the stub server adds a
 * doctor's reply, and the screen lists it, opens its post and clears the list. Room subscribes to
 * the app's event bus for the two events the clear could raise and records them in arrival order,
 * so the test can show that clearing posts a ScanEvent and no LogoutEvent. Afterwards it asks the
 * server for the unread count and checks the logged-in user is still in the local database.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api.LogoutEvent;
import com.dalvizo.copd.api.ScanEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.NewReplyCountData;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultNewReplyActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StubServer server = TestBackend.server();

    public static class Room {
        final List<Object> heard = new ArrayList<>();

        @Subscribe
        public void newReplyClearEvent(ScanEvent event) {
            heard.add(event);
        }

        @Subscribe
        public void exitsLogin(LogoutEvent event) {
            heard.add(event);
        }
    }

    @Test
    public void aNewReplyOpensItsPostAndClearingMarksThemReadWithoutLoggingOut() {
        new DbHelper(context).saveUserInfo(TestBackend.login(context, "13900000132"));
        TestBackend.Answer<BaseData> published = new TestBackend.Answer<>();
        ApiClient.getInstance(context).createPostMsg("晚上喘得厉害", "", "1", published);
        published.await();
        List<JsonObject> posts = server.stored("posts");
        // The newest stored post is the one just published, and the reply is attached to it.
        String postId = posts.get(posts.size() - 1).get("id").getAsString();
        server.addDoctorReply(postId, "请按时用药");

        // The controller is kept so the screen can be paused, stopped and destroyed in the finally
        // block.
        ActivityController<ConsultNewReplyActivity> controller = Robolectric.buildActivity(ConsultNewReplyActivity.class,
                new Intent(context, ConsultNewReplyActivity.class)).setup();
        ConsultNewReplyActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.consult_new_reply_list);
        TestBackend.idleUntil(() -> list.getCount() == 2); // the reply and the load-more footer
        TextView text = list.getAdapter().getView(0, null, list).findViewById(R.id.consult_new_reply_item_content);
        assertEquals("请按时用药", text.getText().toString());

        // Clicking the reply must start ConsultDetailActivity with the reply's post id.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsultDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(postId, detail.getStringExtra("postId"));

        Room room = new Room();
        NavigatorHolder.getBus().register(room);
        // try/finally unregisters Room and destroys the screen even if the wait times out, so
        // nothing stays registered on the shared bus for later tests.
        try {
            activity.findViewById(R.id.consult_new_reply_clear_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.new_reply_list_ok_tv).performClick();
            TestBackend.idleUntil(() -> !room.heard.isEmpty());
        } finally {
            NavigatorHolder.getBus().unregister(room);
            controller.pause().stop().destroy();
        }
        // A single ScanEvent and nothing else shows clearing did not also raise a logout.
        assertEquals(ScanEvent.class, room.heard.get(0).getClass());
        assertEquals(1, room.heard.size());
        // Only the load-more footer is left once the reply is cleared.
        assertEquals(1, list.getCount());
        TestBackend.Answer<NewReplyCountData> count = new TestBackend.Answer<>();
        ApiClient.getInstance(context).loadNewReplyCount(count);
        // The server's unread count must drop to 0 after the clear.
        assertEquals("0", count.await().newReplyCount);
        assertNotNull(DataSupport.findFirst(UserInfoDbModel.class));
    }
}
