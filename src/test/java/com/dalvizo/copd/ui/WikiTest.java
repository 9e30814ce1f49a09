/*
 * Robolectric tests for the asthma wiki list and article screens, run against the StubServer. They
 * cover paging and refresh of the list, the cached first page when the API client is offline, how
 * an HTTP error status ends loading, and the likes and shares an article sends. The
 * PullUpListView's adapter is a HeaderViewListAdapter. rows() unwraps it so counts cover only the
 * articles, while the footer is read through the outer adapter.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dalvizo.copd.R;
import com.dalvizo.copd.TestBackend;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.widget.PullUpListView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WikiTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.server();
    }

    /**
     * getWrappedAdapter leaves out the list's extra views, so getCount is the number of articles
     * alone. The footer at that index is reachable only through view.getAdapter().
     */
    private static ListAdapter rows(Activity list) {
        PullUpListView view = list.findViewById(R.id.asthma_wikiList_listView);
        return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    /** The wiki list as HomeFragment opens it (no extras), once page 1 has arrived. */
    private static AsthmaWikiListActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AsthmaWikiListActivity.class);
        AsthmaWikiListActivity list = Robolectric.buildActivity(AsthmaWikiListActivity.class, intent).setup().get();
        // Waits for at least 10 rows, the first page the tests expect; the paging test then looks
        // for an 11th.
        TestBackend.idleUntil(() -> rows(list).getCount() >= 10);
        return list;
    }

    private static String rowText(Activity list, int position, int id) {
        PullUpListView view = list.findViewById(R.id.asthma_wikiList_listView);
        return ((TextView) rows(list).getView(position, null, view).findViewById(id)).getText().toString();
    }

    @Test
    public void theListLoadsPageTwoAtTheBottomAndRefreshStartsOver() {
        AsthmaWikiListActivity list = openList();
        PullUpListView view = list.findViewById(R.id.asthma_wikiList_listView);
        view.setSelection(9); // scrolled to the bottom: the next layout pass loads more
        // The 100 ms idle lets the posted layout pass run. Page 2 then adds one row, making 11.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestBackend.idleUntil(() -> rows(list).getCount() == 11);
        List<JsonObject> asked = server.requests("/asthma-app/wiki_list.htm");
        // The last recorded wiki_list request must carry pageNo 2, which shows the new row came
        // from a request for the second page.
        assertEquals("2", asked.get(asked.size() - 1).get("pageNo").getAsString());

        view.setSelection(0); // a refresh is pulled at the top; at the bottom page 2 would load again at once
        list.onRefresh();
        // Refresh starts over from page 1, so the count drops back from 11 to 10 instead of
        // growing.
        TestBackend.idleUntil(() -> rows(list).getCount() == 10);
    }

    @Test
    public void offlineTheCachedFirstPageIsShown() throws Exception {
        openList();
        // Plain reflection on the static instance field. Setting it to null, rather than to a new
        // client, leaves the next lookup to create a client after the property change.
        Field instance = ApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object online = instance.get(null);
        System.setProperty("copd.api.baseUrl", "http://127.0.0.1:1");
        instance.set(null, null);
        try {
            AsthmaWikiListActivity offline = Robolectric.buildActivity(AsthmaWikiListActivity.class).setup().get();
            String error = ErrorUtils.getMessage(ErrorUtils.NETWORK_ERROR);
            // The network-error toast marks that the failed fetch was handled, so the rows are
            // checked only after it appears.
            TestBackend.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            // Ten rows, with the first row's title as asserted; openList at the start of this test
            // loaded page 1 while online.
            assertEquals(10, rows(offline).getCount());
            assertEquals("什么是慢阻肺", rowText(offline, 0, R.id.baiKe_item_title));
        } finally {
            // Restored in finally, then TestBackend.server() is called again, as setUp does.
            instance.set(null, online);
            TestBackend.server();
        }
    }

    @Test
    public void anHttpErrorStatusEndsLoadingInTheListAndTheArticle() throws Exception {
        try (TestBackend.Detour failing = new TestBackend.Detour(500, "")) {
            AsthmaWikiListActivity list = Robolectric.buildActivity(AsthmaWikiListActivity.class).setup().get();
            // The loading dialog going down marks the end of the failed fetch.
            TestBackend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The swipe spinner must be off too; otherwise the failed request would leave the list
            // showing as refreshing.
            assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.asthma_wikiList_refresh)).isRefreshing());
            PullUpListView view = list.findViewById(R.id.asthma_wikiList_listView);
            // Position getCount() lies past the articles, so this is the footer view, which must
            // show the text asserted here once the error has ended loading.
            assertEquals("点击加载更多", ((TextView) view.getAdapter().getView(rows(list).getCount(), null, view)).getText().toString());

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WikiWebViewActivity.class).putExtra("wikiId", "1");
            ActivityController<WikiWebViewActivity> article = Robolectric.buildActivity(WikiWebViewActivity.class, intent).setup();
            // The article reports its failure as a toast with the default error message, and its
            // loading dialog must be gone as well.
            String error = ErrorUtils.getErrorMessage(ErrorUtils.DEFAULT_ERROR);
            TestBackend.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            article.pause().stop().destroy(); // off the event bus, which later tests' shares go through
        }
    }

    @Test
    public void anArticleOpensTheServersUrlAndLikesAndSharesReachTheServer() {
        AsthmaWikiListActivity list = openList();
        PullUpListView view = list.findViewById(R.id.asthma_wikiList_listView);
        // A null view is enough for performItemClick; the list opens the article from position 0.
        view.performItemClick(null, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        WikiWebViewActivity article = Robolectric.buildActivity(WikiWebViewActivity.class, opened).setup().get();
        WebView web = article.findViewById(R.id.wiki_web);
        // Nothing is loaded until the article's fetch answers, so the test waits for a URL. It
        // then expects the page path under the stub server's base URL.
        TestBackend.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.baseUrl() + "/page/wiki-1.html", shadowOf(web).getLastLoadedUrl());

        int likes = Integer.parseInt(rowText(list, 0, R.id.baiKe_like_count_view));
        article.findViewById(R.id.bottom_like_view).performClick();
        // Checked before waiting for the request, so the list row must count the like without
        // waiting for the server.
        assertEquals(String.valueOf(likes + 1), rowText(list, 0, R.id.baiKe_like_count_view));
        TestBackend.idleUntil(() -> server.requests("/asthma-app/add_wiki_zan.htm").size() > 0);
        List<JsonObject> liked = server.requests("/asthma-app/add_wiki_zan.htm");
        // The last add_wiki_zan request must name wikiId 1, the article opened from row 0.
        assertEquals("1", liked.get(liked.size() - 1).get("wikiId").getAsString());

        int shares = server.requests("/asthma-app/wiki_share.htm").size();
        article.findViewById(R.id.bottom_share_view).performClick();
        // The share dialog's QQ row sends the share. The count taken before it makes the wait
        // expect exactly one more request.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq_relative).performClick();
        TestBackend.idleUntil(() -> server.requests("/asthma-app/wiki_share.htm").size() == shares + 1);
    }
}
