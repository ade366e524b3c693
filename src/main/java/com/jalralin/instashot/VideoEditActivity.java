/*
 * Hosts the video editor: the preview, the item layer over it, the clip timeline and the tool
 * menu, all driven by a VideoEditPresenter that calls back through the VideoEditorView methods
 * below. Menu taps send the presenter a FragmentEntry holding the row's action code, and timeline
 * gestures and preview size changes go to it as well. Panels open through FragmentRequest events,
 * whether posted elsewhere or built by openPanel. Closed panels, picked music, changed sounds and
 * the picker closing arrive as event-bus events, subscribed from onCreate to onDestroy. Saving
 * computes an output size on a 720 short side and hands the finished output path to
 * VideoResultActivity.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalralin.appwall.fragment.VideoSelectionFragment;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemListenerAdapter;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.video.VideoSwapFragment;
import com.jalralin.instashot.fragment.video.VideoTrackFragment;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.widget.VideoEditLayoutView;
import com.jalralin.mvp.presenter.VideoEditPresenter;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.jalralin.mvp.view.VideoEditorView;
import com.jalralin.mvp.view.VideoView;
import com.jalralin.track.seekbar.EmptyTimelineListener;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.jalralin.utils.EventBusHelper;
import com.jalralin.utils.ViewUtils;
import com.welrolin.screenrecorder.R;

import org.greenrobot.eventbus.Subscribe;

import unnamed.BackHandlerHelper;
import unnamed.ClipPosition;
import unnamed.FragmentClosedEvent;
import unnamed.FragmentEntry;
import unnamed.FragmentHelper;
import unnamed.FragmentRequest;
import unnamed.LabelEntry;
import unnamed.SelectionDestroyedEvent;

/**
 * The video editor's screen. Opened on a recording (its path in "9DVwJxsn") or on the clips of
 * a share ("njAtLidC"). The preview, the clip timeline and the tool menu are here; each tool
 * opens its panel (the presenter's FragmentRequest) over the bottom of the screen.
 */
public class VideoEditActivity extends BaseMvpActivity<VideoEditorView, VideoEditPresenter>
        implements VideoEditorView {
    /** The tool menu: view id and the presenter's action code. */
    private static final int[][] MENU_ACTIONS = {
            {R.id.menu_clips, 23}, {R.id.menu_trim, 10}, {R.id.menu_speed, 22},
            {R.id.menu_track, 13}, {R.id.menu_text, 6}, {R.id.menu_sticker, 5},
            {R.id.menu_canvas, 16}, {R.id.menu_crop, 9}, {R.id.menu_background, 4},
            {R.id.menu_position, 11}, {R.id.btn_save, 14}, {R.id.btn_back, 15}};

    /**
     * The preview; its laid-out size is reported to the presenter as the render size, and
     * setEditSize resizes it together with itemView.
     */
    private VideoView videoView;
    /**
     * The text and sticker layer drawn over the preview; it shows the items active at the time
     * given to setEditTime, and any selection on it is sent to the presenter as a watermark tap.
     */
    private ItemView itemView;
    /**
     * The scrollable clip strip; its gestures drive seeking, and its current clip index answers
     * getEditIndex.
     */
    private TimelineSeekBar timelineSeekBar;
    /**
     * The total-length label; setTotalDuration drops the text while this is null.
     */
    private TextView totalDurationText;
    /**
     * Container of the preview; its state follows setEditMode and its visibility follows
     * setEditorVisible, and it is what getEditorContainer and getPreviewView return.
     */
    private VideoEditLayoutView editLayout;

    /**
     * Opens the editor on the video at {@code path}; {@code stopPlayer} closes a full-screen
     * player that shows it, {@code checkVideoState} adds the recording to the library first.
     */
    public static void start(Context context, String path, boolean stopPlayer, boolean checkVideoState) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("9DVwJxsn", path);
        intent.putExtra("2fyeVk0c", stopPlayer);
        intent.putExtra("NeedCheckVideoState", checkVideoState);
        // A context that is not an activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there; from an activity the editor joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected VideoEditPresenter createPresenter(@NonNull VideoEditorView view) {
        return new VideoEditPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subscriber is registered before the base setup runs, so any event posted during that
        // setup already reaches the handlers here; onDestroy unregisters it.
        EventBusHelper.getInstance().register(this);
        // By the time this returns, the setContentView override below must have run, since
        // videoView, itemView and timelineSeekBar are dereferenced right after.
        super.onCreate(savedInstanceState);
        for (int[] action : MENU_ACTIONS) {
            // Copied into a local per row so each listener keeps its own code; e.g. the trim row
            // sends FragmentEntry(10) and the back button FragmentEntry(15).
            final int code = action[1];
            findViewById(action[0]).setOnClickListener(v -> presenter.handleEditAction(new FragmentEntry(code)));
        }
        // Adding clips opens the picker directly with empty arguments instead of going through the
        // presenter.
        findViewById(R.id.menu_add).setOnClickListener(v -> showFileSelection(new Bundle()));
        // the preview's size is the render size the items are laid out against
        videoView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                -> presenter.updateRenderSize(right - left, bottom - top));
        // a tap on the watermark offers to remove it
        itemView.addItemListener(new GraphicItemListenerAdapter() {
            @Override
            public void onItemSelected(View view, BaseItem item) {
                // Every selection is forwarded; whether the item is the watermark is for the
                // presenter to decide.
                presenter.onWatermarkClick(item);
            }
        });
        // The promotion goes into ad_layout, the same view that setAdVisible shows or hides.
        presenter.showPromote(this, findViewById(R.id.ad_layout), "VideoEdit");
        // Listeners are registered here and again each time a panel or the picker closes (see the
        // FragmentClosedEvent and SelectionDestroyedEvent handlers).
        presenter.registerListeners();
        // a drag of the clip strip moves the playhead to the time under its centre line
        timelineSeekBar.addScrollListener(new EmptyTimelineListener() {
            @Override
            public void onTouchDown(View view, int clipIndex, long time) {
                // A touch syncs the presenter to the clip and time under the centre line before
                // any scroll starts.
                presenter.syncClipPosition(clipIndex, time);
            }

            @Override
            public void onScrollStarted(View view, int clipIndex, long time) {
                // Tells the presenter a seek begins, before the first scrub step arrives.
                presenter.onSeekStart();
            }

            @Override
            public void onScrollProgress(View view, int clipIndex, long time, int dx, boolean refreshPlayer) {
                // Each scroll step passes the clip and time now under the line, the pixel delta
                // dx, and whether the player should be refreshed for this step.
                presenter.scrubToClip(clipIndex, time, dx, refreshPlayer);
            }

            @Override
            public void onScrollEnded(View view, int clipIndex, long time) {
                // The end position is committed with the refresh flag set, whatever the last scrub
                // step passed.
                presenter.seekToClipEnd(clipIndex, time, true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Uri is taken out of the result Intent here; with no Intent, both data and the Uri
        // reach the presenter as null.
        presenter.onActivityResult(this, requestCode, resultCode, data, data == null ? null : data.getData());
    }

    /** A song or sound effect was chosen (its Use button): it goes on the video at the playhead. */
    @Subscribe
    public void onEvent(LabelEntry music) {
        // With the default thread mode of @Subscribe this runs on whichever thread posted the
        // event.
        presenter.addMusicClip(music);
    }

    /** A sound was cut or split: the editor takes its new range. */
    @Subscribe
    public void onEvent(ClipPosition audio) {
        presenter.onAudioChanged(audio);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The view fields are looked up right after inflation so later callers find them set; an
        // id missing from the layout leaves its field null, which is why several setters check for
        // null.
        super.setContentView(layoutResID);
        videoView = findViewById(R.id.video_player);
        itemView = findViewById(R.id.item_view);
        timelineSeekBar = findViewById(R.id.timeline_seekBar);
        totalDurationText = findViewById(R.id.total_clips_duration);
        editLayout = findViewById(R.id.edit_layout);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown so no event is delivered to a destroyed activity.
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Fragments that handle back, such as an open panel, consume the press first; only an
        // unhandled press asks about leaving the editor.
        if (!BackHandlerHelper.handleBackPress(this)) {
            presenter.showExitDialog(this);
        }
    }

    /** A panel closed: the clip strip shows again, as when the editor opened, and follows the player; the time row shows the player's state. */
    @Subscribe
    public void onEvent(FragmentClosedEvent event) {
        // The presenter listens again once the panel is gone, and the play button is redrawn for
        // the current playing state.
        presenter.registerListeners();
        presenter.updatePlayButton();
        // The multi-clip strip and its centre line come back and the single-clip row is hidden.
        ViewUtils.setViewVisible(findViewById(R.id.multiclip_layout), true);
        ViewUtils.setViewVisible(findViewById(R.id.clips_vertical_line_view), true);
        ViewUtils.setViewVisible(findViewById(R.id.xrec_clip_layout), false);
        // Posted so the offset is reapplied after this handler returns, once the views just shown
        // can be laid out.
        timelineSeekBar.post(timelineSeekBar::reapplyOffset);
    }

    /** The media picker closed: the editor follows the player again, from where the picker left it. */
    @Subscribe
    public void onEvent(SelectionDestroyedEvent event) {
        presenter.registerListeners();
        // The player's current position is pushed to the presenter so the editor's views resync to
        // wherever playback now is.
        presenter.onPositionChanged(VideoPlayerManager.getInstance().getCurrentPosition());
    }

    /** A panel asked for: it opens over the editor. */
    @Subscribe
    public void onEvent(FragmentRequest request) {
        // Requests without a class are dropped, and nothing opens while the activity is finishing.
        if (request.fragmentClass == null || isFinishing()) {
            return;
        }
        // The class name doubles as the fragment tag and the back-stack name, which is the tag
        // removeFragment looks up.
        Fragment fragment = Fragment.instantiate(this, request.fragmentClass.getName(), request.arguments);
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(request.enterAnim, request.exitAnim);
        // Replace removes what the container already holds; add stacks the panel on top of it.
        if (request.replace) {
            ft.replace(request.containerId, fragment, request.fragmentClass.getName());
        } else {
            ft.add(request.containerId, fragment, request.fragmentClass.getName());
        }
        if (request.addToBackStack) {
            ft.addToBackStack(request.fragmentClass.getName());
        }
        // Allows committing after the state has been saved, where commit() would throw; such a
        // transaction can be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    private void openPanel(Class<?> panel, Bundle args, int containerId) {
        // Both animations are the default one; the last flag is true only for
        // full_screen_fragment_container (the picker) and false for the bottom_layout panels.
        onEvent(new FragmentRequest(panel, args, R.anim.anim_default, R.anim.anim_default, true,
                containerId == R.id.full_screen_fragment_container));
    }

    /** The clip list lost a clip: the editor follows it. */
    public void onClipDeleted() {
        // The total is read back from the clip manager after the deletion and formatted from
        // microseconds.
        setTotalDuration(com.jalralin.utils.TimeFormatUtils.formatMicros(
                MediaClipManager.getInstance(this).getTotalDuration()));
    }

    /** Shows the editor's tool panel. */
    public void openToolbox() {
        ViewUtils.setViewVisible(findViewById(R.id.video_menu_layout), true);
    }

    /** The ads follow the Pro state (bought while the editor is open). */
    public void updateAdsState() {
        // Ads show only when neither the remove-ads purchase nor VIP is recorded.
        setAdVisible(!com.jalralin.instashot.data.PurchasePrefs.isRemoveAdsPurchased(this)
                && !com.jalralin.instashot.data.PurchasePrefs.isVip(this));
    }

    /** Saves the video at 720p (the shorter side) in the canvas ratio. */
    public void openSaveOptions() {
        // The canvas ratio is width over height; the shorter side is fixed at 720 and the longer
        // side is scaled from it.
        double ratio = MediaClipManager.getInstance(this).getCurrentRatio();
        int shortSide = 720;
        // A 16/9 ratio (about 1.778) gives 1280 x 720; 9/16 (0.5625) gives 720 x round(720 /
        // 0.5625) = 720 x 1280; a square canvas gives 720 x 720.
        int width = ratio >= 1 ? (int) Math.round(shortSide * ratio) : shortSide;
        int height = ratio >= 1 ? shortSide : (int) Math.round(shortSide / ratio);
        presenter.startSaveVideo(shortSide, width, height, 4000);
    }

    // ---- VideoEditorView

    @Override
    public void showEditorResult(boolean isMedia, MediaInfo info) {
        // Success is reported as a finished save carrying the info, so the result screen opens.
        onSaveFinished(true, info);
    }

    @Override
    public void showEditorMessage(boolean isMedia, String message, int time) {
        showToast(message);
    }

    @Override
    public void setEditorVisible(boolean visible) {
        ViewUtils.setViewVisible(editLayout, visible);
    }

    @Override
    public void setEditorIndex(int index) {
        setSelectedClip(index);
    }

    @Override
    public void setEditorEnabled(boolean enable) {
        setControlsEnabled(enable);
    }

    @Override
    public void setEditorPosition(long value) {
        setEditTime(value);
    }

    @Override
    public void refreshEditor() {
        // Schedules one redraw of the item layer.
        refreshUi(0);
    }

    @Override
    public void finishEditor() {
        finish();
    }

    @Override
    public void resetEditor() {
        // Both calls hide the same controls row through setLoadingIndicator.
        showLoadingView(false);
        showProgress(false);
    }

    @Override
    public void showEditorControls() {
        ViewUtils.setViewVisible(findViewById(R.id.video_ctrl_layout), true);
    }

    @Override
    public void hideEditorControls() {
        ViewUtils.setViewVisible(findViewById(R.id.video_ctrl_layout), false);
    }

    @Override
    public void showEditorMedia(Uri uri, int rotation) {
        presenter.loadVideoFromUri(uri, rotation);
    }

    @Override
    public void showEditorTitle(String value) {
        setTotalDuration(value);
    }

    @Override
    public VideoView getEditorView() {
        return videoView;
    }

    @Override
    public ViewGroup getEditorContainer() {
        return editLayout;
    }

    @Override
    public void applyEditorState(Bundle savedInstanceState) {
    }

    @Override
    public void saveEditorState(Bundle outState) {
    }

    @Override
    public void restoreEditorState(Bundle savedInstanceState) {
    }

    @Override
    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public View getPreviewView() {
        return editLayout;
    }

    @Override
    public boolean isShowFragment(Class<?> fragment) {
        // A panel counts as shown when the helper finds an instance of its class.
        return FragmentHelper.findFragment(this, fragment) != null;
    }

    /** The media picker, to add clips after the current one. */
    @Override
    public void showFileSelection(Bundle args) {
        // Opens full-screen, covering the preview and the timeline instead of only the bottom
        // area.
        openPanel(VideoSelectionFragment.class, args, R.id.full_screen_fragment_container);
    }

    @Override
    public void showLongVideoTip(String path, int clipIndex) {
        showToast(path);
    }

    @Override
    public void showTrackFragment(Bundle args) {
        // Opens in bottom_layout, the area that setBottomBarVisible shows and hides.
        openPanel(VideoTrackFragment.class, args, R.id.bottom_layout);
    }

    @Override
    public void showSortFragment(Bundle args) {
        openPanel(VideoSwapFragment.class, args, R.id.bottom_layout);
    }

    @Override
    public void setTotalDuration(String text) {
        // Null when the layout lacks the label, in which case the text is dropped.
        if (totalDurationText != null) {
            totalDurationText.setText(text);
        }
    }

    @Override
    public void updateSeekBar(int clipIndex, long timeUs) {
        if (timelineSeekBar != null) {
            // Moves the strip to the given clip and to the time within it.
            timelineSeekBar.setProgress(clipIndex, timeUs);
        }
    }

    @Override
    public void setSelectedClip(int clipIndex) {
        // The selection lives in the shared clip manager, so getSelectedIndex reads it back from
        // there, not from the strip.
        MediaClipManager.getInstance(this).setSelectedIndex(clipIndex);
    }

    @Override
    public void setRenderSize(int width, int height) {
        setEditSize(width, height);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        View menu = findViewById(R.id.video_menu_layout);
        if (menu != null) {
            menu.setEnabled(enabled);
        }
    }

    @Override
    public void setAdVisible(boolean visible) {
        ViewUtils.setViewVisible(findViewById(R.id.ad_layout), visible);
    }

    @Override
    public void setWatermarkState(int state) {
    }

    @Override
    public void showLoadingView(boolean show) {
        // Loading, music loading and progress all toggle the same video_ctrl_layout row through
        // setLoadingIndicator, so hiding any one of them hides it for the others too.
        setLoadingIndicator(show);
    }

    @Override
    public void showMusicLoading(boolean show) {
        setLoadingIndicator(show);
    }

    @Override
    public void showProgress(boolean show) {
        setLoadingIndicator(show);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showItemLimitTip() {
        showToast(getString(R.string.editor_item_limit));
    }

    @Override
    public void showErrorDialog(int errorCode, String message) {
        // Shows only the message with an OK button that just dismisses the dialog; the error code
        // is not displayed.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void showNoSpaceDialog(long neededMb) {
        // The needed size in megabytes is formatted into the no-space string.
        showErrorDialog(0, getString(R.string.editor_no_space, neededMb));
    }

    @Override
    public void showSaveFailedDialog(boolean retry, String message, int errorCode) {
        showErrorDialog(errorCode, message);
    }

    @Override
    public void showValidateFailedDialog(int requestCode, int errorCode, String message) {
        showErrorDialog(errorCode, message);
    }

    @Override
    public void onSaveFinished(boolean success, MediaInfo info) {
        // The progress row is hidden first, whether or not the save succeeded.
        showProgress(false);
        // The save is handed to the save process: the result screen runs it and names the file.
        if (info != null) {
            // With no info nothing opens; the result screen gets only the output path and follows
            // the save from there.
            startActivity(new Intent(this, VideoResultActivity.class).putExtra("Key.Save.File.Path", info.outputPath));
        }
    }

    @Override
    public void retrySaveVideo() {
        // A retry repeats the whole save setup, recomputing the size from the current canvas
        // ratio.
        openSaveOptions();
    }

    @Override
    public void prepareExit() {
        // Playback is paused before leaving so nothing keeps playing while the activity finishes.
        presenter.pausePlayback();
    }

    @Override
    public void exitEditor() {
        finish();
    }

    @Override
    public void removeFragment(Class<?> fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Panels opened through a FragmentRequest are tagged with their class name, so that tag
        // finds them here; a class with no such fragment is ignored.
        Fragment f = fm.findFragmentByTag(fragment.getName());
        if (f != null) {
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    // ---- BaseEditView and EditView

    @Override
    public void setEditEnabled(boolean enable) {
        if (timelineSeekBar != null) {
            timelineSeekBar.setEnabled(enable);
        }
    }

    /** The presenter's seek indicator: the editor shows none, its items stay on the preview. */
    @Override
    public void setEditVisible(boolean visible) {
    }

    @Override
    public void setLoading(boolean loading) {
        setLoadingIndicator(loading);
    }

    /** The playhead's time for the preview's item layer: its texts and stickers show when active there. */
    @Override
    public void setEditTime(long time) {
        // The item layer gets the playhead time in microseconds, then a redraw is scheduled so
        // items starting or ending at that time appear or vanish.
        itemView.setCurrentTimestampUs(time);
        refreshUi(0);
    }

    @Override
    public void showEditText(int index, String text) {
        showToast(text);
    }

    @Override
    public void showEditTitle(String title) {
        setTotalDuration(title);
    }

    @Override
    public void showEditLabel(long start, String text) {
        // The start time is not used; only the text goes into the position label.
        TextView position = findViewById(R.id.current_position);
        position.setText(text);
    }

    @Override
    public void showEditMessage(int type, int id, String message) {
        showErrorDialog(id, message);
    }

    @Override
    public void showEditTime(int clipIndex, long time) {
        updateSeekBar(clipIndex, time);
    }

    @Override
    public int getEditIndex() {
        // Falls back to 0, the first clip, when the strip is missing.
        return timelineSeekBar == null ? 0 : timelineSeekBar.getCurrentClipIndex();
    }

    @Override
    public int getSelectedIndex() {
        return MediaClipManager.getInstance(this).getSelectedIndex();
    }

    @Override
    public void setEditMode(int mode) {
        if (editLayout != null) {
            editLayout.updateState(mode);
        }
    }

    /** The preview and the items over it take the size of the canvas (centred in the layout). */
    @Override
    public void setEditSize(int width, int height) {
        // Both views get the same width and height so the item layer lines up with the picture; a
        // change in videoView's size then reaches presenter.updateRenderSize through the layout
        // listener set in onCreate.
        for (View view : new View[]{videoView, itemView}) {
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
                params.height = height;
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    public void refreshUi(int flags) {
        if (itemView != null) {
            // The flags are not read; any call asks for one redraw on the next animation frame,
            // and this may be called from any thread.
            itemView.postInvalidateOnAnimation();
        }
    }

    @Override
    public void setLoadingIndicator(boolean show) {
        // The same row is also shown by showEditorControls and hidden by hideEditorControls.
        ViewUtils.setViewVisible(findViewById(R.id.video_ctrl_layout), show);
    }

    @Override
    public void setTouchEnabled(boolean enable) {
        if (videoView != null) {
            videoView.setEnabledTouch(enable);
        }
    }

    @Override
    public void setSaveEnabled(boolean enable) {
        // Dereferenced without a null check, so btn_save must exist in the layout.
        findViewById(R.id.btn_save).setEnabled(enable);
    }

    @Override
    public void setTopBarVisible(boolean visible) {
        ViewUtils.setViewVisible(findViewById(R.id.top_toolbar_layout), visible);
    }

    @Override
    public void setBottomBarVisible(boolean visible) {
        ViewUtils.setViewVisible(findViewById(R.id.bottom_layout), visible);
    }

    @Override
    public boolean isSelectedFull() {
        return false;
    }

    @Override
    public int getWatermarkMode() {
        return 0;
    }

    @Override
    public boolean isFragmentShown(Class clazz) {
        return isShowFragment(clazz);
    }

    @Override
    public boolean isRemoving() {
        // Removal is reported as the activity finishing.
        return isFinishing();
    }

    @Override
    public void showFragment(Class clazz) {
        removeFragment(clazz);
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        // The video's own pixel size is used as the canvas size.
        setEditSize(videoWidth, videoHeight);
    }
}
