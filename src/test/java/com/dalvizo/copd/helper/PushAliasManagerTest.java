/*
 * Checks that, after login, PushAliasManager hands JPush the expected alias and tags, read back
 * through JPushInterface once the main looper has run.
 */
package com.dalvizo.copd.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushAliasManagerTest {

    @Test
    public void loginHandsJPushTheUsersAliasAndTheLoggedInTag() {
        PushAliasManager push = PushAliasManager.getInstance(RuntimeEnvironment.getApplication());
        push.setTags("logined");
        push.setAlias("42");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("p_42", JPushInterface.getAlias());
        // The alias 42 comes back with a p_ prefix, and the tag set holds "android" as well as the
        // "logined" tag that was set.
        assertEquals(new HashSet<>(Arrays.asList("android", "logined")), JPushInterface.getTags());
    }
}
