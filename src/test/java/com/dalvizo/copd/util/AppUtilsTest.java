/*
 * Robolectric tests for AppUtils. The call dialog's confirm button starts a dial intent with the
 * service number, and a price given as a string of cents splits into a yuan part and a two-digit
 * decimal part.
 */
package com.dalvizo.copd.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalvizo.copd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void callUsShowsTheDialogWhichDialsTheServiceNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.showCallDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.call_phone_ok_tv).performClick();

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void aPriceInCentsIsShownAsYuanAndTwoDecimals() {
        // 1205 cents gives "12" and ".05". 5 cents gives "0" and ".05", so a value under 100 still
        // gets a zero yuan part and a padded fraction.
        assertEquals("12", AppUtils.trimTwoDigits("1205"));
        assertEquals(".05", AppUtils.formatDecimalPart("1205"));
        assertEquals("0", AppUtils.trimTwoDigits("5"));
        assertEquals(".05", AppUtils.formatDecimalPart("5"));
    }
}
