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
 * Stand-in for the maker's video player library (dalvizo.mjcvideoplayer, not served; its names are
 * kept as the app calls them): a plain player. a(url, objects) sets the video up, the start
 * button n plays or pauses it with MediaPlayer on a SurfaceView, e is the cover image, a the
 * back button, l() turns the screen to landscape, and p() releases whatever is playing.
 */
public class f extends FrameLayout {
    private static MediaPlayer current;

    public View a;
    public ImageView e;
    public TextView n;
    private final SurfaceView surface;
    private String url;
    private Object[] objects;
    private MediaPlayer player;
    private b_2 buriedPoint;

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        e = new ImageView(context);
        addView(e, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
        a = back;
        addView(a, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        n = new TextView(context);
        n.setText("播放");
        n.setTextColor(Color.WHITE);
        n.setPadding(32, 32, 32, 32);
        n.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrPause();
            }
        });
        addView(n, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public boolean a(String url, Object... objects) {
        this.url = url;
        this.objects = objects;
        return true;
    }

    public void setJcBuriedPointStandard(b_2 buriedPoint) {
        this.buriedPoint = buriedPoint;
    }

    private void startOrPause() {
        // p() may have released this player meanwhile.
        if (player != current) player = null;
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                n.setText("播放");
            } else {
                player.start();
                n.setText("暂停");
                if (buriedPoint != null) buriedPoint.d(url, objects);
            }
            return;
        }
        if (url == null) return;
        p();
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            SurfaceHolder holder = surface.getHolder();
            if (holder.getSurface() != null && holder.getSurface().isValid()) player.setDisplay(holder);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    e.setVisibility(GONE);
                    mp.start();
                }
            });
            player.prepareAsync();
            current = player;
            n.setText("暂停");
            if (buriedPoint != null) buriedPoint.a(url, objects);
        } catch (Exception ex) {
            player = null;
            if (buriedPoint != null) buriedPoint.b(url, objects);
        }
    }

    public void l() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void p() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
