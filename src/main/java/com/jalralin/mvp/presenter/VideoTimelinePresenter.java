/*
 * Presenter for the timeline screen where text, sticker and animation overlays sit on a video. It
 * follows playback state and position, keeps the edit controls and play icon in step with the
 * selected overlay, and sends edit, delete, duplicate and clone commands to the graphic item
 * manager and the view. A listener registered in onCreate and removed in onDestroy refreshes the
 * UI when overlays are added, selected, removed or changed. The deletionAllowed flag is cleared by
 * the re-edit paths and set again by apply and cancel. A clone that lands off screen gets a task
 * that reselects it after playback passes through state 1 and then into another state.
 */
package com.jalralin.mvp.presenter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.GraphicSourceSupplementProvider;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTimelineFragment;
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment;
import com.jalralin.mvp.view.VideoPlaybackView;
import com.jalralin.track.utils.MoreOptionHelper;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;
import com.welrolin.screenrecorder.R;

import java.util.concurrent.TimeUnit;

import unnamed.ClipInfo;
import unnamed.ClipTimelineUtils;
import unnamed.EmptyVideoListener;
import unnamed.StickerEventMessage;
import unnamed.TimelineExitEvent;

public class VideoTimelinePresenter extends MultipleClipEditPresenter<VideoPlaybackView> {

    /**
     * One second in microseconds times 0.01, which is 10,000 µs (10 ms). It is used as the margin
     * around an item's start and end when snapping and when testing whether an item is active.
     */
    private static final long TIME_OFFSET_MICROS = (long) (TimeUnit.SECONDS.toMicros(1) * 0.01F);

    private final String logTag = "VideoTimelinePresenter";
    /**
     * While false, deleteItem only logs and leaves the item in place. onReeditText,
     * reeditBorderItem and onReeditItem set it to false, and processApply and processCancel set it
     * back to true.
     */
    private boolean deletionAllowed = true;
    /**
     * Set by focusItem for an off-screen clone, posted by postPendingTask, and dropped by
     * cancelPendingTask before another item is focused.
     */
    private ItemDeleteTask pendingTask;
    /**
     * Set to true when the player reports state 1 and set to false when focusItem creates a new
     * pending task. onSizeChanged reads it to decide whether to post that task.
     */
    private boolean playbackPaused = false;
    private MoreOptionHelper moreOptionHelper;

    /**
     * Each callback refreshes the overlay UI. Add, select and remove also update playback or the
     * edit controls.
     */
    private EmptyVideoListener playbackListener = new EmptyVideoListener() {
        @Override
        public void onClipAdded(VideoClip videoClip) {
            super.onClipAdded(videoClip);
            // Playback starts on an add only when the view is not in its removing state.
            if (!view.isRemoving()) {
                view.startPlayback();
            }
            refreshGraphicItems();
        }

        @Override
        public void onClipSelected(@Nullable VideoClip videoClip) {
            super.onClipSelected(videoClip);
            refreshEditControls();
        }

        @Override
        public void onClipRemoved(VideoClip videoClip) {
            super.onClipRemoved(videoClip);
            // This counts text and aux overlay items, not video clips. When none are left, the
            // playback view is reset instead of refreshing controls that have nothing to act on.
            if (getItemCount() <= 0) {
                view.resetPlayback();
            } else {
                refreshEditControls();
            }
            refreshGraphicItems();
        }

        @Override
        public void onClipChanged(VideoClip videoClip, int changedPosition, int type, int incorrectPosition, int durationBeforeIncorrect) {
            super.onClipChanged(videoClip, changedPosition, type, incorrectPosition, durationBeforeIncorrect);
            refreshGraphicItems();
        }
    };

    public VideoTimelinePresenter(@NonNull VideoPlaybackView videoView) {
        super(videoView);

        // The supplement provider becomes the item manager's data source before any item is loaded
        // in onCreate.
        GraphicSourceSupplementProvider supplementProvider = new GraphicSourceSupplementProvider(mContext);
        moreOptionHelper = new MoreOptionHelper(mContext);
        graphicItemManager.setDataSource(supplementProvider);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedState, Bundle viewState) {
        super.onCreate(intent, savedState, viewState);

        // Text and aux items are switched on here and off in onDestroy. The listener is registered
        // here and unregistered there, so both calls must stay paired.
        graphicItemManager.setTextItemsEnabled(true);
        graphicItemManager.setAuxItemsEnabled(true);
        graphicItemManager.registerView(playbackListener);

        refreshEditControls();

        // The progress view is hidden only when a saved state exists and its fade-in flag is true
        // or missing. On first creation the bundle is null and nothing is hidden.
        applyFadeIn(savedState);

        // set the display position
        int position = getLayerPanelHeight();
        // This is the panel height plus 54dp. With two layers at density 1: 8 + 40×2 = 88, and 88
        // + 4 + 50 = 142.
        int height = isInvalidIndex(position);
        view.showPlaybackIndex(position);
        view.showPlaybackError(height);
        view.refreshUi(1);
    }

    /**
     * Cancels any earlier pending task, then adds and selects the new item. If neither end of the
     * item is in the visible window, it seeks to the item's start, capped at the total duration,
     * and shows the time label.
     */
    private void focusItem(BaseItem item) {
        cancelPendingTask();

        graphicItemManager.addItem(item);
        graphicItemManager.selectItem(item);

        if (!isClipInRange((VideoClip) item)) {
            playbackPaused = false;
            pendingTask = new ItemDeleteTask(item);

            long t = item.getStartTime();
            t = Math.min(t, mediaClipManager.getTotalDuration());
            seekToTime(t, true, true);
            view.showEditLabel(t, TimeFormatUtils.formatMillisWithDecimal(t));
        }
    }

    private void cancelPendingTask() {
        if (pendingTask != null) {
            HandlerUtils.remove(pendingTask);
            pendingTask = null;
        }
    }

    /**
     * Runs the task one animation frame later. Clearing the reference means a second call in the
     * same state change posts nothing.
     */
    private void postPendingTask() {
        if (pendingTask != null) {
            HandlerUtils.postDelayed(pendingTask, ValueAnimator.getFrameDelay());
            pendingTask = null;
        }
    }

    /**
     * Moves the playhead so it sits strictly inside the item. Nothing happens when the item starts
     * past the end of all clips.
     */
    private void snapToItemBoundary(BaseItem item) {
        if (item.getStartTime() > mediaClipManager.getTotalDuration()) {
            return;
        }

        long time = playbackController.getCurrentPosition();
        time = clampToItem(item, time);
        time = snapToItemEnd(item, time);

        seekToTime(time, true, true);
    }

    /**
     * Example for an item from 1,000,000 to 3,000,000 µs: 500,000 becomes 1,010,000, 3,005,000
     * becomes 2,990,000, and 2,000,000 is unchanged. The end check is tested on the original time
     * and wins over the start check.
     */
    private long clampToItem(BaseItem item, long time) {
        long startTime = item.getStartTime();
        long endTime = item.getEndTime();
        long clamped = time <= startTime ? startTime + TIME_OFFSET_MICROS : time;
        return time >= endTime ? endTime - TIME_OFFSET_MICROS : clamped;
    }

    /**
     * Times up to 10 ms before the start move to start + 10 ms, and times up to 10 ms after the
     * end move to end − 10 ms. The end case takes priority, and the result is never negative.
     */
    private long snapToItemEnd(BaseItem item, long time) {
        long startTime = item.getStartTime();
        long endTime = item.getEndTime();
        long snapped = time >= startTime - TIME_OFFSET_MICROS && time <= startTime
            ? startTime + TIME_OFFSET_MICROS : time;
        return Math.max(0, time <= endTime + TIME_OFFSET_MICROS && time >= endTime
            ? endTime - TIME_OFFSET_MICROS : snapped);
    }

    /**
     * The visible window runs from half a screen width before the playhead, but not below 0, to
     * the offset width after it. The window end is capped at total duration plus that offset. The
     * item counts as visible if its start or its end falls inside.
     */
    private boolean isClipInRange(VideoClip clip) {
        long currentUs = playbackController.getCurrentPosition();
        float halfScreenWidth = ClipTimelineUtils.getHalfScreenWidth();
        float screenHalfWidthOffset = ClipTimelineUtils.getScreenHalfWidthOffset();
        long halfScreenWidthUs = ClipTimelineUtils.pixelsToMicros(halfScreenWidth);
        long screenHalfWidthUsOffset = ClipTimelineUtils.pixelsToMicros(screenHalfWidthOffset);
        long displayStartTimeUs = Math.max(0, currentUs - halfScreenWidthUs);
        long displayEndTimeUs = Math.min(mediaClipManager.getTotalDuration() + screenHalfWidthUsOffset, currentUs + screenHalfWidthUsOffset);
        return (clip.getStartTime() >= displayStartTimeUs && clip.getStartTime() <= displayEndTimeUs)
            || (clip.getEndTime() >= displayStartTimeUs && clip.getEndTime() <= displayEndTimeUs);
    }

    private void refreshGraphicItems() {
        view.refreshUi(1);
    }

    private int getItemCount() {
        return graphicItemManager.getTextItemCount() + graphicItemManager.getAuxItemCount();
    }

    private boolean isFadeInAllowed(Bundle savedInstanceState) {
        return savedInstanceState != null
            && savedInstanceState.getBoolean("Key.Allow.Execute.Fade.In.Animation", true);
    }

    private void applyFadeIn(Bundle savedInstanceState) {
        if (isFadeInAllowed(savedInstanceState)) {
            view.hidePlaybackProgress();
        }
    }

    /**
     * Gives one more than the highest row in use, and never less than 2. For rows 0 and 3 it
     * returns 4. With no items it returns 2.
     */
    private int getMaxLayerIndex() {
        int index = 2;
        for (BaseItem ii : graphicItemManager.getItems()) {
            index = Math.max(index, ii.row + 1);
        }
        return index;
    }

    /**
     * Tells the view whether the selected item is active at the given time. With no selection this
     * is false.
     */
    private void computeSeekTime(long contentTime) {
        BaseItem item = graphicItemManager.getSelectedItem();
        boolean isActive = isItemActiveAt(item, contentTime);
        view.setPlaybackPlaying(isActive);
    }

    public void seekToClipOffset(int clipIndex, long offset) {
        long time = toGlobalTime(clipIndex, offset);
        computeSeekTime(time);
    }

    /**
     * Converts a clip-local offset to timeline time. Example: clip start 4,000,000 plus offset
     * 250,000 gives 4,250,000.
     */
    private long toGlobalTime(int clipIndex, long offset) {
        return mediaClipManager.getClipStartTime(clipIndex) + offset;
    }


    /**
     * True when the timeline fragment is absent, or when the animation or text fragment is on top.
     * deleteItem returns early in that case.
     */
    private boolean isOtherFragmentShowing() {
        return !view.isFragmentShown(VideoTimelineFragment.class)
            || view.isFragmentShown(VideoAnimationFragment.class)
            || view.isFragmentShown(VideoTextFragment.class);
    }

    /**
     * Logs each blocking reason on its own, so several lines can appear for one attempt. It does
     * not stop the delete itself.
     */
    private void warnIfNotAllowedToDelete() {
        if (!view.isFragmentShown(VideoTimelineFragment.class)) {
            Logger.log(logTag, "Video timeline is not displayed, it is not allowed to delete item");
        }
        if (view.isFragmentShown(VideoAnimationFragment.class)) {
            Logger.log(logTag, "Video animation is displayed, it is not allowed to delete item");
        }
        if (view.isFragmentShown(VideoTextFragment.class)) {
            Logger.log(logTag, "Video text is displayed, it is not allowed to delete item");
        }
    }

    // Height from the layer count, capped at 188dp
    public int getLayerPanelHeight() {
        // Example: 3 layers give 8 + 40×3 = 128dp. 5 layers give 208dp, which the cap reduces to
        // 188dp. Each dp value is converted separately, so pixel rounding applies per term.
        int mPlaybackHeight = getMaxLayerIndex();
        int maxHeight = MediaUtils.dpToPx(mContext, 188.0f);
        return Math.min(MediaUtils.dpToPx(mContext, 8.0f) + MediaUtils.dpToPx(mContext, 40.0f) * mPlaybackHeight, maxHeight);
    }

    public int isInvalidIndex(int progress) {
        // Adds 4dp and 50dp to the given pixel value. onCreate passes the result to
        // showPlaybackError.
        return progress + MediaUtils.dpToPx(mContext, 4.0f) + MediaUtils.dpToPx(mContext, 50.0f);
    }

    // getLayerPanelHeight() offset by 40dp
    public int getCurrentClip() {
        // With two layers at density 1 this is 88 − 40 = 48 px.
        return getLayerPanelHeight() - MediaUtils.dpToPx(mContext, 40.0f);
    }

    /**
     * The state is read after toggling. 3 shows the pause icon, 2 and 4 show the play icon, and
     * any other state leaves the icon as it is. The selection is cleared whatever the outcome.
     */
    public void onPlayClicked() {
        Analytics.logEvent(mContext, logTag, "Click", "Play");
        togglePlayback();

        graphicItemManager.clearSelection();

        if (playbackController.getState() == 3) {
            view.setPlaybackIcon(R.drawable.ic_edit_pause);
        } else if (playbackController.getState() == 2) {
            view.setPlaybackIcon(R.drawable.ic_edit_play);
        } else if (playbackController.getState() == 4) {
            view.setPlaybackIcon(R.drawable.ic_edit_play);
        }

        view.refreshUi(1);
    }

    private void togglePlayback() {
        view.hidePlaybackControls();
        int state = playbackController.getState();
        long currentTime = playbackController.getCurrentPosition();
        // At or past the end, playback restarts through this class's stopPlayback override rather
        // than resuming. Otherwise state 3 pauses and every other state starts.
        if (currentTime >= getDurationUs()) {
            stopPlayback();
        } else if (state == 3) {
            playbackController.pause();
        } else {
            playbackController.start();
        }
    }

    /**
     * With no overlay items, the view gets seekPlayback(8) and the selection-based update is
     * skipped.
     */
    private void refreshEditControls() {
        if (getItemCount() <= 0) {
            view.seekPlayback(8);
            return;
        }

        long time = playbackController.getCurrentPosition();
        refreshFadeState(time);
    }

    private void refreshFadeState(long time) {
        BaseItem item = graphicItemManager.getSelectedItem();
        boolean isActive = isItemActiveAt(item, time);
        // The first flag is whether anything is selected. The second is whether the playhead is
        // more than 10 ms inside both ends of that item.
        view.setPlaybackControls(item != null, isActive);
    }

    /**
     * Applies only to BorderItem. A non-zero mode whose duration reaches the item's duration is
     * set to the larger of 200 ms and the item duration. Example: item 150,000 µs with duration
     * 300,000 becomes 200,000. Mode 0 caps the duration at a third of the item: item 900,000 with
     * duration 500,000 becomes 300,000. Transform is then enabled, and releaseBorderItem turns it
     * off.
     */
    private void normalizeBorderItem(int clipIndex) {
        BaseItem item = graphicItemManager.getItemAt(clipIndex);
        if (item instanceof BorderItem) {
            BorderItem borderItem = (BorderItem) item;
            ClipInfo clipInfo = borderItem.getBorderModel();
            if (clipInfo.mode != 0) {
                if (clipInfo.duration >= item.getDuration()) {
                    long newValue = TimeUnit.MILLISECONDS.toMicros(200);
                    clipInfo.duration = Math.max(newValue, item.getDuration());
                }
            } else if (clipInfo.duration > item.getDuration() / 3) {
                clipInfo.duration = item.getDuration() / 3;
            }
            borderItem.setTransformEnabled(true);
        }
    }

    public void releaseBorderItem(int clipIndex) {
        BaseItem item = graphicItemManager.getItemAt(clipIndex);
        if (item instanceof BorderItem) {
            ((BorderItem) item).setTransformEnabled(false);
        }
    }

    @Override
    public void stopPlayback() {
        // Controls are hidden before the base replay, and the selection is cleared after it. The
        // pause icon is set only if the player ends up in state 3.
        view.hidePlaybackControls();
        super.stopPlayback();
        Analytics.logEvent(mContext, logTag, "Click", "Replay");

        graphicItemManager.clearSelection();

        if (playbackController.getState() == 3) {
            view.setPlaybackIcon(R.drawable.ic_edit_pause);
        }
        view.refreshUi(1);
    }

    @Override
    public boolean processCancel() {
        // Both apply and cancel set deletionAllowed back to true and clear the selection. Apply
        // also returns to the timeline fragment. Both always return true.
        super.processCancel();

        deletionAllowed = true;
        graphicItemManager.clearSelection();
        return true;
    }

    @Override
    public boolean processApply() {
        super.processApply();

        deletionAllowed = true;
        graphicItemManager.clearSelection();
        view.showFragment(VideoTimelineFragment.class);
        return true;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public void scrubTo(long time) {
        // Once the base class has scrubbed, the view's playing flag is updated for the selected
        // item at the new time.
        super.scrubTo(time);
        computeSeekTime(time);
    }

    public BaseItem getCurrentItem() {
        return graphicItemManager.getSelectedItem();
    }

    public void onItemChanged(BaseItem newItem, BaseItem oldItem) {
        // The selection is cleared only when a border item appears with no previous item. Every
        // other change is ignored.
        if (newItem instanceof BorderItem && oldItem == null) {
            graphicItemManager.clearSelection();
            view.refreshUi(1);
        }
    }

    public void deleteItem(BaseItem item) {
        warnIfNotAllowedToDelete();

        // Returns silently after the warnings above whenever another editor is covering the
        // timeline.
        if (isOtherFragmentShowing()) {
            return;
        }

        // This flag is set to false by the re-edit paths; apply and cancel set it back to true.
        if (deletionAllowed) {
            graphicItemManager.deleteItem(item);
            view.refreshUi(1);
        } else {
            Logger.log(logTag, "In the current state, deletion is not allowed");
        }
    }

    public void onEditItem() {
        BaseItem item = getCurrentItem();
        if (item == null) {
            return;
        }

        // Pauses first so the snap seek is not overridden by playback. Text items go to the text
        // re-edit path, and stickers and animations go to the border re-edit path. Other types
        // only get the pause and the seek.
        pausePlayback();
        snapToItemBoundary(item);

        if (item instanceof TextItem) {
            onReeditText(item);
        } else if (item instanceof StickerItem || item instanceof AnimationItem) {
            reeditBorderItem(item);
        }
    }

    public void onDeleteItem() {
        BaseItem item = getCurrentItem();
        if (item == null) {
            return;
        }

        deleteItem(item);
    }

    public void onDuplicateItem() {
        BaseItem item1 = getCurrentItem();
        if (item1 == null) {
            return;
        }

        BaseItem item;
        // The clone is made at the current playhead for the three supported types. Any other type
        // gives null, and nothing changes.
        long currentUs = playbackController.getCurrentPosition();
        if (item1 instanceof TextItem) {
            item = moreOptionHelper.cloneItemAtTime((TextItem) item1, TextItem.class, currentUs);
        } else if (item1 instanceof StickerItem) {
            item = moreOptionHelper.cloneItemAtTime((StickerItem) item1, StickerItem.class, currentUs);
        } else if (item1 instanceof AnimationItem) {
            item = moreOptionHelper.cloneItemAtTime((AnimationItem) item1, AnimationItem.class, currentUs);
        } else {
            item = null;
        }

        if (item != null) {
            focusItem(item);
            view.refreshUi(1);
        }
    }

    public void onCloneItem() {
        BaseItem item1 = getCurrentItem();
        if (item1 == null) {
            return;
        }

        BaseItem item;
        // Same type dispatch as duplication, but through cloneItemReset, which takes no playhead
        // time.
        if (item1 instanceof TextItem) {
            item = moreOptionHelper.cloneItemReset((TextItem) item1, TextItem.class);
        } else if (item1 instanceof StickerItem) {
            item = moreOptionHelper.cloneItemReset((StickerItem) item1, StickerItem.class);
        } else if (item1 instanceof AnimationItem) {
            item = moreOptionHelper.cloneItemReset((AnimationItem) item1, AnimationItem.class);
        } else {
            item = null;
        }

        if (item != null) {
            focusItem(item);
            view.refreshUi(1);
        }
    }

    public void onCloneKeepingState() {
        BaseItem item1 = getCurrentItem();
        if (item1 == null) {
            return;
        }

        BaseItem item;
        // Same dispatch again, through cloneItemKeepingState.
        if (item1 instanceof TextItem) {
            item = moreOptionHelper.cloneItemKeepingState((TextItem) item1, TextItem.class);
        } else if (item1 instanceof StickerItem) {
            item = moreOptionHelper.cloneItemKeepingState((StickerItem) item1, StickerItem.class);
        } else if (item1 instanceof AnimationItem) {
            item = moreOptionHelper.cloneItemKeepingState((AnimationItem) item1, AnimationItem.class);
        } else {
            item = null;
        }
        if (item != null) {
            focusItem(item);
            view.refreshUi(1);
        }
    }

    public void onReeditText(BaseItem item) {
        pausePlayback();

        // Blocks deletes until processApply or processCancel runs. The item argument is not read
        // here.
        deletionAllowed = false;
        view.showFragment(VideoTimelineFragment.class);
        view.showTextEditor();
    }

    public void onCloseEditor() {
        // Unlike onCancelEdit, this clears the selection and opens the text editor. onCancelEdit
        // keeps the selection and opens the item editor.
        pausePlayback();

        graphicItemManager.clearSelection();

        view.hidePlaybackControls();
        view.showFragment(VideoTimelineFragment.class);
        view.showTextEditor();
    }

    public void onCancelEdit() {
        pausePlayback();

        view.hidePlaybackControls();
        view.showFragment(VideoTimelineFragment.class);
        view.showItemEditor();
    }

    @Override
    public void seekEnd(long time) {
        setSeeking(false);

        // The time is capped at the total duration. When a clip covers it, the seek is made within
        // that clip. Example: clip start 4,000,000 and time 5,500,000 give offset 1,500,000. The
        // label shows the capped time.
        time = Math.min(time, mediaClipManager.getTotalDuration());

        MediaClip videoClip = mediaClipManager.getClipAt(time);
        if (videoClip != null) {
            int clipIndex = mediaClipManager.indexOf(videoClip);
            seekToClipTime(clipIndex, time - mediaClipManager.getClipStartTime(clipIndex), true, true);
        } else {
            seekToTime(time, true, true);
        }

        view.showEditLabel(time, TimeFormatUtils.formatMillisWithDecimal(time));
    }

    public void reeditBorderItem(BaseItem item) {
        // Pauses even when the checks below return early. The index must be a valid position in
        // the manager's item list before deletes are blocked and the position view is shown.
        pausePlayback();

        if (!(item instanceof BorderItem)) {
            Logger.log(logTag, "Not a borderItem instance");
            return;
        }

        int clipIndex = graphicItemManager.indexOfItem(item);
        int totalItemSize = graphicItemManager.getItems().size();

        if (!(clipIndex >= 0 && clipIndex < totalItemSize)) {
            Logger.log(logTag, "reeditSticker exception, index=" + clipIndex + ", totalItemSize=" + totalItemSize);
            return;
        }

        Logger.log(logTag, "reeditSticker, index=" + clipIndex + ", totalItemSize=" + totalItemSize);

        deletionAllowed = false;
        view.showFragment(VideoTimelineFragment.class);
        view.showPlaybackPosition(playbackController.getCurrentPosition(), clipIndex);
    }

    public void onItemUpdated(int clipIndex) {
        // Durations are normalized before the refresh, so the UI draws the corrected values.
        normalizeBorderItem(clipIndex);
        refreshGraphicItems();
    }

    public void onLockChanged(boolean isLocked) {
        // The toast is shown only when locking. Unlocking just refreshes the overlays, the
        // controls and the edit time.
        if (isLocked) {
            ToastUtils.showToastDuration(mContext, mContext.getString(com.jalralin.instashot.R.string.blocked), Toast.LENGTH_SHORT);
        }

        refreshGraphicItems();
        refreshEditControls();

        long currentUs = playbackController.getCurrentPosition();
        view.setEditTime(currentUs);
        view.refreshUi(1);
    }

    public void onResetSelection() {
        pausePlayback();

        graphicItemManager.clearSelection();
        view.refreshUi(1);
    }

    public void onReeditItem(int clipIndex, long currentTime) {
        BaseItem item = graphicItemManager.getItemAt(clipIndex);
        if (!(item instanceof BorderItem)) {
            Logger.log(logTag, "Not a borderItem instance");
            return;
        }

        // Only BorderItem gets this far, so a non-border index returns without pausing. The
        // playhead is moved to the given time before the editor opens.
        pausePlayback();

        deletionAllowed = false;
        graphicItemManager.selectItem(item);
        graphicItemManager.selectItem(item);
        seekToTime(currentTime, true, true);
        view.showFragment(VideoTimelineFragment.class);
        if (item instanceof TextItem) {
            view.showTextEditor();
        } else {
            view.showPlaybackPosition(currentTime, clipIndex);
        }
    }

    /**
     * The comparisons are strict, with 10 ms margins. For an item from 1,000,000 to 2,000,000,
     * 1,010,000 is false, 1,010,001 is true and 1,990,000 is false. A null item is false.
     */
    private boolean isItemActiveAt(BaseItem effectItem, long contentTime) {
        long offset = TIME_OFFSET_MICROS;
        return effectItem != null
            && contentTime > effectItem.getStartTime() + offset
            && contentTime < effectItem.getEndTime() - offset;
    }

    public void onRemoveItem(int clipIndex) {
        // The seeking flag is cleared before the null check, so it is reset even when no item
        // exists at the index.
        setSeeking(false);

        BaseItem item = graphicItemManager.getItemAt(clipIndex);
        if (item == null) {
            return;
        }

        graphicItemManager.selectItem(item);
        graphicItemManager.selectItem(item);

        refreshEditControls();
        view.refreshUi(1);
    }

    public void onDeselectItem(int clipIndex) {
        setSeeking(false);

        graphicItemManager.clearSelection();
        refreshEditControls();
        view.refreshUi(1);
    }

    /**
     * Returns [0, start of the clip holding the item's start, upper bound, end of the clip holding
     * the item's end]. The upper bound is normally the total duration. It returns null when the
     * current clip index is outside the clip list.
     */
    public long[] getClipRange(int clipIndex) {
        BaseItem item = graphicItemManager.getItemAt(clipIndex);

        MediaClip currentClip = mediaClipManager.getClipAt(item.getStartTime());
        MediaClip nextClip = mediaClipManager.findClipAt(item.getEndTime() - 1);
        int currentClipIndex = getCurrentClipIndex();
        int currentIndex = mediaClipManager.indexOf(currentClip);
        int nextIndex = mediaClipManager.indexOf(nextClip);
        Logger.log(logTag, "currentClipIndex=" + currentClipIndex
            + ", frontClipIndex=" + currentIndex
            + ", backClipIndex=" + nextIndex);
        if (currentClipIndex < 0 || currentClipIndex >= mediaClipManager.getClipCount()) {
            Logger.log(logTag, "failed, currentClipIndex=" + currentClipIndex);
            return null;
        }

        long durationUs = mediaClipManager.getTotalDuration();
        long currentClipStart = 0L;
        long currentClipEnd = durationUs;

        long currentStartTime = mediaClipManager.getClipStartTime(currentIndex);
        long currentEndTime = mediaClipManager.getClipEndTime(nextIndex);
        // When no clip holds the item's end and the item starts less than one second before the
        // total end, both end values become the item's end. Example: total 10,000,000 and start
        // 9,400,000 give a gap of 600,000, so the item end of 10,500,000 is used. Otherwise the
        // total duration is used.
        if (nextIndex < 0) {
            if (durationUs - item.getStartTime() < TimeUnit.SECONDS.toMicros(1)) {
                currentEndTime = item.getEndTime();
                currentClipEnd = item.getEndTime();
            } else {
                currentEndTime = currentClipEnd;
            }
        }

        return new long[]{currentClipStart, currentStartTime, currentClipEnd, currentEndTime};
    }

    /**
     * Shifts the time by 10 ms and keeps it within [0, total duration]. Example: 5,000 stepped
     * backward gives −5,000, which becomes 0.
     */
    private long offsetTime(long current, boolean forward) {
        long offset = (long) (TimeUnit.SECONDS.toMicros(1) * 0.01F);
        current = forward ? (current + offset) : (current - offset);
        current = Math.min(current, mediaClipManager.getTotalDuration());
        current = Math.max(0, current);
        return current;
    }

    public void seekWithOffset(long currentUs, boolean keyframe, boolean removeQueue, boolean forward) {
        currentUs = offsetTime(currentUs, forward);
        // The playing flag is updated from the shifted time before the seek is requested.
        computeSeekTime(currentUs);
        seekToTime(Math.min(currentUs, mediaClipManager.getTotalDuration()), keyframe, removeQueue);
    }

    @Override
    public void onSizeChanged(int newState, int previousState, int width, int height) {
        super.onSizeChanged(newState, previousState, width, height);

        // Sync view states
        switch (newState) {
            // Same mapping as onPlayClicked: 3 shows pause, 2 and 4 show play, other states keep
            // the icon.
            case 2:
                view.setPlaybackIcon(R.drawable.ic_edit_play);
                break;
            case 3:
                view.setPlaybackIcon(R.drawable.ic_edit_pause);
                break;
            case 4:
                view.setPlaybackIcon(R.drawable.ic_edit_play);
                break;
            default:
                break;
        }

        // In state 1 the pending selection is held back until the state changes
        if (newState == 1) {
            playbackPaused = true;
            return;
        }

        if (playbackPaused) {
            postPendingTask();
        }
    }

    @Override
    public void onPositionChanged(long progress) {
        super.onPositionChanged(progress);

        if (graphicItemManager.getSelectedItem() != null) {
            // Playback should be paused whenever there is an item
            // attached
            playbackController.pause();
        }

        // Skipped while this presenter or the controller is seeking, so positions reported during
        // a seek do not change the controls.
        if (!seeking && !playbackController.isSeeking()) {
            computeSeekTime(progress);
            refreshFadeState(progress);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the setup from onCreate. The two sticky events are posted so their subscribers
        // can react to leaving the timeline.
        graphicItemManager.setTextItemsEnabled(false);
        graphicItemManager.setAuxItemsEnabled(false);
        graphicItemManager.unregisterView(playbackListener);
        eventBus.postSticky(new StickerEventMessage());
        eventBus.postSticky(new TimelineExitEvent());
        view.refreshUi(1);
    }

    @Override
    public String getTag() {
        return logTag;
    }

    /**
     * Selects its item when run and does nothing for a null item. It is posted by postPendingTask
     * and can be removed by cancelPendingTask.
     */
    private class ItemDeleteTask implements Runnable {

        private BaseItem item;

        ItemDeleteTask(BaseItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            if (item != null) {
                graphicItemManager.selectItem(item);
            }
        }
    }
}
