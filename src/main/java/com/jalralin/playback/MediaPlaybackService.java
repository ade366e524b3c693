/*
 * A MediaBrowserServiceCompat that exposes one MediaSessionCompat and an empty browse tree, so
 * clients drive it only through the session's transport controls. Playing a media id releases any
 * current MediaPlayer and prepares a new one asynchronously; the session state moves from
 * buffering to playing, or to error, and to stopped at the end of the sound. Each state change
 * publishes the player's position and the three supported actions.
 */
package com.jalralin.playback;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the store's songs and sound effects for the lists that offer them: a media id is the
 * (URL-encoded) path or address of the sound; play, pause and stop come through the session, whose
 * state the lists follow.
 */
public class MediaPlaybackService extends MediaBrowserServiceCompat {
    private MediaSessionCompat session;
    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "MediaPlaybackService");
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // The id arrives URL-encoded and is decoded back to the path or address the player
                // loads.
                play(Uri.decode(mediaId));
            }

            @Override
            public void onPlay() {
                // Resumes the current player; with none, nothing happens and no state is
                // published.
                if (player != null) {
                    player.start();
                    setState(PlaybackStateCompat.STATE_PLAYING);
                }
            }

            @Override
            public void onPause() {
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
                // Published even with no player, so the session reports paused after every pause
                // request.
                setState(PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void onStop() {
                // Released first, so the stopped state carries position 0.
                release();
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        });
        session.setActive(true);
        setSessionToken(session.getSessionToken());
        setState(PlaybackStateCompat.STATE_NONE);
    }

    private void play(String path) {
        // Only one sound plays at a time; starting another drops the old player first.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(mp -> {
                mp.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            });
            player.setOnCompletionListener(mp -> setState(PlaybackStateCompat.STATE_STOPPED));
            player.setOnErrorListener((mp, what, extra) -> {
                setState(PlaybackStateCompat.STATE_ERROR);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener, which would overwrite STATE_ERROR with STATE_STOPPED.
                return true;
            });
            setState(PlaybackStateCompat.STATE_BUFFERING);
            player.prepareAsync();
        } catch (Exception e) {
            // A setDataSource or prepareAsync call that throws ends here; the player stays
            // allocated until the next play, stop or destroy.
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    private void setState(int state) {
        // The position is the player's in milliseconds, at normal speed (1f).
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_STOP)
                .setState(state, player != null ? player.getCurrentPosition() : 0, 1f)
                .build());
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets a root, so any package can connect to the session.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Browsing yields no items; sounds are named only by the media id passed to play.
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        release();
        // The player is released before the session, so nothing keeps playing once the session is
        // gone.
        session.release();
        super.onDestroy();
    }
}
