/*
 * Keeps track of one clip being edited, as both an index and the MediaClip that mediaClipManager
 * returns for it, and puts the playback controller into an edit session while the screen is open.
 * onCreate reads the index and a player position from the saved-state bundle, looks up the clip,
 * calls beginEdit and disables editing in the view. loadClip, selectClip and switchClip change
 * which clip is edited, and applyTypeToClips changes position modes across clips. onDestroy calls
 * endEdit and re-enables editing in the view after a short delay.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.view.ISingleClipEditView;

public abstract class SingleClipEditPresenter<V extends ISingleClipEditView> extends BaseVideoPresenter<V> {
    private final String tag = "SingleClipEditPresenter";
    /**
     * The value -1 means no clip is chosen; it is also the fallback when the bundle is null or
     * lacks the key.
     */
    private int mEditedClipIndex = -1;

    private MediaClip mEditingClip;
    private long mOldPosition;

    SingleClipEditPresenter(@NonNull V view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extras) {
        super.onCreate(intent, savedInstanceState, extras);
        // Both readers return -1 when savedInstanceState is null, as on a first launch.
        mOldPosition = readPlayerPosition(savedInstanceState);
        mEditedClipIndex = readSelectedClipIndex(savedInstanceState);
        mEditingClip = mediaClipManager.getClip(mEditedClipIndex);
        Logger.i(tag, "clipSize=" + mediaClipManager.size() + ", editedClipIndex="
                + mEditedClipIndex + ", editingMediaClip=" + mEditingClip);
        // beginEdit here is paired with endEdit in onDestroy, so each created presenter opens
        // exactly one edit session.
        playbackController.beginEdit();
        view.setEditEnabled(false);
        // The view disables editing for as long as this presenter lives; enableEditing turns it
        // back on.
        view.updateTimeline(-1L);
    }

    private int readSelectedClipIndex(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getInt("Key.Selected.Clip.Index", -1);
        }
        return -1;
    }

    private long readPlayerPosition(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getLong("Key.Player.Current.Position", -1L);
        }
        return -1L;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("mEditingClipIndex", mEditedClipIndex);
        Logger.i(tag, getTag() + ", onSaveInstanceState, mEditingClipIndex=" +
                mEditedClipIndex + ", ");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mEditedClipIndex = savedInstanceState.getInt("mEditingClipIndex", -1);
        Logger.i(tag, getTag() + ", onRestoreInstanceState, mEditingClipIndex=" + mEditedClipIndex);
    }

    void selectClip(int clipIndex) {
        // Playback is paused before the edited clip changes, so the player is not running while
        // the clip is swapped.
        playbackController.pause();
        loadClip(clipIndex);
        // Starts the newly loaded clip at its beginning.
        playbackController.seekTo(clipIndex, 0L, true);
    }

    void switchClip(int newIndex) {
        // This differs from selectClip only in the seek: seekToClip is left to pick the position
        // inside the new clip, instead of an explicit 0.
        playbackController.pause();
        loadClip(newIndex);
        playbackController.seekToClip(newIndex);
    }

    public void seekTo(long positionUs) {
        // The player does not move here; the position is only recorded as the one to restore.
        setRestorePosition(positionUs);
    }

    /** Makes the clip at the index the one edited. */
    void loadClip(int clipIndex) {
        mEditedClipIndex = clipIndex;
        mEditingClip = mediaClipManager.getClip(clipIndex);
    }

    public int getEditedClipIndex() {
        return mEditedClipIndex;
    }

    public MediaClip getEditingClip() {
        return mEditingClip;
    }

    public void applyTypeToClips(int selectItemId) {
        if (playbackController == null) {
            return;
        }

        MediaClip editingClip = getEditingClip();
        if (editingClip == null) {
            return;
        }
        // The mode is read before any change, so the test below sees the clip's old type.
        int prevType = editingClip.getPositionMode();
        // The clip list for the new type is passed to updateClips before any clip's mode is set.
        updateClips(mediaClipManager.getClipsForType(selectItemId));

        // Type 7 is exclusive: only the editing clip keeps it, every other clip is reset to type 1
        if (selectItemId != 7 && prevType != 7) {
            editingClip.setPositionMode(selectItemId);
            editingClip.refresh();
        } else {
            for (int i = 0; i < mediaClipManager.size(); i++) {
                MediaClip clip = mediaClipManager.getClip(i);
                if (clip == editingClip) {
                    clip.setPositionMode(selectItemId);
                } else {
                    clip.setPositionMode(1);
                }
                clip.refresh();
            }
        }
        // The restore position is taken from the manager after the modes change, so playback
        // resumes where the clips now place it.
        setRestorePosition(mediaClipManager.getPlaybackPosition());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playbackController != null) {
            playbackController.endEdit();
        }
        // enableEditing runs 200 ms after destroy on the main handler, and only then does the view
        // allow editing again.
        mainHandler.postDelayed(this::enableEditing, 200);
    }

    private void enableEditing() {
        view.setEditEnabled(true);
        view.updateEditState(1);
    }
}
