/*
 * Exercises the LitePal-backed stores kept per user: DbHelper's saved login and bound device
 * types, ReplyDraftDb's per-post reply drafts and VersionStore's last seen update version. Each
 * test writes through a store and reads back, either through the store or directly with
 * DataSupport. The first two tests then run the same deletions as logout and check that the data
 * is gone.
 */
package com.dalvizo.copd.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvizo.copd.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void openDatabase() {
        // Runs before every test so that DataSupport has an open database to work on.
        LitePal.initialize(context);
    }

    /** BaseActivity.clearUserData's calls. */
    private static void clearUserData() {
        // The draft check after logout only passes if ReplyDraftDb keeps its drafts in one of
        // these three tables.
        DataSupport.deleteAll(UserInfoDbModel.class);
        DataSupport.deleteAll(CircleCommentCache.class);
        DataSupport.deleteAll(ConsultCommentCache.class);
    }

    @Test
    public void loggedInUserIsStoredReadBackAndClearedOnLogout() {
        DbHelper helper = new DbHelper(context);
        helper.saveUserInfo(TestBackend.login(context, "13800000001"));
        // The test expects the later login to be the first row found, so a second saveUserInfo
        // replaces the stored user rather than adding one after it.
        helper.saveUserInfo(TestBackend.login(context, "13800000002"));
        // Bound types are kept as one comma-separated string on the user row.
        helper.saveBindDeviceTypes("10,30");

        UserInfoDbModel user = DataSupport.findFirst(UserInfoDbModel.class);
        assertEquals("13800000002", user.getAccount());
        assertEquals("10,30", user.getBindDeviceTypes());

        clearUserData();
        assertNull(DataSupport.findFirst(UserInfoDbModel.class));
    }

    @Test
    public void replyDraftsAreKeptPerPostUntilLogout() {
        ReplyDraftDb drafts = new ReplyDraftDb(context);
        drafts.saveDraft("p1", "first");
        drafts.saveDraft("p2", "second");
        // updateDraft overwrites the text for p1 and leaves p2 untouched.
        drafts.updateDraft("p1", "first, edited");

        assertEquals("first, edited", drafts.getDraft("p1"));
        assertEquals("second", drafts.getDraft("p2"));
        // A post that never had a draft reads back as an empty string, not null.
        assertEquals("", drafts.getDraft("p3"));
        drafts.deleteDraft("p1");
        assertFalse(drafts.hasDraft("p1"));
        assertTrue(drafts.hasDraft("p2"));

        clearUserData();
        assertFalse(drafts.hasDraft("p2"));
    }

    @Test
    public void newestVersionSeenIsReadBackByTheMainScreen() {
        VersionStore store = new VersionStore(context);
        store.saveUpdateVerCode(12);
        store.saveUpdateVerCode(13);
        // Only the newest code, 13, is expected on the first OtherDbModel row, so a second save
        // overwrites that row instead of adding one.
        assertEquals(13, DataSupport.findFirst(OtherDbModel.class).getUpdateVerCode());
    }
}
