/*
 * Edits the crop of one clip. On create it snapshots the clip's crop, its clip info and the
 * manager's speed and aspect ratio. It then puts the clip into position mode 7 with a new
 * CropProperty and no filter effect, and gives the view a crop rectangle and preset taken from the
 * snapshot. Apply rebuilds the clip from the snapshot plus the view's crop and may change the
 * project aspect ratio; cancel writes the snapshot back. The snapshot survives recreation as Gson
 * strings in the state bundle. Size callbacks from mLayoutController redraw the crop layout until
 * apply, cancel or destroy unregisters this listener.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.SizeChangeListener;
import com.jalralin.instashot.data.CropProperty;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.view.PositionView;
import com.jalralin.utils.ReportUtils;
import com.google.gson.Gson;

import java.util.List;

import unnamed.CropRatioList;
import unnamed.VideoCropFinishedEvent;

public class VideoCropPresenter extends SingleClipEditPresenter<PositionView> implements SizeChangeListener {
    /**
     * Holds the manager's getSpeed() value at entry; mOldOriginalModeRatio below holds its
     * getAspectRatio() value. Cancel restores both, and apply starts from them.
     */
    private double mOldDisplayRatio;
    private double mOldOriginalModeRatio;
    private CropProperty mOldCropProperty;
    /**
     * Crop drawn by updateCropLayout. It starts as a clone of the clip's crop, is replaced by the
     * view's crop on save, and stays null if cloning threw.
     */
    private CropProperty mCurrentCropProperty;
    private MediaClipInfo mOldMediaClipInfo;
    /**
     * Stays -1 when the arguments lack the key. processApply treats index 0 like a single-clip
     * project.
     */
    private int mSelectedClipIndex = -1;
    private long mPlayerCurrentPosition = -1;

    public VideoCropPresenter(@NonNull PositionView view) {
        super(view);
        // The listener is registered for the presenter's whole life; processCancel, processApply
        // and onDestroy each remove it.
        mLayoutController.addListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle defaultArgs, Bundle savedInstanceState) {
        super.onCreate(intent, defaultArgs, savedInstanceState);
        // Editing is disabled while cropping. onDestroy re-enables it only if the manager still
        // has video clips.
        view.setEditEnabled(false);
        MediaClip mediaClip = getEditingClip();
        if (mediaClip == null) {
            return;
        }

        mSelectedClipIndex = readSelectedClipIndex(defaultArgs);
        mPlayerCurrentPosition = readPlayerPosition(defaultArgs);

        // The snapshot is taken only on a fresh start. After recreation, the snapshot fields come
        // only from onRestoreInstanceState.
        if (savedInstanceState == null) {
            backupCropState(mediaClip);
        }
        // The clip's own crop is replaced for editing. The new crop reaches the clip only in
        // processApply, taken from the view.
        mediaClip.setCropProperty(new CropProperty());

        int clipIndex = mMediaClipManager.indexOfClip(mediaClip);
        selectClip(clipIndex);
        setUpMediaClipInfoForCrop(mediaClip);
        updateCropLayout();
    }

    private int readSelectedClipIndex(Bundle defaultArgs) {
        int clipIndex = -1;
        if (defaultArgs != null) {
            clipIndex = defaultArgs.getInt("Key.Selected.Clip.Index", -1);
        }
        return clipIndex;
    }

    private long readPlayerPosition(Bundle defaultArgs) {
        long position = -1;
        if (defaultArgs != null) {
            position = defaultArgs.getLong("Key.Player.Current.Position", -1);
        }
        return position;
    }

    private void backupCropState(MediaClip mediaClip) {
        try {
            // Makes two clones, one kept as the cancel baseline and one handed to the layout. If
            // clone throws, the trace is printed and either field may stay null, but the clip info
            // and ratios below are still captured.
            mOldCropProperty = (CropProperty) mediaClip.getCropProperty().clone();
            mCurrentCropProperty = (CropProperty) mediaClip.getCropProperty().clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mOldMediaClipInfo = mediaClip.createClipInfo();

        // The speed is stored under the display-ratio name and the aspect ratio under the
        // original-mode name. processCancel writes each back with the matching setter.
        mOldDisplayRatio = mMediaClipManager.getSpeed();
        mOldOriginalModeRatio = mMediaClipManager.getAspectRatio();
    }

    private void setUpMediaClipInfoForCrop(MediaClip mediaClip) {
        if (mediaClip == null) {
            Logger.i("VideoCropPresenter", "setUpMediaClipInfoForCrop failed: clip == null");
            return;
        }

        // processApply later overwrites the clip from mOldMediaClipInfo and then sets the position
        // mode from getCropMode.
        mediaClip.setPositionMode(7);
        mediaClip.getFilterProperty().setEffectName(null);

        // The same ratio becomes both the manager speed and its aspect ratio. As a result,
        // updateCropLayout, which reads getSpeed(), lays out at the clip's own ratio.
        float aspectRatio = getClipAspectRatio(mediaClip);
        mMediaClipManager.setSpeed(aspectRatio);
        mMediaClipManager.setAspectRatio(aspectRatio);

        setAspectRatio(aspectRatio);
        mVideoPlayer.refresh();
    }

    /**
     * Width over height, swapped when rotation is not a multiple of 180. For example, 1920x1080 at
     * 0 degrees gives about 1.778, and at 90 degrees gives 1080/1920 = 0.5625. A zero side yields
     * Infinity or NaN through float division.
     */
    private float getClipAspectRatio(MediaClip mediaClip) {
        return mediaClip.getRotation() % 180 == 0
                ? mediaClip.getWidth() / (float) mediaClip.getHeight()
                : mediaClip.getHeight() / (float) mediaClip.getWidth();
    }

    /**
     * Gets the display rect for the current ratio, then the preset index, its type code and the
     * crop rect in display pixels, and passes all of them to the view. With no current crop, the
     * rect is null and the index is 0.
     */
    private void updateCropLayout() {
        float ratio = (float) mMediaClipManager.getSpeed();
        Rect displayCanvas = computeCropRect(ratio);

        int index = getSelectedRatioIndex();
        int ratioType = getRatioIndexForType(index);
        RectF rectF = getCropRectF(displayCanvas.width(), displayCanvas.height());

        view.setPositionBounds(rectF, ratioType, displayCanvas.width(), displayCanvas.height());
        view.setPositionOffset(index);
        view.setPositionIndex(index);
    }

    private Rect computeCropRect(float ratio) {
        return mLayoutController.getDisplayRect(ratio);
    }

    @Nullable
    private RectF getCropRectF(int width, int height) {
        return mCurrentCropProperty != null
                ? mCurrentCropProperty.getCropRect(width, height)
                : null;
    }

    /**
     * Stays 0 unless the current crop reports isCropped and its ratio matches a preset.
     */
    private int getSelectedRatioIndex() {
        int ratioIndex = 0;
        if (mCurrentCropProperty != null && mCurrentCropProperty.isCropped()) {
            ratioIndex = findRatioIndex(mCurrentCropProperty.getCropRatio());
        }
        return ratioIndex;
    }

    /**
     * The index must lie within CropRatioList.RATIOS. The preset's width and height are turned
     * into a type code by getRatioIndexForSize.
     */
    private int getRatioIndexForType(int index) {
        int ratioWidth = CropRatioList.RATIOS[index].width;
        int ratioHeight = CropRatioList.RATIOS[index].height;
        return getRatioIndexForSize(ratioWidth, ratioHeight);
    }

    /**
     * Returns 7 only when the clip was already in position mode 7 on entry, otherwise 1. It needs
     * mOldMediaClipInfo to have been set by the backup or by a restore.
     */
    private int getCropMode() {
        int cropMode = 1;
        if (mOldMediaClipInfo.getPositionMode() == 7) {
            cropMode = 7;
        }
        return cropMode;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putDouble("mOldDisplayRatio", mOldDisplayRatio);
        savedInstanceState.putDouble("mOldOriginalModeRatio", mOldOriginalModeRatio);
        Gson gson = new Gson();

        CropProperty cropProperty = mOldCropProperty;
        if (cropProperty != null) {
            savedInstanceState.putString("mOldCropProperty", gson.toJson(cropProperty));
        }
        // The crop is pulled from the view at save time, so both the bundle and the field carry
        // the user's in-progress adjustment rather than the entry clone.
        mCurrentCropProperty = view.getPositionInfo();
        cropProperty = mCurrentCropProperty;
        if (cropProperty != null) {
            savedInstanceState.putString("mCurrentCropProperty", gson.toJson(cropProperty));
        }
        MediaClipInfo clipInfo = mOldMediaClipInfo;
        if (clipInfo != null) {
            savedInstanceState.putString("mOldMediaClipInfo", gson.toJson(clipInfo));
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getDouble returns 0.0 when a key is absent.
        mOldDisplayRatio = savedInstanceState.getDouble("mOldDisplayRatio");
        mOldOriginalModeRatio = savedInstanceState.getDouble("mOldOriginalModeRatio");
        CropProperty cropProperty;
        MediaClipInfo adjustInfo;
        Gson gson = new Gson();
        // Each object is restored on its own. An absent or empty string leaves the field as it
        // was, and JSON that fails to parse is printed and also leaves it unchanged.
        String oldCropProperty = savedInstanceState.getString("mOldCropProperty");
        if (!TextUtils.isEmpty(oldCropProperty)) {
            try {
                cropProperty = gson.fromJson(oldCropProperty, CropProperty.class);
                mOldCropProperty = cropProperty;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        String currentCropProperty = savedInstanceState.getString("mCurrentCropProperty");
        if (!TextUtils.isEmpty(currentCropProperty)) {
            try {
                cropProperty = gson.fromJson(currentCropProperty, CropProperty.class);
                mCurrentCropProperty = cropProperty;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        String oldMediaClipInfo = savedInstanceState.getString("mOldMediaClipInfo");
        if (!TextUtils.isEmpty(oldMediaClipInfo)) {
            try {
                adjustInfo = gson.fromJson(oldMediaClipInfo, MediaClipInfo.class);
                mOldMediaClipInfo = adjustInfo;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public boolean processCancel() {
        ReportUtils.appendLog("VideoCrop:Crop:Cancel");
        Analytics.trackEvent(appContext, "VideoCropPresenter", "Click", "Cancel");
        mLayoutController.removeListener(this);
        MediaClip clip = getEditingClip();
        if (clip != null) {
            // Writes back both entry ratios, then copies the entry clip info into the clip. The
            // method returns true even when there is no editing clip.
            mMediaClipManager.setSpeed(mOldDisplayRatio);
            mMediaClipManager.setAspectRatio(mOldOriginalModeRatio);
            clip.copyFrom(mOldMediaClipInfo);
        }
        return true;
    }

    @Override
    public boolean processApply() {
        ReportUtils.appendLog("VideoCrop:Crop:Apply");
        Analytics.trackEvent(appContext, "VideoCropPresenter", "Click", "Apply");
        mLayoutController.removeListener(this);

        MediaClip currentClip = getEditingClip();
        if (currentClip == null) {
            return false;
        }

        // A null crop from the view is applied as an empty CropProperty.
        CropProperty cropProperty = view.getPositionInfo();
        if (cropProperty == null) {
            cropProperty = new CropProperty();
        }

        int cropMode = getCropMode();
        double newDisplayRatio = mOldDisplayRatio;

        // The crop sets the project aspect ratio only for a single-clip project or when the first
        // clip is edited; otherwise the entry aspect ratio comes back. The ratio is recomputed
        // with width and height swapped when rotation is not a multiple of 180, as in
        // getClipAspectRatio.
        if (mMediaClipManager.getClipCount() == 1 || mSelectedClipIndex == 0) {
            float ratio = cropProperty.calculateRatio(currentClip.getWidth(), currentClip.getHeight());
            if (currentClip.getRotation() % 180 != 0) {
                ratio = cropProperty.calculateRatio(currentClip.getHeight(), currentClip.getWidth());
            }
            mMediaClipManager.setAspectRatio(ratio);
        } else {
            mMediaClipManager.setAspectRatio(mOldOriginalModeRatio);
        }

        // Order matters here. The entry info is copied back first, then the matrix is reset and
        // the new crop and mode are set, so they override whatever copyFrom restored.
        currentClip.copyFrom(mOldMediaClipInfo);
        MatrixUtils.setIdentity(currentClip.getMatrix());
        currentClip.setCropProperty(cropProperty);
        currentClip.setPositionMode(cropMode);

        // The display ratio leaves its entry value only when the aspect ratio was just derived
        // from the crop and the clip was in mode 7 on entry.
        if (((mMediaClipManager.getClipCount() == 1) || mSelectedClipIndex == 0)
                && cropMode == 7) {
            newDisplayRatio = mMediaClipManager.getAspectRatio();
        }

        // Updates the layout and the clip ratio before storing the manager speed. updateMatrix
        // then rebuilds the matrix starting from the identity set above.
        setAspectRatio((float) newDisplayRatio);
        mMediaClipManager.setSpeed(newDisplayRatio);

        currentClip.updateMatrix();

        // Sync the new display ratio to every clip
        if (mMediaClipManager.getClipCount() > 1 && mSelectedClipIndex == 0) {
            // Runs only when the first clip of a multi-clip project is edited. Each clip gets the
            // new ratio and lays itself out again.
            List<MediaClip> mediaClipList = mMediaClipManager.getMediaClips();
            for (MediaClip clip : mediaClipList) {
                clip.updateRatio(newDisplayRatio);
                clip.updateLayout();
            }
        }
        refreshFrame();
        return true;
    }

    @Override
    public void setAspectRatio(float ratio) {
        MediaClip videoClip = getEditingClip();
        updateLayout(view.getSelectedIndex(), ratio);
        videoClip.updateRatio(ratio);
        videoClip.updateMatrix();
    }

    public void switchPlayState() {
        Analytics.trackEvent(appContext, "VideoCropPresenter", "Click", "Play");
        // The state is read once, so a call that pauses in state 3 never also starts. The icon
        // follows the state read again afterwards: 3 shows the pause icon, 2 or 4 the play icon,
        // and any other state leaves the icon as it is.
        int playState = mVideoPlayer.getState();
        if (playState == 3) {
            mVideoPlayer.pause();
        }
        if (playState == 2 || playState == 4) {
            mVideoPlayer.start();
        }
        if (mVideoPlayer.getState() == 3) {
            view.setPlayIcon(R.drawable.icon_pause);
        } else if (mVideoPlayer.getState() == 2) {
            view.setPlayIcon(R.drawable.icon_text_play);
        } else if (mVideoPlayer.getState() == 4) {
            view.setPlayIcon(R.drawable.icon_text_play);
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        Analytics.trackEvent(appContext, "VideoCropPresenter", "Click", "Replay");
        // After the base stop, the pause icon is shown only if the player reports state 3.
        if (mVideoPlayer.getState() == 3) {
            view.setPlayIcon(R.drawable.icon_pause);
        }
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public void onSizeChanged(ClipManager clipManager, int width, int height) {
        // A change in layout size recomputes the display rect and crop bounds at the current
        // manager speed.
        updateCropLayout();
    }

    @Override
    public void onSizeChanged(int state, int what, int extra1, int extra2) {
        super.onSizeChanged(state, what, extra1, extra2);
        // Uses the same state-to-icon mapping as switchPlayState; other states leave the icon
        // unchanged.
        switch (state) {
            case 2:
                view.setPlayIcon(R.drawable.icon_text_play);
                break;
            case 3:
                view.setPlayIcon(R.drawable.icon_pause);
                break;
            case 4:
                view.setPlayIcon(R.drawable.icon_text_play);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaClipManager != null && mMediaClipManager.hasVideoClips()) {
            view.setEditEnabled(true);
        }
        // Returns the selection to the edited clip index. The event is posted sticky so a
        // subscriber that registers later still receives it.
        switchClip(getEditedClipIndex());
        mLayoutController.removeListener(this);
        eventBus.postSticky(new VideoCropFinishedEvent());
        view.setEditMode(1);
    }

    /**
     * Linear search from index 1: the first preset whose width/height lies within 0.0001 of
     * mediaRatio wins. A non-positive ratio or no match gives 0.
     */
    private int findRatioIndex(float mediaRatio) {
        int index = 0;
        if (mediaRatio > 0) {
            for (int i = 1; i < CropRatioList.RATIOS.length; i++) {
                if (Math.abs(CropRatioList.RATIOS[i].width / (float) CropRatioList.RATIOS[i].height - mediaRatio) < 0.0001) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public String getTag() {
        return "VideoCropPresenter";
    }

    /**
     * Matches the exact pair as given, without reducing it. For example, 16:9 gives 10 and 9:16
     * gives 11, while 2:4 does not match 1:2 and, like any unlisted pair, gives 1.
     */
    public int getRatioIndexForSize(int selectW, int selectH) {
        if (selectW == 9 && selectH == 16) {
            return 11;
        } else if (selectW == 16 && selectH == 9) {
            return 10;
        } else if (selectW == 1 && selectH == 1) {
            return 2;
        } else if (selectW == 4 && selectH == 5) {
            return 3;
        } else if (selectW == 5 && selectH == 4) {
            return 13;
        } else if (selectW == 4 && selectH == 3) {
            return 7;
        } else if (selectW == 3 && selectH == 4) {
            return 6;
        } else if (selectW == 3 && selectH == 2) {
            return 5;
        } else if (selectW == 2 && selectH == 3) {
            return 4;
        } else if (selectW == 1 && selectH == 2) {
            return 8;
        } else if (selectW == 2 && selectH == 1) {
            return 9;
        } else {
            return 1;
        }
    }
}
