/*
 * Presenter for the audio track editor: it adds, copies, splits, selects and deletes audio clips
 * through audioClipManager and playbackController, and keeps the view's add, split and selection
 * controls in step with the playhead. A listener registered in onCreate and removed in onDestroy
 * refreshes the controls after each clip add, update, remove, select or size change. When a clip
 * is applied or picked, the playhead seeks to the clip's start and a SelectClipTask is kept
 * pending. Once playback has reported state 1, the next different state posts that task one
 * animation frame later. Several checks allow at most three clips at one time position.
 */
package com.jalralin.mvp.presenter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioSourceSupplementProvider;
import com.jalralin.instashot.fragment.video.AudioEditFragment;
import com.jalralin.instashot.fragment.video.VideoTrackFragment;
import com.jalralin.instashot.videoengine.AudioClipInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.AudioPlaybackView;
import com.jalralin.track.utils.MoreOptionHelper;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ClipPosition;
import unnamed.ClipTimelineUtils;
import unnamed.EmptyVideoListener;
import unnamed.PlaybackExitEvent;

public class VideoTrackPresenter extends BaseVideoPresenter<AudioPlaybackView> {

    /**
     * Holds the SelectClipTask that has not been posted yet. applyClip and selectClipIndex set it,
     * and schedulePendingSelect posts it and clears it.
     */
    private SelectClipTask pendingSelect;

    /**
     * Gates deleteAudio. selectAudio sets it to false, and only setEditable turns it back on.
     */
    private boolean editable = true;
    /**
     * Set when playback reports state 1 and reset only in applyClip. While it is true, any later
     * state change posts the pending selection.
     */
    private boolean wasPlaying = false;

    private MoreOptionHelper moreOptionHelper;

    /**
     * Registered with audioClipManager in onCreate and removed in onDestroy. Every callback
     * refreshes the view after the manager changes its clips or selection.
     */
    private EmptyVideoListener videoListener = new EmptyVideoListener() {
        @Override
        public void onClipRemoved(VideoClip clip) {
            super.onClipRemoved(clip);
            onRemoveDone();
            refreshControls();
            updateEditState();
            refreshTrackView();
        }

        @Override
        public void onClipAdded(VideoClip clip) {
            super.onClipAdded(clip);
            refreshControls();
            updateEditState();
            refreshTrackView();
        }

        @Override
        public void onClipUpdated(VideoClip clip) {
            super.onClipUpdated(clip);
            onUpdateDone();
            refreshControls();
            updateEditState();
            refreshTrackView();
        }

        @Override
        public void onClipSelected(@Nullable VideoClip clip) {
            super.onClipSelected(clip);
            updateEditState();
        }

        @Override
        public void onClipChanged(VideoClip clip, int oldWidth, int oldHeight, int newWidth, int newHeight) {
            super.onClipChanged(clip, oldWidth, oldHeight, newWidth, newHeight);
            refreshTrackView();
        }
    };

    public VideoTrackPresenter(@NonNull AudioPlaybackView view) {
        super(view);

        // The supplement provider is attached to the audio clip manager here, and the helper is
        // kept for the copy and split operations.
        AudioSourceSupplementProvider supplementProvider =
                new AudioSourceSupplementProvider(appContext);

        this.moreOptionHelper = new MoreOptionHelper(appContext);
        this.audioClipManager.addSupplement(supplementProvider);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle savedBundle) {
        super.onCreate(intent, bundle, savedBundle);

        refreshControls();
        updateEditState();
        restoreState(bundle);
        // The listener is added only after the first refresh, so that refresh runs without
        // triggering any clip callbacks.
        audioClipManager.addListener(videoListener);
    }

    private void applyClip(AudioClip clip) {
        // Any older task is removed from the handler first, so it cannot select a stale clip after
        // the new one is added.
        cancelPendingSelect();

        audioClipManager.addClip(clip);
        audioClipManager.selectClip(clip);
        playbackController.addAudio(clip);
        // Clearing the flag means the new pending task is posted only after playback reports state
        // 1 again.
        wasPlaying = false;

        pendingSelect = new SelectClipTask(clip);

        // The seek target is the clip's start, capped at the total media duration. For example, a
        // clip starting at 12,000,000 µs on 10,000,000 µs of media seeks to 10,000,000 µs.
        long seekTime = Math.min(clip.getStartTime(), mediaClipManager.getDurationUs());
        seekToTime(seekTime, true, true);

        String label = TimeFormatUtils.formatMillisWithDecimal(seekTime);
        view.showEditLabel(seekTime, label);
        pausePlayback();

        refreshControls();
    }

    private void cancelPendingSelect() {
        if (pendingSelect != null) {
            HandlerUtils.removeCallbacks(pendingSelect);
            pendingSelect = null;
        }
    }

    /**
     * Posts the task to run after one animation frame and then clears the field. After that it
     * runs at most once, and cancelPendingSelect no longer reaches it.
     */
    private void schedulePendingSelect() {
        if (pendingSelect != null) {
            HandlerUtils.postDelayed(pendingSelect, ValueAnimator.getFrameDelay());
            pendingSelect = null;
        }
    }

    /**
     * True only when time lies strictly inside the clip, with the minimum duration kept clear at
     * both ends. With a clip from S to E and that minimum M, time must be above S+M and below E−M.
     * A null clip gives false.
     */
    private boolean isInsideClip(AudioClip clip, long time) {
        long margin = ClipTimelineUtils.getMinDuration();
        return clip != null
                && time > clip.getStartTime() + margin
                && time < clip.getEndTime() - margin;
    }

    private boolean canSplitAt(AudioClip clip, long time) {
        // copyItemAtTime receives a fresh AudioClip built from clip rather than clip itself. The
        // split is allowed only if it returns a piece at least the minimum duration long.
        AudioClip source = new AudioClip(clip);
        AudioClip result = moreOptionHelper.copyItemAtTime(source, time);
        return result != null && result.getDurationUs() >= ClipTimelineUtils.getMinDuration();
    }

    /**
     * A clip may be added only while fewer than three clips cover that time.
     */
    private boolean canAddClipAt(long time) {
        return audioClipManager.getClipsAt(time).size() < 3;
    }

    private boolean hasSelectedClip() {
        return audioClipManager.getSelectedClip() != null;
    }

    /**
     * The same three-clip limit as canAddClipAt, counted on a list the caller supplies instead of
     * on a time position.
     */
    private boolean hasRoomFor(List<VideoClip> clips) {
        return clips.size() < 3;
    }

    /**
     * The view flag is set from whether the given time falls inside the selected clip, margins
     * included.
     */
    private void updateSplitState(long time) {
        AudioClip clip = audioClipManager.getSelectedClip();
        boolean disabled = isInsideClip(clip, time);
        view.setAudioMuted(disabled);
    }

    public void refreshSplitState() {
        updateSplitState(playbackController.getCurrentPosition());
    }

    /**
     * Converts a clip index and a clip-local time to a timeline time before checking.
     */
    public void refreshSplitAt(int index, long time) {
        updateSplitState(toGlobalTime(index, time));
    }

    public void refreshControls() {
        refreshControlsAt(getPlaybackPosition());
    }

    private void refreshControlsAt(long time) {
        boolean canAdd = canAddClipAt(time);
        boolean hasSelection = hasSelectedClip();
        view.setAudioFlags(canAdd, hasSelection);
    }

    private void updateAddState(List<VideoClip> clips) {
        boolean hasSpace = hasRoomFor(clips);
        boolean hasSelection = hasSelectedClip();
        view.setAudioFlags(hasSpace, hasSelection);
    }

    private void updateEditState() {
        AudioClip selected = audioClipManager.getSelectedClip();
        long position = playbackController.getCurrentPosition();

        boolean insideClip = isInsideClip(selected, position);
        boolean canAdd = canAddClipAt(position);

        view.setAudioStates(selected != null, insideClip, canAdd);
    }

    /**
     * When the view reports times, element 0 is read as a clip index and element 1 as the offset
     * inside that clip, and the two are turned into a timeline time. Otherwise the controller's
     * current position is used.
     */
    private long getPlaybackPosition() {
        long[] times = view.getAudioTimes();
        if (times != null) {
            return mediaClipManager.getClipStart((int) times[0]) + times[1];
        }
        return playbackController.getCurrentPosition();
    }

    private long toGlobalTime(int index, long localTime) {
        return mediaClipManager.getClipStart(index) + localTime;
    }

    /**
     * True unless VideoTrackFragment is shown without AudioEditFragment. deleteAudio therefore
     * proceeds only in that one case.
     */
    private boolean isTrackVisible() {
        return !view.isFragmentShown(VideoTrackFragment.class)
                || view.isFragmentShown(AudioEditFragment.class);
    }

    public void setEditable(boolean enabled) {
        this.editable = enabled;
    }

    @Override
    public boolean processApply() {
        view.showFragment(VideoTrackFragment.class);
        return true;
    }

    @Override
    public void stopPlayback() {
        view.startAudio();
        super.stopPlayback();
        Analytics.logEvent(appContext,"VideoTrackPresenter", "Click", "Replay");
        audioClipManager.clearSelection();
        // state 3: playing
        if (playbackController.getPlaybackState() == 3) {
            view.setAudioIcon(R.drawable.icon_pause);
        }
    }

    /**
     * Unlike applyClip, this method neither cancels an earlier pending task nor resets wasPlaying.
     * An index with no clip does nothing.
     */
    private void selectClipIndex(int index) {
        AudioClip clip = audioClipManager.getClipAt(index);
        if (clip == null) {
            return;
        }

        pendingSelect = new SelectClipTask(clip);

        long seekTime = Math.min(clip.getStartTime(), mediaClipManager.getDurationUs());
        seekToTime(seekTime, true, true);

        String label = TimeFormatUtils.formatMillisWithDecimal(seekTime);
        view.showEditLabel(seekTime, label);
    }

    /**
     * Returns true whenever the controller reports playing. Otherwise it is true when the position
     * is within the minimum duration of the media's end; for example, with a duration D and
     * minimum M, any position above D−M counts.
     */
    private boolean isAtEnd() {
        if (playbackController.isPlaying()) {
            return true;
        }
        long position = getPlaybackPosition();
        return position > mediaClipManager.getDurationUs() - ClipTimelineUtils.getMinDuration();
    }

    public void showTrackFragment() {
        pausePlayback();
        view.startAudio();
        // The fragment is refused with a toast at the end of the media, so no track is started
        // where there is no room left.
        if (isAtEnd()) {
            ToastUtils.showToastRes(appContext, R.string.invalid_position, Toast.LENGTH_SHORT);
            return;
        }
        view.showFragment(VideoTrackFragment.class);
        view.stopAudio();
    }

    public void onClipClick(Point point) {
        int index = audioClipManager.getSelectedIndex();
        selectAudio(point, index);
    }

    /**
     * Indices outside 0 to clipCount−1 are ignored. A valid pick seeks to the clip, selects it,
     * and passes its index and colour theme to the view. It also turns editable off, which blocks
     * deleteAudio until setEditable(true) is called.
     */
    public void selectAudio(Point point, int index) {
        if (index < 0 || index >= audioClipManager.getClipCount()) {
            return;
        }

        view.startAudio();
        editable = false;
        selectClipIndex(index);
        audioClipManager.selectAt(index);

        Bundle args = BundleBuilder.create()
                .putInt("Key.Selected.Audio.Index", index)
                .putInt("Key.Audio.Clip.Theme", getAudioTheme(audioClipManager.getClipAt(index)))
                .getBundle();

        pausePlayback();

        view.restoreAudioState(args);
    }

    /**
     * The clip's colour chooses the style, and any colour other than the two listed falls back to
     * the sound-effect style.
     */
    private int getAudioTheme(AudioClip clip) {
        if (clip.color == Color.parseColor("#F58826")) {
            return R.style.AudioMusicStyle;
        } else if (clip.color == Color.parseColor("#D46466")) {
            return R.style.AudioRecordStyle;
        } else {
            return R.style.AudioSoundEffectStyle;
        }
    }

    public void splitAudio() {
        AudioClip clip = audioClipManager.getSelectedClip();
        int index = audioClipManager.getSelectedIndex();
        if (clip == null) {
            return;
        }

        // The split happens at the controller's current position, and canSplitAt has already
        // checked that the resulting piece is long enough.
        long time = playbackController.getCurrentPosition();
        if (!canSplitAt(clip, time)) {
            return;
        }

        AudioClip source = new AudioClip(clip);
        AudioClip second = moreOptionHelper.copyItemAtTime(source, time);
        if (second == null) {
            return;
        }

        // The source clip, as copyItemAtTime left it, is posted sticky with the selected index,
        // and the returned piece is added as a new clip through applyClip.
        eventBus.postSticky(new ClipPosition(index, source));
        applyClip(second);
    }

    public void deleteAudio() {
        if (isTrackVisible()) {
            return;
        }

        // The position is captured before the clip is removed, and the track is then re-sought to
        // that same time.
        long time = playbackController.getCurrentPosition();
        int index = audioClipManager.getSelectedIndex();
        AudioClip clip = audioClipManager.getClipAt(index);

        if (!editable || clip == null) {
            Logger.warn("VideoTrackPresenter", "In the current state, deletion is not allowed");
            return;
        }

        // The clip is taken out of the player first, then the player seeks, and only then is the
        // clip removed from the manager by index.
        playbackController.removeAudio(clip);
        playbackController.seekTrack(-1, time, true);
        audioClipManager.removeClipAt(index);

        refreshControls();
        pausePlayback();
    }

    private boolean isBlockedInsert(AudioClip clip) {
        if (clip == null) {
            return false;
        }

        // Lookups use 1 ms in microseconds divided by 10, which is 1000 / 10 = 100 µs past the
        // copy's start. The insert is blocked if the manager already holds this clip or if three
        // or more clips cover that point. A null clip is never blocked; copyAudio then skips it
        // through its own null check.
        long nudge = TimeUnit.MILLISECONDS.toMicros(1L) / 10;
        long safeTime = clip.getStartTime() + nudge;
        List<AudioClip> overlaps = audioClipManager.getClipsAt(safeTime);
        return audioClipManager.containsClip(clip) || overlaps.size() >= 3;
    }

    public void copyAudio() {
        AudioClip clip = audioClipManager.getSelectedClip();
        if (clip == null) {
            return;
        }

        AudioClip copy = moreOptionHelper.copyItem(clip);
        if (isBlockedInsert(copy)) {
            Logger.warn("VideoTrackPresenter", "Is away from the boundary and is not allowed to be inserted");
            return;
        }

        if (copy != null) {
            applyClip(copy);
        }
    }

    /**
     * Seeking is ended before the selection changes, so edit states are computed from a settled
     * position.
     */
    public void selectClipAt(int index) {
        setSeeking(false);
        AudioClip clip = audioClipManager.getClipAt(index);
        if (clip != null) {
            audioClipManager.selectClip(clip);
            updateEditState();
        }
    }

    public void deselect(int index) {
        setSeeking(false);
        audioClipManager.clearSelection();
        updateEditState();
    }

    public void resetSelection() {
        pausePlayback();
        audioClipManager.clearSelection();
    }

    /**
     * Only AudioClipInfo clips are handled. The size is pushed to the player only when it differs,
     * but the clip is refreshed in every case.
     */
    public void applyClipSize(VideoClip clip, int width, int height) {
        if (!(clip instanceof AudioClipInfo)) {
            return;
        }

        AudioClipInfo audio = (AudioClipInfo) clip;

        if (audio.width != width || audio.height != height) {
            playbackController.setClipSize(audio, width, height);
        }

        playbackController.refreshClip(audio);
        refreshControls();
    }

    /**
     * The add state here comes from the size of the given list rather than from a position lookup.
     */
    public void onClipsUpdated(List<VideoClip> clips, long time) {
        view.setEditTime(time);
        updateAddState(clips);
        updateSplitState(time);
    }

    @Override
    public void onPlaybackStateChanged(int state, int index, int callCount, int playbackState) {
        super.onPlaybackStateChanged(state, index, callCount, playbackState);

        // state 3 is playing; 2 and 4 show the play icon
        switch (state) {
            case 4:
                view.setAudioIcon(R.drawable.icon_text_play);
                break;
            case 3:
                view.setAudioIcon(R.drawable.icon_pause);
                break;
            case 2:
                view.setAudioIcon(R.drawable.icon_text_play);
                break;
        }

        // State 1 only marks that playback has started, and the icon switch does nothing for it.
        // The next state other than 1 posts the pending selection while the flag stays set.
        if (state == 1) {
            wasPlaying = true;
            return;
        }

        if (wasPlaying) {
            schedulePendingSelect();
        }
    }

    @Override
    public void onPositionChanged(long time) {
        super.onPositionChanged(time);

        // Controls are left as they are while the user is seeking or playback is running, so they
        // follow only resting positions.
        if (seeking || playbackController.isPlaying()) {
            return;
        }

        updateSplitState(time);
        refreshControlsAt(time);
    }

    /**
     * Selects its clip when the handler runs it, and ignores a null clip.
     */
    private class SelectClipTask implements Runnable {
        private AudioClip clip;

        SelectClipTask(AudioClip clip) {
            this.clip = clip;
        }

        @Override
        public void run() {
            if (clip != null) {
                audioClipManager.selectClip(clip);
            }
        }
    }

    private void restoreState(Bundle bundle) {
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public boolean processCancel() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        audioClipManager.clearSelection();
        audioClipManager.removeListener(videoListener);
        eventBus.postSticky(new PlaybackExitEvent());
    }

    private void refreshTrackView() {
        view.refreshUi(0);
    }

    private void onRemoveDone() {
    }

    private void onUpdateDone() {
    }

    @Override
    public String getTag() {
        return "VideoTrackPresenter";
    }
}
