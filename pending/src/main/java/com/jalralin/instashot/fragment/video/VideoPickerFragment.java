package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.instashot.data.MediaItem;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.widget.MyRecyclerView;
import com.jalralin.mvp.presenter.VideoToAudioSelectionPresenter;
import com.jalralin.mvp.view.PickerListView;
import com.welrolin.screenrecorder.R;
import com.zenvafen.filepicker.entity.Directory;

import java.io.File;
import java.util.List;

import unnamed.FragmentHelper;

/**
 * Picks the video whose sound is taken (VideoToAudioSelectionPresenter): the videos of one
 * folder, the folder name on top switches to the next folder; a tap hands the video on.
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

    private List<Directory<MediaItem>> directories;
    private int shown;
    private StoreAudioRows<MediaItem> rows;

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
        rows = new StoreAudioRows<>(mWallRecyclerView, new StoreAudioRows.Binder<MediaItem>() {
            @Override
            public String title(MediaItem item) {
                return new File(item.getPath()).getName();
            }

            @Override
            public void onClick(int position, MediaItem item) {
                mPresenter.setSelectedUri(PathUtils.pathToUri(item.getPath()));
            }

            @Override
            public View.OnClickListener onUse(int position, MediaItem item) {
                return null;
            }
        });
        mSelectDirectoryLayout.setOnClickListener(v -> {
            if (directories != null && !directories.isEmpty()) {
                showDirectory((shown + 1) % directories.size());
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showPickerItems(List<Directory<MediaItem>> list) {
        directories = list;
        Directory<MediaItem> selected = mPresenter.findSelectedFolder(list);
        showDirectory(selected != null ? list.indexOf(selected) : 0);
    }

    private void showDirectory(int index) {
        boolean empty = directories == null || directories.isEmpty();
        mNoPhotoTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            rows.setItems(null);
            return;
        }
        shown = index;
        Directory<MediaItem> directory = directories.get(index);
        mDirectoryTextView.setText(mPresenter.getDisplayFolderName(directory.getName()));
        rows.setItems(directory.getItems());
    }

    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    public void startFragment(Class<?> cls) {
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }
}
