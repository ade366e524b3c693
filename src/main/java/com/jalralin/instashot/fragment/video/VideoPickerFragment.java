/*
 * Shows the device's videos as a four-column grid of thumbnails and hands the tapped one to the
 * presenter as a file Uri. The presenter delivers the folders through showPickerItems. That method
 * picks the folder to show, copies its items into the list the adapter reads, and refreshes the
 * grid. Thumbnails are loaded by the presenter at each cell's size.
 */
package com.jalralin.instashot.fragment.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.widget.MyRecyclerView;
import com.jalralin.mvp.presenter.VideoToAudioSelectionPresenter;
import com.jalralin.mvp.view.PickerListView;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ViewUtils;
import com.welrolin.screenrecorder.R;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos of the device, by folder: the one tapped opens in the audio cutter, which takes
 * its sound for the project.
 */
public class VideoPickerFragment extends CommonMvpFragment<PickerListView, VideoToAudioSelectionPresenter>
        implements PickerListView {
    RecyclerView mWallRecyclerView;
    AppCompatImageView mArrowImageView;
    AppCompatTextView mNoPhotoTextView;
    MyRecyclerView mDirectoryListView;
    DirectoryListLayout mDirectoryLayout;
    AppCompatTextView mDirectoryTextView;
    AppCompatImageView mMoreWallImageView;
    AppCompatImageView mWallBackImageView;
    TextView mPressPreviewTextView;
    RelativeLayout mSelectDirectoryLayout;

    /**
     * Backing list of the grid. It is replaced as a whole on each showPickerItems call and read by
     * the adapter by position.
     */
    private final List<MediaItem> items = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new WallAdapter();

    @Override
    protected VideoToAudioSelectionPresenter createPresenter(@NonNull PickerListView view) {
        return new VideoToAudioSelectionPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_picker_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWallRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
        mWallRecyclerView.setAdapter(adapter);
        mWallBackImageView.setOnClickListener(v -> startFragment(VideoPickerFragment.class));
    }

    @Override
    public void showPickerItems(List<Directory<MediaItem>> directories) {
        // The presenter's chosen folder wins. When it finds none, the first folder is used; with a
        // null or empty list nothing is shown.
        Directory<MediaItem> folder = presenter.findSelectedFolder(directories);
        if (folder == null && directories != null && !directories.isEmpty()) {
            folder = directories.get(0);
        }
        // The list is cleared before it is filled, so when there is no folder the grid ends up
        // empty and the no-videos text shows.
        items.clear();
        if (folder != null) {
            items.addAll(folder.getItems());
            mDirectoryTextView.setText(presenter.getDisplayFolderName(folder.getName()));
        }
        ViewUtils.setViewVisible(mNoPhotoTextView, items.isEmpty());
        adapter.notifyDataSetChanged();
    }

    /** The video tapped goes to the audio cutter, which the music browser opens on hearing it. */
    private void onVideoPicked(MediaItem item) {
        // The item's path is turned into a file Uri for the presenter.
        presenter.setSelectedUri(Uri.fromFile(new File(item.getPath())));
    }

    private class WallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells are square at a quarter of the grid's width, for example 270 px in a 1080 px
            // grid. Before the grid is measured its width is 0, so 90 dp is used instead. The size
            // is fixed when the cell is made.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : MediaUtils.dpToPx(parent.getContext(), 90f);
            ImageView cell = new ImageView(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.setBackgroundColor(0xFF3A3A3A);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the cell.
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaItem item = items.get(position);
            ImageView cell = (ImageView) holder.itemView;
            // The thumbnail is requested at the square size set in onCreateViewHolder.
            int size = cell.getLayoutParams().width;
            presenter.loadThumbnail(item, cell, size, size);
            // The listener captures the item bound here, so a tap opens the video shown in that
            // cell.
            cell.setOnClickListener(v -> onVideoPicked(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
