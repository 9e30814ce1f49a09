/*
 * Starts the record-history or CAT test screen in response to a tap elsewhere in the app.
 */
package com.dalvizo.copd.util;

import android.content.Context;
import android.content.Intent;

import com.dalvizo.copd.ui.CATActivity;
import com.dalvizo.copd.ui.SldRecordListActivity;

/**
 * Opens the record history, or the page that finishes a task the doctor asked for.
 */
public class ImageUtil {

    /** A record's tap on the record tab: the record history (its pages may hold the application context). */
    public static void openRecordHistory(Context context) {
        // NEW_TASK lets this start from a context that is not an Activity.
        context.startActivity(new Intent(context, SldRecordListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** An unfinished "send test" task (8): the CAT test, whose result goes to the task's post. */
    public static void openCatTest(Context context, String postId) {
        Intent intent = new Intent(context, CATActivity.class);
        // The post id travels in the intent under cat_post_id, and the sender and the receiver
        // have to agree on that key.
        intent.putExtra("cat_post_id", postId);
        context.startActivity(intent);
    }
}
