/*
 * Drives the photo preview screen with three image paths, swipes to the second page and deletes it
 * through the confirmation popup. It then checks the index the screen posts and how the pager and
 * counter shrink. The test object subscribes itself to the event bus before the activity is built
 * and unsubscribes right after the delete, so `deleted` holds only this deletion's events.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.CountEvent;
import com.dalvizo.copd.api.EventPoster;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Indices from received CountEvents, in arrival order; exactly one entry is expected.
     */
    private final ArrayList<Integer> deleted = new ArrayList<>();

    @Subscribe
    public void delSelectPhoto(CountEvent event) {
        deleted.add(event.getIndex());
    }

    @Test
    public void swipingToAPhotoAndDeletingItTellsTheCallerItsIndex() {
        // A fresh EventPoster is used to register and later to unregister, so delivery depends on
        // both reaching the same bus the activity posts to.
        new EventPoster().register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("previewList", new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg")))
                .putExtra("position", 0);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        TextView num = activity.findViewById(R.id.preview_num_text);
        ((ViewPager) activity.findViewById(R.id.preview_viewPager)).setCurrentItem(1);
        // The counter is one-based over the total: pager item 1 of three paths reads "2/3".
        assertEquals("2/3", num.getText().toString());

        activity.findViewById(R.id.preview_del_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The delete button only opens a popup, and the removal happens on the popup's own delete
        // button. The popup is found as the shadow application's latest popup window.
        popup.getContentView().findViewById(R.id.preview_pop_del_btn).performClick();
        new EventPoster().unregister(this);
        // The reported index is zero-based: deleting the page shown as "2" reports 1.
        assertEquals(Arrays.asList(1), deleted);
        // Two pages remain and position 1 stays current, so the counter reads "2/2".
        assertEquals("2/2", num.getText().toString());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.preview_viewPager)).getAdapter().getCount());
    }
}
