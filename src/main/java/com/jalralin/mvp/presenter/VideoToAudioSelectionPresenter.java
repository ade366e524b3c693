/*
 * Drives a video picker list. It registers with the MediaLoaderManager singleton, asks it to load
 * the device's video folders, and passes them to the view when the load event arrives. The
 * selected folder is matched by name from preferences, falling back to the loader's recent folder.
 * Thumbnails come through a FetcherWrapper whose work is allowed or stopped with resume and pause.
 * On destroy the project's clips are re-added to the shared player, which seeks back to the
 * position read from saved state, and the loader is released.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jalralin.appwall.FetcherWrapper;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.mvp.view.PickerListView;
import com.jalralin.utils.FileUtils;
import com.zenvafen.filepicker.DirectoriesListener;
import com.zenvafen.filepicker.MediaLoaderManager;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

import java.util.List;

import unnamed.BasePresenter;
import unnamed.ClipChangedEvent;

public class VideoToAudioSelectionPresenter extends BasePresenter<PickerListView>
        implements DirectoriesListener {

    private final String tag = "VideoToAudioSelectionPresenter";
    private VideoPlayerManager clipManager;
    private MediaLoaderManager filePicker;
    private MediaClipManager clipListManager;
    /**
     * Overwritten in onCreate with the saved position, or 0; onDestroy seeks the player back to
     * it.
     */
    private long playerPosition = -1L;
    private FetcherWrapper fetcherWrapper;

    public VideoToAudioSelectionPresenter(@NonNull PickerListView view) {
        super(view);
        clipManager = VideoPlayerManager.getInstance();
        filePicker = MediaLoaderManager.getInstance();
        clipListManager = MediaClipManager.getInstance(mContext);
        fetcherWrapper = new FetcherWrapper(mContext);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle viewState) {
        super.onCreate(intent, savedInstanceState, viewState);
        // Runs before loading starts; the project's clips are only put back on the player in
        // onDestroy.
        resetPlayerSelection();

        playerPosition = getPlayerPositionFromBundle(savedInstanceState);

        // The listener is registered before loading starts and removed in onDestroy before the
        // loader is destroyed.
        filePicker.addDirectoriesListener(this);
        filePicker.loadVideos(mView.getActivity(), null);
    }

    private long getPlayerPositionFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getLong("Key.Player.Current.Position", 0);
        }
        return 0;
    }

    /**
     * Converts a project position into an offset within its clip. A clip starting at 4,000,000
     * with a position of 5,500,000 gives 1,500,000; an index of -1 leaves the position unchanged.
     */
    private long getClipStartOffset(int clipIndex, long position) {
        long clipStartTime = clipListManager.getClipStartTime(clipIndex);
        return clipIndex != -1 ? position - clipStartTime : position;
    }

    /**
     * Finds the clip playing at the saved position and seeks the player to that clip at the
     * matching offset.
     */
    private void applySelectedClip() {
        MediaClip mediaClip = clipListManager.getClipAtTime(playerPosition);
        int clipIndex = clipListManager.indexOfClip(mediaClip);
        long startOffset = getClipStartOffset(clipIndex, playerPosition);
        clipManager.seekTo(clipIndex, startOffset, true);
    }

    private void resetPlayerSelection() {
        clipManager.seekToClip(-10000);
    }

    /**
     * Every project clip is re-added at its own index; a missing file is logged, not skipped.
     */
    private void restoreClipsToPlayer() {
        for (int index = 0; index < clipListManager.getClipCount(); index++) {
            MediaClip clip = clipListManager.getClip(index);
            if (!FileUtils.fileExists(clip.getFileInfo().getFilePath())) {
                Logger.info(tag, "File " + clip.getFileInfo().getFilePath() + " does not exist!");
            }
            clipManager.addClip(clip, index);
        }
        Logger.info(tag, "restoreClipToPlayer");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume lets thumbnail tasks run normally again; onPause sets early exit and flushes the
        // cache.
        fetcherWrapper.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        fetcherWrapper.setPauseWork(false);
        fetcherWrapper.setExitTasksEarly(true);
        fetcherWrapper.flushCache();
    }

    public void setSelectedUri(Uri uri) {
        filePicker.notifyUriListeners(uri);
    }

    public Directory<MediaItem> findSelectedFolder(List<Directory<MediaItem>> directories) {
        // Null or empty input returns null. Names are compared with TextUtils.equals, so a null
        // name matches only a null selection.
        if (directories == null || directories.size() <= 0) {
            return null;
        }

        String selectedFolderName = getSelectedFolderName();
        for (Directory<MediaItem> direcotry : directories) {
            if (TextUtils.equals(direcotry.getName(), selectedFolderName)) {
                return direcotry;
            }
        }
        return null;
    }

    public String getSelectedFolderName() {
        String name = AppPreferences.getSelectedDirectory(mContext);
        // An empty or null stored name falls back to the loader's recent-folder name.
        if (TextUtils.isEmpty(name)) {
            name = filePicker.getRecentDirectoryName();
        }
        return name;
    }

    public String getDisplayFolderName(String name) {
        String recentDirectoryName = filePicker.getRecentDirectoryName();
        // The recent folder is shown under the localized "recent" label; other names are returned
        // unchanged.
        if (TextUtils.equals(name, recentDirectoryName)) {
            return mContext.getString(R.string.recent);
        }
        return name;
    }

    @Override
    public void onDirectoriesLoaded(int event, List<Directory<MediaItem>> directories) {
        // Only event 1 updates the view; other events are ignored.
        if (event == 1) {
            mView.showPickerItems(directories);
        }
    }

    public void loadThumbnail(MediaItem imageItem, ImageView target,
                              int targetWidth, int targetHeight) {
        fetcherWrapper.loadThumbnail(imageItem, target, targetWidth, targetHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clips must be back on the player before applySelectedClip seeks by clip index. The
        // sticky ClipChangedEvent follows.
        restoreClipsToPlayer();
        applySelectedClip();
        mEventBus.postSticky(new ClipChangedEvent());

        fetcherWrapper.clearThumbnails();

        filePicker.removeDirectoriesListener(this);
        filePicker.destroy(mView.getActivity());
    }

    @Override
    public String getTag() {
        return tag;
    }
}
