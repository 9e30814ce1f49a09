/*
 * Shows a lesson page in a WebView: start() packs the page URL and a post id into the intent,
 * initData reads them back, and initViews configures the WebView and loads the URL. If the network
 * is down at creation, a retry image replaces the page, and tapping the image reloads it; page
 * load errors switch to the same image. A loading dialog covers each online load until the page
 * finishes or fails. The page is blanked on pause and reloaded on resume, and a chrome client
 * moves fullscreen web video into a separate container that the back key closes first.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.DialogUtils;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.view.BaseDialog;

public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener {

    private TextView     backButton;

    private String postId;

    private EventPoster eventBus;

    private View         loadingView;

    private ProgressBar  progressBar;

    private WebView      webView;

    private ImageView    failImage;

    private String url;

    /**
     * Set when the network is unavailable at creation.
     */
    private boolean error = false;

    private FrameLayout videoContainer;

    private PreviewChromeClient chromeClient;

    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Non-null exactly while a fullscreen web video is attached to videoContainer.
     */
    private View                 customView;

    /**
     * Created only on the online paths, so it may still be null when dismissLoading runs.
     */
    private BaseDialog loadingDialog;

    /**
     * The extra keys used here must match the ones initData reads.
     */
    public static void start(Context context, String url, String id) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("lessionUrl", url);
        intent.putExtra("postId", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_preview_layout);
        initData();
        // initData must run first so that initViews has the URL it loads.
        initViews();

        // initViews has already called loadUrl; when offline, the page is hidden and the retry
        // image is shown in its place.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
            error = true;
            showToast(R.string.network_error_text);
        } else {
            // When online, the post id is posted on the event bus and a loading dialog covers the
            // page until PreviewWebClient dismisses it.
            eventBus.postAccount(postId, "-1");
            loadingDialog = DialogUtils.showLoadingDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // The page loads again on every resume, including the first one right after onCreate, so a
        // page blanked in onPause starts over.
        webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // Blanking the page stops any audio or video in it while the activity is not visible.
        webView.loadUrl("about:blank");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadUrl("about:blank");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_back_btn:
                finish();
                break;
            case R.id.video_fail:
                // A retry while offline only repeats the toast and leaves the retry image on
                // screen.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(R.string.network_error_text);
                    return;
                }
                loadingDialog = DialogUtils.showLoadingDialog(this);
                // Hiding the retry image lets onPageFinished reveal the WebView once the reload
                // completes.
                failImage.setVisibility(View.GONE);
                webView.loadUrl(url);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (chromeClient.hasCustomView()) {
                chromeClient.onHideCustomView();
                return true;
            } else {
                // The page is blanked before finishing so that its media stops at once.
                webView.loadUrl("about:blank");
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
        backButton = (TextView) findViewById(R.id.video_back_btn);
        backButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.video_webView);
        webView.addView(progressBar);
        videoContainer = (FrameLayout) findViewById(R.id.video_video_view);
        failImage = (ImageView) findViewById(R.id.video_fail);
        failImage.setOnClickListener(this);

        // 显示进度
        chromeClient = new PreviewChromeClient(this);

        // 激活webview 的javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);

        // 启用地理定位
        settings.setGeolocationEnabled(true);
        // 设置定位的数据库路径
        settings.setGeolocationDatabasePath("/data/data/com.dalvizo.copd/databases/");
        // 开启DOM storage API 功能
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(AppUtils.buildUserAgent(settings.getUserAgentString(), this));
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new PreviewWebClient());
        webView.loadUrl(url);

    }

    private void initData() {

        eventBus = new EventPoster();
        postId = getIntent().getStringExtra("postId");
        url = getIntent().getStringExtra("lessionUrl");
    }

    private void dismissLoading() {
        // The null check covers an offline start where no dialog was created, and isShowing avoids
        // dismissing the dialog twice.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public class PreviewChromeClient extends WebChromeClient {

        private Context context;

        public PreviewChromeClient(Context context) {
            this.context = context;
        }

        public boolean hasCustomView() {
            return customView != null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: at 40 the bar is shown if it was hidden and set to 40; at 100 it is hidden
            // until the next load reports a lower value.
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
            // A second fullscreen request while one is already shown is refused at once.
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
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            // Cleared before the callback fires, so hasCustomView already reports false.
            customView = null;
            videoContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }
    }

    public class PreviewWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissLoading();
            // After an error the retry image is visible, so the finish of the blank page does not
            // reveal the WebView; after a retry the image is gone and the page comes back.
            if (webView.getVisibility() == View.GONE && failImage.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Swaps the page for the retry image and blanks the WebView so that no error page
            // shows; the loading dialog is dismissed here as well.
            webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
            webView.loadUrl("about:blank");
            dismissLoading();
        }
    }

}
