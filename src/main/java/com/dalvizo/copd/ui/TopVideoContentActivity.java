/*
 * Shows a video lesson page in a WebView and lets the user share it. onCreate reads the lesson id
 * and an optional share payload from the launching Intent, builds the page address from a prefix
 * plus that id, sets up the WebView and loads the page. The page is reloaded on every resume and
 * replaced with a blank page on pause, back and destroy, so playback stops whenever the screen
 * leaves the foreground. VideoChromeClient moves the page's full-screen video view into
 * videoContainer and back out. The back key asks it first, so a back press leaves full-screen
 * before it closes the activity.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.data.TopShareData;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.helper.ShareDialogHelper;
import com.dalvizo.copd.util.AppUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class TopVideoContentActivity extends BaseActivity implements View.OnClickListener {
    private final String devVideoUrlPrefix = "http://dev.copd-app.example/asthma-app/html/video_view.htm?id=";//测试网络
    /**
     * The host part comes from the system property copd.web.baseUrl when it is set, and otherwise
     * from the built-in default; the lesson id is appended directly after "id=".
     */
    private final String videoUrlPrefix = System.getProperty("copd.web.baseUrl", "http://service.copd-app.example") + "/asthma-app/html/video_view.htm?id=";//正式网络
    private TextView backButton;
    private TextView titleView;
    private TextView shareButton;
    private String lessonId;
    private RelativeLayout titleLayout;
    private WebView webView;
    /**
     * Built once in loadIntentData and loaded both by initViews and by every onResume.
     */
    private String videoUrl;//视频播放的页面地址
    private ProgressBar loadingProgressBar;
    private TopShareData shareData;
    private ShareDialogHelper shareHelper;
    private FrameLayout videoContainer;
    private VideoChromeClient chromeClient;
    /**
     * Non-null exactly while a full-screen video view is attached to videoContainer;
     * isCustomViewShown and both custom-view callbacks rely on this.
     */
    private View customView;//全屏视频
    private View loadingView;
    /**
     * Supplied by the WebView with the current full-screen view; onHideCustomView invokes it so
     * the page knows full-screen has ended.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_video_content);
        // Must run before initViews, because initViews loads videoUrl, which is built here.
        loadIntentData();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // Swapping in a blank page stops any media still playing while the activity is hidden;
        // onResume loads videoUrl again, so the page starts over from its initial state.
        webView.loadUrl("about:blank");

    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // onResume also runs right after onCreate, so on first launch the page is requested twice:
        // once in initViews and once here.
        webView.loadUrl(videoUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share SDK so it can complete flows started from
        // the share dialog.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);//这个应该是处理授权相关
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadUrl("about:blank");
        webView.destroy();
        // Pairs with the register call in loadIntentData.
        NavigatorHolder.getBus().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled; repeat events from holding the key
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // While a video is full-screen, back only leaves full-screen and consumes the event.
            if (chromeClient.isCustomViewShown()) {//全屏时点击返回是隐藏WebView而不是返回
                chromeClient.onHideCustomView();
                return true;
            } else {
                webView.loadUrl("about:blank");
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_title_back:
                finish();
                webView.loadUrl("about:blank");
                break;
            case R.id.share_title_btn:
                // shareData comes from the optional "shareExtra" extra, so it is null when the
                // launcher did not supply one.
                if (shareData == null) {
                    showToast(R.string.share_error);
                    return;
                }
                shareHelper.showShareDialog(this, shareData);
                break;
        }
    }

    /**
     * Load data passed from previous activity.
     */
    private void loadIntentData() {
        NavigatorHolder.getBus().register(this);
        shareHelper = new ShareDialogHelper(this);
        Intent intent = getIntent();
        // If the extra is missing, this is null and the concatenation below yields the prefix
        // followed by "null".
        lessonId = intent.getStringExtra("lessionId");
        videoUrl = videoUrlPrefix + lessonId;
        shareData = (TopShareData) intent.getSerializableExtra("shareExtra");
    }

    /**
     * 初始化 UI 组件
     */
    private void initViews() {
        //进度条
        loadingProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 10 pixels tall, placed at the WebView's top-left corner so the bar overlays
        // the top edge of the page.
        AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0);
        loadingProgressBar.setLayoutParams(param);
        //标题
        titleLayout = (RelativeLayout) findViewById(R.id.top_video_content_title);
        backButton = (TextView) titleLayout.findViewById(R.id.share_title_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) titleLayout.findViewById(R.id.share_title_textView);
        titleView.setText(R.string.title_video_teach_text);
        shareButton = (TextView) titleLayout.findViewById(R.id.share_title_btn);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        videoContainer = (FrameLayout) findViewById(R.id.top_video_view);

        //网页内容
        webView = (WebView) findViewById(R.id.top_video_content_view);
        // Added as a child of the WebView itself; VideoChromeClient.onProgressChanged shows it,
        // updates it and hides it.
        webView.addView(loadingProgressBar);
        chromeClient = new VideoChromeClient(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);//设置适应屏幕
        webSettings.setSaveFormData(true);//保存表单数据
        webSettings.setJavaScriptEnabled(true);//启用支持javascript
        webSettings.setGeolocationEnabled(true);//启动定位
        webSettings.setGeolocationDatabasePath("/data/data/com.ibreathcare.asthma/databases/");//设置定位的数据库路径
        webSettings.setDomStorageEnabled(true);
        // The default user agent is handed to AppUtils.buildUserAgent, and its result replaces it.
        webSettings.setUserAgentString(AppUtils.buildUserAgent(webSettings.getUserAgentString(),this));
        webView.setWebChromeClient(chromeClient);
        // UrlWebViewClient returns false for every URL, so all navigation stays inside this
        // WebView.
        webView.setWebViewClient(new UrlWebViewClient());
        //加载需要显示的网页
        webView.loadUrl(videoUrl);

    }

    /**
     * Inner class so it can read and write the activity's customView, customViewCallback,
     * videoContainer, loadingProgressBar and loadingView fields.
     */
    public class VideoChromeClient extends WebChromeClient {

        private Context context;

        public VideoChromeClient(Context context){
            this.context = context;
        }

        public boolean isCustomViewShown(){
            return customView != null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // At 100 the bar is hidden; any lower value shows it again if it was hidden, so a
            // later navigation displays progress too. For example, 30 shows the bar at 30 and 100
            // hides it.
            if (newProgress == 100) {
                loadingProgressBar.setVisibility(View.GONE);
            } else {
                if (loadingProgressBar.getVisibility() == View.GONE)
                    loadingProgressBar.setVisibility(View.VISIBLE);
                loadingProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // 如果一个视图已经存在，那么立刻终止
            if (customView != null) {
                // Only one full-screen view is allowed at a time; a second request is refused at
                // once through its own callback, and the first view stays in place.
                callback.onCustomViewHidden();
                return;
            }
            // The container stays hidden while the view is added and becomes visible only once it
            // holds the full-screen view.
            videoContainer.setVisibility(View.GONE);

            videoContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {

            if (customView == null) {//不是全屏播放状态
                return;
            }

            // The order matters: detach the view, clear customView so isCustomViewShown reports
            // false, hide the container, then tell the WebView through the saved callback.
            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once, on first request, and the same view is returned every later time.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }

    }

    public class UrlWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself instead of handing it to
            // another app.
            return false;
        }

    }

    /**
     * 分享结果
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };


}
