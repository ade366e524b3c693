/*
 * Edits the display duration of image clips. A CurveMapper built with 10 s, 5 s, 1 s and 100
 * converts between microsecond durations and slider progress, and the chosen value lives in
 * durationUs. onCreate reads it from the edited clip unless state is being restored, turns player
 * looping on and fills the view. processApply trims the edited clip to durationUs, restarts
 * playback at that clip and stores the value in AppPreferences; applyToAll trims every image clip.
 * onDestroy turns looping off again.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.video.ImageDurationFragment;
import com.jalralin.instashot.fragment.video.ImageInputDurationFragment;
import com.jalralin.mvp.view.AudioEditView;
import com.jalralin.utils.CurveMapper;

import java.util.concurrent.TimeUnit;

public class ImageDurationPresenter extends SingleClipEditPresenter<AudioEditView> {
    private final String tag = "ImageDurationPresenter";
    /**
     * Chosen duration in microseconds. It comes from the clip on a fresh start and from the bundle
     * on restore (5 s if the key is missing), and changes through setDurationUs or
     * setDurationFromProgress.
     */
    private long durationUs;
    private CurveMapper durationHelper;

    public ImageDurationPresenter(@NonNull AudioEditView view) {
        super(view);
        durationHelper = new CurveMapper(TimeUnit.SECONDS.toMicros(10),
                TimeUnit.SECONDS.toMicros(5), TimeUnit.SECONDS.toMicros(1), 100.0F);
    }

    @Override
    public void onCreate(Intent intent, Bundle extras, Bundle savedInstanceState) {
        super.onCreate(intent, extras, savedInstanceState);

        MediaClip currentClip = getEditingClip();
        // Without an edited clip, creation stops before looping is enabled or the view is filled.
        if (currentClip == null) {
            Logger.log(tag, "onPresenterCreated failed: currentClip == null");
            return;
        }

        if (playbackController != null) {
            playbackController.setLooping(true);
        }

        // When saved state exists, the clip's duration is not read here; durationUs comes from
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            durationUs = currentClip.getDuration();
        }

        durationToProgress(mediaClipManager.indexOfClip(currentClip));

        playbackController.requestRender();

        view.setAudioVolume(getInitialProgress());
        view.setAudioEnabled(mediaClipManager.countMarkedClips() > 1);
        // Runs 60 ms later. Durations up to 10 s keep the control visible with mute state false;
        // longer ones hide it and set mute state true. The title shows seconds to one decimal, so
        // 12,500,000 µs gives "12.5s".
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAudioLooping(true);
                view.setAudioVisible(durationUs <= TimeUnit.SECONDS.toMicros(10));
                view.setAudioMuteState(durationUs > TimeUnit.SECONDS.toMicros(10));
                view.showAudioTitle(String.format("%.1fs", (float) durationUs / TimeUnit.SECONDS.toMicros(1)));
            }
        }, 60);
    }

    private int getInitialProgress() {
        // Durations above 10 s start the slider at the position for 5 s, so 12 s maps the same as
        // 5 s. Shorter durations map directly.
        if (durationUs <= TimeUnit.SECONDS.toMicros(10)) {
            return (int) durationHelper.toInternal(durationUs);
        } else {
            return (int) durationHelper.toInternal(TimeUnit.SECONDS.toMicros(5));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mDurationUs", durationUs);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 5 s is used when the bundle lacks mDurationUs.
        durationUs = savedInstanceState.getLong("mDurationUs",
                TimeUnit.SECONDS.toMicros(5));
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public boolean processCancel() {
        // Re-selects the edited clip by index and reports the cancel as handled.
        super.processCancel();
        switchClip(getEditedClipIndex());
        return true;
    }

    @Override
    public boolean processApply() {
        super.processApply();
        // While ImageInputDurationFragment is open, the apply is not handled and nothing changes.
        if (view.isFragmentShown(ImageInputDurationFragment.class)) {
            return false;
        }

        MediaClip currentClip = getEditingClip();
        if (currentClip == null) {
            Logger.log(tag, "processApply failed: mediaClip == null");
            return false;
        }

        int clipIndex = mediaClipManager.indexOfClip(currentClip);
        refreshClip(clipIndex);

        // The clip is trimmed from 0 to durationUs, and its speed re-sent to the player, only when
        // the duration changed. Playback then restarts at this clip, the fragment closes and the
        // new total duration is shown.
        if (Math.abs(currentClip.getDuration() - durationUs) > 0) {
            mediaClipManager.trimClip(currentClip, 0, durationUs);
            playbackController.updateSpeed(clipIndex, currentClip.getSpeed());
        }

        startPlayFrom(clipIndex);

        view.removeFragment(ImageDurationFragment.class);
        view.setAudioDuration(mediaClipManager.getTotalDuration());
        // Only this path stores the duration in AppPreferences; applyToAll does not.
        AppPreferences.saveImageDuration(appContext, durationUs);
        return true;
    }

    public boolean applyToAll() {
        MediaClip currentClip = getEditingClip();
        if (currentClip == null) {
            Logger.log(tag, "applyAll failed: mediaClip == null");
            return false;
        }

        int clipIndex = getEditedClipIndex();
        refreshClip(clipIndex);

        // Every image clip is trimmed to durationUs and its speed pushed to the player at its
        // index, whether or not its duration differs. Non-image clips are untouched.
        for (int i = 0; i < mediaClipManager.getClipCount(); i++) {
            MediaClip mediaClip = mediaClipManager.getClip(i);
            if (mediaClip.isImageClip()) {
                mediaClipManager.trimClip(mediaClip, 0, durationUs);
                playbackController.updateSpeed(i, mediaClip.getSpeed());
            }
        }

        startPlayFrom(clipIndex);

        view.removeFragment(ImageDurationFragment.class);
        view.setAudioDuration(mediaClipManager.getTotalDuration());
        return true;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    public void setDurationFromProgress(int progress) {
        // Converts progress through toDisplay and stores the result. progressToDuration does the
        // same conversion without storing it.
        durationUs = (long) durationHelper.toDisplay(progress);
    }

    public long progressToDuration(int progress) {
        return (long) durationHelper.toDisplay(progress);
    }

    public int durationToProgress(long durationUs) {
        return (int) durationHelper.toInternal(durationUs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Looping is turned off after base cleanup; onCreate turned it on for this screen.
        playbackController.setLooping(false);
    }
}
