/*
 * Shows a web page whose URL and optional share data arrive as intent extras. The screen has a
 * thin progress bar inside the WebView, a failure image for retrying, and a share button in the
 * title bar. The page loads in initViews and again on every onResume; onPause, onDestroy and
 * leaving the screen load about:blank instead. When a page asks for full screen video,
 * CustomChromeClient places that view in a separate container, and the back key closes it before
 * leaving. Starting offline or hitting a load error hides the WebView and shows the failure image;
 * tapping the image reloads, and the WebViewClient shows the WebView again when a later page
 * finishes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.data.TopShareData;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.helper.ShareDialogHelper;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.NetworkUtils;
import com.umeng.socialize.UMShareAPI;

public class WebUrlContentActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleLayout;

    private FrameLayout videoContainer;

    private ImageView failImage;

    private ProgressBar progressBar;

    private WebView webView;

    private TextView titleText, shareButton, backButton;

    private View customView, loadingView;

    private CustomChromeClient chromeClient;

    private String htmlUrl;

    private WebChromeClient.CustomViewCallback customViewCallback;

    private TopShareData shareData;

    private ShareDialogHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_video_content);

        initData();
        initViews();

        // This check runs after initViews has already started loading htmlUrl. When offline, the
        // WebView is hidden and the failure image shown in its place.
        if (!NetworkUtils.isConnected(this)) {
            webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
            showToast(R.string.network_error_text);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // Replacing the page with a blank one stops its media and scripts. Because onResume
        // reloads htmlUrl, the page starts over each time the screen returns.
        webView.loadUrl("about:blank");
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.loadUrl(htmlUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share library, so share flows started from the share
        // dialog can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadUrl("about:blank");
        NavigatorHolder.getBus().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press closes a full screen video if one is showing and consumes the key.
        // Otherwise the page is blanked and the activity finishes. Repeated key events fall
        // through to the default handling.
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
            case R.id.top_content_fail:
                // While offline, a tap on the failure image only shows a toast. When connected, it
                // reloads the URL and hides the image, and onPageFinished later makes the WebView
                // visible again.
                if (!NetworkUtils.isConnected(this)) {
                    showToast(R.string.network_error_text);
                    return;
                }
                webView.loadUrl(htmlUrl);
                failImage.setVisibility(View.GONE);
                break;
            case R.id.share_title_back:
                finish();
                webView.loadUrl("about:blank");
                break;
            case R.id.share_title_btn:
                // Share data comes from the optional shareExtra extra. Without it, the share
                // button only shows an error toast.
                if (shareData == null) {
                    showToast(R.string.share_error);
                    return;
                }

                shareHelper.showShareDialog(this, shareData);
                break;
        }
    }

    private void initData() {
        NavigatorHolder.getBus().register(this);
        shareHelper = new ShareDialogHelper(this);
        htmlUrl = getIntent().getStringExtra("htmlUrl");
        shareData = (TopShareData) getIntent().getSerializableExtra("shareExtra");
    }

    private void initViews() {

        // The progress bar is built in code and added as a child of the WebView, 10 pixels high at
        // the top-left corner, so it sits over the page. CustomChromeClient sets its progress and
        // visibility.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0);
        progressBar.setLayoutParams(params);

        titleLayout = (RelativeLayout) findViewById(R.id.top_video_content_title);

        backButton = (TextView) titleLayout.findViewById(R.id.share_title_back);
        backButton.setOnClickListener(this);

        titleText = (TextView) titleLayout.findViewById(R.id.share_title_textView);
        // The title view is hidden, so the text set on the next line does not show.
        titleText.setVisibility(View.GONE);
        titleText.setText("资讯");

        shareButton = (TextView) titleLayout.findViewById(R.id.share_title_btn);// 分享按钮
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);

        videoContainer = (FrameLayout) findViewById(R.id.top_video_view);
        webView = (WebView) findViewById(R.id.top_video_content_view);
        webView.addView(progressBar);

        failImage = (ImageView) findViewById(R.id.top_content_fail);
        failImage.setOnClickListener(this);

        chromeClient = new CustomChromeClient(this);
        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage, geolocation and form data saving are turned on. Wide viewport
        // together with overview mode scales pages to fit the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/com.dalvizo.copd/databases/");
        settings.setDomStorageEnabled(true);

        String userAgent = settings.getUserAgentString();
        // The user agent is the WebView default as changed by AppUtils.buildUserAgent.
        settings.setUserAgentString(AppUtils.buildUserAgent(userAgent, this));

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new ContentWebViewClient());
        webView.loadUrl(htmlUrl);
    }

    public class ContentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView rather than being handed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Once a page finishes with the fail image gone (a retry), this undoes the hide done on
            // error or when offline.
            if (webView.getVisibility() == View.GONE && failImage.getVisibility() != View.VISIBLE)
                webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On an error the WebView is blanked and hidden and the failure image is shown;
            // tapping the image retries.
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
        }
    }

    public class CustomChromeClient extends WebChromeClient {
        private Context context;

        public CustomChromeClient(Context context) {
            this.context = context;
        }

        /**
         * A custom view counts as showing whenever customView is set. onShowCustomView sets it and
         * onHideCustomView clears it.
         */
        public boolean isCustomViewShowing() {
            return customView != null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Any lower value shows it again and updates it, so each new
            // page load brings the bar back.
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
            // Only one custom view is kept at a time. A second request is declined at once through
            // its callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The container stays hidden while the view is added and is shown afterwards.
            videoContainer.setVisibility(View.GONE);

            videoContainer.addView(view);
            customView = view;
            customViewCallback = callback;

            videoContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Removes the view and clears customView, so isCustomViewShowing returns false. It
            // then hides the container and tells the WebView, through the saved callback, that the
            // view is gone.
            if (customView == null)
                return;

            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;

            videoContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The loading view is inflated once and reused for later video loads.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }

            return loadingView;
        }
    }
}
