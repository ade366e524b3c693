/*
 * Hosts a video view made of a full-size surface container with a centered play / pause button,
 * and drives the single MediaPlayer that VideoSizeHolder creates and owns. setUp stores the path,
 * and a tap on the button opens, pauses or resumes the video depending on the player and the state
 * field. applyState can be called before opening to carry a saved position, which the prepared
 * callback seeks to once. The static playing flag is shared by every instance and follows whether
 * playback is running. Open and play failures and back presses are posted on the default EventBus
 * as PlayerEvent values for the hosting screen.
 */
package com.welrolin.screenrecorder.srvideoplay;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * The full-screen player: the video's surface and a play / pause button. A video that cannot be
 * opened or played, or a back press, is posted as a PlayerEvent, which closes the screen.
 */
public class SRVideoPlayer extends FrameLayout {
    /**
     * togglePlayback treats NORMAL and COMPLETE alike: in either state a tap opens the video again
     * from the start.
     */
    public static final int STATE_NORMAL = -1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_COMPLETE = 6;

    /** Whether a video is playing now. */
    public static boolean playing;

    /**
     * VideoSizeHolder.attachView replaces the children of a container like this one with the video
     * surface.
     */
    public final FrameLayout surfaceContainer;
    public final ImageView startButton;
    private String path;
    private String name;
    private String title;
    /**
     * Starts as NORMAL, so the first tap always opens the video rather than resuming it.
     */
    private int state = STATE_NORMAL;
    /**
     * Position in ms to seek to on the next prepare; 0 means start from the beginning, and it is
     * set back to 0 after one use.
     */
    private int resumePositionMs;
    /**
     * The player last returned by VideoSizeHolder.open; the holder can release it, which is why
     * handleBackPress drops this reference.
     */
    private MediaPlayer mediaPlayer;

    public SRVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceContainer = new FrameLayout(context);
        // Added before the button, so the button is drawn above the video.
        addView(surfaceContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(v -> togglePlayback());
    }

    /**
     * Opens the video full screen. fromPage -1: no page to go back to, the main screen follows.
     */
    public static void startPlay(Context context, String path, String title, String name, int fromPage,
                                 boolean showAd, boolean needCheckVideoState) {
        // Forwards every argument, with name passed ahead of title in FullScreenActivity's
        // parameter order.
        FullScreenActivity.startWithOptions(context, path, name, title, fromPage, showAd, needCheckVideoState);
    }

    /**
     * Static, so it releases the shared player whichever instance opened it, and zeroes the stored
     * video size.
     */
    public static void releaseAllPlayers() {
        VideoSizeHolder.getInstance().release();
        playing = false;
    }

    /**
     * Nothing is opened here; the path is read on the next open().
     */
    public void setUp(String path, String name, String title) {
        this.path = path;
        this.name = name;
        this.title = title;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The position waits for the next prepare; width and height go into the shared holder, whose
     * release() inside open() sets them back to 0 until the player reports its own size.
     */
    public void applyState(int state, int positionMs, int durationMs, int width, int height, boolean wasPlaying) {
        this.state = state;
        this.resumePositionMs = positionMs;
        VideoSizeHolder.getInstance().videoWidth = width;
        VideoSizeHolder.getInstance().videoHeight = height;
    }

    private void togglePlayback() {
        // Example: after the video ends the state is COMPLETE, so a tap reopens it; after a pause
        // the player is not playing, so the last branch resumes it without preparing again.
        if (mediaPlayer == null || state == STATE_COMPLETE || state == STATE_NORMAL) {
            open();
        } else if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            mediaPlayer.start();
            onPlaying();
        }
    }

    private void open() {
        try {
            // The holder releases any earlier player first and prepares the new one
            // asynchronously, so playback starts only in the prepared callback below.
            mediaPlayer = VideoSizeHolder.getInstance().open(path, mp -> {
                if (resumePositionMs > 0) {
                    // Seeks before starting so playback resumes at the saved point; clearing it
                    // makes a later reopen after completion start at 0.
                    mp.seekTo(resumePositionMs);
                    resumePositionMs = 0;
                }
                mp.start();
                onPlaying();
            }, mp -> {
                // COMPLETE makes the next tap reopen the video instead of calling start() on a
                // finished player.
                state = STATE_COMPLETE;
                playing = false;
                startButton.setImageResource(android.R.drawable.ic_media_play);
            }, (mp, what, extra) -> {
                playing = false;
                EventBus.getDefault().post(new PlayerEvent(PlayerEvent.TYPE_PLAY_ERROR));
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
        } catch (IOException | RuntimeException e) {
            // IOException from setDataSource or a RuntimeException from the player ends up here;
            // no playback state is changed.
            EventBus.getDefault().post(new PlayerEvent(PlayerEvent.TYPE_OPEN_ERROR));
        }
    }

    /**
     * Shared by the prepared callback and the resume branch, so the state, flag and icon change
     * together.
     */
    private void onPlaying() {
        state = STATE_PLAYING;
        playing = true;
        startButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    public void pausePlayback() {
        // Acts only in PLAYING; a call before opening, or a second call, does nothing.
        if (mediaPlayer != null && state == STATE_PLAYING) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
            playing = false;
            startButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    public void handleBackPress() {
        // Releases the shared player, forgets it and resets to NORMAL so a later tap would open
        // afresh, then tells the host.
        releaseAllPlayers();
        mediaPlayer = null;
        state = STATE_NORMAL;
        EventBus.getDefault().post(new PlayerEvent(PlayerEvent.TYPE_BACK));
    }
}
