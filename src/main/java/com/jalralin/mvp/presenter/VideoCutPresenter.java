/*
 * Hosts the trim, cut and split tools for one clip and serves as the ClipEditContract that the
 * active delegate calls back into. Mode 0, 1 or 2 picks the delegate. The presenter keeps the
 * editing clip, a backup clip info, an indicator ratio, a speed-scaled start position and a scrub
 * flag for the delegate to read. Each UI gesture is forwarded to the delegate only while both the
 * delegate and the clip are non-null. Scrubbing runs beginScrubbing, updateTrimPosition,
 * endScrubbing; a handle drag runs beginPreview, updateTrimPositionWithSide, finishScrubbing.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.view.SpeedView;
import com.jalralin.utils.BigNumber;
import com.google.gson.Gson;

public class VideoCutPresenter extends SingleClipEditPresenter<SpeedView>
        implements ClipEditContract {
    private final String TAG = "VideoCutPresenter";

    /**
     * Set by the delegate through setMediaClip (VideoCutDelegate passes its tail copy) and
     * returned by getCurrentClip.
     */
    private MediaClip originalMediaClip;
    private MediaClipInfo clipInfo;
    private BaseCutDelegate currentDelegate;
    /**
     * The editing clip, returned by getNextClip and passed to applyClipChange.
     */
    private MediaClip mediaClip;
    /**
     * Stays -1 until setRatio or a restore sets it; delegates read it through getRatio.
     */
    private float indicatorProgress;
    /**
     * Stays -1 until a fresh onCreate computes it; exposed through getPosition.
     */
    private long oldRelativeUs;
    /**
     * Returned by both isSeekInProgress and isPlaying.
     */
    private boolean isScrubbing = false;

    /**
     * Defaults to 0, so onCreate creates the trim delegate.
     */
    private int operationType = 0;

    public VideoCutPresenter(@NonNull SpeedView view) {
        super(view);
        indicatorProgress = -1.0f;
        oldRelativeUs = -1L;
    }

    @Override
    public void onCreate(Intent intent, Bundle defaultArgs, Bundle savedInstanceState) {
        super.onCreate(intent, defaultArgs, savedInstanceState);
        mediaClip = getEditingClip();
        if (mediaClip == null) {
            Logger.i(TAG, "processInitVideoTrim failed: mediaClip == null");
            return;
        }

        if (savedInstanceState == null) {
            clipInfo = mediaClip.createClipInfo();
            long position = -1;
            if (defaultArgs != null) {
                position = defaultArgs.getLong("Key.Player.Current.Position", -1);
            }
            // The clip-relative time is scaled by the clip speed: 2 s at speed 2 becomes 4 s.
            // Without a position argument, -1 is passed to convertToClipTime.
            long relativeUs = convertToClipTime(getEditedClipIndex(), position);
            oldRelativeUs = new BigNumber(relativeUs).multiply(mediaClip.getSpeed()).toLong();
        }

        view.showSpeedClip(mediaClip);
        view.setSpeedMode(operationType);
        view.setSpeedIndex(operationType);

        // On recreation, the delegate's saved state is restored before onCutStarted runs.
        currentDelegate = createDelegate(operationType, true);

        if (currentDelegate != null) {
            if (savedInstanceState != null) {
                currentDelegate.restoreState(savedInstanceState);
            }
            currentDelegate.onCutStarted();
        }
    }

    private String getOperationName() {
        // Mode 0 is Trim, 1 is Cut, and any other value is Split.
        return view.getSpeedMode() == 0
                ? "Trim"
                : (view.getSpeedMode() == 1)
                ? "Cut"
                : "Split";
    }

    private BaseCutDelegate createDelegate(int operationType, boolean isNew) {
        // An unknown type gives null; every forwarding method here tolerates a null delegate.
        switch (operationType) {
            case 0:
                return new VideoTrimDelegate(appContext, this, isNew);
            case 1:
                return new VideoCutDelegate(appContext, this, isNew);
            case 2:
                return new VideoSplitDelegate(appContext, this, isNew);
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the delegate's state
        if (currentDelegate != null)
            currentDelegate.saveState(savedInstanceState);

        // A Gson failure is printed and only the clip info is skipped; the values below are still
        // saved.
        if (clipInfo != null) {
            try {
                Gson gson = new Gson();
                savedInstanceState.putString("mStoreClipInfo", gson.toJson(clipInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        savedInstanceState.putFloat("mStoreIndicatorProgress", indicatorProgress);
        // Saves the view's current mode rather than the field.
        savedInstanceState.putInt("mStoreOperationType", view.getSpeedMode());
        savedInstanceState.putLong("mOldRelativeUs", oldRelativeUs);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the delegate's state
        if (currentDelegate != null)
            currentDelegate.restoreState(savedInstanceState);

        String oldClipInfo = savedInstanceState.getString("mStoreClipInfo");
        if (!TextUtils.isEmpty(oldClipInfo)) {
            try {
                Gson gson = new Gson();
                clipInfo = gson.fromJson(oldClipInfo, MediaClipInfo.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Each missing key gives -1. The clip info is left unchanged when absent or unparsable.
        indicatorProgress = savedInstanceState.getFloat("mStoreIndicatorProgress", -1);
        operationType = savedInstanceState.getInt("mStoreOperationType", -1);
        oldRelativeUs = savedInstanceState.getLong("mOldRelativeUs", -1);
    }

    @Override
    public void onPositionChanged(long currentPositionUs) {
        super.onPositionChanged(currentPositionUs);

        // do not handle position changed event if completed
        if (mVideoPlayer.getState() == 4) {
            return;
        }
        if (currentDelegate != null && mediaClip != null) {
            // The delegate receives the editing clip from getNextClip together with the new
            // position.
            currentDelegate.applyClipChange(getNextClip(), currentPositionUs);
        }
    }

    @Override
    public void togglePlayPause() {
        if (currentDelegate != null && mediaClip != null) {
            currentDelegate.togglePlay();
        }
    }

    public void replay() {
        if (currentDelegate != null && mediaClip != null) {
            currentDelegate.startPlayback();
        }
    }

    @Override
    public boolean isSeekInProgress() {
        return isScrubbing;
    }

    public void beginScrubbing() {
        // The flag also makes isPlaying true, so VideoCutDelegate.applyClipChange stops moving the
        // indicator while scrubbing.
        isScrubbing = true;

        if (currentDelegate != null && mediaClip != null) {
            currentDelegate.pausePlayback();
        }
    }

    public void updateTrimPosition(float position) {
        if (currentDelegate != null && mediaClip != null) {
            currentDelegate.onSeek(position);
        }
    }

    public void endScrubbing() {
        isScrubbing = false;

        if (currentDelegate != null && mediaClip != null) {
            currentDelegate.onReset();
        }
    }

    public void beginPreview() {
        // Starts a handle drag. VideoCutDelegate responds by widening slot 0 back to the full
        // clip.
        isScrubbing = true;

        if (currentDelegate != null && mediaClip != null) {
            currentDelegate.pausePlaybackForEdit();
        }
    }

    public void updateTrimPositionWithSide(float position, boolean isLeft) {
        if (currentDelegate != null && mediaClip != null) {
            currentDelegate.onSeekFinished(position, isLeft);
        }
    }

    public void finishScrubbing(boolean seekPlayback) {
        isScrubbing = false;

        if (currentDelegate != null && mediaClip != null) {
            // The seekPlayback flag decides whether the delegate seeks to the moved handle or
            // selects clip 1.
            currentDelegate.runDelayed(forceSeekRunnable, seekPlayback);
        }
    }

    @Override
    public boolean processCancel() {
        if (currentDelegate != null && mediaClip != null) {
            currentDelegate.cancelCut();
        }

        Logger.i(TAG, "cancel");
        return true;
    }

    @Override
    public boolean processApply() {
        super.processApply();
        pausePlayback();
        // Any nonzero code aborts without committing and returns false. 6405 uses the generic
        // error display; 6403 shows the missing-video text and other codes the missing-music text,
        // both shown with 4114.
        int checkCode = validateInputFiles();
        if (checkCode != 0) {
            if (checkCode == 6405) {
                view.showError(checkCode, getErrorMessage(checkCode));
            } else {
                String errorMessage = null;
                if (checkCode == 6403) {
                    errorMessage = appContext.getString(R.string.original_video_not_found);
                } else {
                    errorMessage = appContext.getString(R.string.original_music_not_found);
                }
                view.showFileNotFoundError(4114, checkCode, errorMessage);
            }

            return false;
        }
        // The delegate commits only after the input files pass the check.
        if (currentDelegate != null && mediaClip != null) {
            currentDelegate.onCutExited();
        }

        Logger.i(TAG, "apply, " + getOperationName());
        return true;
    }

    public void refreshDelegate() {
        if (currentDelegate != null && mediaClip != null) {
            currentDelegate.onCutFinished();
        }
    }

    public void onDelegateStopped() {
        if (currentDelegate != null && mediaClip != null) {
            currentDelegate.updateProgress();
        }
    }

    public void switchDelegate(int newType) {
        // Does nothing for the same type or when there is no clip. Otherwise it creates the new
        // delegate with isNew false and starts it at once.
        if (operationType == newType) {
            return;
        }

        if (mediaClip == null) {
            return;
        }

        operationType = newType;
        currentDelegate = createDelegate(newType, false);

        if (currentDelegate != null) {
            currentDelegate.onCutStarted();
        }
    }

    @Override
    public void setClipIndexValue(int clipIndex) {
        mediaClipManager.setSelectedIndex(clipIndex);
    }

    @Override
    public void seekTo(long seekPositionUs, boolean forceRefresh, boolean resetRenderer) {
        seekToTime(seekPositionUs, forceRefresh, resetRenderer);
    }

    @Override
    public void seekClipTo(int currentClipIndex, long seekPositionUs, boolean forceRefresh, boolean resetRenderer) {
        seekToClipTime(currentClipIndex, seekPositionUs, forceRefresh, resetRenderer);
    }

    @Override
    public boolean isPlaying() {
        // Reports the scrub flag, not the player state.
        return isScrubbing;
    }

    @Override
    public MediaClipInfo getVideoFile() {
        return clipInfo;
    }

    @Override
    public float getRatio() {
        return indicatorProgress;
    }

    @Override
    public void setRatio(float ratio) {
        this.indicatorProgress = ratio;
    }

    @Override
    public long getPosition() {
        return oldRelativeUs;
    }

    @Override
    public void setVideoFile(MediaClipInfo clipInfo) {
        this.clipInfo = clipInfo;
    }

    @Override
    public MediaClip getCurrentClip() {
        return originalMediaClip;
    }

    @Override
    public void setMediaClip(MediaClip clip) {
        originalMediaClip = clip;
    }

    @Override
    public MediaClip getNextClip() {
        return mediaClip;
    }

    @Override
    public PlaybackController getPlaybackController() {
        return mVideoPlayer;
    }

    @Override
    public SpeedView getTrackView() {
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getTag() {
        return "VideoCutPresenter";
    }
}
