/*
 * Base for the sticker tab panels of the editor. It keeps a static registry of tabs, builds the
 * fragment for a tab position, and turns a picked item into a StickerItem on the editor's item
 * layer. The registry is four parallel lists (icon, class, name, enabled flag) indexed by tab
 * position: three built-in tabs come first, and setCloudPanels appends one CloudStickerPanel per
 * local cloud pack. Subclasses supply getStickerInfo and getStickerGroupName. onItemClick passes
 * their result through onStickerSelected to addStickerItem, which sizes, times, loads and selects
 * the new item; in video editing the item starts at the current playback position.
 */
package com.jalralin.instashot.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.ImageEditActivity;
import com.jalralin.instashot.R;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.fragment.common.MaterialShowFragment;
import com.jalralin.instashot.fragment.video.VideoMvpFragment;
import com.jalralin.instashot.store.bean.StoreStickerBean;
import com.jalralin.instashot.widget.HeaderGridView;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.jalralin.utils.LogUtils;

import java.util.ArrayList;

import com.jalralin.instashot.data.DisplayInfo;

import unnamed.BaseStickerPresenter;
import unnamed.ClipTimelineUtils;
import unnamed.CloudStickerManager;
import unnamed.RecentMediaItem;
import unnamed.RecentUriCache;
import unnamed.BaseStickerView;
import unnamed.StickerUsageTracker;

public abstract class BaseStickerPanel<V extends BaseStickerView, P extends BaseStickerPresenter<V>>
        extends VideoMvpFragment<V, P> implements AdapterView.OnItemClickListener {
    /**
     * Parallel lists: the same index in each describes one tab, so all four must grow and shrink
     * together.
     */
    protected static final ArrayList<Integer> iconResIds = new ArrayList<>(10);
    protected static final ArrayList<Class<?>> panelClasses = new ArrayList<>(10);
    protected static final ArrayList<String> panelNames = new ArrayList<>(10);
    protected static final ArrayList<Boolean> panelEnabled = new ArrayList<>(10);

    /**
     * The built-in tabs are kept apart so setCloudPanels can trim the live lists back to them.
     */
    protected static final ArrayList<Integer> defaultIconResIds = new ArrayList<>();
    protected static final ArrayList<Class<?>> defaultPanelClasses = new ArrayList<>();
    protected static final ArrayList<String> defaultPanelNames = new ArrayList<>();
    protected static final ArrayList<Boolean> defaultPanelEnabled = new ArrayList<>();

    static {
        defaultIconResIds.add(R.drawable.icon_image_white);
        defaultIconResIds.add(R.drawable.icon_anipack01);
        defaultIconResIds.add(R.drawable.stickerpack_emoji);
        defaultPanelClasses.add(MaterialShowFragment.class);
        defaultPanelClasses.add(AnimationStickerPanel.class);
        defaultPanelClasses.add(TwitterStickerPanel.class);
        defaultPanelNames.add("Material");
        defaultPanelNames.add("AniSticker");
        defaultPanelNames.add("Twitter");
        defaultPanelEnabled.add(false);
        defaultPanelEnabled.add(false);
        defaultPanelEnabled.add(false);
        // The live lists start as a copy of the built-in tabs.
        iconResIds.addAll(defaultIconResIds);
        panelClasses.addAll(defaultPanelClasses);
        panelNames.addAll(defaultPanelNames);
        panelEnabled.addAll(defaultPanelEnabled);
    }

    protected HeaderGridView stickerGridView;
    /** The editor's item layer, redrawn when a sticker is added. */
    protected ItemView timelineView;
    protected ClipManager stickerHelper;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.stickerHelper = ClipManager.getInstance(context);
        // The item layer is looked up in the host activity, not in this fragment's view; it stays
        // null if the activity has no item_view.
        this.timelineView = getActivity().findViewById(R.id.item_view);
    }

    public static Fragment createFragment(Context context, int position) {
        // The first instance only tests the tab's type; for cloud and animation tabs it is
        // replaced by a fresh instance with its data set.
        Fragment fragment = Fragment.instantiate(context, getPanelClass(position).getName());

        if (fragment instanceof CloudStickerPanel) {
            // The pack is found by tab position, which matches the index setCloudPanels stored for
            // it.
            fragment = new CloudStickerPanel();
            ((CloudStickerPanel) fragment).setStickerBean(CloudStickerManager.getInstance().findStickerByIndex(position));
        }

        if (fragment instanceof AnimationStickerPanel) {
            fragment = new AnimationStickerPanel();
            // Position 1 is the built-in animation tab and gets the bundled aniemoji01 folder; any
            // other position is passed as the store sticker index.
            if (position!=1) {
                fragment.setArguments(BundleBuilder.create().putInt("Key.Selected.Store.Sticker", position).getBundle());
            } else {
                fragment.setArguments(BundleBuilder.create().putString("Key.Ani.Sticker.Folder.Name", "aniemoji01").getBundle());
            }
        }
        return fragment;
    }

    public static String getPanelName(int position) {
        // Out-of-range positions, negative ones included, fall back to the first tab instead of
        // throwing, as in getPanelClass and getPanelIcon.
        if (position >= 0 && position < panelNames.size()) {
            return panelNames.get(position);
        }
        return panelNames.get(0);
    }

    public static Class<?> getPanelClass(int position) {
        if (position >= 0 && position < panelClasses.size()) {
            return panelClasses.get(position);
        }
        return panelClasses.get(0);
    }

    public static int getPanelIcon(int position) {
        if (position >= 0 && position < iconResIds.size()) {
            return iconResIds.get(position);
        }
        return iconResIds.get(0);
    }

    /**
     * Unlike getPanelName, an out-of-range position gives null instead of the first tab's name.
     */
    public static String getPanelNameOrNull(int position) {
        if (position >= 0 && position < panelNames.size()) {
            return panelNames.get(position);
        }
        return null;
    }

    /**
     * Every tab added in this class is flagged false, and out-of-range positions also give false.
     */
    public static boolean isPanelEnabled(int position) {
        if (position >= 0 && position < panelEnabled.size()) {
            return panelEnabled.get(position);
        }
        return false;
    }

    public static int getPanelCount() {
        return panelClasses.size();
    }

    /** The built-in panels, then a CloudStickerPanel for each local pack of CloudStickerManager. */
    static void setCloudPanels() {
        // Trimming to the built-in count first makes repeated calls replace the cloud tabs rather
        // than duplicate them. Example: 3 built-ins and 2 local packs give 5 tabs, with the packs
        // at positions 3 and 4.
        int count = defaultPanelClasses.size();
        panelClasses.subList(count, panelClasses.size()).clear();
        panelNames.subList(count, panelNames.size()).clear();
        iconResIds.subList(count, iconResIds.size()).clear();
        panelEnabled.subList(count, panelEnabled.size()).clear();
        for (StoreStickerBean pack : CloudStickerManager.getInstance().getLocalStickers()) {
            // The pack records its tab position, read before the add, so createFragment can find
            // it by index later.
            CloudStickerManager.getInstance().setStickerIndex(pack, panelClasses.size());
            panelClasses.add(CloudStickerPanel.class);
            panelNames.add(pack.name);
            iconResIds.add(CloudStickerManager.getStickerIconRes(pack.id));
            panelEnabled.add(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecentMediaItem itemInfo = getStickerInfo(position);
        onStickerSelected(position, itemInfo);
    }

    protected void onStickerSelected(int position, RecentMediaItem info) {
        // A null item or an empty path adds nothing.
        if (info != null && !TextUtils.isEmpty(info.getPath(context))) {
            addStickerItem(getStickerGroupName(position), info.getUri(context));
        }
    }

    protected abstract String getStickerGroupName(int position);

    protected boolean isImageEdit() {
        return getActivity() != null && getActivity() instanceof ImageEditActivity;
    }

    protected boolean isVideoEdit() {
        return getActivity() != null && getActivity() instanceof VideoEditActivity;
    }

    protected abstract RecentMediaItem getStickerInfo(int position);

    protected StickerItem addStickerItem(String group, @Nullable Uri uri) {
        LogUtils.log("TesterLog-Sticker", "点击选取贴纸:" + group);
        StickerItem stickerItem = new StickerItem(context);
        // Size must be set before loadSticker so the sticker fits the current preview.
        stickerItem.setLayoutWidth(DisplayInfo.renderRect.width());
        stickerItem.setLayoutHeight(DisplayInfo.renderRect.height());

        // In video editing this places the item at the playhead; in image editing the item is left
        // as it is.
        initStickerTimeline(stickerItem);

        String where = isVideoEdit() ? "VideoEdit" : "ImageEdit";

        // If uri is null or loading fails, the item is still returned but is never added to the
        // item manager.
        if (uri != null && stickerItem.loadSticker(uri)) {
            ItemManager.getInstance(context).addItem(stickerItem);
            // Clearing first leaves the new sticker as the only selected item.
            ItemManager.getInstance(context).clearSelection();
            ItemManager.getInstance(context).selectItem(stickerItem);
            // Twitter emoji stay out of the shared recent list, because that panel records its own
            // recents.
            if (!(this instanceof TwitterStickerPanel)) {
                RecentUriCache.addRecentUri(uri);
            }
            if (timelineView != null) {
                timelineView.invalidate();
            }
            Analytics.trackEvent(context, where, "Edit", "SelectedEmoji/" + uri.toString());
        }
        // Usage is tracked even when loading failed; a null uri is reported as an empty string.
        StickerUsageTracker.trackSelection(isVideoEdit(), group, uri!=null ? uri.toString() : "");
        return stickerItem;
    }

    protected void initStickerTimeline(StickerItem item) {
        if (item == null) return;
        if (isVideoEdit()) {
            // Example: with playback at 2,000,000 µs, the sticker starts at 2 s and lasts
            // ClipTimelineUtils' default duration.
            long startTimeUs = VideoPlayerManager.getInstance().getCurrentPosition();
            long durationUs = ClipTimelineUtils.getDefaultDuration();
            ClipTimelineUtils.setClipTimes(item, startTimeUs, 0, durationUs);
            if (timelineView != null) {
                // Keeps the item layer's timestamp in step with the new sticker's start.
                timelineView.setCurrentTimestampUs(startTimeUs);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDrawStateChanged(boolean draw) {

    }

    public void onPositionChanged(int left, int top) {

    }

    /**
     * Only redraws the item layer; the offset value itself is not used.
     */
    public void onTimelineOffsetChanged(int timelineOffset) {
        if (timelineView != null) {
            timelineView.invalidate();
        }
    }

    /**
     * Timeline and playback are on only inside the video editor, while seeking, zoom, dragging,
     * item editing and full screen are off here.
     */
    protected boolean isTimelineEnabled() {
        return isVideoEdit();
    }

    protected boolean isPlaybackEnabled() {
        return isVideoEdit();
    }

    @Override
    protected DragFrameLayout.DragCallback createDragCallback() {
        return null;
    }

    @Override
    protected boolean isDraggable() {
        return false;
    }

    protected boolean isSeekEnabled() {
        return false;
    }

    public int getBottomOffset() {
        return 0;
    }

    protected boolean isZoomEnabled() {
        return false;
    }

    protected boolean isItemEditEnabled() {
        return false;
    }

    protected boolean isFullScreenEnabled() {
        return false;
    }
}
