/*
 * Shows the web page passed in the "otherWebUrl" extra inside a WebView, with a thin progress bar,
 * a fail image that retries, and full-screen HTML5 video. parseIntentUrl registers with the
 * NavigatorHolder bus and builds pageUrl, and initViews configures the WebView and loads it.
 * CustomWebChromeClient drives the progress bar and moves a page's custom view into
 * videoContainer. PageWebViewClient keeps navigation inside the WebView and swaps to the fail
 * image on load errors. The back key first closes a showing custom view, otherwise it blanks the
 * page and finishes.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.NetworkUtils;

/**
 * 其他信息页面
 * <p/>
 * Class for OtherWebContentActivity
 */
public class OtherWebContentActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private TextView backButton;
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView failImage;
    private String pageUrl;
    private CustomWebChromeClient chromeClient;
    private FrameLayout videoContainer;
    private View customView;
    private View loadingView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Launches this activity with the URL under the "otherWebUrl" key that parseIntentUrl reads.
     */
    public static void start(Context context, String webUrl) {
        Intent intent = new Intent(context, OtherWebContentActivity.class);
        intent.putExtra("otherWebUrl", webUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_web_layout);
        parseIntentUrl();
        initViews();
        // Runs after initViews has already asked the WebView to load; without a network it hides
        // the WebView and shows the fail image, which the user taps to retry.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
            showToast(R.string.network_error_text);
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading "about:blank" is not done here; the WebView is only paused before the bus
        // registration from parseIntentUrl is removed.
        webView.onPause();
        NavigatorHolder.getBus().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts. A showing full-screen video is closed and the key consumed;
        // otherwise the WebView loads "about:blank" so the page stops before the activity
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (chromeClient.isCustomViewShowing()) {
                chromeClient.onHideCustomView();
                return true;
            }
            webView.loadUrl("about:blank");
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_web_fail:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(R.string.network_error_text);
                    return;
                }
                // The WebView stays GONE here; PageWebViewClient.onPageFinished shows it again
                // once the retried page finishes, because the fail image is hidden on the next
                // line.
                webView.loadUrl(pageUrl);
                failImage.setVisibility(View.GONE);
                break;
            case R.id.title_back:
                finish();
                webView.loadUrl("about:blank");
                break;
        }
    }

    private void parseIntentUrl() {
        NavigatorHolder.getBus().register(this);
        String webIntentUrl = getIntent().getStringExtra("otherWebUrl").trim();
        if (webIntentUrl.startsWith("www.")) {
            pageUrl = "http://" + webIntentUrl;
        } else if (webIntentUrl.startsWith("https://") || webIntentUrl.startsWith("http://")) {
            pageUrl = webIntentUrl;
        } else {
            pageUrl = "";
        }
    }

    private void initViews() {
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // WebView is a subclass of AbsoluteLayout, so the bar takes AbsoluteLayout params: full
        // width, 10 px high, pinned at 0,0 over the page.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
        titleLayout = (RelativeLayout) findViewById(R.id.other_web_content_title);
        backButton = (TextView) titleLayout.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        videoContainer = (FrameLayout) findViewById(R.id.other_web_video_view);
        webView = (WebView) findViewById(R.id.other_web_content_view);
        webView.addView(progressBar);
        failImage = (ImageView) findViewById(R.id.other_web_fail);
        failImage.setOnClickListener(this);

        chromeClient = new CustomWebChromeClient(this);
        WebSettings settings = webView.getSettings();
        // setMixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/com.dalvizo.copd/databases/");
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(AppUtils.buildUserAgent(settings.getUserAgentString(), this));
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new PageWebViewClient());
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        } else {
            showToast("地址非法");
        }
    }

    public class CustomWebChromeClient extends WebChromeClient {
        private Context context;

        public CustomWebChromeClient(Context context) {
            this.context = context;
        }

        /**
         * Backed by the activity's customView field, which onShowCustomView sets and
         * onHideCustomView clears.
         */
        public boolean isCustomViewShowing() {
            return customView != null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again and sets its progress, so a
            // second load brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is kept: a second request while one shows is refused at once
            // through its own callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            videoContainer.setVisibility(View.GONE);
            videoContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {//do nothing
                return;
            }
            // The view is removed and the field cleared before the callback runs, so
            // isCustomViewShowing already returns false when the page is notified.
            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and reused for every later video load.
            if (loadingView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                loadingView = layoutInflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }
    }

    public class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView and true tells it the load has been
            // handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Re-shows the page after a retry that follows a load error. While the fail image
            // shows, a finishing page (the failed one or its blank) leaves it hidden.
            if (webView.getVisibility() == View.GONE && failImage.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            com.logging.log.Logger.debug("error code is " + errorCode + " desc is " + description + " failingUrl is " + failingUrl);
            // The blank page replaces the browser's error page; its own onPageFinished then leaves
            // the WebView hidden because the fail image is visible.
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
        }
    }
}
