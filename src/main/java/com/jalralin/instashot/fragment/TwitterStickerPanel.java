/*
 * Shows the built-in emoji stickers in a sectioned list, with a vertical category index beside it.
 * Sticker units arrive in onLoaded along with a style flag. That method creates the adapter once,
 * picks full or basic section layouts, and shows the index only for the styled data. Scrolling the
 * list highlights the current category in the index, and tapping the index scrolls the list to
 * that category. A tapped sticker is resolved to a bundled drawable or a downloaded PNG, recorded
 * as recent and added to the editor through the base class; recents are saved and shared helpers
 * released when the view is destroyed.
 */
package com.jalralin.instashot.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.jalralin.advertisement.card.RewardedAdController;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.widget.VerticalQuickSearchView;
import com.jalralin.stickerutils.StickerDrawableHelper;
import com.jalralin.stickerutils.StickerUnit;
import com.jalralin.stickerutils.TopSpacingDecoration;
import com.jalralin.stickerutils.TwitterDownloadHelper;
import com.jalralin.stickerutils.TwitterStickerHelper;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.RecyclerTouchListener;
import com.jalralin.utils.ViewUtils;
import com.welrolin.screenrecorder.R;

import java.util.List;

import unnamed.RecentMediaItem;
import unnamed.CategoryInfo;
import unnamed.VideoPresenter;
import unnamed.TwitterStickerView;

public class TwitterStickerPanel extends BaseStickerPanel<TwitterStickerView, VideoPresenter>
        implements VerticalQuickSearchView.OnQuickSearchListener, StickerDrawableHelper.Listener,
        TwitterDownloadHelper.StickerInitCallback, TwitterStickerView {
    private final String logTag = "TwitterStickerPanel";

    private VirtualLayoutManager layoutManager;
    private VerticalQuickSearchView quickSearchView;
    private RecyclerView emojiListView;

    private com.jalralin.instashot.adapter.commonadapter.TwitterStickerAdapter emojiAdapter;

    @Override
    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    protected VideoPresenter createPresenter(@NonNull TwitterStickerView view) {
        return new VideoPresenter(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StickerDrawableHelper.getInstance().preloadAll();

        quickSearchView = (VerticalQuickSearchView) view.findViewById(R.id.quick_search_view);
        emojiListView = (RecyclerView) view.findViewById(R.id.emoji_list_view);
        layoutManager = new VirtualLayoutManager(context);
        emojiListView.setLayoutManager(layoutManager);

        StickerDrawableHelper.getInstance().setListener(this);
        TwitterDownloadHelper.loadStickerData(context, this);
        emojiListView.addOnScrollListener(createScrollListener());
        quickSearchView.setOnQuickSearchListener(this);
        quickSearchView.addItemDecoration(new TopSpacingDecoration());

        new RecyclerTouchListener(emojiListView) {
            @Override
            public void onItemSingleTap(MotionEvent e, RecyclerView.ViewHolder holder, int position) {
                // The tap position is used directly as the helper's unit index.
                StickerUnit item = TwitterStickerHelper.getInstance().getStickerUnit(position);
                if (item == null) return;
                String fileName = item.getName();
                if (TextUtils.isEmpty(fileName)) return;
                // A bundled drawable is tried first; if there is no resource ID or URI, the
                // downloaded PNG with the same name is used, and if neither exists the tap does
                // nothing.
                int resId = MediaUtils.getDrawableResId(context, fileName);
                Uri uri = MediaUtils.getResourceUri(context, resId);
                if (resId <= 0 || uri == null) {
                    uri = TwitterDownloadHelper.getStickerPngUri(context, fileName);
                }
                if (uri == null) return;
                // Recorded in this panel's own recents, because addStickerItem leaves this panel
                // out of the shared recent list.
                TwitterStickerHelper.getInstance().addRecentSticker(item);
                String category = TwitterStickerHelper.getOriginalCategoryPath(fileName);
                addStickerItem(category, uri);
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending rewarded-ad timeout when the panel pauses.
        RewardedAdController.getInstance().cancelTimeout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (emojiAdapter != null) {
            emojiAdapter.release();
        }
        // Both helpers are singletons that outlive this view, so recents are saved and drawable
        // state released here.
        TwitterStickerHelper.getInstance().saveRecentStickers();
        StickerDrawableHelper.getInstance().release();
        // The cast selects the DownloadListener overload for the null argument, clearing the
        // helper's reference to a listener.
        TwitterDownloadHelper.getInstance().setListener((TwitterDownloadHelper.DownloadListener) null);
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_twitter_sticker_layout;
    }

    @Override
    protected String getStickerGroupName(int position) {
        // Returns an empty group because taps go through the touch listener, which passes the
        // sticker's category to addStickerItem instead.
        return "";
    }

    @Override
    public void onQuickSearchClick(int position) {
        scrollToCategory(position);
    }

    @Override
    public void onQuickSearchScroll(int position) {
        scrollToCategory(position);
    }

    private void scrollToCategory(int categoryIndex) {
        // The quick-search position indexes the category list; the category's search position is
        // mapped to a list position, and offset 0 puts that row at the top.
        CategoryInfo category = (CategoryInfo) TwitterStickerHelper.getCategories().get(categoryIndex);
        if (category != null) {
            int searchPosition = category.getSearchPosition();
            int dstScrollPosition = TwitterStickerHelper.getInstance().getAdjustedPosition(searchPosition);
            Logger.info(logTag, "searchPosition=" + searchPosition + ", dstScrollPosition=" + dstScrollPosition);
            layoutManager.scrollToPositionWithOffset(dstScrollPosition, 0);
        }
    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager == null || quickSearchView == null) {
                    return;
                }
                // The category of the first visible row is highlighted, so the index follows the
                // scroll, including scrolls started from the index itself.
                int scrollPosition = layoutManager.findFirstVisibleItemPosition();
                int categoryIndex = TwitterStickerHelper.getInstance().getCategoryIndexByType(scrollPosition);
                quickSearchView.setSelectedPosition(categoryIndex);
            }
        };
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onShown(String groupName) {
        Logger.info(logTag, "onStartLoadStickerGroup, groupName=" + groupName);
    }

    @Override
    public void onError(String groupName, Throwable error) {
        Logger.error(logTag, "onLoadStickerGroupError, groupName=" + groupName, error);
    }

    @Override
    public void onError(Throwable error) {
    }

    @Override
    public void onLoaded(String groupName) {
        Logger.info(logTag, "onFinishLoadStickerGroup, groupName=" + groupName);
        // A finished group refreshes the whole list, but only once the adapter exists.
        if (emojiAdapter != null) {
            emojiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onLoaded(boolean styled, List<StickerUnit> list) {
        // The adapter is made once, on the first load that has an activity. If no activity is
        // present then, emojiAdapter stays null and setData below is skipped.
        if (emojiAdapter == null) {
            if (getActivity() != null) {
                emojiAdapter = new com.jalralin.instashot.adapter.commonadapter.TwitterStickerAdapter(context, getActivity(), layoutManager, list, this);
                emojiListView.setAdapter(emojiAdapter);
            }
        }
        StickerDrawableHelper.getInstance().preloadAll();
        // Styled data uses the full section layouts and shows the category index; plain data uses
        // the basic layouts and hides it.
        if (styled) {
            layoutManager.setLayoutHelpers(TwitterStickerHelper.getInstance().createFullLayouts());
        } else {
            layoutManager.setLayoutHelpers(TwitterStickerHelper.getInstance().createBasicLayouts());
        }
        if (emojiAdapter != null) {
            emojiAdapter.setData(list);
        }
        ViewUtils.setViewVisible(quickSearchView, styled);
    }

    @Override
    protected RecentMediaItem getStickerInfo(int position) {
        // Returns null, so the base onItemClick adds nothing; taps are handled by the touch
        // listener set up in onViewCreated.
        return null;
    }
}
