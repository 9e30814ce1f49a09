/*
 * Tests the login screen: requesting a code from the stub server, logging in with it, refusing a
 * bad number and a wrong code, recovering from an empty send-code answer, and opening the local
 * agreement page. open starts the screen with the entry type the me tab uses; sendCode enters a
 * number and waits until the send button is disabled; enterCodeAndLogIn types a code and taps
 * login. LoginListener, registered on the app's event bus, records each UserInfoDbModel posted to
 * it during a login.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final StubServer server = TestBackend.server();

    /** Opened as the "me" tab opens it. */
    private LoginActivity open() {
        // Entry type 2 is the value the me tab passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("extra_enter_type", 2);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static String status(LoginActivity activity) {
        return ((TextView) activity.findViewById(R.id.login_status_text)).getText().toString();
    }

    private void sendCode(final LoginActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.login_account_edit)).setText(phone);
        final View send = activity.findViewById(R.id.login_send_code_btn);
        send.performClick();
        // The send button turns disabled once the request has been taken; tests then read the code
        // the server issued for this number.
        TestBackend.idleUntil(() -> !send.isEnabled());
    }

    private static void enterCodeAndLogIn(LoginActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.login_code_edit)).setText(code);
        activity.findViewById(R.id.login_btn).performClick();
    }

    /**
     * Otto calls loginStatus for every UserInfoDbModel posted on the bus, so users counts logins.
     */
    public static class LoginListener {
        final List<UserInfoDbModel> users = new ArrayList<>();

        @Subscribe
        public void loginStatus(UserInfoDbModel user) {
            users.add(user);
        }
    }

    @Test
    public void codeFromTheServerLogsInStoresTheUserAndSetsThePushAlias() {
        LoginListener listener = new LoginListener();
        NavigatorHolder.getBus().register(listener);
        LoginActivity activity = open();
        sendCode(activity, "13900000011");

        // Uses the code the stub server issued last for this number, the one the login must
        // accept.
        enterCodeAndLogIn(activity, server.lastCode("13900000011"));
        TestBackend.idleUntil(activity::isFinishing);

        UserInfoDbModel user = DataSupport.findFirst(UserInfoDbModel.class);
        assertEquals("13900000011", user.getAccount());
        // Exactly one user posted on the bus for one login.
        assertEquals(1, listener.users.size());
        // Finds the userId the server assigned to this account; the push alias is expected as p_
        // plus it, so id 42 gives p_42.
        String userId = server.stored("users").stream().filter(u -> u.get("account").getAsString().equals("13900000011"))
                .findFirst().get().get("userId").getAsString();
        assertEquals("p_" + userId, JPushInterface.getAlias());
        NavigatorHolder.getBus().unregister(listener);
    }

    @Test
    public void malformedNumberAndWrongCodeAreRefusedWithTheirMessages() {
        LoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.login_account_edit)).setText("12345");
        // The request count taken before the click, unchanged after it, shows the 5-digit number
        // was refused without calling the server.
        int sent = server.requests("/asthma-app/send_code.htm").size();
        activity.findViewById(R.id.login_send_code_btn).performClick();
        assertEquals(activity.getString(R.string.login_account_error), status(activity));
        assertEquals(sent, server.requests("/asthma-app/send_code.htm").size());

        sendCode(activity, "13900000012");
        // Picks a code sure to differ from the issued one: 000000, or 111111 when 000000 was
        // issued.
        enterCodeAndLogIn(activity, "000000".equals(server.lastCode("13900000012")) ? "111111" : "000000");
        TestBackend.idleUntil(() -> "验证码错误".equals(status(activity)));

        assertFalse(activity.isFinishing());
        // A refused login leaves no user in the local database.
        assertNull(DataSupport.findFirst(UserInfoDbModel.class));
    }

    @Test
    public void aSendCodeAnswerWithNoBodyLeavesTheButtonToTryAgain() throws Exception {
        LoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.login_account_edit)).setText("13900000013");
        View send = activity.findViewById(R.id.login_send_code_btn);
        // try-with-resources closes the Detour even if the wait fails, so later requests go back
        // to the normal stub answers.
        try (TestBackend.Detour empty = new TestBackend.Detour(204, "")) {
            send.performClick();
            empty.await(1);
        }
        // After the empty answer the button must be enabled again so the code can be requested
        // once more.
        assertTrue(send.isEnabled());
    }

    @Test
    public void agreementLinkOpensTheLocalPage() {
        LoginActivity activity = open();
        activity.findViewById(R.id.login_agree_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        SignAgreeActivity agree = Robolectric.buildActivity(SignAgreeActivity.class, next).setup().get();
        WebView page = agree.findViewById(R.id.sign_agree_webView);
        assertEquals("file:///android_asset/user_pro.html", shadowOf(page).getLastLoadedUrl());
    }
}
