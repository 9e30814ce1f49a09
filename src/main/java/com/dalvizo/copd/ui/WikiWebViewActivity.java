/*
 * Shows a community article in a WebView, with a title bar, share and like counters, a fail image
 * and a container for fullscreen custom views. onCreate registers with EventPoster, reads the
 * article id and starting counts from the intent, then asks ApiClient for the article detail; the
 * page URL, share data, title and counts come from that response, and the WebView gets the page
 * only after it arrives. A like tap raises the count locally, posts a ChannelEvent and reports to
 * the server, while a SyncStopEvent delivered through the registration raises the share count and
 * reports it. The loading state starts in initData and ends when a page finishes or fails, when
 * the detail request fails, or at once when offline at start. onResume reloads wikiUrl once it is
 * known, and onDestroy undoes the registration.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.ChannelEvent;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.SyncStopEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.TopShareData;
import com.dalvizo.copd.data.WikiDetailFromData;
import com.dalvizo.copd.helper.ShareDialogHelper;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.ThumbCommentView;
import com.umeng.socialize.UMShareAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 社区文章详情
 */
public class WikiWebViewActivity extends BaseActivity implements View.OnClickListener {

    private ThumbCommentView shareView;
    private ThumbCommentView likeView;

    private TextView backView;
    private TextView titleView;

    private RelativeLayout titleBar;
    private LinearLayout shareLikeBar;
    private WebView webView;
    private FrameLayout videoContainer;

    /**
     * wikiId comes from the intent; wikiUrl stays null until loadWikiDetail succeeds, which
     * onResume checks before loading.
     */
    private String wikiId;
    private String wikiUrl;

    private ImageView failView;

    private View customView;

    private View loadingView;

    private WebChromeClient.CustomViewCallback customViewCallback;

    private WikiChromeClient chromeClient;

    /**
     * Counts start from the intent extras, are replaced by the detail response, then grow by one
     * per like tap or share event.
     */
    private int likeCount = 0;
    private int shareCount = 0;

    private ShareDialogHelper shareHelper;

    /**
     * Null until a successful detail response; the share button refuses to open the dialog while
     * it is null.
     */
    private TopShareData shareData;

    private EventPoster eventPoster;
    private ProgressBar progressBar;

    private int pageSize = 10;
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wiki_web_layout);
        initData();
        initViews();
        // Without network nothing is requested and the fail image is shown; tapping it retries the
        // detail request.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadWikiDetail(wikiId);
        } else {
            failView.setVisibility(View.VISIBLE);
            hideLoading();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // wikiUrl is empty until loadWikiDetail succeeds, so resumes before that load nothing;
        // later resumes reload the page.
        if (!TextUtils.isEmpty(wikiUrl)) {
            webView.loadUrl(wikiUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of the eventPoster.register(this) call in initData. Both take this activity.
        eventPoster.unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is handled: a shown custom view is closed and
        // the key consumed, otherwise the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
            if (chromeClient.hasCustomView()) {
                chromeClient.onHideCustomView();
                return true;
            } else {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.bottom_share_view:
                // shareData is set only by a successful detail response, so before that or after a
                // failed load a toast replaces the dialog.
                if (shareData == null) {
                    showToast(R.string.share_error);
                    return;
                }
                shareHelper.showShareDialog(WikiWebViewActivity.this, shareData);
                break;
            case R.id.bottom_like_view:
                // Each tap adds one with no limit; e.g. 12 becomes 13, which is shown, sent in the
                // event and then reported to the server.
                ++likeCount;
                // The event carries id 0, the article id and the new like count, as
                // text.
                ChannelEvent event = new ChannelEvent();
                event.setId(0);
                event.setWikiId(wikiId);
                event.setLikeCount(String.valueOf(likeCount));
                eventPoster.postEvent(event);
                likeView.setTcText(String.valueOf(likeCount));
                reportLike(wikiId);
                break;
            case R.id.wiki_list_fail:
                // Retry path: hides the fail image and shows the loading state before requesting
                // the detail again.
                if (NetworkUtils.isNetworkAvailable(WikiWebViewActivity.this)) {
                    showLoading();
                    failView.setVisibility(View.GONE);
                    loadWikiDetail(wikiId);
                } else {
                    showToast(R.string.network_error_text);
                }
                break;
        }
    }

    /**
     * 分享事件监听
     *
     * @param shareEvent 分享事件
     */
    @Subscribe
    public void shareEvent(SyncStopEvent shareEvent) {
        // Runs for each SyncStopEvent delivered through the registration in initData; each one
        // counts one share, shown at once and reported to the server.
        ++shareCount;
        shareView.setTcText(String.valueOf(shareCount));
        reportShare();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        eventPoster = new EventPoster();
        // Registers this activity so its @Subscribe method shareEvent receives events.
        eventPoster.register(this);
        shareHelper = new ShareDialogHelper(WikiWebViewActivity.this);
        wikiId = getIntent().getStringExtra("wikiId");
        // Starting counts from the intent, shown by initViews until the detail response replaces
        // them.
        likeCount = ParseUtils.parseIntSafe(getIntent().getStringExtra("zanNum"));
        shareCount = ParseUtils.parseIntSafe(getIntent().getStringExtra("shareTimes"));
        // Loading starts here and is ended by the WebView client, a failed detail request, or the
        // offline branch in onCreate.
        showLoading();
        // initViews creates another WikiChromeClient and puts it in this field; both read the same
        // activity fields.
        chromeClient = new WikiChromeClient(WikiWebViewActivity.this);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        progressBar = new ProgressBar(WikiWebViewActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));

        titleBar = (RelativeLayout) findViewById(R.id.wiki_title);
        backView = (TextView) titleBar.findViewById(R.id.title_back);
        backView.setOnClickListener(this);
        titleView = (TextView) titleBar.findViewById(R.id.title_textView);
        shareLikeBar = (LinearLayout) findViewById(R.id.wiki_share_like);
        shareView = (ThumbCommentView) shareLikeBar.findViewById(R.id.bottom_share_view);
        likeView = (ThumbCommentView) shareLikeBar.findViewById(R.id.bottom_like_view);
        shareView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        shareView.setTcResource(R.mipmap.video_content_share);
        likeView.setTcResource(R.mipmap.video_like_icon);
        // Counts above zero show as numbers; zero or a negative parse result shows "0". Example:
        // zanNum "7" shows 7.
        if (shareCount > 0) {
            shareView.setTcText(String.valueOf(shareCount));
        } else {
            shareView.setTcText("0");
        }
        if (likeCount > 0) {
            likeView.setTcText(String.valueOf(likeCount));
        } else {
            likeView.setTcText("0");
        }
        failView = (ImageView) findViewById(R.id.wiki_list_fail);
        failView.setOnClickListener(this);
        videoContainer = (FrameLayout) findViewById(R.id.video_view);
        webView = (WebView) findViewById(R.id.wiki_web);

        // The bar becomes a child of the WebView, placed by its AbsoluteLayout params at the top
        // edge, full width, 10 px high.
        webView.addView(progressBar);

        chromeClient = new WikiChromeClient(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setUserAgentString(AppUtils.buildUserAgent(settings.getUserAgentString(), this));
        settings.setGeolocationDatabasePath("/data/data/com.dalvizo.copd/databases/");
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(chromeClient);
        // No URL is loaded here; the first load comes from loadWikiDetail.
        webView.setWebViewClient(new WikiWebViewClient());
    }

    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    /**
     * 支持播放视频的webChromeClient
     */
    public class WikiChromeClient extends WebChromeClient {

        private Context context;

        public WikiChromeClient(Context context) {
            this.context = context;
        }

        /**
         * True while a fullscreen custom view sits in videoContainer; onKeyDown uses it to decide
         * what back does.
         */
        public boolean hasCustomView() {
            return customView != null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; a lower value shows it again and sets it, e.g. 65 fills 65
            // of the default maximum of 100.
            if (newProgress == 100) {
                uiHandler.sendEmptyMessage(1);
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second custom view is refused by reporting it hidden at once, so only one is held.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            videoContainer.setVisibility(View.GONE);
            videoContainer.addView(view);
            // Stored so onHideCustomView can remove this view and notify the same callback.
            customView = view;
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // A call with nothing shown changes nothing.
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            // The WebView is told last, after the view is out of the container.
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once on first request and reused afterwards.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }
    }

    public class WikiWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each link in this same WebView and returns true, so navigation stays in the
            // activity and this client's callbacks see every page.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After a failed load failView is visible, so the about:blank page from
            // onReceivedError does not bring webView back; once a retry hides failView, the next
            // finished page does.
            if (webView.getVisibility() == View.GONE && failView.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
            hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error page is swapped for about:blank and hidden behind the fail image.
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
            hideLoading();
        }
    }

    /**
     * 加载文章内容
     *
     * @param wikiId 文章
     */
    private void loadWikiDetail(String wikiId) {
        // Retrofit delivers these callbacks on the Android main thread, so views are updated
        // directly.
        ApiClient.getInstance(this).loadWikiDetail(wikiId, new Callback<WikiDetailFromData>() {
            @Override
            public void onResponse(Call<WikiDetailFromData> call, Response<WikiDetailFromData> response) {
                if (response.isSuccessful()) {
                    WikiDetailFromData detailData = response.body();
                    // A body errorCode that parses to 0 means success; any other value shows the
                    // message ErrorUtils builds from the body.
                    if (ParseUtils.parseIntSafe(detailData.errorCode) == 0) {
                        wikiUrl = detailData.wikiUrl;
                        try {
                            likeCount = ParseUtils.parseIntSafe(detailData.zanNum);
                            shareCount = ParseUtils.parseIntSafe(detailData.shareTimes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // shareData enables the share button; the title shown comes from the same
                        // shareExtra object.
                        shareData = detailData.shareExtra;
                        // The loading state stays on here; onPageFinished or onReceivedError ends
                        // it once this load completes.
                        webView.loadUrl(wikiUrl);
                        String title = detailData.shareExtra.getTitle();
                        titleView.setText(title);
                        // Here the test is > -1, so 0 still shows as "0"; e.g. zanNum "3" shows 3.
                        if (likeCount > -1) {
                            likeView.setTcText(String.valueOf(likeCount));
                        } else {
                            likeView.setTcText("0");
                        }
                        if (shareCount > -1) {
                            shareView.setTcText(String.valueOf(shareCount));
                        } else {
                            shareView.setTcText("0");
                        }
                    } else {
                        hideLoading();
                        showToast(ErrorUtils.getErrorMessage(detailData));
                    }
                } else {
                    // An HTTP status outside 200 to 299 ends loading with the default error text.
                    hideLoading();
                    showToast(ErrorUtils.getErrorMessage(ErrorUtils.DEFAULT_ERROR));
                }
            }

            @Override
            public void onFailure(Call<WikiDetailFromData> call, Throwable t) {
                // A network failure or a body that could not be converted also ends loading with
                // the default error text.
                hideLoading();
                showToast(ErrorUtils.getErrorMessage(ErrorUtils.DEFAULT_ERROR));
            }
        });
    }

    /**
     * 点赞统计
     *
     * @param wikiId wiki文章ID
     */
    private void reportLike(String wikiId) {
        // The like count was already raised and shown by onClick; the server reply is not read.
        ApiClient.getInstance(this).addWikiZan(wikiId, new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

            }
        });
    }

    /**
     * 分享统计
     */
    private void reportShare() {
        // Reports one share with no article id; the count was already raised in shareEvent and the
        // reply is not read.
        ApiClient.getInstance(this).shareWiki(new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {

            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {

            }
        });
    }
}
