/*
 * Opens ShareDialogHelper's share dialog on a plain activity and presses two of its entries. The
 * test object subscribes itself on the Otto bus to count SyncStopEvents. Pressing
 * share_wx_relative should post one event and show the share-failed toast. Pressing
 * share_copy_relative should put the share URL on the clipboard.
 */
package com.dalvizo.copd.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.SyncStopEvent;
import com.dalvizo.copd.data.TopShareData;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogHelperTest {
    /**
     * Incremented once for each SyncStopEvent delivered while this test object is registered.
     */
    private int shares;

    @Subscribe
    public void shareEvent(SyncStopEvent event) {
        shares++;
    }

    @Test
    public void aShareIsCountedAndTriedAndTheLinkCopied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The share data is built from JSON so its fields are filled the same way Gson fills them
        // for the app; only the url is checked later.
        TopShareData data = new Gson().fromJson("{\"title\":\"Wiki\",\"desc\":\"d\",\"imgUrl\":\"i\",\"url\":\"http://127.0.0.1/w\"}",
                TopShareData.class);
        // Registration goes through a new EventPoster, so shares reaching 1 shows that the
        // helper's posts reach subscribers registered through another instance.
        new EventPoster().register(this);
        ShareDialogHelper helper = new ShareDialogHelper(activity);

        helper.showShareDialog(activity, data);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_wx_relative).performClick();
        assertEquals(1, shares);
        assertEquals(activity.getString(R.string.share_result_fail), ShadowToast.getTextOfLatestToast());

        // A fresh dialog is shown for the copy entry before its view is looked up.
        helper.showShareDialog(activity, data);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_relative).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/w", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        new EventPoster().unregister(this);
    }
}
