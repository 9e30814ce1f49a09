/*
 * Plays one video on a full page, with its URL and cover image passed in through the intent extras
 * set by start. onCreate reads the extras and builds an orientation listener, then sets up the
 * player, loads the cover with Picasso and simulates a tap on the start button. The playback
 * callback sets playStarted. The orientation listener runs only between onResume and onPause. When
 * the device turns to landscape after playback has started, it posts enterFullScreen with a 100 ms
 * delay. onPause also releases all videos, and both the back key and the back button finish the
 * page with a fade and slide-out animation.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.view.MyJCVideoPlayer;
import com.squareup.picasso.Picasso;

import dalvizo.mjcvideoplayer.JCBuriedPointStandard;
import dalvizo.mjcvideoplayer.JCVideoPlayer;

/**
 * 视频播放页面
 */

public class ConsultVideoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Found in initViews and also used by the delayed runnable that the orientation listener
     * posts.
     */
    private MyJCVideoPlayer videoPlayer;

    /**
     * These empty defaults are replaced by getStringExtra, which gives null for an absent extra;
     * the TextUtils.isEmpty checks in initViews treat null and empty alike.
     */
    private String videoUrl = "";
    private String videoPic = "";
    private ImageView backButton;

    private OrientationEventListener orientationListener;// 主要检测屏幕旋转
    /**
     * Changed only by the orientation listener: it is set on entering a landscape band and cleared
     * on entering a portrait band, and the player itself never sets it.
     */
    private boolean isFullScreen = false;
    private boolean playStarted= false; // 播放开始

    /**
     * Built with the no-argument constructor during field initialization, so it posts to the
     * looper of the thread creating the activity, the main thread; handleMessage adds nothing, and
     * the handler is used only for postDelayed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Only callbacks onClickStartIcon and onClickResume set playStarted, and nothing in this class
     * resets it to false.
     */
    private JCBuriedPointStandard buriedPointCallback = new JCBuriedPointStandard() {
        @Override
        public void onClickStartIcon(String url, Object... objects) {
            playStarted = true;
        }

        @Override
        public void p(String url, Object... objects) {
        }

        @Override
        public void onClickStartError(String url, Object... objects) {

        }

        @Override
        public void onClickResume(String url, Object... objects) {
            playStarted = true;
        }

        @Override
        public void c(String url, Object... objects) {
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
        public void q(String url, Object... objects) {
        }
    };
    /**
     * 打开该Activity
     */
    public static void start(Context context, String url, String imgUrl){
        // These extra keys must match the ones read in readIntentExtras.
        Intent intent = new Intent(context, ConsultVideoActivity.class);
        intent.putExtra("videoUrl", url);
        intent.putExtra("videoPic", imgUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and readIntentExtras runs first
        // so that initViews sees the URLs.
        setContentView(R.layout.consult_video_play);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracks rotation only while the page is in the foreground; onPause disables it again.
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // Releases playback when the page leaves the foreground, together with turning off
        // orientation tracking.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews(){
        backButton = (ImageView) findViewById(R.id.consult_video_back);
        backButton.setOnClickListener(this);

        videoPlayer = (MyJCVideoPlayer) findViewById(R.id.consult_video_player);
        // The player is set up only for a non-empty URL, so a missing or empty extra leaves it
        // without a source.
        if(!TextUtils.isEmpty(videoUrl)){
            videoPlayer.setUp(videoUrl, new Object[] {""});
        }
        if(!TextUtils.isEmpty(videoPic)){
            // Picasso loads the cover asynchronously into the player's cover image view.
            Picasso.with(this).load(videoPic).into(videoPlayer.coverImage);
        }

        // Hides the player's own back control, so leaving the page goes through consult_video_back
        // or the back key.
        videoPlayer.backButton.setVisibility(View.GONE);
        // The callback is attached before the start click below is simulated.
        videoPlayer.setJcBuriedPointStandard(buriedPointCallback);
        // performClick runs the start button's click handling in code, so playback is requested as
        // soon as the page is built, with no user tap.
        videoPlayer.startButton.performClick();
    }

    private void readIntentExtras(){
        videoUrl = getIntent().getStringExtra("videoUrl");
        videoPic = getIntent().getStringExtra("videoPic");
        // The listener is created here, during onCreate, so it already exists when onResume
        // enables it.
        initOrientationListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is handled: the page finishes with its exit
        // animation, and super.onKeyDown is not called for that press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            // Must come right after finish() to replace the default exit transition.
            overridePendingTransition(R.anim.alpha_anim, R.anim.slide_out_bottom);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if(id == R.id.consult_video_back){
            finish();
            overridePendingTransition(R.anim.alpha_anim, R.anim.slide_out_bottom);
        }
    }

    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // ORIENTATION_UNKNOWN arrives when the device lies flat and no angle can be read.
                if (rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int orientation = 0;
                // Snaps the angle to a right angle only within 10 degrees either side, bounds
                // excluded. For example, 85 gives 90 and 355 gives 0, while 45, 10 or 350 return
                // early, so in-between angles never change state.
                if (rotation > 350 || rotation < 10) {
                    orientation = 0;
                } else if (rotation > 80 && rotation < 100) {
                    orientation = 90;
                } else if (rotation > 170 && rotation < 190) {
                    orientation = 180;
                } else if (rotation > 260 && rotation < 280) {
                    orientation = 270;
                } else {
                    return;
                }

                // The flag flips only on a change of band, so repeated landscape readings do not
                // post again. For example, 5 then 88 sets it and posts once if playing, a later
                // 272 does nothing, and 183 clears it without calling the player.
                if (isFullScreen) {
                    if ((orientation == 0) || (orientation == 180)) {
                        isFullScreen = false;
                    }
                } else {
                    if ((orientation == 90) || (orientation == 270)) {
                        isFullScreen = true;
                        // Landscape sets isFullScreen even before playback starts, but
                        // videoPlayer.enterFullScreen() is only posted once playStarted is true,
                        // 100 ms later on the main-thread handler.
                        if (playStarted) {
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
}
