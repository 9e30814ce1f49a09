/*
 * Walks the login flow against the shared StubServer through the real ApiClient singleton: send a
 * code, log in with the code the server recorded, then read the session back through getAuth. A
 * second test checks that a wrong code is refused. Each test uses its own phone number, so codes
 * issued for one cannot affect the other.
 */
package com.dalvizo.copd.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.LoginNewData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StubServerLoginTest {
    private StubServer server;
    private ApiClient api;

    @Before
    public void setUp() {
        server = TestBackend.server();
        api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theCodeSentLogsInAndTheSessionReadsBack() {
        TestBackend.Answer<BaseData> sent = new TestBackend.Answer<>();
        api.sendCode("13900000001", "3", sent);
        assertEquals("0", sent.await().errorCode);

        TestBackend.Answer<LoginNewData> login = new TestBackend.Answer<>();
        api.login("13900000001", server.lastCode("13900000001"), "1", login);
        LoginNewData user = login.await();
        assertEquals("0", user.errorCode);
        assertFalse(user.userId.isEmpty());

        TestBackend.Answer<LoginNewData> auth = new TestBackend.Answer<>();
        api.getAuth(auth);
        assertEquals("0", auth.await().errorCode);
        // The second await returns at once because the body is already stored.
        assertEquals(user.userId, auth.await().userId);
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        TestBackend.Answer<BaseData> sent = new TestBackend.Answer<>();
        api.sendCode("13900000002", "3", sent);
        sent.await();
        // Picks whichever of two codes differs from the one the server issued, so the login is
        // wrong whatever code was sent.
        String wrong = "000000".equals(server.lastCode("13900000002")) ? "111111" : "000000";

        TestBackend.Answer<LoginNewData> login = new TestBackend.Answer<>();
        api.login("13900000002", wrong, "1", login);
        assertNotEquals("0", login.await().errorCode);
        assertFalse(login.await().errorMsg.isEmpty());
    }
}
