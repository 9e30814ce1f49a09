/*
 * Checks that the permission dialog behaves the same whether BaseActivity or a BaseFragment shows
 * it. It must display the given string resource as its message, and its button must start this
 * app's system settings page and then close the dialog. One helper holds the checks, so both paths
 * are held to the same behaviour.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Reads the latest dialog shown, so it must run right after showPermissionDialog; the expected
     * data URI is "package:" followed by the app's package name.
     */
    private void assertDialogOpensThisAppsSettings(BaseActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) dialog.findViewById(R.id.mission_finish_content)).getText().toString());
        dialog.findViewById(R.id.mission_finish_btn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalvizo.copd", settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionDialogButtonOpensThisAppsSettings() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.showPermissionDialog(R.string.app_name);
        assertDialogOpensThisAppsSettings(activity);

        BaseFragment fragment = new BaseFragment();
        // commitNow attaches the fragment synchronously, so it has its host activity before
        // showPermissionDialog runs.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "base").commitNow();
        fragment.showPermissionDialog(R.string.app_name);
        assertDialogOpensThisAppsSettings(activity);
    }
}
