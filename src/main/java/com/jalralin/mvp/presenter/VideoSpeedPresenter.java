/*
 * Edits the playback speed of a single clip. Slider progress maps to speed as (progress + 50) /
 * 100, so 0 gives 0.5x and 50 gives 1.0x. onSpeedProgressChanged only records newSpeed; stopSpeed
 * writes it into the clip and replays the clip from its start. processApply rejects a clip shorter
 * than one second by restoring oldSpeed. oldSpeed is taken from the clip only when bundle is null,
 * and both speeds are kept in the saved state.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.view.FilterListView;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

public class VideoSpeedPresenter extends SingleClipEditPresenter<FilterListView> {

    /**
     * newSpeed follows the slider. oldSpeed is the speed before editing and is used to revert the
     * clip.
     */
    private float newSpeed = 1.0F, oldSpeed = 1.0F;

    public VideoSpeedPresenter(@NonNull FilterListView view) {
        super(view);
    }

    @Override
    public String getTag() {
        return "VideoSpeedPresenter";
    }

    public int getNextClip() {
        return 150;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedState, Bundle bundle) {
        super.onCreate(intent, savedState, bundle);
        MediaClip selectedClip = getEditingClip();
        if (selectedClip == null) {
            Logger.log("VideoSpeedPresenter", "onPresenterCreated failed: currentClip == null");
            return;
        }
        newSpeed = selectedClip.getSpeed();
        // When bundle is non-null, oldSpeed keeps its current value: the default 1.0, or whatever
        // onRestoreInstanceState stored.
        if (bundle == null) {
            oldSpeed = selectedClip.getSpeed();
        }
        selectClip(getEditedClipIndex());
        // A speed of 1.0 maps to progress 50; a speed of 2.0 maps to 150.
        mView.showFilterIndex(speedToProgress(newSpeed));
        playbackController.refreshPlayer();
        restoreProgress();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("mNewSpeed", newSpeed);
        outState.putFloat("mOldSpeed", oldSpeed);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Both values fall back to 1.0 when a key is missing.
        newSpeed = savedState.getFloat("mNewSpeed", 1.0F);
        oldSpeed = savedState.getFloat("mOldSpeed", 1.0F);
    }

    public void startSpeed() {
        playbackController.pause();
    }

    public void onSpeedProgressChanged(int progress) {
        // The new speed is only stored here. It is applied to the clip in stopSpeed.
        newSpeed = progressToSpeed(progress);
    }

    public void stopSpeed() {
        // Applies the speed to the edited clip, then previews it from its start.
        applySpeedToClip(newSpeed, getEditedClipIndex());
        // Seeks to time 0 of the edited clip before playing, so the preview starts from the clip's
        // beginning.
        playbackController.seekTo(getEditedClipIndex(), 0, true);
        playbackController.play();
    }

    /**
     * Does nothing when there is no editing clip. Otherwise the manager updates the clip first,
     * and then its property is pushed to the player so the preview uses the new speed.
     */
    private void applySpeedToClip(float speed, int index) {
        MediaClip clip = getEditingClip();
        if (clip == null) {
            Logger.log("VideoSpeedPresenter", "stopSpeed failed: mediaClip == null");
            return;
        }
        mediaClipManager.updateClipSpeed(clip, speed);
        playbackController.setClipProperty(index, clip.getClipProperty());
    }

    @Override
    public boolean processApply() {
        int editedClipIndex = getEditedClipIndex();
        MediaClip clip = getEditingClip();
        // switchClip runs before the null check, so it runs even when there is no clip.
        switchClip(editedClipIndex);
        if (clip == null) {
            Logger.log("VideoSpeedPresenter", "processApply failed: mediaClip == null");
            return false;
        }
        long durationUs = clip.getDuration();

        // Integer division: 900,000 / 1,000,000 is 0, which is rejected; 1,500,000 gives 1, which
        // passes.
        if (durationUs / TimeUnit.SECONDS.toMicros(1) < 1) {
            // Reverts to the speed from before editing, shows a "> 1s" hint, and returns false so
            // the edit is not applied.
            applySpeedToClip(oldSpeed, editedClipIndex);
            seekToClipTime(editedClipIndex, 0L, true, true);

            String toastString = mContext.getResources().getString(R.string.video_too_short_after_cut_hint) + " > 1s";
            ToastUtils.showToastDuration(mContext, toastString, Toast.LENGTH_SHORT);
            return false;
        }

        // The title is refreshed only when the speed changed by more than 0.01.
        if (Math.abs(oldSpeed - newSpeed) > 0.01) {
            mView.showEditTitle(TimeFormatUtils.formatMillisWithDecimal(mediaClipManager.getTotalDuration()));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The total duration is shown again on every destroy, whether or not the edit was applied.
        mView.showEditTitle(TimeFormatUtils.formatMillisWithDecimal(mediaClipManager.getTotalDuration()));
    }

    private int speedToProgress(float speed) {
        // 1.25 gives 125 - 50 = 75; the int cast drops any fraction.
        return (int) (speed * 100.0F - 50.0F);
    }

    private float progressToSpeed(int progress) {
        // Inverse of speedToProgress: 75 gives 125 / 100 = 1.25.
        return (progress + 50) / 100.0F;
    }

}
