/*
 * Exercises the profile screens against a stub backend: editing fields with wheels and text,
 * picking, cropping and uploading an avatar, a failed upload, and logout. logIn sets up the state
 * the screens read. It logs in through TestBackend, optionally fills the profile through
 * ApiClient, and saves the resulting user with DbHelper, so each test calls it before building an
 * activity. Outcomes are checked both on the stub server's stored users and in the local LitePal
 * table. editWithAPickedAvatar chains the editor, picker and cropper by hand and returns the
 * editor for the caller to submit.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api.LogoutEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.view.EditPefItemView;
import com.dalvizo.mywidgetlib.lib.WheelView;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Stub backend for the class; serverUser reads its "users" collection.
     */
    private final StubServer server = TestBackend.server();

    /** Logs the phone in and stores the user as LoginActivity does; the profile filled in first when asked. */
    private void logIn(String phone, boolean withProfile) {
        LoginNewData user = TestBackend.login(RuntimeEnvironment.getApplication(), phone);
        // The updated user replaces the login result, so the stored copy carries the filled-in
        // profile fields.
        if (withProfile) {
            TestBackend.Answer<LoginNewData> answer = new TestBackend.Answer<>();
            // The call reports through `answer`, and await hands back its result before the save
            // below.
            ApiClient.getInstance(RuntimeEnvironment.getApplication())
                    .updateUserInfo("", "老李", "172", "65", "M", "1950-03-01", answer);
            user = answer.await();
        }
        // Saved last, so the stored row includes the profile update when one was made.
        new DbHelper(RuntimeEnvironment.getApplication()).saveUserInfo(user);
    }

    private JsonObject serverUser(String phone) {
        // Takes the first stored user whose account equals the phone. Optional.get throws
        // NoSuchElementException when the server holds none.
        return server.stored("users").stream().filter(u -> u.get("account").getAsString().equals(phone)).findFirst().get();
    }

    /**
     * setText fires the EditText's text watchers as typing would, which is what lets the submit
     * button's enabled state react.
     */
    private static void type(Activity activity, int item, String text) {
        ((EditPefItemView) activity.findViewById(item)).getEditView().setText(text);
    }

    /**
     * Clicks the first view in the activity window whose text matches. It throws
     * IndexOutOfBoundsException when nothing matches.
     */
    private static void tapText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void profileIsEditedOnTheWheelsAndSavedToTheServer() {
        logIn("13900000041", false);
        // Built with no extras; the editor reads the user that logIn stored.
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        View submit = activity.findViewById(R.id.edit_user_submit_btn);
        type(activity, R.id.edit_user_nickname, "小王");
        activity.findViewById(R.id.edit_user_gender).performClick();
        ((WheelView) activity.findViewById(R.id.gender_wheelView)).setCurrentItem(1);
        activity.findViewById(R.id.gender_finish_btn).performClick();
        activity.findViewById(R.id.edit_user_age).performClick();
        // Accepts the age picker at its initial value; the saved birthday is expected to equal
        // today's date as yyyy-MM-dd.
        tapText(activity, "确定");
        type(activity, R.id.edit_user_height, "170");
        // With weight still empty the submit button stays disabled; it enables once weight is
        // filled.
        assertFalse(submit.isEnabled());
        type(activity, R.id.edit_user_weight, "60");
        assertTrue(submit.isEnabled());

        submit.performClick();
        // The server and local checks below assume the save completed by the time the editor
        // finishes.
        TestBackend.idleUntil(activity::isFinishing);

        JsonObject saved = serverUser("13900000041");
        assertEquals("小王", saved.get("fullname").getAsString());
        assertEquals("M", saved.get("gender").getAsString());
        assertEquals(AppUtils.formatCurrentDate("yyyy-MM-dd"), saved.get("birthday").getAsString());
        assertEquals("170", saved.get("height").getAsString());
        assertEquals("60", saved.get("weight").getAsString());
        // The local LitePal row must also hold the new name.
        assertEquals("小王", DataSupport.findFirst(UserInfoDbModel.class).getFullName());
    }

    /** The profile's editor with an avatar picked and cropped, its uploads going to uploadHost. */
    private EditUserInfoActivity editWithAPickedAvatar(String phone, String uploadHost) {
        // Set before the editor is built; the host:port given here is where the avatar upload
        // goes.
        System.setProperty("copd.upload.host", uploadHost);
        // Storage and camera permissions are granted up front so the avatar flow does not stop at
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registers ImagePickerTest's picture provider under the "media" authority so the picker
        // grid has entries.
        ShadowContentResolver.registerProviderInternal("media", new ImagePickerTest.Pictures());
        logIn(phone, true);
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();

        edit.findViewById(R.id.edit_user_avatar).performClick();
        // Each next screen is built from the intent the previous one started, since Robolectric
        // only records started activities.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        SelectAvatarActivity picker = Robolectric.buildActivity(SelectAvatarActivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        Intent crop = shadowOf(picker).getNextStartedActivity();
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, crop).setup().get();
        clip.findViewById(R.id.avatar_clip_select_btn).performClick();
        TestBackend.idleUntil(clip::isFinishing);
        return edit;
    }

    @Test
    public void aPickedAndCroppedAvatarIsUploadedSavedAndShownOnTheProfile() {
        // Uploads go to the stub server's own port, so this upload succeeds.
        EditUserInfoActivity edit = editWithAPickedAvatar("13900000042", "127.0.0.1:" + server.port());
        edit.findViewById(R.id.edit_user_submit_btn).performClick();
        TestBackend.idleUntil(edit::isFinishing);
        String avatar = serverUser("13900000042").get("avatar").getAsString();
        // Uploaded files are served under baseUrl + "/files/", and the rest of the avatar URL is
        // the key the upload was stored under.
        String files = server.baseUrl() + "/files/";
        assertTrue(avatar.startsWith(files));
        assertNotNull(server.uploaded(avatar.substring(files.length())));
        assertEquals(avatar, DataSupport.findFirst(UserInfoDbModel.class).getAvatar());
        // A fresh display screen loads the avatar URL from the stored user.
        ImageView shown = Robolectric.buildActivity(DisplayUserActivity.class).setup().get().findViewById(R.id.display_user_avatar);
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // Picasso delivers in timed batches
            return shown.getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void aFailedAvatarUploadClosesTheLoadingAndSaysSo() {
        // Port 1 makes the avatar upload fail to connect while the rest of the flow still runs.
        EditUserInfoActivity edit = editWithAPickedAvatar("13900000043", "127.0.0.1:1");   // nothing listens there
        edit.findViewById(R.id.edit_user_submit_btn).performClick();
        // The expected toast is ErrorUtils' message for its default error.
        String error = ErrorUtils.getErrorMessage(ErrorUtils.defaultError);
        TestBackend.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading dialog must be dismissed and the editor left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(edit.isFinishing());
    }

    /**
     * Counts LogoutEvents delivered through the navigator bus.
     */
    public static class LogoutListener {
        int logouts;

        @Subscribe
        public void onLogout(LogoutEvent event) {
            logouts++;
        }
    }

    @Test
    public void logoutTellsTheServerAndClearsTheStoredUser() {
        logIn("13900000043", true);
        LogoutListener listener = new LogoutListener();
        NavigatorHolder.getBus().register(listener);
        // The server's request log is shared with other tests, so the wait below looks for one
        // more logout request than this count.
        int logoutsSent = server.requests("/copd-app/login_out.htm").size();
        DisplayUserActivity activity = Robolectric.buildActivity(DisplayUserActivity.class).setup().get();
        // The profile filled in by logIn is shown, with gender "M" displayed as "男".
        assertEquals("老李", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());
        assertEquals("男", ((TextView) activity.findViewById(R.id.display_gender)).getText().toString());

        activity.findViewById(R.id.display_exit_login_btn).performClick();
        // The exit button opens a confirmation dialog, and only its OK button logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.exits_ok_btn).performClick();
        TestBackend.idleUntil(() -> server.requests("/copd-app/login_out.htm").size() > logoutsSent);

        assertTrue(activity.isFinishing());
        // Logout deletes the locally stored user row.
        assertNull(DataSupport.findFirst(UserInfoDbModel.class));
        assertEquals(1, listener.logouts);
        // Unregistered so events from later tests do not reach this listener.
        NavigatorHolder.getBus().unregister(listener);
    }
}
