package com.dalvizo.copd.util;

import android.content.Context;
import android.content.Intent;

import com.dalvizo.copd.ui.CATActivity;

/**
 * Opens the page that finishes a task the doctor asked for.
 */
public class ImageUtil {

    /** A record's tap on the record tab; the full record list it would open is not in the app. */
    public static void open(Context context) {
    }

    /** An unfinished "send test" task (8): the CAT test, whose result goes to the task's post. */
    public static void resendUpload(Context context, String postId) {
        Intent intent = new Intent(context, CATActivity.class);
        intent.putExtra("cat_post_id", postId);
        context.startActivity(intent);
    }
}
