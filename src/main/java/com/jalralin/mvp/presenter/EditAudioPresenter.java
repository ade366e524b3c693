/*
 * Edits the trim, volume and fades of one audio clip and previews it in a separate AudioPlayer.
 * The clip index comes from the arguments or the saved state, and the edited clip is built from
 * the shared AudioClipManager or from its saved string form. While the screen is resumed, a
 * runnable polls the player every 50 ms to move the view's position, apply the fade volume and
 * loop back to cutStart at cutEnd. Results leave only as sticky events: applyEdit posts a
 * ClipPosition with the edited clip and deleteAudio posts a MutableInt with the index. Two flags
 * refuse applyEdit after a delete click and stop deleteAudio from posting after an apply.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClipHelper;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.AudioClipInfo;
import com.jalralin.mvp.view.ClipEditView;
import com.jalralin.playback.AudioPlayer;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.utils.EventBusHelper;
import com.jalralin.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

import unnamed.BasePresenter;
import unnamed.ClipPosition;
import unnamed.ClipTimelineUtils;
import unnamed.MutableInt;

public class EditAudioPresenter extends BasePresenter<ClipEditView> implements AudioPlayer.PlaybackListener {
    private AudioPlayer player;
    private AudioClipManager clipManager;
    private int editingClipIndex = -1;
    private AudioClip editingClip;
    /**
     * Last fade factor applied; updateVolumeAt sets the player volume only when the factor moves
     * more than 0.01 away from it.
     */
    private float lastVolume = 10f;
    /**
     * While the user drags, positions before cutStart are not clamped up to it.
     */
    private boolean isTracking;
    private boolean isDeleteClicked = false;
    private boolean isApplyClicked = false;

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops polling once the view is being removed or there is no player or clip.
            if ( view.isRemoving() ||
                    player == null || editingClip == null) {
                mainHandler.removeCallbacks(updateRunnable);
                return;
            }
            // Reposts itself before doing its work, so polling continues every 50 ms until onPause
            // or the check above stops it.
            mainHandler.postDelayed(updateRunnable, 50);
            long time = player.getPosition();

            if (!isTracking) {
                time = Math.max(editingClip.cutStart, time);
            }
            time = Math.min(editingClip.cutEnd, time);

            // The position goes to setClipSpeed as a fraction of the source span. Example: with
            // sourceStart 0, sourceEnd 10,000,000 and position 2,500,000, the view gets 0.25.
            long playbackTime = time - editingClip.sourceStart;
            view.setClipSpeed((float) playbackTime / getEditDuration());
            updateVolumeAt(time);
            seekToStartIfEnd(time);
        }
    };

    public EditAudioPresenter(@NonNull ClipEditView view) {
        super(view);
        clipManager = AudioClipManager.getInstance(appContext);
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);
        // The index and clip are taken from the arguments only when they were not already
        // restored.
        if (editingClipIndex == -1) {
            editingClipIndex = getSelectedIndex(arguments);
        }
        if (editingClipIndex != -1 && editingClip == null) {
            editingClip = new AudioClip(clipManager.getClip(editingClipIndex));
        }
        Logger.d(getTag(), "mEditingAudioClipIndex=" + editingClipIndex + ", mEditingAudioClipInfo=" + editingClip);

        if (player == null) {
            player = new AudioPlayer();
            player.setListener(this);
            player.prepare();
        }
        // The player's source is the whole file from 0 to duration, and playback starts at
        // cutStart.
        player.setSource(editingClip.path, 0, editingClip.duration);
        player.seekTo(editingClip.cutStart);
        view.showClipInfo(editingClip);
    }

    private long getEditDuration() {
        return editingClip.sourceEnd - editingClip.sourceStart;
    }

    private float toSeconds(float microseconds) {
        long microsecondsPerSecond = TimeUnit.SECONDS.toMicros(1L);
        return microseconds / microsecondsPerSecond;
    }

    private int getSelectedIndex(Bundle arguments) {
        if (arguments != null) {
            return arguments.getInt("Key.Selected.Audio.Index", -1);
        }
        return -1;
    }

    /**
     * The fade factor is looked up by the offset into the cut section, and the player gets that
     * factor times the clip volume.
     */
    private void updateVolumeAt(long time) {
        float volume = AudioClipHelper.getVolumeAt(editingClip, editingClip.getCutDuration(),
                time - editingClip.cutStart);
        if (Math.abs(volume - lastVolume) > 0.01) {
            setPlayerVolume(editingClip.volume * volume);
            lastVolume = volume;
        }
    }

    private void seekToStartIfEnd(long position) {
        if (player != null && editingClip != null) {
            if (position >= editingClip.cutEnd) {
                player.seekTo(editingClip.cutStart);
                player.play();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (editingClip != null) {
            outState.putString("mEditingAudioClipInfo", editingClip.toString());
        }
        outState.putInt("mEditingAudioClipIndex", editingClipIndex);
        outState.putBoolean("mIsClickedDeleteAudio", isDeleteClicked);
        outState.putBoolean("mIsClickedApplyAudio", isApplyClicked);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        editingClipIndex = savedInstanceState.getInt("mEditingAudioClipIndex", -1);
        editingClip = new AudioClip(AudioClipInfo.fromString(savedInstanceState.getString("mEditingAudioClipInfo")));
        isDeleteClicked = savedInstanceState.getBoolean("mIsClickedDeleteAudio", false);
        isApplyClicked = savedInstanceState.getBoolean("mIsClickedApplyAudio", false);
    }

    public boolean applyEdit() {
        if (isDeleteClicked) {
            Logger.d(getTag(), "You have clicked delete audio and cannot continue to apply edits");
            return false;
        }
        // Example with a limit of 1,000,000: a 3,000,000 clip cut to 800,000 is rejected, while a
        // 900,000 clip passes whatever its cut.
        long minDuration = ClipTimelineUtils.MIN_SPLIT_DURATION;
        // Only clips at least MIN_SPLIT_DURATION long before the cut are rejected for being too short
        // after it. Clips that were already shorter pass.
        if (editingClip.duration / minDuration >= 1L && editingClip.getCutDuration() / minDuration < 1L) {
            ToastUtils.showToastDuration(appContext,
                    appContext.getResources().getString(R.string.audio_too_short_after_cut_hint) +
                    String.format(" > %.1fs", toSeconds(minDuration)), Toast.LENGTH_SHORT);
            return false;
        }
        isApplyClicked = true;
        Logger.d(getTag(), "apply edit for audio clip, mEditingAudioClipIndex=" + editingClipIndex);
        // The edited clip and its index go out as a sticky event to the code that applies the
        // edit.
        eventBus.postSticky(new ClipPosition(editingClipIndex, editingClip));
        return true;
    }

    /**
     * offset is a fraction of the source span, and cutStart is then clamped so it does not pass
     * cutEnd. Example: a span from 0 to 10,000,000 with offset 0.3 gives 3,000,000.
     */
    public void setStartOffset(float offset) {
        editingClip.cutStart = editingClip.sourceStart + (long) (offset * getEditDuration());
        if (editingClip.cutStart > editingClip.cutEnd) {
            editingClip.cutStart = editingClip.cutEnd;
        }
        view.refreshClip();
    }

    /**
     * Same mapping as setStartOffset, but cutEnd is clamped so it does not fall below cutStart.
     */
    public void setEndOffset(float offset) {
        editingClip.cutEnd = editingClip.sourceStart + (long) (offset * getEditDuration());
        if (editingClip.cutEnd < editingClip.cutStart) {
            editingClip.cutEnd = editingClip.cutStart;
        }
        view.refreshClip();
    }

    public void seekTo(float position) {
        // The position is taken as a fraction of the span, and the result is offset by
        // clipStart.
        player.seekTo(editingClip.sourceStart + (long) (position * getEditDuration()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts on resume and is removed on pause, together with play and pause.
        mainHandler.post(updateRunnable);
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(updateRunnable);
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    public void setVolume(float volume) {
        setPlayerVolume(volume);
        if (editingClip != null) {
            editingClip.volume = volume;
        }
    }

    private void setPlayerVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    /**
     * The delete flag is set even when the apply check then refuses to post, so a later applyEdit
     * also fails.
     */
    public void deleteAudio() {
        isDeleteClicked = true;
        if (isApplyClicked) {
            Logger.d(getTag(), "You have clicked on application edit and cannot delete audio");
            return;
        }
        Logger.d(getTag(), "delete audio clip, mEditingAudioClipIndex=" + editingClipIndex);
        EventBusHelper.getInstance().postSticky(new MutableInt(editingClipIndex));
    }

    /**
     * Each fade toggle passes the other fade's current state, so only one side changes.
     */
    public void setFadeInEnabled(boolean enable) {
        if (editingClip != null) {
            AudioClipHelper.setFade(editingClip, enable, editingClip.isFadeOutEnabled());
        }
    }

    public void setFadeOutEnabled(boolean enable) {
        if (editingClip != null) {
            AudioClipHelper.setFade(editingClip, editingClip.isFadeInEnabled(), enable);
        }
    }

    public void onStartTracking() {
        isTracking = true;
    }

    /**
     * A drag that ends without being cancelled restarts playback from cutStart.
     */
    public void onStopTracking(boolean cancelled) {
        isTracking = false;

        if (!cancelled && player != null && editingClip != null) {
            player.seekTo(editingClip.cutStart);
            player.play();
        }
    }

    /**
     * When playback completes, it loops back to cutStart.
     */
    @Override
    public void onPlaybackCompleted() {
        player.seekTo(editingClip.cutStart);
        player.play();
    }

    @Override
    public String getTag() {
        return "EditAudioPresenter";
    }
}
