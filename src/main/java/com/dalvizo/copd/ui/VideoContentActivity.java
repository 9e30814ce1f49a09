/*
 * Shows a video lesson: a native player for a direct stream URL sits above a WebView that loads
 * the lesson page, with share and like counters below. onCreate first reads the intent extras in
 * initData and then wires the views in initViews, which depends on the fields initData stored. The
 * WebView's chrome client moves fullscreen web video into a separate container, and the back key
 * closes that container before it closes the screen. An orientation listener sends the player to
 * fullscreen when the device turns to landscape after playback has started. Like taps and share
 * events raise local counters, update the labels and send requests through ApiClient without
 * waiting for the result.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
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

import com.logging.log.Logger;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.SyncStopEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.TopShareData;
import com.dalvizo.copd.helper.ShareDialogHelper;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.MyJCVideoPlayer;
import com.dalvizo.copd.view.ThumbCommentView;
import com.umeng.socialize.UMShareAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

public class VideoContentActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout titleBar;

    private TextView     backButton;

    private TextView     titleView;

    private WebView webView;

    /**
     * Set only by callbacks onClickStartIcon and onClickResume of buriedPointListener and never
     * cleared here. It gates the delayed landscape call.
     */
    private boolean playerStarted = false;

    /**
     * Flipped on every onPageFinished; the page is revealed only when the flip leaves it true,
     * which happens on the first, third and later odd-numbered finishes.
     */
    private boolean              pageToggled = false;

    /**
     * Callback that arrives with the current custom view; onHideCustomView calls it so the WebView
     * knows its fullscreen view was closed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Fullscreen view supplied by the WebView; it is non-null exactly while it sits inside
     * videoContainer, and both the back key and hasCustomView test it.
     */
    private View                 customView;

    private FrameLayout videoContainer;

    /**
     * Inflated lazily by getVideoLoadingProgressView and then reused for later requests.
     */
    private View loadingView;

    private LinearLayout shareLikeLayout;

    /**
     * 分享按钮
     */
    private ThumbCommentView shareView;

    /**
     * 点赞按钮
     */
    private ThumbCommentView likeView;

    /**
     * Seeded from the "zanNum" and "shareNum" extras in initData, then raised by one for each like
     * tap or share event; it is never lowered, so the labels show the local totals.
     */
    private int likeCount = 0;
    private int shareCount = 0;

    private ProgressBar    progressBar;

    private MyJCVideoPlayer videoPlayer;

    private String videoUri;
    private String videoUrl;

    private String videoTitle, preImage;

    private VideoChromeClient chromeClient;

    /**
     * Landscape latch set by the orientation listener, so that turning to landscape triggers
     * fullscreen once rather than on every sensor reading while the device stays sideways; turning
     * back to portrait clears it.
     */
    private boolean fullscreen = false;

    /**
     * Cancelled in cancelTimers during onDestroy when non-null.
     */
    private Timer timer;

    private TimerTask timerTask;

    /**
     * Built in initData, enabled in onResume and disabled in onPause, so rotation is tracked only
     * while the activity is in the foreground.
     */
    private OrientationEventListener orientationListener;

    private TopShareData shareData;
    private ShareDialogHelper shareHelper;

    /**
     * Registered in initData and unregistered in onDestroy; it delivers SyncStopEvent to
     * shareEvent and carries the lesson-liked post.
     */
    private EventPoster eventBus;

    /**
     * Created on the thread that builds the activity, so runnables posted from the orientation
     * listener run on that thread; its only use is the delayed enterFullScreen call.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_content_layout);
        // initData must run first: initViews reads the title, URLs and counts that it stores, and
        // showLoading runs before any view lookup.
        initData();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // Stops every player of the video library when the activity leaves the foreground, so
        // playback does not go on in the background.
        dalvizo.mjcvideoplayer.JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        if (orientationListener != null) {
            orientationListener.enable();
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
        // Loading a blank page stops any media still playing in the web page before the activity
        // goes away.
        webView.loadUrl("about:blank");
        cancelTimers();
        // Pairs with the register call in initData, so events stop reaching this destroyed
        // activity.
        eventBus.unregister(this);
    }

    /**
     * Subscriber method marked with @Subscribe. Every SyncStopEvent counts as one share whatever its
     * content. The label is raised before the request and is never rolled back.
     */
    @Subscribe
    public void shareEvent(SyncStopEvent event) {
        shareCount++;
        shareView.setTcText(String.valueOf(shareCount));
        postShare();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; repeated presses and other keys fall through
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (chromeClient.hasCustomView()) {
                // An open fullscreen web video is closed first and the key is consumed, so a
                // second back press is needed to leave the screen.
                chromeClient.onHideCustomView();
                return true;
            } else {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hosts fullscreen web video and supplies its loading view; it reads and writes the activity's
     * customView, customViewCallback, videoContainer and loadingView fields.
     */
    public class VideoChromeClient extends WebChromeClient {

        private Context context;

        public VideoChromeClient(Context context) {
            this.context = context;
        }

        public boolean hasCustomView() {
            return customView != null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is shown at a time; a second request is refused by telling its
            // callback at once that it is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The container stays gone while the new view is attached and is shown only after the
            // view and its callback are stored.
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
            // customView is cleared before the callback fires, so hasCustomView already reports
            // false if the WebView calls back into this client.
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

    public class VideoWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: the first finish flips false to true, which shows the page and hides the
            // loading indicator; the second finish flips it back to false and changes nothing.
            pageToggled = !pageToggled;
            if (pageToggled) {
                webView.setVisibility(View.VISIBLE);
                hideLoading();
            }
            // Runs on every finish and hides the page's first video element and the first element
            // that carries both classes "text-center" and "mtop35".
            String js="javascript:"+
                    "document.documentElement.getElementsByTagName(\"video\")[0].style.setProperty('display','none',null);" +
                    "document.getElementsByClassName(\"text-center mtop35\")[0].style.setProperty('display','none',null);";
            webView.loadUrl(js);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link navigation inside this WebView instead of handing
            // it to another app.
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.video_content_title_back:
                finish();
                break;
            case R.id.bottom_share_view:
                // Sharing needs the serialized share data from the intent; without it only an
                // error toast is shown.
                if (shareData == null) {
                    showToast(R.string.share_error);
                    return;
                }
                shareHelper.showShareDialog(this, shareData);
                break;
            case R.id.bottom_like_view:
                // The counter rises before the request and stays raised whatever the server
                // answers, because postLike ignores the result.
                likeCount++;
                postLike();
                // Tells other bus subscribers that a lesson was liked.
                eventBus.postLessonLiked();
                likeView.setTcText(String.valueOf(likeCount));
                break;
        }
    }

    private void initData() {
        initOrientationListener();
        eventBus = new EventPoster();
        eventBus.register(this);
        shareHelper = new ShareDialogHelper(this);
        showLoading();
        videoUri = getIntent().getStringExtra("video_uri");
        videoTitle = getIntent().getStringExtra("video_title");
        preImage = getIntent().getStringExtra("preImg");
        videoUrl = getIntent().getStringExtra("videoUrl");
        Logger.debug("videoUrl is " + videoUrl);
        // Stays null when the extra is absent, and the share button checks for exactly that before
        // opening the dialog.
        shareData = (TopShareData) getIntent().getSerializableExtra("video_data");
        if (shareData != null) {
            if (!TextUtils.isEmpty(shareData.getTitle())) {
                shareData.getTitle();
            }
            if (!TextUtils.isEmpty(shareData.getDesc())) {
                shareData.getDesc();
            }
        }
        // The counts arrive as strings and are parsed here; initViews then writes them into the
        // share and like labels.
        shareCount = ParseUtils.parseInt(getIntent().getStringExtra("shareNum"));
        likeCount = ParseUtils.parseInt(getIntent().getStringExtra("zanNum"));
    }

    private void initViews() {
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The bar is 10 pixels tall, full width and pinned at the WebView's top-left corner,
        // because the WebView places its children at absolute positions.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
        shareLikeLayout = (LinearLayout) findViewById(R.id.video_share_like);
        titleBar = (RelativeLayout) findViewById(R.id.video_content_title);
        backButton = (TextView) findViewById(R.id.video_content_title_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) titleBar.findViewById(R.id.video_content_title_textView);
        if (!TextUtils.isEmpty(videoTitle)) {
            titleView.setText(videoTitle);
        }
        shareView = (ThumbCommentView) shareLikeLayout.findViewById(R.id.bottom_share_view);
        shareView.setOnClickListener(this);
        shareView.setTcResource(R.mipmap.video_content_share);
        shareView.setTcText(String.valueOf(shareCount));
        likeView = (ThumbCommentView) shareLikeLayout.findViewById(R.id.bottom_like_view);
        likeView.setOnClickListener(this);
        likeView.setTcResource(R.mipmap.video_like_icon);
        likeView.setTcText(String.valueOf(likeCount));
        videoPlayer = (MyJCVideoPlayer) findViewById(R.id.video_content_player);
        if (!TextUtils.isEmpty(videoUrl)) {
            // The player is set up only when a direct video URL was passed in the intent.
            videoPlayer.setUp(videoUrl, new Object[]{""});
        }
        // Start and resume clicks reported through this listener set playerStarted, which the
        // orientation listener needs before it will enter fullscreen.
        videoPlayer.setJcBuriedPointStandard(buriedPointListener);
        videoPlayer.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoContainer = (FrameLayout) findViewById(R.id.video_view);
        webView = (WebView) findViewById(R.id.video_content_view);
        webView.addView(progressBar);
        chromeClient = new VideoChromeClient(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);

        // 启用地理定位
        settings.setGeolocationEnabled(true);

        // Extends the WebView's default user agent instead of replacing it.
        settings.setUserAgentString(AppUtils.buildUserAgent(settings.getUserAgentString(), this));
        // 设置定位的数据库路径
        settings.setGeolocationDatabasePath("/data/data/com.ibreathcare.asthma/databases/");
        // 开启DOM storage API 功能
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new VideoWebClient());
        if (!TextUtils.isEmpty(videoUri)) {
            // The title is set a second time here, but only when a page URL is present.
            webView.loadUrl(videoUri);
            titleView.setText(videoTitle);
        }

        if (!TextUtils.isEmpty(preImage)) {
            // Picasso loads the preview image asynchronously into the player's cover, which was
            // set to center-crop above.
            Picasso.with(this).load(preImage).into(videoPlayer.coverImage);
        }
    }

    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, which is reported when the
                // device lies flat; such readings are ignored.
                if (rotation == -1) {
                    return;
                }
                // A reading within ten degrees of a right angle snaps to it and any other reading
                // is dropped; for example 85 becomes 90 while 45 returns early, so tilts between
                // positions never change state.
                if ((rotation > 350 || rotation < 10)) {
                    rotation = 0;
                } else if (rotation > 80 && rotation < 100) {
                    rotation = 90;
                } else if (rotation > 170 && rotation < 190) {
                    rotation = 180;
                } else if (rotation > 260 && rotation < 280) {
                    rotation = 270;
                } else {
                    return;
                }
                // Turning back to portrait only clears the latch; nothing here takes the player
                // out of fullscreen.
                if (rotation == 0 || rotation == 180) {
                    // 竖屏
                    if (fullscreen) {
                        fullscreen = false;
                    }
                } else if (rotation == 90 || rotation == 270) {
                    // 横屏
                    if (!fullscreen) {
                        fullscreen = true;
                        if (playerStarted) {
                            // Fullscreen starts 100 ms later on the handler, and only if the user
                            // has already started or resumed playback, so turning the device
                            // before pressing play does nothing.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    videoPlayer.enterFullScreen();
                                }
                            }, 100);
                        }
                    }
                }
            }
        };
    }

    /**
     * Of all these callbacks only onClickStartIcon and onClickResume do anything, and both mark
     * the player as started.
     */
    private dalvizo.mjcvideoplayer.JCBuriedPointStandard buriedPointListener = new dalvizo.mjcvideoplayer.JCBuriedPointStandard() {

        @Override
        public void onClickStartIcon(String url, Object... objects) {
            playerStarted = true;
        }

        @Override
        public void onClickStartError(String url, Object... objects) {

        }

        @Override
        public void c(String url, Object... objects) {

        }

        @Override
        public void onClickResume(String url, Object... objects) {
            playerStarted = true;
        }

        @Override
        public void e(String url, Object... objects) {

        }

        @Override
        public void f(String url, Object... objects) {

        }

        @Override
        public void g(String url, Object... objects) {

        }

        @Override
        public void h(String url, Object... objects) {

        }

        @Override
        public void i(String url, Object... objects) {

        }

        @Override
        public void j(String url, Object... objects) {

        }

        @Override
        public void k(String url, Object... objects) {

        }

        @Override
        public void l(String url, Object... objects) {

        }

        @Override
        public void m(String url, Object... objects) {

        }

        @Override
        public void n(String url, Object... objects) {

        }

        @Override
        public void o(String url, Object... objects) {

        }

        @Override
        public void p(String url, Object... objects) {

        }

        @Override
        public void q(String url, Object... objects) {

        }

    };

    /**
     * Either object may be null, so each is cancelled separately.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * 上传分享信息
     */
    private void postShare() {
        // Both callbacks are empty, so neither success nor failure changes the share count already
        // on screen.
        ApiClient.getInstance(this).shareVideoLesson(new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {

            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {

            }
        });
    }

    /**
     * 点赞
     */
    private void postLike() {
        // Works like postShare: the like counter and label were updated before this call and its
        // outcome does not touch them.
        ApiClient.getInstance(this).likeVideoLesson(new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {

            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {

            }
        });
    }
}
