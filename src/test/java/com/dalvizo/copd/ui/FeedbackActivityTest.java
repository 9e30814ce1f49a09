/*
 * Tests the feedback screen: a logged-in user's text is stored on the stub server, confirmed with
 * a toast and the screen closes, while blank text keeps the send button disabled and, with no user
 * saved in that test, tapping send starts the login screen.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.db.DbHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final StubServer server = TestBackend.server();

    @Test
    public void feedbackIsSentAndTheScreenCloses() {
        new DbHelper(RuntimeEnvironment.getApplication())
                .saveUserInfo(TestBackend.login(RuntimeEnvironment.getApplication(), "13900000021"));
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_edit)).setText("字太小");
        activity.findViewById(R.id.feedback_title_btn).performClick();
        // Sending is asynchronous, so the looper runs until the screen finishes before the
        // server's records are read.
        TestBackend.idleUntil(activity::isFinishing);

        List<JsonObject> advice = server.stored("advice");
        // The newest advice record must carry the exact text typed.
        assertEquals("字太小", advice.get(advice.size() - 1).get("content").getAsString());
        assertEquals(activity.getString(R.string.send_success_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankFeedbackCannotBeSentAndAGuestIsSentToLogin() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_edit)).setText("   ");
        assertFalse(activity.findViewById(R.id.feedback_title_btn).isEnabled());

        ((EditText) activity.findViewById(R.id.feedback_edit)).setText("好用");
        // With text but no saved user, the tap must start LoginActivity instead of sending.
        activity.findViewById(R.id.feedback_title_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
