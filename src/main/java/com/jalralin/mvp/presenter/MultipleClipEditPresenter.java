/*
 * Adds clip-index tracking and per-clip edits to the video editing presenter for screens that work
 * on a list of clips. getCurrentClipIndex finds the clip under the playhead, falls back to a
 * remembered index and then to the view's own edit index, and caches the answer in
 * restoreClipIndex. That field is saved and restored with the instance state. The reset and speed
 * edits act on the clip under the playhead and then refresh the playback controller.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.LogException;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.exception.GetCurrentClipIndexException;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.view.BaseEditView;

public abstract class MultipleClipEditPresenter<V extends BaseEditView> extends BaseVideoPresenter<V> {
    private final String logTag = "MultipleClipEditPresenter";

    /**
     * The last index resolved by getCurrentClipIndex; it is -1 after a restore with no saved
     * value.
     */
    private int restoreClipIndex;

    MultipleClipEditPresenter(@NonNull V view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("mRestoreClipIndex", restoreClipIndex);
        Logger.info(logTag, "onSaveInstanceState, mRestoreClipIndex=" + restoreClipIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        restoreClipIndex = bundle.getInt("mRestoreClipIndex", -1);
        Logger.info(logTag, "onRestoreInstanceState, mRestoreClipIndex=" + restoreClipIndex);
    }

    private boolean isInvalidIndex(int index) {
        return index < 0 || index >= mediaClipManager.size();
    }

    /**
     * Builds the exception only for its message, which is logged and not thrown, so the caller
     * carries on with the fallback index.
     */
    private void logIndexError(int category, int newId) {
        GetCurrentClipIndexException exception = new GetCurrentClipIndexException("TimeUs, Invalid index, oldIndex=" + category + ", newIndex="
                + newId + ", size=" + mediaClipManager.size());
        Logger.info(getTag(), exception.getMessage());
    }

    private MediaClip getClipAtPlayhead() {
        return mediaClipManager.getClipAt(playbackController.getCurrentPosition());
    }

    /**
     * A negative player position together with a non-negative restorePositionUs returns the
     * restored value; -1 from the controller with 2000000 saved gives 2000000.
     */
    public long getCurrentPositionUs() {
        long temp = playbackController.getCurrentPosition();
        if (restorePositionUs >= 0 && temp < 0) {
            return restorePositionUs;
        } else {
            return temp;
        }
    }

    /**
     * Fallback chain: playhead clip, then restoreClipIndex, then view.getEditIndex(). With 3
     * clips, indexOf gives -1 and restoreClipIndex is 5, which is out of range. The view index is
     * 1, so the error is logged with oldIndex=5 and newIndex=1, and 1 is returned and cached.
     */
    public int getCurrentClipIndex() {
        MediaClip currentClip = getClipAtPlayhead();
        int clipIndex = mediaClipManager.indexOf(currentClip);
        if (isInvalidIndex(clipIndex)) {
            clipIndex = restoreClipIndex;
        }
        if (isInvalidIndex(clipIndex)) {
            int tmpIndex = view.getEditIndex();
            logIndexError(clipIndex, tmpIndex);
            clipIndex = tmpIndex;
        }
        // Only negative results are raised to 0, so the returned index is never below 0.
        if (clipIndex < 0) {
            clipIndex = 0;
        }
        restoreClipIndex = clipIndex;
        return clipIndex;
    }

    /** Makes the clip at the index the selected one and shows its start. */
    void selectClip(int clipIndex) {
        mediaClipManager.setSelectedIndex(clipIndex);
        seekToClipTime(clipIndex, 0L, true, true);
    }

    public void resetCurrentClip() {
        if (isPlayerReady()) return;
        final MediaClip currentClip = getClipAtPlayhead();
        // With no clip at the playhead, a LogException is created but not thrown and the method
        // returns without changes; the same holds in updateCurrentClipSpeed.
        if (currentClip == null) {
            new LogException("The currently obtained clip is null");
            return;
        }
        currentClip.reset();
        playbackController.refresh();
    }

    public void updateCurrentClipSpeed() {
        if (isPlayerReady()) return;
        final MediaClip currentClip = getClipAtPlayhead();
        if (currentClip == null) {
            new LogException("The currently obtained clip is null");
            return;
        }
        currentClip.updateSpeed();
        // For a type 7 clip, the type PlayerHelper gives new clips, at index 0, the canvas ratio
        // is inverted: 16/9 ≈ 1.778 becomes 0.5625, which is then passed to setAspectRatio as a
        // float.
        if (currentClip.getClipType() == 7 && mediaClipManager.indexOf(currentClip) == 0) {
            mediaClipManager.setCanvasRatio(1.0 / mediaClipManager.getCanvasRatio());
            setAspectRatio((float)mediaClipManager.getCanvasRatio());
        }
        // The refresh comes last so playback picks up both the new speed and any canvas change.
        playbackController.refresh();
    }
}
