/*
 * Wraps one lazily created MediaPlayer that prepare loads synchronously and seeks to the start
 * time; play starts it and begins a main-thread poll that pauses playback and reports completion
 * once the position reaches the end time. With the default end of Long.MAX_VALUE the poll never
 * stops it, and the player's own completion callback reports the end of the file. Calls go
 * setDataSource, prepare (or start, which does both), then play, pause or seekTo; release drops
 * the player, and the next prepare creates a fresh one.
 */
package com.jalralin.playback;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays one sound file, or the part [start, end] (microseconds) of it, with the platform's
 * {@link MediaPlayer}; tells its listener when the part was played to its end.
 */
public class AudioPlayer {

    public interface PlaybackListener {
        void onPlaybackCompleted();

        default void onPlaybackPrepared() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private PlaybackListener listener;
    private String path;
    private long startUs;
    private long endUs = Long.MAX_VALUE;
    private boolean prepared;

    /**
     * Runs every 50 ms, so playback can pass endUs by up to about that much: with endUs 3,000,000,
     * a check at 2,980 ms keeps going and one at 3,030 ms pauses. Polling ends once the player is
     * paused or released.
     */
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                if (getPosition() >= endUs) {
                    player.pause();
                    if (listener != null) {
                        listener.onPlaybackCompleted();
                    }
                    return;
                }
                handler.postDelayed(this, 50);
            }
        }
    };

    /** Makes the platform player ready for a source. */
    public void initialize() {
        if (player == null) {
            player = new MediaPlayer();
            // Fires at the real end of the file, which the poll reaches first only when endUs lies
            // before it.
            player.setOnCompletionListener(mp -> {
                if (listener != null) {
                    listener.onPlaybackCompleted();
                }
            });
            player.setOnPreparedListener(mp -> {
                prepared = true;
                if (listener != null) {
                    listener.onPlaybackPrepared();
                }
            });
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /** Plays {@code path} between the two times (microseconds) from the next {@link #prepare()}. */
    public void setDataSource(String path, long startUs, long endUs) {
        this.path = path;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public void setSource(String path, int startUs, long endUs) {
        setDataSource(path, startUs, endUs);
    }

    /** Loads the source; false when it can't be read. */
    public boolean prepare() {
        initialize();
        // Cleared first so a failed load leaves play, seekTo and getPosition inert.
        prepared = false;
        try {
            // reset returns a used player to its idle state so a new source can be set.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            prepared = true;
            // MediaPlayer seeks in milliseconds, truncating: a start of 1,500,999 us seeks to
            // 1,500 ms.
            player.seekTo((int) (startUs / 1000));
            if (listener != null) {
                listener.onPlaybackPrepared();
            }
            return true;
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            return false;
        }
    }

    public void play() {
        if (player == null || !prepared) {
            return;
        }
        player.start();
        // Removing before posting keeps a single poll chain when play is called again.
        handler.removeCallbacks(endCheck);
        handler.post(endCheck);
    }

    /** Loads the source and plays it. */
    public void start() {
        if (prepare()) {
            play();
        }
    }

    public void pause() {
        handler.removeCallbacks(endCheck);
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** The position in the file, microseconds. */
    public long getPosition() {
        // MediaPlayer reports milliseconds; multiplying by 1000 gives microseconds.
        return player != null && prepared ? player.getCurrentPosition() * 1000L : 0L;
    }

    public void seekTo(long timeUs) {
        if (player != null && prepared) {
            player.seekTo((int) (timeUs / 1000));
        }
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void release() {
        handler.removeCallbacks(endCheck);
        if (player != null) {
            player.release();
            // Nulled so initialize builds a new player on the next prepare.
            player = null;
        }
        prepared = false;
    }
}
