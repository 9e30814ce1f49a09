/*
 * Checks the settings screen for a locally stored logged-in user. It verifies the account shown,
 * the push switch drawn as selected, and that the about row opens the about page with its title.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void settingsShowTheAccountAndPushStateAndOpenAbout() {
        // The return value is unused; the call makes sure the stub backend is running before the
        // login.
        TestBackend.server();
        new DbHelper(RuntimeEnvironment.getApplication())
                .saveUserInfo(TestBackend.login(RuntimeEnvironment.getApplication(), "13900000031"));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("13900000031", ((TextView) activity.findViewById(R.id.setting_account_value)).getText().toString());
        // The selected state is asserted with no push preference set by this test.
        assertTrue(activity.findViewById(R.id.device_set_alarm_swith_layout_iv).isSelected());

        activity.findViewById(R.id.setting_about_rl).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        // The about page is built from the intent the settings screen started, since Robolectric
        // only records started activities.
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(page.getString(R.string.about), ((TextView) page.findViewById(R.id.title_textView)).getText().toString());
    }
}
