/*
 * Runs a four-column media grid and the host's directory list for subclasses that supply only
 * presenter, item adapter, layout and log tag. Collaborators are found on attach; onViewCreated
 * builds the directory adapter, registers for path changes and sets up the grid. Data arriving
 * through showDirectories, path changes and directory taps all refill the grid and the empty
 * message. A touch listener maps taps to selection, long presses to select or deselect plus a
 * refresh on finger lift, and trim-icon taps to a media pick.
 */
package com.jalralin.appwall.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalralin.appwall.AppWallCallback;
import com.jalralin.appwall.DirectoryChangeListener;
import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.appwall.GridSpacingItemDecoration;
import com.jalralin.appwall.ItemSelectListener;
import com.jalralin.appwall.ThumbnailLoader;
import com.jalralin.appwall.WallSizes;
import com.jalralin.appwall.adapter.DirectoryWallAdapter;
import com.jalralin.appwall.adapter.MediaWallAdapter;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;
import com.welrolin.screenrecorder.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.BaseWallPresenter;
import rx.functions.Action1;
import unnamed.RxViews;
import unnamed.WallRecyclerTouchListener;
import unnamed.WallView;

public abstract class WallFragment<V extends WallView, P extends BaseWallPresenter<V>>
        extends BaseMvpFragment<V, P>
        implements DirectoryChangeListener,
        WallView<P> {

    /**
     * Found in onAttach; onViewCreated uses directoryPresenter directly, so the host must provide
     * it by then.
     */
    AppWallCallback directoryPresenter;
    ThumbnailLoader wallConfig;
    ItemSelectListener itemClickListener;

    AppCompatTextView noPhotoTextView;
    RecyclerView wallRecyclerView;
    MediaWallAdapter wallAdapter;
    DirectoryListLayout directoryListLayout;
    XBaseAdapter<Directory<MediaItem>> directoryAdapter;
    /**
     * Directory-list setup requested before the fragment was added; onViewCreated runs it once,
     * then clears it.
     */
    ShowDirectoryTask pendingDirectoryTask;
    /**
     * Set once the fragment is both visible and past onActivityCreated; nothing here resets it.
     */
    boolean dataReady = false;
    boolean activityCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        directoryPresenter = findInstances(AppWallCallback.class);
        wallConfig = findInstances(ThumbnailLoader.class);
        itemClickListener = findInstances(ItemSelectListener.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        directoryAdapter = new DirectoryWallAdapter(context, wallConfig);
        // The list layout belongs to the host; this fragment only registers here and unregisters
        // in onDestroyView.
        directoryListLayout = directoryPresenter.getDirectoryLayout();
        directoryListLayout.addDirectoryListener(this);
        // Runs only now because the task needs directoryListLayout and directoryAdapter, which are
        // assigned just above.
        if (pendingDirectoryTask != null) {
            pendingDirectoryTask.run();
            pendingDirectoryTask = null;
        }

        wallAdapter = createAdapter(wallConfig);
        noPhotoTextView = view.findViewById(R.id.noPhotoTextView);
        wallRecyclerView = view.findViewById(R.id.wallRecyclerView);
        // Decoration and layout manager both get 4, the grid's column count.
        wallRecyclerView.addItemDecoration(new GridSpacingItemDecoration(context, 4));
        wallRecyclerView.setPadding(0, 0, 0, WallSizes.getItemSize(context));
        wallRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        wallRecyclerView.setAdapter(wallAdapter);
        wallRecyclerView.addOnItemTouchListener(touchListener);

        //cancel item refresh animation
        SimpleItemAnimator animator = (SimpleItemAnimator) wallRecyclerView.getItemAnimator();
        // The cast relies on the default animator, a SimpleItemAnimator; with change animations
        // off, updateItem rebinds a cell without a crossfade.
        animator.setSupportsChangeAnimations(false);
    }

    private void setNoPhotoVisible(boolean isEmpty) {
        // GONE removes the message from layout; before onViewCreated there is no view to update.
        int visible = isEmpty ? View.VISIBLE : View.GONE;
        if (null != noPhotoTextView) {
            noPhotoTextView.setVisibility(visible);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        // Both setUserVisibleHint and onActivityCreated call here, so whichever comes last is the
        // one that flips dataReady.
        if (getUserVisibleHint() && activityCreated && !dataReady) {
            dataReady = true;
        }
    }

    abstract MediaWallAdapter createAdapter(ThumbnailLoader wallConfig);

    private boolean isDirectoryEmpty(Directory<MediaItem> directory) {
        // A null directory and one with zero or fewer items both count as empty.
        return directory == null || directory.getItemCount() <= 0;
    }

    private void showDirectory(List<Directory<MediaItem>> list, final String path) {
        // If no directory matches path, into is null, the grid gets null items and the empty
        // message shows; the title is still set from the path.
        Directory<MediaItem> into = ((BaseWallPresenter) presenter).findCategory(list, path);
        directoryPresenter.setCurrentPath(((BaseWallPresenter) presenter).getLocalizedName(path));
        wallAdapter.setItems(into != null ? into.getItems() : null);
        boolean noPhoto = isDirectoryEmpty(into);
        setNoPhotoVisible(noPhoto);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        notifyDataChanged();
        // Becoming visible points the host's directory list at this fragment's adapter and tap
        // handler. Before the fragment is added, the task waits in pendingDirectoryTask for
        // onViewCreated.
        if (isVisibleToUser) {
            if (!isAdded()) {
                pendingDirectoryTask = new ShowDirectoryTask();
            } else {
                new ShowDirectoryTask().run();
            }
        }
    }

    @Override
    public void showDirectories(List<Directory<MediaItem>> directories) {
        // The full list stays in directoryAdapter so onDirectoryChanged can later re-filter by
        // path without new data.
        directoryAdapter.setNewData(directories);
        showDirectory(directories, directoryPresenter.getCurrentPath());
    }

    @Override
    public void updateItem(int position) {
        wallAdapter.notifyItemChanged(position);
    }

    @Override
    public void onDirectoryChanged(String path) {
        // Path changes that arrive before onViewCreated has built directoryAdapter are ignored.
        if (null != directoryAdapter) {
            List<Directory<MediaItem>> directories = directoryAdapter.getData();
            showDirectory(directories, path);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the host's list from calling back into a fragment whose grid view is gone.
        if (null != directoryListLayout) {
            directoryListLayout.removeDirectoryListener(this);
        }
    }

    /**
     * A directory tap fills the grid, reports the path and title to the host and saves the path as
     * the selected directory; the host list refreshes even if the position yields no directory.
     */
    BaseQuickAdapter.OnItemClickListener directoryItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Directory<MediaItem> directory = directoryAdapter.getItem(position);
            if (directory != null) {
                wallAdapter.setItems(directory.getItems());
                directoryPresenter.onPathChanged(directory.getPath());
                directoryPresenter.setCurrentPath(((BaseWallPresenter) presenter).getCategoryTitle(directory));
                AppPreferences.setSelectedDirectory(context, directory.getPath());
            }
            directoryPresenter.refreshList();
        }
    };

    /**
     * Taps select an item, long presses select or deselect it and arm a refresh for the finger
     * lift, and downs on a trim icon pass through to the icon.
     */
    WallRecyclerTouchListener touchListener = new WallRecyclerTouchListener() {
        private final String tag = "BaseWallFragment";
        private Runnable pendingRunnable;

        // Clearing after running means the refresh fires once, even though both touch callbacks
        // call this on lift.
        private void runPending(String from) {
            if (pendingRunnable != null) {
                pendingRunnable.run();
                pendingRunnable = null;
            }
        }

        // Binds a throttled click handler to the trim icon under the touch and tells whether the touch hits it.
        private boolean isTouchOnTrimImage(RecyclerView parent, MotionEvent event, float rawX, float rawY) {
            View child = parent.findChildViewUnder(event.getX(), event.getY());
            View trimImageView = null == child ? null : child.findViewById(R.id.trimImageView);
            if (child == null || trimImageView == null) {
                return false;
            }
            // Subtracting the child's left and top moves the point into the child's frame; for
            // example, a touch at (250, 130) on a child at (200, 100) gives (50, 30), which is
            // then tested against the trim view's bounds.
            float tempX = rawX - child.getLeft();
            float tempY = rawY - child.getTop();
            // Captured now; the subscriber reads it later, when the icon is clicked.
            final int adapterPosition = parent.getChildAdapterPosition(child);
            RxViews.clicks(trimImageView)
                    .throttleFirst(1L, TimeUnit.SECONDS)
                    .subscribe(new PositionClickSubscriber(adapterPosition) {
                        @Override
                        public void call(Void aVoid) {
                            onPositionClicked(aVoid);
                        }

                        public void onPositionClicked(Void aVoid) {
                            if (null == wallAdapter) {
                                return;
                            }
                            MediaItem item = wallAdapter.getItem(position);
                            // Picks only an item whose file still exists, passing its Uri with -1
                            // and false.
                            if (item != null && FileUtils.fileExists(item.getPath())) {
                                directoryPresenter.onMediaPicked(MediaUtils.fileToUri(item.getPath()), -1, false);
                            }
                        }
                    });
            // Edges are inclusive, so a touch on the border counts as a hit.
            return tempX >= trimImageView.getLeft() && tempX <= trimImageView.getRight() &&
                    tempY >= trimImageView.getTop() && tempY <= trimImageView.getBottom();
        }

        @Override
        public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
            if (null == wallAdapter) {
                return;
            }
            MediaItem item = wallAdapter.getItem(position);
            if (item != null && itemClickListener != null) {
                itemClickListener.onItemSelected(item);
            }
        }

        @Override
        public void onItemLongClick(RecyclerView.Adapter adapter, View m, int position) {
            super.onItemLongClick(adapter, m, position);
            MediaItem item = wallAdapter.getItem(position);
            if (item == null || directoryPresenter == null) {
                return;
            }
            // Armed before the host call so this gesture's lift clears the selection and shows
            // loading again; loading is hidden meanwhile.
            pendingRunnable = new RefreshWallTask();
            directoryPresenter.setLoadingVisible(false);
            // Video or timed items are reported as selected, all others as deselected.
            if (((BaseWallPresenter) presenter).isVideoOrTimedItem(item)) {
                directoryPresenter.onFileSelected(item);
            } else {
                directoryPresenter.onFileDeselected(item);
            }
            Logger.log(tag, "onItemLongClick, position=" + position + ", mPendingRunnable=" + pendingRunnable);
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView parent, @NonNull MotionEvent event) {
            // Each gesture starts by disarming any leftover refresh; a down on a trim icon returns
            // false so the icon gets the touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pendingRunnable = null;
                if (isTouchOnTrimImage(parent, event, event.getX(), event.getY())) {
                    return false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                runPending("onInterceptTouchEvent");
            }
            // While a refresh is armed, the grid intercepts the rest of the gesture so its lift
            // reaches onTouchEvent.
            return pendingRunnable != null || super.onInterceptTouchEvent(parent, event);
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView parent, @NonNull MotionEvent event) {
            super.onTouchEvent(parent, event);
            // Covers intercepted gestures, whose later events no longer pass through
            // onInterceptTouchEvent.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                runPending("onTouchEvent");
            }
        }
    };

    class RefreshWallTask implements Runnable {
        @Override
        public void run() {
            if (directoryPresenter != null) {
                directoryPresenter.clearSelection();
                directoryPresenter.setLoadingVisible(true);
            }
        }
    }

    /**
     * Needs directoryListLayout and directoryAdapter, both of which are set in onViewCreated.
     */
    class ShowDirectoryTask implements Runnable {
        @Override
        public void run() {
            directoryListLayout.setAdapter(directoryAdapter);
            directoryListLayout.setOnItemClickListener(directoryItemClickListener);
        }
    }

    /**
     * Carries the adapter position captured at touch time into the later click callback.
     */
    abstract class PositionClickSubscriber implements Action1<Void> {
        int position;

        PositionClickSubscriber(int position) {
            this.position = position;
        }
    }
}
