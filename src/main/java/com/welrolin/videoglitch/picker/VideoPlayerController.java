/*
 * Drives one MediaPlayer shared by many list rows, each row binding a play icon, a touch target, a
 * bar view and a progress view to one file. bind() tags the row's views. When the row shows the
 * current file, bind() takes over its views and syncs them with the player; other rows are reset.
 * A tap on a different file releases the player, tells the listener and creates a player for the
 * new file, while a tap on the current file toggles it. During playback ProgressHandler ticks
 * every 80 ms to update progress, and release() stops the ticks and frees the player.
 */
package com.welrolin.videoglitch.picker;

import com.welrolin.screenrecorder.picker.MediaFileInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.widget.BarView;
import com.welrolin.screenrecorder.widget.ProgressView;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoPlayerController implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        View.OnClickListener {
    public interface OnFileChangedListener {
        void onFileChanged(MediaFileInfo oldVal, MediaFileInfo newVal);
    }

    /**
     * True from onPrepared until the next preparePlayer; togglePlayback and bind() leave the
     * player alone while it is false.
     */
    private boolean prepared;
    private MediaPlayer mediaPlayer;
    private MediaFileInfo currentFile;
    private ImageView imageView;
    private BarView barView;
    private ProgressView progressView;
    private OnFileChangedListener listener;
    private ProgressHandler handler;

    public VideoPlayerController(@NonNull OnFileChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Matches when both are the same object, including both null, or when both have the same path.
     */
    private boolean isCurrentFile(MediaFileInfo file) {
        return this.currentFile == file
                || (this.currentFile != null && file != null && TextUtils.equals(this.currentFile.getPath(), file.getPath()));
    }

    public void bind(ImageView iconImageView, ImageView touchView, BarView playBarView, ProgressView progressView,
                     MediaFileInfo file) {
        // The icon's plain tag is compared by reference in updateProgress; the touch view carries
        // the file and its icon for onClick.
        iconImageView.setTag(file);
        touchView.setTag(R.id.tagID_obj, file);
        touchView.setOnClickListener(this);
        touchView.setTag(R.id.tagID_imageView, iconImageView);
        if (isCurrentFile(file)) {
            // Takes over this row's object so that the reference check in updateProgress matches
            // the icon tag set above.
            this.currentFile = file;
            this.imageView = iconImageView;
            this.barView = playBarView;
            this.progressView = progressView;
            barView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            if (mediaPlayer == null || !prepared) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                iconImageView.setImageResource(R.drawable.ic_pause);
                playBarView.resume();
                progressView.resume();
            } else {
                iconImageView.setImageResource(R.drawable.ic_play);
                playBarView.pause();
                progressView.pause();
            }
            updateProgress();
        } else {
            // A row showing any other file goes back to idle: play icon, zero progress, hidden bar
            // and progress views.
            iconImageView.setImageResource(R.drawable.ic_play);
            playBarView.pause();
            playBarView.setVisibility(View.GONE);
            progressView.setCurrentProgress(0.0F);
            progressView.pause();
            progressView.setVisibility(View.GONE);
        }
    }

    public void pauseIfPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePlayback();
        }
    }

    public void release() {
        if (handler != null) {
            // Drops every pending tick so polling ends; preparePlayer creates a new handler when
            // one is next needed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        releasePlayer();
    }

    private void releasePlayer() {
        // With currentFile cleared, no row counts as current after a release, so the next tap on
        // any row goes through switchFile.
        currentFile = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void preparePlayer() {
        prepared = false;
        // An existing player makes this a no-op, so callers release first, as switchFile does.
        if (mediaPlayer != null) {
            return;
        }
        MediaFileInfo file = this.currentFile;
        if (file == null) {
            return;
        }
        if (handler == null) {
            handler = new ProgressHandler(this);
        }
        try {
            // MediaPlayer.create returns null when it cannot open the file; the next line then
            // throws, and the catch pauses the bar and progress views while mediaPlayer stays
            // null.
            mediaPlayer = MediaPlayer.create(ScreenRecorderApp.getAppContext(), Uri.fromFile(new File(file.getPath())));
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // The field is already assigned, so onPrepared's null check passes and it marks the
            // player prepared and starts it.
            onPrepared(mediaPlayer);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (barView != null) {
                barView.pause();
            }
            if (progressView != null) {
                progressView.pause();
            }
        }
    }

    private void togglePlayback() {
        if (prepared) {
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    private void pausePlayback() {
        mediaPlayer.pause();
        stopProgressUpdates();
        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_play);
        }
        if (barView != null) {
            barView.pause();
        }
        if (progressView != null) {
            progressView.pause();
        }
    }

    private void startPlayback() {
        mediaPlayer.start();
        startProgressUpdates();
        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_pause);
        }
        if (barView != null) {
            barView.resume();
        }
        if (progressView != null) {
            progressView.resume();
        }
    }

    private void updateProgress() {
        if (mediaPlayer != null) {
            // When a recycled icon is now tagged with another file, this skips, so progress is not
            // written into a row showing a different file.
            if (currentFile != imageView.getTag()) {
                return;
            }
            int duration = mediaPlayer.getDuration();
            int pos = mediaPlayer.getCurrentPosition();
            // Example: a duration of 10000 ms and a position of 2500 give 0.25; a position of
            // 10400 is clamped to 10000 and gives 1.0. A duration of 0 or less skips the update,
            // which avoids dividing by zero.
            if (duration <= 0) {
                return;
            }
            if (pos < 0) {
                pos = 0;
            }
            if (pos > duration) {
                pos = duration;
            }
            if (progressView != null) {
                progressView.setCurrentProgress(pos * 1.0F / duration);
            }
        }
    }

    private void stopProgressUpdates() {
        handler.removeMessages(0);
    }

    private void startProgressUpdates() {
        // Removing first keeps at most one pending tick, so repeated starts do not run parallel
        // polling chains; the first tick comes after 80 ms.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 80);
    }

    private void switchFile(ImageView imageView, MediaFileInfo file) {
        // The old row's icon is reset before its player is released. preparePlayer below needs
        // currentFile set and mediaPlayer null, and the release and assignment ensure both.
        if (this.imageView != null) {
            this.imageView.setImageResource(R.drawable.ic_play);
        }
        MediaFileInfo oldFile = this.currentFile;
        releasePlayer();
        this.currentFile = file;
        this.imageView = imageView;
        if (this.listener != null) {
            // By this point currentFile has already been replaced, so the previous file is the one
            // kept before releasePlayer cleared it.
            this.listener.onFileChanged(oldFile, file);
        }
        // MediaPlayer.create returns a prepared player, so preparePlayer starts playback itself.
        preparePlayer();
    }

    @Override
    public void onClick(View widget) {
        MediaFileInfo newFile = (MediaFileInfo)widget.getTag(R.id.tagID_obj);
        // The same path with a live player toggles. Anything else starts over with a new player,
        // including the same file after a release or a failed create.
        if (isCurrentFile(newFile) && mediaPlayer != null) {
            this.currentFile = newFile;
            togglePlayback();
        } else {
            switchFile((ImageView)widget.getTag(R.id.tagID_imageView), newFile);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer != null) {
            prepared = true;
            startPlayback();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != null) {
            stopProgressUpdates();
            // Rewinding triggers onSeekComplete, which writes the zero position to the progress
            // view and does not restart polling, since playback has stopped.
            mediaPlayer.seekTo(0);
            imageView.setImageResource(R.drawable.ic_play);
            if (barView != null) {
                barView.pause();
            }
            if (progressView != null) {
                progressView.pause();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (barView != null) {
            barView.pause();
        }
        if (progressView != null) {
            progressView.pause();
        }
        // Returning false makes MediaPlayer also call onCompletion, which rewinds and resets the
        // icon.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mediaPlayer != null) {
            stopProgressUpdates();
            updateProgress();
            if (mediaPlayer.isPlaying()) {
                startProgressUpdates();
            }
        }
    }

    /**
     * Static and holding the controller only weakly, so queued ticks do not keep it alive; the
     * no-argument Handler constructor binds to the creating thread's Looper.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<VideoPlayerController> ownerRef;

        ProgressHandler(VideoPlayerController owner) {
            super();
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerController owner = ownerRef.get();
            // Returning without rescheduling ends the chain once the controller is collected or
            // its player is released.
            if (owner == null || owner.mediaPlayer == null) {
                return;
            }
            owner.updateProgress();
            // Reschedules itself, giving about 12 progress updates per second until
            // stopProgressUpdates or release removes the pending tick.
            sendEmptyMessageDelayed(0, 80);
        }
    }
}
