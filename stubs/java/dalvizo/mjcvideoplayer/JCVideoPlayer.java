package dalvizo.mjcvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the maker's video player library (dalvizo.mjcvideoplayer, not served): a plain
 * player. setUp(url, objects) sets the video up, startButton plays or pauses it with MediaPlayer
 * on a SurfaceView, coverImage is the cover image, backButton the back button, enterFullScreen()
 * turns the screen to landscape, and releaseAllVideos() releases whatever is playing.
 */
public class JCVideoPlayer extends FrameLayout {
    private static MediaPlayer current;

    public View backButton;
    public ImageView coverImage;
    public TextView startButton;
    private final SurfaceView surface;
    private String url;
    private Object[] objects;
    private MediaPlayer player;
    private JCBuriedPointStandard buriedPoint;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverImage = new ImageView(context);
        addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setPadding(24, 24, 24, 24);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) ((Activity) getContext()).onBackPressed();
            }
        });
        backButton = back;
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        startButton = new TextView(context);
        startButton.setText("播放");
        startButton.setTextColor(Color.WHITE);
        startButton.setPadding(32, 32, 32, 32);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrPause();
            }
        });
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public boolean setUp(String url, Object... objects) {
        this.url = url;
        this.objects = objects;
        return true;
    }

    public void setJcBuriedPointStandard(JCBuriedPointStandard buriedPoint) {
        this.buriedPoint = buriedPoint;
    }

    private void startOrPause() {
        // releaseAllVideos() may have released this player meanwhile.
        if (player != current) player = null;
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                startButton.setText("播放");
            } else {
                player.start();
                startButton.setText("暂停");
                if (buriedPoint != null) buriedPoint.onClickResume(url, objects);
            }
            return;
        }
        if (url == null) return;
        releaseAllVideos();
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            SurfaceHolder holder = surface.getHolder();
            if (holder.getSurface() != null && holder.getSurface().isValid()) player.setDisplay(holder);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    coverImage.setVisibility(GONE);
                    mp.start();
                }
            });
            player.prepareAsync();
            current = player;
            startButton.setText("暂停");
            if (buriedPoint != null) buriedPoint.onClickStartIcon(url, objects);
        } catch (Exception ex) {
            player = null;
            if (buriedPoint != null) buriedPoint.onClickStartError(url, objects);
        }
    }

    public void enterFullScreen() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
