/*
 * Extends the player panel with a horizontal, drag-reorderable strip of clips. Add, delete and
 * move apply to the clip manager and the playback manager at the same indices, then pause the
 * player and seek to the start of the affected clip. The panel registers as the clip manager's
 * change listener, and every change callback runs the same full refresh: it re-reads the clip list
 * into the adapter, updates the duration label, and rebuilds the seek bar's clip-boundary dots and
 * maximum. onDetach must be called to unregister that listener. Delete taps arrive through onClick
 * and go through a confirmation dialog first.
 */
package com.jalralin.instashot.xrec;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.TimeRecorder;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.adapter.videoadapter.ClipListAdapter;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.ClipChangeListener;
import com.jalralin.instashot.widget.VideoEditLayoutView;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.DragSwipeCallback;
import unnamed.ItemClickSupport;
import unnamed.ItemDragObserver;
import com.jalralin.instashot.videoengine.MediaClipInfo;

public class ClipListPanel extends BasePlayerPanel implements View.OnClickListener,
        ClipChangeListener,
        ItemClickSupport.OnItemClickListener,
        ItemClickSupport.OnItemLongClickListener,
        ItemDragObserver {
    private RecyclerView clipRecyclerView;
    private ClipListAdapter clipAdapter;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Marks the highlighted clip and supplies the source for addClip and hasSelectedClip. Only
     * setupViews, which sets it to 0, and selectClip change it.
     */
    private int selectedIndex;

    public ClipListPanel(View rootView) {
        super(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        clipRecyclerView = rootView.findViewById(R.id.clip_recycler_view);
    }

    @Override
    protected void initManagers() {
        super.initManagers();
        clipManager = MediaClipManager.getInstance(context);
        playbackManager = VideoPlayerManager.getInstance();
    }

    @Override
    protected void setupViews() {
        // The base setup fills the seek bar and labels before the clip list is built.
        super.setupViews();

        List<MediaClipInfo> clips = clipManager.getClipInfoList();
        clipAdapter = new ClipListAdapter(context, clips, this, this);
        // Because this panel is the drag observer, drags completed through the touch helper arrive
        // in onItemMoveCommitted.
        clipAdapter.setDragObserver(this);
        itemTouchHelper = new ItemTouchHelper(new DragSwipeCallback(clipAdapter));
        itemTouchHelper.attachToRecyclerView(clipRecyclerView);
        clipAdapter.setSelectedPosition(selectedIndex = 0);
        clipRecyclerView.setAdapter(clipAdapter);
        clipRecyclerView.setHasFixedSize(true);
        clipRecyclerView.scrollToPosition(selectedIndex);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        clipRecyclerView.setLayoutManager(layoutManager);
        // Extra space after the last clip only
        clipRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int offset = DisplayUtils.dpToPx(context, 65.0F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the last item gets the right-hand gap; with 5 clips, position 4 receives
                // the offset and positions 0 to 3 get 0.
                outRect.right = parent.getChildLayoutPosition(view) == parent.getAdapter()
                        .getItemCount() - 1 ? offset : 0;
            }
        });
        // The earlier scrollToPosition ran before any layout manager was attached, so this call
        // does the actual initial positioning.
        layoutManager.scrollToPositionWithOffset(selectedIndex, 0);

        ItemClickSupport.of(clipRecyclerView).setOnItemClickListener(this)
                .setOnItemLongClickListener(this);

        // Paired with removeListener in onDetach.
        clipManager.addListener(this);
    }

    public void selectClip(int index) {
        if (index == selectedIndex) {
            return;
        }

        // If the adapter throws, the exception is logged and reported and selectedIndex keeps its
        // old value.
        try {
            clipAdapter.setSelectedPosition(index);
            clipRecyclerView.scrollToPosition(index);
            selectedIndex = index;
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    public boolean hasSelectedClip() {
        MediaClip clip = clipManager.getClip(selectedIndex);
        // A null clip and an inactive clip both count as no selection.
        return clip != null && clip.isActive();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clipManager.removeListener(this);
    }

    private void refreshClips() {
        // UI updates must run on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts itself and returns, so the body below only ever runs on the main thread.
            ScreenRecorderApp.getInstance().post(this::refreshClips);
            return;
        }

        List<MediaClipInfo> clips = clipManager.getClipInfoList();
        clipAdapter.setClips(clips);
        // RecyclerView throws if notified while it is computing layout, so the full notify is
        // skipped then.
        if (clipRecyclerView != null && !clipRecyclerView.isComputingLayout()) {
            clipAdapter.notifyDataSetChanged();
        }

        durationText.setText(AppUtils.formatDuration(clipManager.getTotalDuration() / 1000, true));

        // With fewer than two clips there is no boundary between clips, so the dots are cleared.
        if (clips == null || clips.size() < 2) {
            progressView.setClipDot(null);

        } else {
            // Each dot is the cumulative end of a clip as a fraction of the total, with the last
            // clip skipped because its end is 1. For durations 2, 3 and 5 out of 10, the dots are
            // 0.2 and 0.5.
            List<Float> dots = new ArrayList<>(clips.size() - 1);
            long duration = 0;
            for (int i = 0, size = clips.size() - 1; i < size; i++) {
                duration += clips.get(i).getDuration();
                dots.add((float) duration / clipManager.getTotalDuration());
            }
            progressView.setClipDot(dots);
        }

        // Recomputed with the base panel's 100,000-per-tick scaling because the total duration
        // changes with the clips.
        int tickCount = 100;
        progressView.setMax((int) (clipManager.getTotalDuration() / 1000 / tickCount));
    }

    /**
     * Duplicates the selected clip into the slot right after it; for example, selectedIndex 2
     * inserts at 3. A missing source, a failed copy or a busy player leaves everything unchanged.
     */
    public void addClip() {
        int srcPos = selectedIndex;
        int insertPos = srcPos + 1;
        MediaClip source = clipManager.getClip(srcPos);
        if (source == null) {
            return;
        }

        MediaClip copy = source.duplicate();
        if (copy == null || isBusy()) {
            return;
        }

        copy.setMode(1);
        clipAdapter.reset();
        // The player is paused before the manager and the player receive the copy at insertPos.
        playbackManager.pause();

        clipManager.addClip(insertPos, copy);
        TimeRecorder.getInstance().start();
        // The copy goes to the manager and the player at the same insertPos.
        playbackManager.addClip(copy, insertPos);
        updatePlayer(insertPos);
        // The timer covers the player insertion and the seek to the new clip.
        TimeRecorder.getInstance().logElapsed("addClip time");

        notifyEditLayout(16);
    }

    private void deleteClip(int index) {
        // A negative index or a busy player ignores the request.
        if (index < 0 || isBusy()) {
            return;
        }

        // The last remaining clip is never deleted; that case only logs a warning.
        if (clipManager.getClipCount() >= 2) {
            playbackManager.pause();
            clipManager.removeClip(index);
            playbackManager.removeClip(index);
            ((VideoEditActivity) context).onClipDeleted();
            // After a delete, the player returns to the start of the first clip.
            updatePlayer(0);
            notifyEditLayout(16);

        } else {
            Logger.warn("XRecClip", "Can not delete clip: size < 2");
        }
    }

    private void notifyEditLayout(int type) {
        VideoEditLayoutView editLayoutView = ((Activity) context).findViewById(R.id.edit_layout);
        // If the activity has no edit layout, no state update is sent.
        if (editLayoutView != null) {
            editLayoutView.updateState(type);
        }
    }

    private void updatePlayer(int clipPos) {
        if (playbackManager == null) {
            return;
        }

        playerView.setLoading(false);
        playerView.setEditVisible(false);
        playbackManager.pause();
        // Seeks to time 0 within clip clipPos, then shows that same position in the editor view.
        playbackManager.seekTo(clipPos, 0L, true);
        playerView.showEditTime(clipPos, 0L);
    }

    public void moveClip(int fromPos, int toPos) {
        // Both positions must lie in 0 to count-1; with 3 clips, moveClip(1, 3) is logged and
        // ignored.
        if (fromPos < 0 || toPos < 0 || fromPos > clipManager.getClipCount() - 1 || toPos > clipManager.getClipCount() - 1) {
            Logger.warn("XRecClip", "moveClip failed: index invalid" +
                    ", fromIndex=" + fromPos + ", toIndex=" + toPos);
            return;
        }

        // The manager and the player are moved with the same indices so their orders stay aligned,
        // then the player seeks to the clip's new slot.
        clipManager.moveClip(fromPos, toPos);
        playbackManager.moveClip(fromPos, toPos);
        updatePlayer(toPos);
    }

    private boolean isBusy() {
        // A null manager counts as busy, so add, delete and the delete dialog are all blocked.
        return playbackManager == null || playbackManager.isProcessing();
    }

    @Override
    public void onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, View v) {
        // A tap seeks the player to the start of the tapped clip without changing selectedIndex.
        updatePlayer(position);
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, View v) {
        // Returns false so long presses are not consumed.
        return false;
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void onItemStateChanged(RecyclerView.ViewHolder viewHolder, int oldState, int newState) {

    }

    @Override
    public void onItemMoveCommitted(int fromPosition, int toPosition) {
        moveClip(fromPosition, toPosition);
    }

    /**
     * This callback and all the item callbacks below ignore their indices and run the full
     * refresh.
     */
    public void onClipsChanged() {
        refreshClips();
    }

    @Override
    public void onItemAllInserted(List<MediaClip> clips) {
        refreshClips();
    }

    @Override
    public void onItemInserted(int index, MediaClip clip) {
        refreshClips();
    }

    @Override
    public void onItemRemoved(int index, MediaClip clip) {
        refreshClips();
    }

    @Override
    public void onItemChanged(int index, MediaClip clip) {
        refreshClips();
    }

    @Override
    public void onItemMoved(MediaClip clip, int fromIndex, int toIndex) {
        refreshClips();
    }

    @Override
    public void onClick(View v) {
        if (isBusy()) {
            return;
        }

        // The clip index is read from a tag stored on the tapped view.
        int index = (int) v.getTag(R.id.tagID_int);
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogDark))
                .setMessage(com.jalralin.instashot.R.string.delete_confirm_dialog_content)
                .setPositiveButton(com.jalralin.instashot.R.string.yes, (dialog, which) -> confirmDelete(index, dialog, which))
                .setNegativeButton(com.jalralin.instashot.R.string.no, null)
                .show();
    }

    private void confirmDelete(int index, DialogInterface dialog, int which) {
        deleteClip(index);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long seekToTimeUs = progress * 100L * 1000L;
            // Uses the same conversion as the base panel: progress 37 seeks to 3,700,000.
            seekTo(seekToTimeUs);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
