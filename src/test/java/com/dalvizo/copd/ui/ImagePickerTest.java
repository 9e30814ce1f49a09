/*
 * Tests the multi-image picker against a fake picture provider. Pictures is registered under the
 * media authority, so the picker's queries get three fixed rows whatever they ask for. The test
 * opens the picker with the camera tile, a cap of 2 and multi-select mode, clicks all three
 * pictures, and expects the cap's toast and a result holding the first two in click order.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;

import com.dalvizo.copd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /** The device's picture table, as MediaStore answers it. */
    public static class Pictures extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and sort; MatrixCursor takes the caller's projection as its
         * columns, and addRow throws unless the row has as many values as columns, so the
         * projection must have exactly two.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] {"/sdcard/DCIM/c.jpg", 3});
            rows.addRow(new Object[] {"/sdcard/DCIM/b.jpg", 2});
            rows.addRow(new Object[] {"/sdcard/Download/a.jpg", 1});
            return rows;
        }
        /**
         * The picker only queries, so the write and type methods answer null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void severalPhotosComeBackUpToTheCap() {
        // media is the MediaStore authority, so queries for MediaStore URIs reach Pictures.
        ShadowContentResolver.registerProviderInternal("media", new Pictures());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("show_camera", true).putExtra("max_select_count", 2).putExtra("select_count_mode", 1);
        Activity activity = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        assertEquals(4, grid.getAdapter().getCount()); // camera tile and three pictures
        // Positions 1 to 3 skip the camera tile at 0; the third click goes past the cap of 2, so
        // only c and b stay selected and the limit toast shows.
        for (int position = 1; position <= 3; position++) {
            grid.performItemClick(null, position, position);
        }
        assertEquals(activity.getString(R.string.msg_amount_limit), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.commit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result lists the selected paths in the order they were clicked.
        assertEquals(Arrays.asList("/sdcard/DCIM/c.jpg", "/sdcard/DCIM/b.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
