/*
 * Shows a wiki preview page in a WebView for the URL and post id given to launch, with a fail
 * image for retry, a thin progress bar inside the WebView and a container for fullscreen custom
 * views such as video. onCreate reads the extras and builds the views, which already requests the
 * page; when the network is up it also shows the loading state and posts an account event with the
 * post id. The two inner clients work on the activity's fields: the chrome client drives
 * progressBar, customView and videoContainer, and the view client switches between webView and
 * failView and is the only place hideLoading runs. Every pause and destroy replaces the page with
 * about:blank, and every resume loads wikiUrl again.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.NetworkUtils;

/**
 * 预览版WebActivity
 */
public class WikiPreViewWebActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;

    private WebView webView;
    private FrameLayout videoContainer;
    private ImageView failView;
    private EventPoster eventPoster;
    private View loadingView;
    private PreviewChromeClient chromeClient;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ProgressBar progressBar;

    private String postId;
    private String wikiUrl;

    /**
     * Callers supply both extras; initData reads them back under the same keys "wikiUrl" and
     * "postId", and a missing extra leaves that field null.
     */
    public static void launch(Context launchContext, String wikiUrl, String postId) {
        Intent wikiIntent = new Intent(launchContext, WikiPreViewWebActivity.class);
        wikiIntent.putExtra("wikiUrl", wikiUrl);
        wikiIntent.putExtra("postId", postId);
        launchContext.startActivity(wikiIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wiki_preview_layout);
        // initData must run before initViews, because initViews loads wikiUrl and this method then
        // uses eventPoster and postId.
        initData();
        initViews();
        // The page is already requested by initViews either way; this check only picks between the
        // loading state plus the account event, or the fail image with webView hidden.
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
            eventPoster.postAccount(postId, "-1");
        } else {
            webView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
            showToast(R.string.network_error_text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // Reloads wikiUrl on each resume because onPause swapped the page for about:blank; on
        // first start this runs right after initViews has requested the same URL.
        webView.loadUrl(wikiUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // Navigating to about:blank after pausing drops the current page, so nothing from it keeps
        // playing while the activity is in the background.
        webView.loadUrl("about:blank");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadUrl("about:blank");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wiki_back_btn:
                finish();
                break;
            // Retry from the fail image: with network the fail image is hidden before the load,
            // which lets onPageFinished show webView again; without network it stays and only a
            // toast is shown.
            case R.id.wiki_fail:
                if (NetworkUtils.isNetworkAvailable(WikiPreViewWebActivity.this)) {
                    showLoading();
                    failView.setVisibility(View.GONE);
                    webView.loadUrl(wikiUrl);
                } else {
                    showToast(R.string.network_error_text);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is handled here; held-key repeats go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
            // While a fullscreen custom view is up, back only leaves fullscreen and is consumed,
            // so the activity stays open.
            if (chromeClient.hasCustomView()) {
                chromeClient.onHideCustomView();
                return true;
            } else {
                // Otherwise the page is blanked before finishing, and the key is reported as not
                // handled.
                webView.loadUrl("about:blank");
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Horizontal bar 10 px high, at x 0 and y 0 across the full width; AbsoluteLayout params
        // fit because WebView is an AbsoluteLayout subclass, and the bar is added to it below as a
        // child drawn over the top of the page.
        progressBar = new ProgressBar(WikiPreViewWebActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));

        backButton = (TextView) findViewById(R.id.wiki_back_btn);
        backButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.wiki_webView);
        webView.addView(progressBar);
        videoContainer = (FrameLayout) findViewById(R.id.wiki_video_view);
        failView = (ImageView) findViewById(R.id.wiki_fail);
        failView.setOnClickListener(this);

        // Kept in a field so onKeyDown can ask it about the fullscreen view and close it.
        chromeClient = new PreviewChromeClient(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/com.dalvizo.copd/databases/");
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(AppUtils.buildUserAgent(settings.getUserAgentString(), this));
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new PreviewWebViewClient());
        // The WebViewClient is set before this first request, so its finish and error callbacks
        // cover this load.
        webView.loadUrl(wikiUrl);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        eventPoster = new EventPoster();
        postId = getIntent().getStringExtra("postId");
        wikiUrl = getIntent().getStringExtra("wikiUrl");
    }

    /**
     * 支持播放视频的webChromeClient
     */
    public class PreviewChromeClient extends WebChromeClient {

        private Context context;

        public PreviewChromeClient(Context context) {
            this.context = context;
        }

        /**
         * Reads the activity's customView field, which onShowCustomView sets and onHideCustomView
         * clears.
         */
        public boolean hasCustomView() {
            return customView != null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; a lower value shows it again if hidden, so a new
            // navigation brings the bar back. Example: 40 fills 40 of the default maximum of 100.
            if (newProgress == 100) {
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
            // Only one custom view is held at a time: a second request is refused by telling its
            // callback at once that it is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            videoContainer.setVisibility(View.GONE);
            videoContainer.addView(view);
            // Stored so hasCustomView and onHideCustomView can find the view and callback later.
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
            // The WebView is told last, after the view has left the container.
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once on the first request and reused for later ones; with a null parent no
            // parent layout params are applied.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }
    }

    public class PreviewWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each link itself, so navigation stays inside
            // this activity.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // webView may be GONE from the offline branch in onCreate or from onReceivedError. A page
            // that finishes loading while failView is not showing makes it visible again.
            if (webView.getVisibility() == View.GONE && failView.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
            hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // about:blank also ends in onPageFinished; since failView is made visible here, that
            // callback leaves webView GONE instead of showing the blank page.
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
            hideLoading();
        }
    }

}
