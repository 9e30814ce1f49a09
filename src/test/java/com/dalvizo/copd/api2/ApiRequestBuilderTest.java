/*
 * Checks the request parameters ApiRequestBuilder produces and the keyed encryption behind them.
 * The first test decrypts a send-code request and checks the call's own fields, the fields every
 * request carries, and a signature over the request token. The second checks that
 * CryptoManager.getInstance gives a working cipher for each key it is asked for.
 */
package com.dalvizo.copd.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvizo.copd.util.Signer;
import com.dalvizo.copd.util.crypto.AesCipher;
import com.dalvizo.copd.util.crypto.CryptoManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestBuilderTest {

    @Test
    public void paramsDecryptToTheBaseFieldsAndTheCallsFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String params = ApiRequestBuilder.getInstance(context).buildSendCodeRequest("13800138000", "3");

        JsonObject json = JsonParser.parseString(new AesCipher("YOUR_16_BYTE_KEY").decrypt(params)).getAsJsonObject();

        assertEquals("13800138000", json.get("account").getAsString());
        assertEquals("3", json.get("checkType").getAsString());
        assertEquals(AppIdentity.getInstance(context).getAppId(), json.get("appId").getAsString());
        assertFalse(json.get("appId").getAsString().isEmpty());
        // The signature is recomputed from the decrypted reqToken plus the salt, so the test
        // checks the formula rather than a fixed value.
        assertEquals(Signer.sign(json.get("reqToken").getAsString() + "YOUR_SIGN_SALT"), json.get("sign").getAsString());
        assertEquals("zhcn", json.get("language").getAsString());
        assertEquals("copd_app", json.get("systemTag").getAsString());
        assertEquals("100", json.get("globalAppVersion").getAsString());
        assertTrue(json.get("clientInfo").getAsString().endsWith("|1.0.0"));
    }

    @Test
    public void eachKeyEncryptsWithItself() throws Exception {
        String other = CryptoManager.getInstance("0123456789abcdef").encrypt("{}");
        assertEquals("{}", new AesCipher("0123456789abcdef").decrypt(other));
        // Requested after another key, so a getInstance that handed back the first key's cipher
        // would fail this decryption.
        String app = CryptoManager.getInstance("YOUR_16_BYTE_KEY").encrypt("{}");
        assertEquals("{}", new AesCipher("YOUR_16_BYTE_KEY").decrypt(app));
    }
}
