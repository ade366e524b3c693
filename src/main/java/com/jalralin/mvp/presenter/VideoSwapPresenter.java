/*
 * Handles the multi-clip editing screen: selecting, reordering, deleting and duplicating clips,
 * editing volume, and opening the speed or trim screens. The selected clip index is read from the
 * view's getPickerCount and saved under "Key.Selected.Clip.Index". Every volume change sets
 * seekVideoVolume, which is kept in saved state. moveClip posts a DelayedSeekTask to mainHandler
 * to show the edit time 500 ms later. Most selection-changing actions cancel that task, and
 * onDestroy runs it at once if it is still pending. Pressing the volume control mutes playback and
 * schedules resetStateTask after 200 ms; releasing it cancels that task and plays the selected
 * clip with looping on.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.LogException;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.TimeRecorder;
import com.jalralin.exception.GetClipToSetVolumeException;
import com.jalralin.exception.SpeedClipException;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.video.ImageDurationFragment;
import com.jalralin.instashot.fragment.video.VideoSpeedFragment;
import com.jalralin.instashot.fragment.video.VideoSwapFragment;
import com.jalralin.instashot.fragment.video.VideoTrackFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.mvp.view.VideoPickerView;
import com.jalralin.utils.TimeFormatUtils;

import java.util.List;

import unnamed.FragmentRequest;

public class VideoSwapPresenter extends MultipleClipEditPresenter<VideoPickerView> {

    /**
     * Set to true by toggleMute, setVolumeForAll and setClipVolume; kept across recreation.
     */
    private boolean seekVideoVolume = false;
    /**
     * The task posted by moveClip, or null when none is pending.
     */
    private DelayedSeekTask pendingSeek;
    /**
     * Held in a field so that onVolumeTouchUp can remove the exact instance that onVolumeTouchDown
     * posted.
     */
    private Runnable resetStateTask = this::resetPlayerState;

    private void resetPlayerState() {
        mView.setEditEnabled(true);
        mView.refreshUi(1);
    }

    @Override
    public String getTag() {
        return "VideoSwapPresenter";
    }

    public VideoSwapPresenter(@NonNull VideoPickerView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onCreate(intent, savedInstanceState, bundle);
        // Without a clip list, the view is not set up.
        if (mediaClipManager.getMediaClips() == null) return;

        int editIndexClip = getSelectedClipIndex(savedInstanceState, bundle);
        // True when there are at least two clips.
        boolean isLoading = mediaClipManager.getClipCount() >= 2;
        mView.setPickerLoading(isLoading);

        mView.showVideoClips(mediaClipManager.getClipInfoList(), editIndexClip);
        float currentClipVolume = getClipVolume(mView.getPickerCount());
        // Shown as a percentage: 0.8 gives 80; a missing clip defaults to 1.0, which gives 100.
        mView.showPickerError(Math.round(currentClipVolume * 100.0f));
    }

    private int getSelectedClipIndex(Bundle savedInstanceState, Bundle bundle) {
        // The arguments bundle takes priority over saved state; the default is 0.
        return bundle != null ? bundle.getInt("Key.Selected.Clip.Index", 0) : savedInstanceState != null ? savedInstanceState.getInt("Key.Selected.Clip.Index", 0) : 0;
    }


    private void cancelPendingSeek() {
        if (pendingSeek != null) {
            // Removed from the handler before the field is cleared, so the task cannot fire later.
            mainHandler.removeCallbacks(pendingSeek);
            pendingSeek = null;
        }
    }

    private void runPendingSeek() {
        if (pendingSeek != null) {
            // Runs synchronously and is then cleared, so it cannot run a second time.
            pendingSeek.run();
            pendingSeek = null;
        }
    }

    @Override
    public void registerListeners() {
        boolean trackShown = mView.isFragmentShown(VideoTrackFragment.class);
        // While VideoTrackFragment is shown, listeners are not registered.
        if (trackShown) return;
        super.registerListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("mIsSeekVideoVolume", seekVideoVolume);
        // Saves the picker index, which getSelectedClipIndex reads back when bundle is null.
        bundle.putInt("Key.Selected.Clip.Index", mView.getPickerCount());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        seekVideoVolume = bundle.getBoolean("mIsSeekVideoVolume", false);
    }

    public void logIndexError(int index, int selectedIndex) {
        Logger.log("VideoSwapPresenter", "click:" + selectedIndex);

        cancelPendingSeek();
        boolean isSelected = index == selectedIndex;
        // A tap on a different clip with a non-negative index selects it. A tap on the same clip,
        // or a negative index, shows the swap fragment instead.
        if (!isSelected && selectedIndex >= 0) {
            playbackController.pause();
            selectClip(selectedIndex);
            mView.setPickerIndex(selectedIndex);
            mView.showPickerError(Math.round(getClipVolume(selectedIndex) * 100.0f));
        } else {
            mView.showFragment(VideoSwapFragment.class);
        }
    }

    public void pauseAndSelectClip(int index) {
        if (playbackController == null) return;

        playbackController.pause();
        selectClip(index);

        cancelPendingSeek();

        float currentClipVolume = getClipVolume(index);
        mView.showPickerError(Math.round(currentClipVolume * 100.0f));
    }

    public void selectClipForEdit(int index) {
        cancelPendingSeek();
        mView.setPickerIndex(index);
        mView.showPickerError(Math.round(getClipVolume(index) * 100.0f));
    }

    public void onClickSpeed() {
        int index = mView.getPickerCount();
        MediaClip video = mediaClipManager.getClip(index);
        if (video != null) {
            Bundle bundle = BundleBuilder.create().putInt("Key.Selected.Clip.Index", index).getBundle();
            mView.showFragment(VideoSwapFragment.class);

            Class fragment;
            // Images open ImageDurationFragment and videos open VideoSpeedFragment, both with the
            // clip index in the bundle.
            if (video.isImage()) {
                fragment = ImageDurationFragment.class;
            } else {
                fragment = VideoSpeedFragment.class;
            }

            mView.openActivity(fragment, bundle);

        } else {
            String error = "Failed to get the clip speed control, " +
                    "size=" + mediaClipManager.getClipCount() +
                    ", index=" + index + ", mediaClip=" + null;
            new SpeedClipException(error);
        }
    }

    public void onClickTrim() {
        Logger.log("VideoSwapPresenter", "onClickBtnTrim");
        if (isPlayerReady()) return;

        int index = mView.getPickerCount();
        MediaClip video = mediaClipManager.getClip(index);
        if (video != null) {
            // The player position is passed to the trim screen along with the clip index.
            long currentPos = playbackController.getCurrentPosition();
            Bundle bundle = BundleBuilder.create().
                    putInt("Key.Selected.Clip.Index", index).
                    putLong("Key.Player.Current.Position", currentPos).
                    getBundle();
            mView.showFragment(VideoSwapFragment.class);
            Class fragment;
            if(video.isImage()) {
                fragment = ImageDurationFragment.class;
            } else {
                fragment = VideoTrimFragment.class;
            }
            eventBus.postSticky(new FragmentRequest(fragment, bundle, true));
        } else {
            String error = "size=" + mediaClipManager.getClipCount() + ", index=" + index + ", mediaClip=" + null;
            new LogException(error);
        }
    }

    public void onClickDelete() {
        if (isPlayerReady()) return;

        // Deletion is refused below two clips, so this path cannot empty the list.
        if (mediaClipManager.getClipCount() < 2) {
            Logger.log("VideoSwapPresenter", "Can not delete clip: size < 2");
            return;
        }

        int deleteIndex = mView.getPickerCount();
        playbackController.pause();
        // The manager removes the clip first, so removeClipAt checks the new, smaller count.
        mediaClipManager.removeClip(deleteIndex);
        playbackController.seekToClip(deleteIndex);
        removeClipAt(deleteIndex);

        cancelPendingSeek();
        long totalDurationUs = getDurationUs();
        mView.showEditTitle(TimeFormatUtils.formatMillisWithDecimal(totalDurationUs));
        mView.showEmptyView();
        mView.setPickerIndex(0);
        boolean isLoading = mediaClipManager.getClipCount() >= 2;
        mView.setPickerLoading(isLoading);
        mView.showPickerPreview();

        mView.showFragment(VideoSwapFragment.class);
        mView.refreshUi(16);
    }

    public void onClickDuplicate() {
        int index = mView.getPickerCount();
        // The duplicate is placed directly after its source.
        int duplicateIndex = index + 1;
        MediaClip videoClip = mediaClipManager.getClip(index);
        if (videoClip == null) return;

        MediaClip duplicatedClip = videoClip.duplicate();
        if (duplicatedClip == null || isPlayerReady()) {
            return;
        }
        mView.hideEmptyView();
        playbackController.pause();
        mediaClipManager.addClip(duplicateIndex, duplicatedClip);

        // TimeRecorder measures the time between start and logElapsed, which covers the player
        // insert and the selection.
        TimeRecorder.getInstance().start();
        playbackController.replaceVideo(duplicatedClip, mView.getPickerCount());
        selectClip(duplicateIndex);
        cancelPendingSeek();
        TimeRecorder.getInstance().logElapsed("addClip time");

        long totalDurationUs = getDurationUs();
        mView.showEditTitle(TimeFormatUtils.formatMillisWithDecimal(totalDurationUs));
        mView.showEditTime(duplicateIndex, 0L);
        boolean isLoading = mediaClipManager.getClipCount() >= 2;
        mView.setPickerLoading(isLoading);
        mView.showPickerPreview();

        mView.showFragment(VideoSwapFragment.class);
        mView.refreshUi(16);
    }

    public void moveClip(int fromIndex, int toIndex) {
        // Both indices must fall within 0 to count - 1: with 3 clips, a toIndex of 3 is rejected.
        boolean invalidClip = fromIndex < 0 || toIndex < 0 ||
                fromIndex > mediaClipManager.getClipCount() - 1 ||
                toIndex > mediaClipManager.getClipCount() - 1;
        if (invalidClip) {
            Logger.log("VideoSwapPresenter", "moveClip failed: index invalid, fromIndex=" + fromIndex + ", toIndex=" + toIndex);
            return;
        }
        long currentPos = playbackController.getCurrentPosition();
        // The position within the moved clip is captured before the move, so playback resumes at
        // the same point in the clip's new slot.
        long oldClipTime = convertToClipTime(fromIndex, currentPos);
        mediaClipManager.moveClip(fromIndex, toIndex);
        playbackController.moveClip(fromIndex, toIndex);
        seekToClipTime(toIndex, oldClipTime, true, true);

        cancelPendingSeek();
        pendingSeek = new DelayedSeekTask(toIndex, oldClipTime);
        // The edit time is shown only after 500 ms, unless the task is cancelled or run early.
        mainHandler.postDelayed(pendingSeek, 500);

        // The kept clip time is turned back into a global time based on the clip's new position.
        long currentClipTime = convertToGlobalTime(toIndex, oldClipTime);
        mView.showEditLabel(currentClipTime, TimeFormatUtils.formatMillisWithDecimal(currentClipTime));
        mView.hidePickerPreview();
    }

    private void removeClipAt(int deleteIndex) {
        Logger.log("VideoSwapPresenter", "deleteIndex=" + deleteIndex);
        // After deleting the last clip, the index is past the end. With 3 clips and index 2
        // deleted, the count is 2, so the index steps back to 1 and seeks to that clip's time for
        // the total duration. Otherwise, the clip that moved into the index is selected.
        if (deleteIndex >= mediaClipManager.getClipCount()) {
            long duration = mediaClipManager.getTotalDuration();
            deleteIndex--;
            long clipTime = convertToClipTime(deleteIndex, duration);
            seekToClipTime(deleteIndex, clipTime, true, true);
            MediaClip nextClip = mediaClipManager.getClip(deleteIndex);

            mView.showEditTime(deleteIndex, nextClip.getDuration());
        } else {
            selectClip(deleteIndex);
        }
    }

    public void toggleMute() {
        seekVideoVolume = true;
        int index = mView.getPickerCount();
        MediaClip videoClip = mediaClipManager.getClip(index);
        if (videoClip != null) {
            // Any volume at or below 0 becomes 1.0; any positive volume becomes 0.
            if (videoClip.getVolume() <= 0) {
                videoClip.setVolume(1.0f);
            } else {
                videoClip.setVolume(0.0f);
            }
            playbackController.setClipProperty(index, videoClip.getClipProperty());
            playbackController.seekTo(index, 0L, true);
            mView.showPickerError(Math.round(videoClip.getVolume() * 100.0f));
        }
    }

    private float getClipVolume(int index) {
        MediaClip mediaClip = mediaClipManager.getClip(index);

        // A missing clip is reported as full volume, 1.0.
        float f = 1f;
        if(mediaClip == null) return f;

        return mediaClip.getVolume();
    }

    public boolean isSeekVideoVolume() {
        return seekVideoVolume;
    }

    public void setVolumeForAll(float volume) {
        seekVideoVolume = true;

        List<MediaClip> clipList = mediaClipManager.getMediaClips();
        // Each clip gets the same volume and its property is pushed to the player; the player's
        // own volume is then set to 1.0.
        for (int idx = 0; idx < clipList.size(); idx++) {
            MediaClip videoClip = clipList.get(idx);
            videoClip.setVolume(volume);
            playbackController.setClipProperty(idx, videoClip.getClipProperty());
        }
        playbackController.setVolume(1.0f);
    }

    private void showVolumeError(int index) {
        try {
            String error = "Get clip to set volume exception, index=" + index + ", size=" + mediaClipManager.getClipCount();
            Logger.log("VideoSwapPresenter", new GetClipToSetVolumeException(error).getMessage());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void onVolumeTouchUp() {
        int index = mView.getPickerCount();
        MediaClip videoClip = mediaClipManager.getClip(index);
        if (videoClip == null) {
            showVolumeError(index);
            return;
        }
        // Cancels the reset posted by onVolumeTouchDown, so editing stays disabled while this
        // preview plays.
        mainHandler.removeCallbacks(resetStateTask);
        mView.setEditEnabled(false);
        float oldVolume = videoClip.getVolume();
        // The clip property is pushed with volume 1.0, and the clip then gets its old volume back.
        // The audible level comes from setVolume(oldVolume) instead.
        videoClip.setVolume(1.0f);
        playbackController.pause();
        playbackController.prepareVolume();
        playbackController.setLooping(true);
        playbackController.setClipProperty(index, videoClip.getClipProperty());
        videoClip.setVolume(oldVolume);
        syncClipOrder(index);
        playbackController.setVolume(oldVolume);
        playbackController.seekTo(0, 0L, true);
        playbackController.play();
    }

    public void setClipVolume(float volume) {
        seekVideoVolume = true;
        int index = mView.getPickerCount();
        MediaClip videoClip = mediaClipManager.getClip(index);
        if (videoClip != null) {
            videoClip.setVolume(volume);
            playbackController.setVolume(volume);
        }
    }

    public void onVolumeTouchDown() {
        int index = mView.getPickerCount();
        MediaClip videoClip = mediaClipManager.getClip(index);
        if (videoClip == null) {
            showVolumeError(index);
            return;
        }
        playbackController.pause();

        // Mutes playback and turns looping off before the clip is refreshed and reset to volume
        // 1.0.
        playbackController.mute();
        playbackController.setLooping(false);

        refreshClip(index);
        playbackController.setClipProperty(index, videoClip.getClipProperty());
        playbackController.setVolume(1.0f);
        playbackController.seekTo(index, 0L, true);
        // After 200 ms, editing is re-enabled and refreshUi(1) runs, unless onVolumeTouchUp
        // removes the task first.
        mainHandler.postDelayed(resetStateTask, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any pending edit-time update is shown before teardown, not dropped.
        runPendingSeek();
    }

    /**
     * Holds the target index and clip time captured by moveClip; running it only updates the
     * view's edit time.
     */
    private class DelayedSeekTask implements Runnable {

        private int seekIndex;
        private long seekTime;

        DelayedSeekTask(int seekIndex, long seekTime) {
            this.seekIndex = seekIndex;
            this.seekTime = seekTime;
        }

        @Override
        public void run() {
            mView.showEditTime(seekIndex, seekTime);
        }
    }


}
