/*
 * A TextView that toggles a voice clip on tap. All instances share one static MediaPlayer and one
 * static reference to the view that is playing, so starting a clip in one view stops any other.
 * play only binds a clip; onClick starts it asynchronously; stopAll releases the player and
 * redraws the view that was playing.
 */
package com.dalvizo.copd.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A voice clip in a post or reply: shows its length; a tap plays it and a second tap stops it.
 * One clip plays at a time in the whole app.
 */
public class AudioPlayView extends TextView implements View.OnClickListener {
    private static MediaPlayer player;
    private static AudioPlayView playing;

    private String url;
    private int length;

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** Binds the clip to this view; nothing plays until it is tapped. */
    public void play(String url, int lengthSeconds) {
        // A reused view rebound to a different clip stops its playback; rebound to the same URL,
        // it keeps playing and keeps the ■ mark.
        if (playing == this && !sameUrl(url)) stopAll();
        this.url = url;
        this.length = lengthSeconds;
        showLength();
    }

    private boolean sameUrl(String other) {
        return url == null ? other == null : url.equals(other);
    }

    private void showLength() {
        setText(playing == this ? "■ " + length + "\"" : "▶ " + length + "\"");
    }

    @Override
    public void onClick(View v) {
        // Read before stopAll clears playing, so a second tap on the playing view only stops it.
        boolean wasPlaying = playing == this;
        stopAll();
        if (wasPlaying || url == null) return;
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAll();
                }
            });
            player.prepareAsync();
            // Set only after prepareAsync returns; a throw before this point leaves playing null,
            // and the catch releases the player.
            playing = this;
        } catch (Exception e) {
            stopAll();
        }
        showLength();
    }

    /** Stops whatever clip is playing. */
    public static void stopAll() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared before the redraw so that showLength draws the ▶ mark.
        AudioPlayView last = playing;
        playing = null;
        if (last != null) last.showLength();
    }
}
