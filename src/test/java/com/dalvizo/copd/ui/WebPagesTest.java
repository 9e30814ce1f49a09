/*
 * Robolectric tests for the activities that show web pages and a video. Each activity is built
 * from an intent with its extras. The tests check the URL its WebView last loaded, how a failed
 * load keeps the page hidden behind a retry view, the read event a preview posts, and that a video
 * post starts playing. The test instance subscribes to the event bus through readEvent, which
 * keeps the last AccountEvent in read. So the preview test registers before building the
 * activities and unregisters afterwards.
 */
package com.dalvizo.copd.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.AccountEvent;
import com.dalvizo.copd.api.EventPoster;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Last AccountEvent seen while this instance was registered; it stays null in tests that never
     * register.
     */
    private AccountEvent read;

    /**
     * Called for each AccountEvent posted while this instance is registered through EventPoster.
     */
    @Subscribe
    public void readEvent(AccountEvent event) {
        read = event;
    }

    private static String loaded(android.app.Activity activity, int webViewId) {
        // Robolectric's shadow records the last URL passed to the WebView, so this reads what the
        // activity asked for, not a page that really loaded.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void aWebLinkWithoutSchemeOpensOverHttp() {
        // The spaces around the link and the missing scheme are both under test: the expected
        // value is trimmed and given an http scheme.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherWebContentActivity.class)
                .putExtra("otherWebUrl", " www.example.org/help ");
        OtherWebContentActivity activity = Robolectric.buildActivity(OtherWebContentActivity.class, intent).setup().get();
        assertEquals("http://www.example.org/help", loaded(activity, R.id.other_web_content_view));
    }

    /** A failed load hides the page behind the retry image; the failed page's finish and the blank one's keep it hidden. */
    private static void failLoad(android.app.Activity activity, int webViewId, int failId) {
        // Robolectric's WebView doesn't fetch pages, so the activity's own WebViewClient callbacks
        // are called by hand.
        WebView web = activity.findViewById(webViewId);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String failed = shadowOf(web).getLastLoadedUrl();
        // An error, then onPageFinished for the failed URL, then onPageFinished for about:blank.
        // The page must stay hidden through all three, so a client that showed the page again on
        // any finish would fail the GONE check.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", failed);
        client.onPageFinished(web, failed);
        client.onPageFinished(web, "about:blank");
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(failId).getVisibility());
    }

    @Test
    public void aFailedPageStaysHiddenBehindTheRetryImage() {
        // The same failure path is checked on five activities, each with its own WebView id,
        // fail-view id and the extras it reads to pick its page.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), OtherWebContentActivity.class)
                .putExtra("otherWebUrl", "http://127.0.0.1/help");
        failLoad(Robolectric.buildActivity(OtherWebContentActivity.class, other).setup().get(),
                R.id.other_web_content_view, R.id.other_web_fail);
        Intent banner = new Intent(RuntimeEnvironment.getApplication(), WebUrlContentActivity.class)
                .putExtra("htmlUrl", "http://127.0.0.1/page/news.html");
        failLoad(Robolectric.buildActivity(WebUrlContentActivity.class, banner).setup().get(),
                R.id.top_video_content_view, R.id.top_content_fail);
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), WikiPreViewWebActivity.class)
                .putExtra("wikiUrl", "http://127.0.0.1/wiki/3").putExtra("postId", "42");
        failLoad(Robolectric.buildActivity(WikiPreViewWebActivity.class, preview).setup().get(),
                R.id.wiki_webView, R.id.wiki_fail);
        Intent article = new Intent(RuntimeEnvironment.getApplication(), WikiWebViewActivity.class)
                .putExtra("wikiId", "1");
        failLoad(Robolectric.buildActivity(WikiWebViewActivity.class, article).setup().get(),
                R.id.wiki_web, R.id.wiki_list_fail);
        Intent lesson = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra("lessionUrl", "http://127.0.0.1/lesson/6").putExtra("postId", "44");
        failLoad(Robolectric.buildActivity(VideoPreviewActivity.class, lesson).setup().get(),
                R.id.video_webView, R.id.video_fail);
    }

    @Test
    public void aBannerPageOpensItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebUrlContentActivity.class)
                .putExtra("htmlUrl", "http://127.0.0.1/page/news.html");
        WebUrlContentActivity activity = Robolectric.buildActivity(WebUrlContentActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/page/news.html", loaded(activity, R.id.top_video_content_view));
    }

    @Test
    public void anArticleOrLessonPreviewOpensItsPageAndMarksThePostRead() {
        // Registered before the activity is built, because read is checked right after setup with
        // no idling; the event is posted while the activity is built.
        new EventPoster().register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WikiPreViewWebActivity.class)
                .putExtra("wikiUrl", "http://127.0.0.1/wiki/3").putExtra("postId", "42");
        WikiPreViewWebActivity activity = Robolectric.buildActivity(WikiPreViewWebActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/wiki/3", loaded(activity, R.id.wiki_webView));
        assertEquals("42", read.getPostId());
        // The preview sends "-1" as the reply count together with the post id; the test pins that
        // exact value.
        assertEquals("-1", read.getReplyCount());

        // start() is called with the first preview as its context. The intent it starts is
        // captured and used to build the lesson preview, so the extras that start() puts in are
        // the ones under test.
        VideoPreviewActivity.start(activity, "http://127.0.0.1/lesson/5", "43");
        Intent lesson = shadowOf(activity).getNextStartedActivity();
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, lesson).setup().get();
        // Unregistered once the lesson preview is built, since its event was already delivered
        // during setup; later tests no longer reach this instance.
        new EventPoster().unregister(this);
        assertEquals("http://127.0.0.1/lesson/5", loaded(preview, R.id.video_webView));
        assertEquals("43", read.getPostId());
    }

    @Test
    public void aVideoPostPlaysAtOnce() {
        String url = "http://127.0.0.1/v.mp4";
        // Robolectric's ShadowMediaPlayer needs media info for a data source before a player can
        // use it, so the URL is given a 60-second duration first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // The create listener captures the shadow of whatever MediaPlayer the activity makes, so
        // its state can be checked without a reference from the activity. The one-element array
        // lets the lambda assign it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultVideoActivity.class)
                .putExtra("videoUrl", url).putExtra("videoPic", "http://127.0.0.1/v.jpg");
        Robolectric.buildActivity(ConsultVideoActivity.class, intent).setup();
        // Idling the main looper runs the posted work, after which the player must be STARTED with
        // no tap.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(url), created[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, created[0].getState());
    }
}
