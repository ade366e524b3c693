/*
 * Records a voice-over take while the video plays muted from the saved start position, with an
 * AudioRecorder writing a new WAV file. When the take stops, the file goes to an
 * AudioRecorderTask, whose callback turns a long enough result into a clip in both the audio clip
 * manager and the playback controller. Afterwards the take is found again only by matching
 * mAudioSavePath against clip paths, and applyRecord, cancelRecord, rerecord and
 * stopOrCancelRecord all rely on that. Start and end positions, the clip index and the save path
 * go into the saved-instance Bundle, so a configuration change keeps the session. A listener on
 * the clip manager, registered in the constructor and removed in onDestroy, deletes the file of
 * any removed audio clip.
 */
package com.jalralin.mvp.presenter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.VideoEditListener;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.exception.ApplyRecordExecption;
import com.jalralin.exception.AudioRecorderOccupiedExecption;
import com.jalralin.exception.AudioRecorderTooShortExecption;
import com.jalralin.exception.AudioTranscodingFailedExecption;
import com.jalralin.exception.CancelRecordExecption;
import com.jalralin.exception.CreateAudioRecorderTaskExecption;
import com.jalralin.exception.NullAudioRecorderTaskException;
import com.jalralin.exception.RerecordExecption;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioRecorder;
import com.jalralin.instashot.common.AudioRecorderTask;
import com.jalralin.instashot.data.WaveformDataLoader;
import com.jalralin.instashot.fragment.video.AudioRecordFragment;
import com.jalralin.instashot.videoengine.AudioClipInfo;
import com.jalralin.instashot.videoengine.RecordInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.MediaPlaybackView;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ToastUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.ClipTimelineUtils;
import unnamed.EmptyVideoListener;

public class AudioRecordPresenter extends MultipleClipEditPresenter<MediaPlaybackView> {
    private final String tag = "AudioRecordPresenter";
    // Save status value when the configuration was changed
    private long mStartPositionUs = -1;
    /**
     * Set from the current playback position when a take stops; -1 means no take has been stopped
     * yet.
     */
    private long mEndPositionUs = -1;
    private int mMediaClipIndex = -1;
    /**
     * Path of the current take's WAV file and the only link to the clip made from it; rerecord
     * sets it back to null.
     */
    private String mAudioSavePath;
    /**
     * Null when construction failed; the methods here test for null before using it, and onCreate
     * then sends the view back to the record fragment.
     */
    private AudioRecorder mAudioRecorder;
    private AudioRecorderTask mRecorderTask;
    /**
     * Hides the media controls when run; scheduleDelayedUpdate creates it, cancelDelayedUpdate
     * posts and clears it, and while it is non-null isRecordingOrPending reports true.
     */
    private Runnable mPendingRunnable;
    /**
     * Set when playback reports state 1 and cleared by restartRecording; only once it is set do
     * later state changes post the pending runnable.
     */
    private boolean mOpened;

    /**
     * The recorder is created here rather than on demand, and a failure leaves mAudioRecorder null
     * instead of throwing.
     */
    public AudioRecordPresenter(@NonNull MediaPlaybackView presenterView) {
        super(presenterView);
        mRecorderTask = new AudioRecorderTask();
        audioClipManager.addListener(mPlayerListener);
        mAudioRecorder = createAudioRecorder();
    }

    /**
     * Any exception from the AudioRecorder constructor is caught, shown as the other-app-recording
     * toast and logged, and null is returned.
     */
    private AudioRecorder createAudioRecorder() {
        try {
            return new AudioRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(appContext, appContext.getString(R.string.other_app_recording));
            Logger.e(tag, new CreateAudioRecorderTaskExecption(
                    "Create recording task failed", e).getMessage(), e);
            return null;
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);
        // With no recorder, the view returns to the record fragment with playback stopped.
        if (mAudioRecorder == null) {
            view.resetMedia();
            view.showFragment(AudioRecordFragment.class);
            view.setMediaPlaying(false);
        }
        // The start position and clip index are read from the player only on a fresh start; after
        // recreation they come from onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            mStartPositionUs = playbackController.getPosition();
            mMediaClipIndex = getCurrentClipIndex();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mStartPositionUs", mStartPositionUs);
        outState.putLong("mEndPositionUs", mEndPositionUs);
        outState.putInt("mMediaClipIndex", mMediaClipIndex);
        outState.putString("mAudioSavePath", mAudioSavePath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mStartPositionUs = savedInstanceState.getLong("mStartPositionUs", -1);
        mEndPositionUs = savedInstanceState.getLong("mEndPositionUs", -1);
        // The clip index falls back to 0 here, not to the -1 the field starts with.
        mMediaClipIndex = savedInstanceState.getInt("mMediaClipIndex", 0);
        mAudioSavePath = savedInstanceState.getString("mAudioSavePath", null);

        // The view is updated only when both start and end were recorded, that is, when a take had
        // already been stopped before the restart.
        if (mStartPositionUs != -1 && mEndPositionUs != -1) {
            view.showMediaDuration(mStartPositionUs);
            view.setMediaPosition(mEndPositionUs);
        }
    }

    /**
     * Matches by exact path, and returns null when no take path is set or the clip is no longer in
     * the manager.
     */
    private AudioClip findRecordClip() {
        if (TextUtils.isEmpty(mAudioSavePath)) {
            return null;
        }
        for (AudioClip clip : audioClipManager.getClips()) {
            if (TextUtils.equals(clip.path, mAudioSavePath)) {
                return clip;
            }
        }
        return null;
    }

    /**
     * Pads to two digits: index 3 gives "03" and index 12 gives "12".
     */
    private String nextRecordName() {
        int index = nextRecordIndex();
        if (index < 10) {
            return String.format(Locale.ENGLISH, "0%d", index);
        } else {
            return String.format(Locale.ENGLISH, "%d", index);
        }
    }

    /**
     * Returns one more than the highest numeric index among clips whose path contains "record" in
     * any case, with 1 as the floor. Example: indexes "01" and "04" give 5, and with no such clips
     * the result is 1. An unparsable index counts as -1, so it adds 0 and cannot raise the result.
     */
    private int nextRecordIndex() {
        int max = 1;
        for (AudioClip clip : audioClipManager.getClips()) {
            if (TextUtils.isEmpty(clip.index) ||
                    !StringUtils.containsIgnoreCase(clip.path, "record")) {
                continue;
            }
            int index = -1;
            try {
                index = Integer.parseInt(clip.index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            max = Math.max(max, index + 1);
        }
        return max;
    }

    /**
     * Divides by 1,000,000, so 1,500,000 microseconds gives 1.5.
     */
    private float toSeconds(float microseconds) {
        long microsecondsPerSecond = TimeUnit.SECONDS.toMicros(1L);
        return microseconds / microsecondsPerSecond;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * The clip covers the whole recording, uncut, at speed and volume 1, and it starts on the
     * timeline where recording began.
     */
    private AudioClip createRecordClip(RecordInfo info) {
        AudioClip clip = new AudioClip(null);
        clip.path = info.getPath();
        clip.startTime = mStartPositionUs;
        clip.duration = (long) info.getDuration();
        clip.cutStart = 0;
        clip.cutEnd = clip.duration;
        clip.sourceEnd = clip.duration;
        clip.volume = 1f;
        clip.color = Color.parseColor("#D46466");
        clip.speed = 1f;
        clip.index = nextRecordName();
        return clip;
    }

    /**
     * Playback is stopped first, then the clip is taken out of the player and then out of the
     * manager.
     */
    private void removeRecordClip(AudioClip clip) {
        playbackController.stop();
        playbackController.removeClip(clip);
        audioClipManager.removeClip(clip);
    }

    private boolean isSingleClip() {
        return audioClipManager.getClipCount() == 1;
    }

    /**
     * Builds a path in the record directory with an "XRec_" prefix and a ".wav" suffix, and
     * creates the file before the recorder opens it.
     */
    private String createRecordPath() {
        final String mediaDir = MediaUtils.getRecordDir(appContext);
        final String fileName = MediaUtils.getEditedFileName("XRec_", ".wav");
        final String path = mediaDir + File.separator + fileName;
        FileUtils.createFile(path);
        return path;
    }

    /**
     * Appends the minimum duration in seconds to one decimal; a limit of 1,000,000 microseconds
     * would read " > 1.0s".
     */
    private void showTooShortToast() {
        ToastUtils.showToastDuration(appContext,
                appContext.getString(R.string.audio_too_short_after_cut_hint) +
                        String.format(" > %.1fs", toSeconds((float) ClipTimelineUtils.MIN_SPLIT_DURATION)),
                Toast.LENGTH_SHORT);
    }

    private void showOtherAppRecordingToast() {
        ToastUtils.showToastRes(appContext, R.string.other_app_recording, Toast.LENGTH_SHORT);
    }

    /**
     * The log tells a missing recorder apart from one that would not start, but the user sees the
     * same toast either way. The take file is then deleted and the view returns to the record
     * fragment with playback stopped.
     */
    private void onRecordFailed() {
        if (mAudioRecorder == null) {
            Logger.d(tag, 
                    new NullAudioRecorderTaskException(
                            "unavailable audio recorder, mAudioRecorder= null").getMessage());
        } else {
            Logger.d(tag, new AudioRecorderOccupiedExecption(
                    appContext.getString(R.string.other_app_recording)).getMessage());
        }
        showOtherAppRecordingToast();
        FileUtils.deleteFile(mAudioSavePath);
        view.showFragment(AudioRecordFragment.class);
        view.setMediaPlaying(false);
    }

    /**
     * True when the view's media is ready or no take path exists; canSeek allows seeking only when
     * this is false.
     */
    private boolean shouldAbortRecord() {
        return view.isMediaReady() || mAudioSavePath == null;
    }

    /**
     * A null result means transcoding produced nothing, and a duration below MIN_SPLIT_DURATION is
     * rejected in the same way.
     */
    private boolean isValidRecord(RecordInfo info) {
        return info != null && info.getDuration() >= ClipTimelineUtils.MIN_SPLIT_DURATION;
    }

    /**
     * Only the too-short case deletes a file, since a null info carries no path. Both cases show
     * the too-short toast and return to the record fragment.
     */
    private void handleRecordFailure(RecordInfo info) {
        if (info == null) {
            Logger.d(tag, 
                    new AudioTranscodingFailedExecption(
                            "Audio transcoding failed, info = null").getMessage());
        } else if (info.getDuration() < ClipTimelineUtils.MIN_SPLIT_DURATION) {
            Logger.d(tag, new AudioRecorderTooShortExecption(
                    "Audio recording is too short, durationUs =" + info.getDuration()).getMessage());
            FileUtils.deleteFile(info.getPath());
        }
        showTooShortToast();
        view.showFragment(AudioRecordFragment.class);
        view.setMediaPlaying(false);
    }

    /**
     * getMediaTimes is read as clip index and offset within that clip, and the absolute position
     * is the clip's start plus the offset. Example: clip 2 starting at 8,000,000 with offset
     * 500,000 gives 8,500,000. Without view times, the player position is used.
     */
    private long getCurrentPosition() {
        long[] seekPosition = view.getMediaTimes();
        return seekPosition != null ?
                mediaClipManager.getClipStart((int) seekPosition[0]) + seekPosition[1] :
                playbackController.getPosition();
    }

    /**
     * Removes any previously posted runnable and creates a new one without posting it;
     * cancelDelayedUpdate posts it later.
     */
    private void scheduleDelayedUpdate() {
        if (mPendingRunnable != null) {
            HandlerUtils.removeCallbacks(mPendingRunnable);
        }
        mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                view.hideMediaControls();
            }
        };
    }

    /**
     * Posts the runnable one animation frame later and clears the field, so each scheduled
     * runnable is posted at most once.
     */
    private void cancelDelayedUpdate() {
        if (mPendingRunnable != null) {
            HandlerUtils.postDelayed(mPendingRunnable, ValueAnimator.getFrameDelay());
            mPendingRunnable = null;
        }
    }

    /**
     * Sets both mute and volume 0; unmutePlayback reverses both and restores volume 1.
     */
    private void mutePlayback() {
        playbackController.mute();
        playbackController.setVolume(0f);
    }

    private void unmutePlayback() {
        playbackController.unmute();
        playbackController.setVolume(1f);
    }

    /**
     * Clears mOpened so the next state-1 report marks playback as opened again, then seeks back to
     * the clip time matching the saved start position in the saved clip.
     */
    private void restartRecording() {
        mOpened = false;
        view.refreshMedia();
        final long time = convertToClipTime(mMediaClipIndex, mStartPositionUs);
        seekToClipTime(mMediaClipIndex, time, true, true);
    }

    // state 1 with record state 3: initialized and currently recording
    private boolean isRecording() {
        return mAudioRecorder != null &&
               mAudioRecorder.getState() == 1 &&
               mAudioRecorder.getRecordState() == 3;
    }

    // state 1 with record state 1: initialized and not recording
    public boolean isRecorderReady() {
        return mAudioRecorder != null &&
               mAudioRecorder.getState() == 1 &&
               mAudioRecorder.getRecordState() == 1;
    }

    /**
     * Also true after rerecord until the hide runnable has been posted.
     */
    public boolean isRecordingOrPending() {
        return isRecording() || mPendingRunnable != null;
    }

    /**
     * Playback is muted and started before the recorder opens the new file. If the recorder is
     * null or its start returns false, playback is stopped and unmuted again before the failure
     * path runs.
     */
    public void startRecording() {
        mutePlayback();
        playbackController.start();
        mAudioSavePath = createRecordPath();
        if (mAudioRecorder != null && mAudioRecorder.start(mAudioSavePath)) {
            view.showMediaDuration(mStartPositionUs);
        } else {
            playbackController.stop();
            unmutePlayback();
            onRecordFailed();
        }
    }

    /**
     * The take is already in the manager from onRecordFinished, and setMediaPlaying gets whether
     * the manager held exactly one clip before appendClip.
     */
    public void applyRecord() {
        com.jalralin.baseutils.utils.Analytics.logEvent(appContext, "audio_type", "record", "");
        final AudioClip clip = findRecordClip();
        final boolean oneClip = isSingleClip();

        if (clip == null) {
            Logger.d(tag, new ApplyRecordExecption(
                    "apply record failed, clip= null, path=" + mAudioSavePath +
                            ", size=" + audioClipManager.getClipCount()).getMessage());
        } else {
            playbackController.stop();
            audioClipManager.appendClip(clip);
        }

        view.showFragment(AudioRecordFragment.class);
        view.setMediaPlaying(oneClip);
    }

    /**
     * Removes the current take if it is still present, then returns to the record fragment with
     * playback stopped.
     */
    public void cancelRecord() {
        final AudioClip clip = findRecordClip();

        if (clip == null) {
            Logger.d(tag, new CancelRecordExecption(
                    "cancel record failed, clip= null, path=" + mAudioSavePath +
                            ", size=" + audioClipManager.getClipCount()).getMessage());
        } else {
            removeRecordClip(clip);
        }

        view.showFragment(AudioRecordFragment.class);
        view.setMediaPlaying(false);
    }

    /**
     * The old take is removed while mAudioSavePath still identifies it, and only then is the path
     * cleared. The hide runnable is prepared before seeking back, so that it can be posted by a
     * state change once mOpened has been set again.
     */
    public void rerecord() {
        final AudioClip clip = findRecordClip();

        if (clip == null) {
            Logger.d(tag, new RerecordExecption(
                    "rerecord record failed, clip= null, path=" + mAudioSavePath +
                            ", size=" + audioClipManager.getClipCount()).getMessage());
        } else {
            removeRecordClip(clip);
        }

        mAudioSavePath = null;
        scheduleDelayedUpdate();
        restartRecording();
    }

    /**
     * A running take is stopped and sent for transcoding. Otherwise any finished take is discarded
     * and the view returns to the record fragment. Without a recorder nothing happens.
     */
    public void stopOrCancelRecord() {
        if (mAudioRecorder == null) {
            return;
        }
        if (isRecording()) {
            stopRecording();
        } else {
            AudioClip clip = findRecordClip();
            if (clip != null) {
                removeRecordClip(clip);
            }
            view.showFragment(AudioRecordFragment.class);
            view.setMediaPlaying(false);
        }
    }

    /**
     * The end position is read after playback stops, from the view times when they exist. The file
     * then goes to mRecorderTask, and mRecordCallback receives the result.
     */
    public void stopRecording() {
        if (!isRecording()) {
            return;
        }
        mAudioRecorder.stop();
        playbackController.stop();
        mEndPositionUs = getCurrentPosition();
        view.setMediaPosition(mEndPositionUs);
        unmutePlayback();
        mRecorderTask.start(appContext, mAudioSavePath, mRecordCallback);
    }

    /**
     * States 4 and 2 stop an active take before the base class handles the change, and
     * stopRecording returns at once when nothing is recording. Afterwards state 1 sets mOpened,
     * and any other state, once opened, posts the pending runnable.
     */
    @Override
    public void onPlaybackStateChanged(int state, int clipIndex, int currentMs, int error) {
        if (state == 4 || state == 2) {
            stopRecording();
        }
        super.onPlaybackStateChanged(state, clipIndex, currentMs, error);
        if (state == 1) {
            mOpened = true;
        } else if (mOpened) {
            cancelDelayedUpdate();
        }
    }

    @Override
    public void onPositionChanged(long currentPositionUs) {
        super.onPositionChanged(currentPositionUs);
        if (isRecording()) {
            view.setMediaPosition(currentPositionUs);
        }
    }

    /**
     * Seeking is allowed only when a take path exists, the media is not ready, and the recorder is
     * initialized but idle.
     */
    @Override
    public boolean canSeek() {
        return !shouldAbortRecord() && isRecorderReady();
    }

    /**
     * Gets the transcoding result that stopRecording asked for. A valid result becomes a clip in
     * both the manager and the player, and its waveform is requested over the full duration.
     */
    private AudioRecorderTask.AudioRecordCallback mRecordCallback = new AudioRecorderTask.AudioRecordCallback() {
        @Override
        public void onRecordStarted() {
            view.setMediaEnabled(true);
        }

        @Override
        public void onRecordStopped() {
            view.setMediaEnabled(false);
        }

        @Override
        public void onRecordFinished(RecordInfo info) {
            // Recordings shorter than MIN_SPLIT_DURATION are rejected like a failed transcode.
            if (isValidRecord(info)) {
                final AudioClip clip = createRecordClip(info);
                audioClipManager.addClip(clip);
                playbackController.addClip(clip);
                WaveformDataLoader.INSTANCE.getWaveform(clip.path,
                        0L, clip.duration, clip.duration);
                view.showMediaControls();
                view.setMediaEnabled(false);
            } else {
                handleRecordFailure(info);
            }
        }
    };

    private VideoEditListener mPlayerListener = new EmptyVideoListener() {
        @Override
        public void onClipRemoved(VideoClip clip) {
            super.onClipRemoved(clip);
            // A take removed while this presenter listens (cancel, record again) has its file
            // deleted.
            if (clip instanceof AudioClipInfo) {
                AudioClipInfo audio = (AudioClipInfo) clip;
                FileUtils.deleteFile(audio.path);
            }
        }
    };

    /**
     * The recorder is released after the base cleanup, then playback stops and the listener is
     * detached, so later clip removals no longer delete files.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAudioRecorder != null) {
            mAudioRecorder.release();
        }
        playbackController.stop();
        audioClipManager.removeListener(mPlayerListener);
    }
}
