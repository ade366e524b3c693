/*
 * Base for editing panels shown over the video editor screen. onViewCreated registers presenter
 * listeners, looks up shared views owned by the activity, and applies the touch and visibility
 * states given by the overridable hooks. onDestroyView applies the matching OnDestroy hooks and
 * posts a FragmentClosedEvent, so subclasses change screen state by overriding hooks rather than
 * these two methods. The presenter drives the screen through the view methods below, which write
 * progress, times and labels into the activity's timeline seek bar, edit layout and text views.
 * createDragCallback limits where and how far the panel can be dragged over the timeline.
 */
package com.jalralin.instashot.fragment.video;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.instashot.fragment.common.SimpleDialogFragment;
import com.jalralin.instashot.widget.VideoEditLayoutView;
import com.jalralin.mvp.presenter.BaseVideoPresenter;
import com.jalralin.mvp.view.MvpBaseView;
import com.jalralin.mvp.view.VideoView;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.jalralin.utils.DialogUtils;
import com.jalralin.utils.EventBusHelper;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ViewUtils;
import com.welrolin.screenrecorder.R;

import unnamed.BoolHolder;
import unnamed.FragmentClosedEvent;
import unnamed.FragmentVisibility;
import unnamed.SaveReporter;

public abstract class VideoBaseFragment<V extends MvpBaseView, P extends BaseVideoPresenter<V>>
        extends VideoMvpFragment<V, P> implements View.OnClickListener,  MvpBaseView<P> {
    protected VideoEditLayoutView editLayout;
    protected TimelineSeekBar timelineSeekBar;
    protected TextView totalDurationText;
    protected ViewGroup multiclipLayout;
    protected ViewGroup swapClipMenuLayout;

    private TextView positionText;
    protected ImageView gotoBeginButton;

    protected View videoCtrlLayout;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mPresenter.registerListeners();

        // These views belong to the activity and outlive this fragment, which is why onDestroyView
        // resets their state.
        this.multiclipLayout = mActivity.findViewById(R.id.multiclip_layout);
        this.editLayout = mActivity.findViewById(R.id.edit_layout);
        this.videoCtrlLayout = mActivity.findViewById(R.id.video_ctrl_layout);
        this.gotoBeginButton = mActivity.findViewById(R.id.btn_gotobegin);
        this.swapClipMenuLayout = mActivity.findViewById(R.id.swap_clip_menu_layout);

        this.timelineSeekBar = mActivity.findViewById(R.id.timeline_seekBar);
        this.totalDurationText = mActivity.findViewById(R.id.total_clips_duration);
        this.positionText = mActivity.findViewById(R.id.current_position);

        // Touch on the player follows whether VideoPositionFragment is showing, unless a subclass
        // overrides isVideoPositionShown.
        setVideoTouchEnabled(this.isVideoPositionShown());
        setSwapClipMenuVisible(this.isSwapClipMenuVisible());

        setClipsVisible(this.isClipsVisibleOnCreate());

        // The xrec clip layout is hidden while a panel is open; by default
        // isXrecClipVisibleOnDestroy shows it again when the panel closes.
        setXrecClipVisible(false);

        this.mPresenter.updatePlayButton();
        setPanelVisible(isPanelVisibleOnCreate());

        // Going to the beginning is done by stopping playback through the presenter.
        ViewUtils.setClickListener(this.gotoBeginButton, v -> onGotoBeginClicked(v));
    }

    protected boolean isSwapClipMenuVisible() {
        return false;
    }

    protected boolean isClipsVisibleOnCreate() {
        return false;
    }

    private void onGotoBeginClicked(View view) {
        this.mPresenter.stopPlayback();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        setVideoTouchEnabled(isVideoTouchEnabledOnDestroy());

        setSwapClipMenuVisible(this.isSwapClipMenuVisibleOnDestroy());

        setClipsVisible(this.isClipsVisibleOnDestroy());

        setXrecClipVisible(this.isXrecClipVisibleOnDestroy());

        setPanelVisible(isPanelVisibleOnDestroy());

        // Tells subscribers on the activity that the panel has closed, after the shared views have
        // been restored.
        mEventHelper.dispatchToSubscriber(this.mActivity, new FragmentClosedEvent());
    }

    // The video player only takes touches while the position fragment is showing
    protected boolean isVideoPositionShown() {
        return FragmentVisibility.isFragmentShown(mActivity, VideoPositionFragment.class);
    }

    protected boolean isVideoTouchEnabledOnDestroy() {
        return false;
    }

    protected boolean isSwapClipMenuVisibleOnDestroy() {
        return false;
    }

    protected boolean isClipsVisibleOnDestroy() {
        return false;
    }

    protected boolean isXrecClipVisibleOnDestroy() {
        return true;
    }

    /**
     * Each setter below does nothing once the activity is no longer alive, so late calls from
     * onDestroyView have no effect.
     */
    protected void setVideoTouchEnabled(boolean enable) {
        if (isActivityAlive()) {
            VideoView videoView = mActivity.findViewById(R.id.video_player);
            videoView.setEnabledTouch(enable);
        }
    }

    protected void setSwapClipMenuVisible(boolean visible){
        if (isActivityAlive()) {
            ViewUtils.setViewVisible(mActivity.findViewById(R.id.swap_clip_menu_layout), visible);
        }
    }

    protected void setClipsVisible(boolean visible){
        if (isActivityAlive()) {
            View clipsTopLineView = mActivity.findViewById(R.id.clips_vertical_line_view);

            ViewUtils.setViewVisible(this.multiclipLayout, visible);
            ViewUtils.setViewVisible(clipsTopLineView, visible);

            // Posted so that the offset is applied again after the clips layout has been laid out
            // with its new visibility.
            if(visible && this.timelineSeekBar != null){
                this.multiclipLayout.post(() -> updateTimeline());
            }
        }
    }

    private void updateTimeline() {

        this.timelineSeekBar.reapplyOffset();
    }

    protected void setXrecClipVisible(boolean visible){
        if (isActivityAlive()) {
            View xrecClipView = mActivity.findViewById(R.id.xrec_clip_layout);

            ViewUtils.setViewVisible(xrecClipView, visible);
        }
    }

    @Override
    public void setVideoMenuVisible(boolean enabled) {
        if (isActivityAlive()) {
            ViewUtils.setViewVisible(mActivity.findViewById(R.id.video_menu_layout), enabled);
        }
    }

    @Override
    protected boolean isDraggable() {
        return true;
    }

    @Override
    protected boolean interceptTouchEvents() {
        return true;
    }

    @Override
    protected boolean isVideoFragment() {
        return true;
    }

    @Override
    protected boolean isEditPanel() {
        return true;
    }

    @Override
    protected DragFrameLayout.DragCallback createDragCallback() {
        return new DragFrameLayout.DragCallback() {
            @Override
            public boolean isInsideDragArea(float x, float y) {
                // A drag starts only when the selected item is a border item and a timeline panel
                // exists, and then only on the panel's handle or inside that item.
                boolean superInside = false;
                BaseItem baseItem = ItemManager.getInstance(mContext).getSelectedItem();
                if (ItemUtils.isBorder(baseItem) && mTimelinePanel != null) {
                    superInside = mTimelinePanel.isTouchingHandle(x, y) || baseItem.containsPoint(x, y);
                }
                return superInside;
            }

            @Override
            public boolean isInsideLockedArea(float x, float y) {
                // Only the timeline fragment locks areas, namely wherever an item sits at the
                // point.
                if (VideoBaseFragment.this instanceof VideoTimelineFragment) {
                    return ItemUtils.hasItemAtPoint(mContext, x, y);
                }
                return false;
            }

            @Override
            public void setLockedItemEnabled(boolean enabled) {
                if (mTimelinePanel != null && VideoBaseFragment.this instanceof VideoTimelineFragment) {
                    mTimelinePanel.setLockSelection(enabled);
                }
            }

            @Override
            public int clampVertical(int deltaY, int dragViewHeight) {
                View view = getView();
                if (view != null && editLayout != null && mTimelinePanel != null) {
                    // The space left in the edit layout after this panel and the timeline panel.
                    int canScrolledHeight = editLayout.getHeight() - view.getHeight() - mTimelinePanel.getHeight();
                    // Takes the larger of deltaY and that space, then caps it at half the space;
                    // with 100 px left the result is always 50, and with -200 px a deltaY of -50
                    // gives -100 while -300 gives -200.
                    return Math.min(Math.max(deltaY, canScrolledHeight), canScrolledHeight / 2);
                }
                return 0;
            }

            @Override
            public int getVerticalDragRange() {
                View view = getView();
                if (view != null && editLayout != null && mTimelinePanel != null) {
                    int canScrolledHeight = editLayout.getHeight() - view.getHeight() - mTimelinePanel.getHeight();
                    // Returns a range of 100 only when there is no spare space; otherwise it
                    // returns 0.
                    return canScrolledHeight <= 0 ? 100 : 0;
                }
                return 0;
            }

            @Override
            public boolean canDrag() {
                return true;
            }

        };
    }

    @Override
    public void updateEditProgress(int currentSeekPosition, int duration) {
        // Requires editLayout to have been found in onViewCreated.
        this.editLayout.updateProgress(currentSeekPosition, duration);
    }

    @Override
    public void setEditProgress(int progress) {
        if (this.editLayout != null) {
            this.editLayout.setProgress(progress);
        }
    }

    @Override
    public int getEditPanelHeight() {
        // A fixed panel height of 114dp, converted to pixels.
        return MediaUtils.dpToPx(mContext, 114.0F);
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading controls show only while the presenter can seek and no seek is running;
        // otherwise they stay hidden, whatever loading says.
        boolean d = this.mPresenter.canSeek() && !this.mPresenter.isSeekInProgress();

        if (!d) {
            loading = false;
        }

        ViewUtils.setViewVisible(this.videoCtrlLayout, loading);
    }

    @Override
    public void setGotoBeginVisible(boolean enable) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        ViewUtils.setViewVisibility(this.gotoBeginButton, enable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setEditTime(long timeUs) {
        if (this.mTimelinePanel != null) {
            this.mTimelinePanel.setCurrentTimestampUs(timeUs);
        }
    }

    @Override
    public void setEditVisible(boolean visible) {
        // Sends the visibility as a BoolHolder event to the activity's subscribers rather than
        // setting a view directly.
        EventBusHelper.getInstance().dispatchToSubscriber(this.mActivity, new BoolHolder(visible));
    }

    @Override
    public void showEditText(int errorCode, String msg) {
        // Skipped when the activity is gone or finishing; the dialog shows the fixed open-failed
        // hint with errorCode, not msg.
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            DialogUtils.showErrorDialogWithReport(this.getActivity(), true, this.getString(
                    com.jalralin.instashot.R.string.open_video_failed_hint),
                    errorCode, this.createClickWrapper());
        }
    }

    @Override
    public void showEditMessage(int eventCode, int errorCode, String errorMessage) {
        // eventCode becomes the dialog's request code.
        SimpleDialogFragment.newBuilder(this.mContext,
                this.getActivity().getSupportFragmentManager()).setRequestCode(eventCode)
                .setTitle(StringUtils.capitalize(this.getResources().getString(R.string.feedback)))
                .setMessage(errorMessage)
                .setPositiveButtonText(StringUtils.toUpperCaseSafe(
                        this.getResources().getString(com.jalralin.instashot.R.string.ok)))
                .show();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showEditTitle(String text) {
        ViewUtils.setTextIfNotEmpty(this.totalDurationText, text);
    }

    @Override
    public void showEditLabel(long index, String text) {
        ViewUtils.setTextIfNotEmpty(this.positionText, text);
    }

    @Override
    public void showEditTime(int index, long currentTimeUs) {
        // Requires timelineSeekBar to have been found in onViewCreated.
        this.timelineSeekBar.setProgress(index, currentTimeUs);
    }

    @Override
    public int getEditIndex() {
        return this.timelineSeekBar.getCurrentClipIndex();
    }

    public void showApplyAllDialog(int type, int marginBottom) {
        try {
            // Logs the type name before opening the dialog.
            SaveReporter.logApplyAllType(getTypeName(type));

            Bundle bundle = BundleBuilder.create()
                    .putInt("Key.Apply.All.Type", type)
                    .putInt("Key.Margin.Bottom", marginBottom)
                    .getBundle();
            // The dialog is added to the full-screen container and to the back stack under its
            // class name, so Back removes it; commitAllowingStateLoss avoids the exception a
            // normal commit throws after state has been saved.
            this.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.full_screen_fragment_container,
                        Fragment.instantiate(this.mContext,
                    VideoApplyAllFragment.class.getName(), bundle),
                            VideoApplyAllFragment.class.getName())
                    .addToBackStack(VideoApplyAllFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            // Any failure, such as a null activity, is only printed.
            e.printStackTrace();
        }
    }

    public Resources getSafeResources() {
        Context context = getContext();
        // Falls back to mContext when the fragment is detached and getContext returns null.
        if (context == null) {
            context = this.mContext;
        }
        return context.getResources();
    }

    /**
     * Only 0 to 2 have names; -1 and any other value give UNKNOWN.
     */
    private String getTypeName(int type) {
        switch (type) {
            case -1:
                return "UNKNOWN";
            case 0:
                return "FILTER";
            case 1:
                return "CANVAS";
            case 2:
                return "BACKGROUND";
        }
        return "UNKNOWN";
    }
}
