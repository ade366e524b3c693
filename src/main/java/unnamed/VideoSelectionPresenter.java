/*
 * Drives the video import selection screen. It checks picked files, passes them to
 * VideoSelectionDelegate as clips, and chooses between the import preview and returning to the
 * player. The clip index and player position come from saved state in onCreate, and clamping
 * against the delegate's clip count decides where clips are restored or inserted. Apply, cancel
 * and force-apply all refuse while the import fragment is attached. Lifecycle calls pause, flush
 * and release the thumbnail fetcher and media loader, and destruction posts sticky events on the
 * event bus.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.appwall.FetcherWrapper;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.exception.IllegalCurrentClipIndexException;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.fragment.video.VideoPressFragment;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ToastUtils;
import com.zenvafen.filepicker.entity.AudioItem;
import com.zenvafen.filepicker.entity.DocumentItem;
import com.zenvafen.filepicker.entity.ImageItem;

import java.util.concurrent.TimeUnit;

public class VideoSelectionPresenter extends BasePresenter<VideoImportView> implements VideoImportArgs {

    /**
     * Starts at -1 and is replaced in onCreate by the saved player position, or 0 without saved
     * state; the player is restored at this position.
     */
    private long mCurrentPosition = -1;
    private com.zenvafen.filepicker.MediaLoaderManager mMediaLoaderManager;
    private FetcherWrapper mFetcher;

    /**
     * Read from saved state in onCreate; 0 when there is none.
     */
    private int mCurrentClipIndex;
    private VideoSelectionDelegate mVideoSelectionDelegate;

    public VideoSelectionPresenter(@NonNull VideoImportView view) {
        super(view);
        mMediaLoaderManager = com.zenvafen.filepicker.MediaLoaderManager.getInstance();
        mFetcher = new FetcherWrapper(mContext);
        mVideoSelectionDelegate = new VideoSelectionDelegate(mContext, this.view, this);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onCreate(intent, savedInstanceState, bundle);
        // Earlier selections are dropped before the saved index and position are read, so each
        // creation starts with an empty clip list in the delegate.
        mVideoSelectionDelegate.clearClips();
        mCurrentClipIndex = getCurrentClipIndex(savedInstanceState);
        mCurrentPosition = getPlayerPosition(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mVideoSelectionDelegate != null) {
            mVideoSelectionDelegate.onSaveInstanceState(outState);
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (mVideoSelectionDelegate != null) {
            mVideoSelectionDelegate.onRestoreInstanceState(bundle);
        }
    }

    private int getCurrentClipIndex(Bundle bundle) {
        int clipIndex = 0;
        if (bundle != null) {
            clipIndex = bundle.getInt("Key.Current.Clip.Index", 0);
        }
        return clipIndex;
    }

    /**
     * Clamps the index to the last clip when it is past the end. An index of 5 with 3 clips gives
     * 2, and with no clips it gives -1. The exception object is only constructed.
     */
    private int getClampedClipIndex() {
        int clipSize = mVideoSelectionDelegate.getClipCount();
        int currentIndex = mCurrentClipIndex;
        if (currentIndex >= clipSize) {
            new IllegalCurrentClipIndexException("mCurrentClipIndex=" + mCurrentClipIndex
                    + ", clipSize=" + clipSize);
            currentIndex = clipSize - 1;
        }
        return currentIndex;
    }

    /**
     * An index inside the list yields the slot after it, otherwise the end of the list. Index 1
     * with 3 clips gives 2; index -1 or 5 with 3 clips gives 3.
     */
    private int getNextClipIndex() {
        int clipSize = mVideoSelectionDelegate.getClipCount();
        int currentIndex = mCurrentClipIndex;
        if (currentIndex >= 0 && currentIndex < clipSize) {
            return currentIndex + 1;
        }
        return clipSize;
    }

    private long getPlayerPosition(Bundle bundle) {
        long position = 0;
        if (bundle != null) {
            position = bundle.getLong("Key.Player.Current.Position", 0);
            // Also sets the field directly, though onCreate assigns the returned value to the same
            // field.
            mCurrentPosition = position;
        }
        return position;
    }

    @Override
    public String getTag() {
        return "VideoSelectionPresenter";
    }

    /**
     * Non-image with a positive duration gives 0, image gives 1, and a non-image with no duration
     * gives -1.
     */
    private int getVideoType(VideoFileInfo fileInfo) {
        if (!fileInfo.isImage() && fileInfo.getVideoDuration() > 0) {
            return 0;
        } else if (fileInfo.isImage()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Branch order matters. A document is always 0 and an image item is 1. An audio item is 0 if
     * it has a positive sample rate or a "video/" MIME type.
     */
    private int getMediaType(com.zenvafen.filepicker.entity.MediaItem mediaItem) {
        if (mediaItem instanceof DocumentItem) {
            return 0;
        } else if (mediaItem instanceof AudioItem && (((AudioItem) mediaItem).getSampleRate() > 0 || mediaItem.getMimeType().startsWith("video/"))) {
            return 0;
        } else if (mediaItem instanceof ImageItem) {
            return 1;
        } else {
            // && binds tighter than ||. So this matches an audio item with sample rate <= 0, or
            // any item whose MIME type starts with "image/".
            if (mediaItem instanceof AudioItem && ((AudioItem) mediaItem).getSampleRate() <= 0 || mediaItem.getMimeType().startsWith("image/")) {
                return 1;
            }
            return -1;
        }
    }

    /**
     * A document is judged by getPageCount and an audio item by getSampleRate; each value is
     * treated as milliseconds and converted to microseconds before the three-minute test. Other
     * types give false.
     */
    private boolean isLongVideo(com.zenvafen.filepicker.entity.MediaItem mediaItem) {
        if (mediaItem instanceof DocumentItem) {
            return isOverThreeMinutes(TimeUnit.MILLISECONDS.toMicros(((DocumentItem) mediaItem).getPageCount()));
        } else if (mediaItem instanceof AudioItem) {
            return isOverThreeMinutes(TimeUnit.MILLISECONDS.toMicros(((AudioItem) mediaItem).getSampleRate()));
        }
        return false;
    }

    /**
     * The threshold is 3 minutes as 180,000,000 microseconds, inclusive. With the
     * millisecond-to-microsecond conversion above, an input of 180,000 reaches it.
     */
    private boolean isOverThreeMinutes(long ms) {
        return ms >= TimeUnit.MINUTES.toMicros(3L);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoSelectionDelegate.onPause();
        // Background thumbnail work is set to exit early and the cache is flushed while paused;
        // onResume turns early exit off again.
        mFetcher.setPauseWork(false);
        mFetcher.setExitTasksEarly(true);
        mFetcher.flushCache();
    }

    public String getSavedFolderPath() {
        // the folder the walls saved when one was picked (WallFragment)
        String folderPath = AppPreferences.getSelectedDirectory(mContext);
        if (TextUtils.isEmpty(folderPath)) {
            folderPath = mMediaLoaderManager.getRecentDirectoryName();
        }
        return folderPath;
    }

    public String getDisplayName(String dirName) {
        // The recent directory shows the localized "recent" label; other directories show only
        // their last path segment.
        if (TextUtils.equals(dirName, mMediaLoaderManager.getRecentDirectoryName())) {
            return mContext.getString(R.string.recent);
        }
        return StringUtils.getLastPathSegment(dirName);
    }

    public void loadThumbnail(com.zenvafen.filepicker.entity.MediaItem data, ImageView view, int w, int h) {
        mFetcher.loadThumbnail(data, view, w, h);
    }

    private String getNotFoundMessage(com.zenvafen.filepicker.entity.MediaItem data) {
        // && binds tighter than ||, so every document, and any audio item with a "video/" MIME
        // type, uses the video-not-found message.
        if (data instanceof DocumentItem || data instanceof AudioItem && data.getMimeType().startsWith("video/")) {
            return mContext.getString(R.string.original_video_not_found);
        }
        return mContext.getString(R.string.original_image_not_found);
    }

    public void onMediaSelected(com.zenvafen.filepicker.entity.MediaItem data) {
        // A file that no longer exists only shows a toast and is never selected.
        if (!FileUtils.isFileExists(data.getPath())) {
            ToastUtils.showToastDuration(mContext, getNotFoundMessage(data), Toast.LENGTH_SHORT);
            return;
        }

        // Taps are ignored while the import or press preview is on screen, so a second pick cannot
        // open over it.
        if (view.isFragmentAttached(VideoImportFragment.class) || view.isFragmentAttached(VideoPressFragment.class)) {
            Logger.log("VideoSelectionPresenter", "selectedFile, Blocking-in import or Press preview UI");
            return;
        }

        Uri result = MediaUtils.fileToUri(data.getPath());
        mVideoSelectionDelegate.selectClip(result, getMediaType(data), isLongVideo(data));

        // The preview opens only if the clip ended up selected and is long; it gets the clamped
        // index and forceImport false.
        if (mVideoSelectionDelegate.isSelected(result)) {
            if (isLongVideo(data)) {
                int clipIndex = getClampedClipIndex();
                view.onMediaPicked(result, clipIndex, false);
            }
        }
    }

    public void loadVideoInfo(Uri uri) {
        new PlayerHelper(mContext, new PlayerHelper.Listener() {
            @Override
            public void onInitStarted() {

            }

            @Override
            public boolean acceptVideoInfo(VideoFileInfo info) {
                int clipIndex = getClampedClipIndex();
                Uri result = MediaUtils.fileToUri(info.getFilePath());

                // The file duration is multiplied by 1E06 to get microseconds; 200.5 becomes
                // 200,500,000, which is past three minutes.
                if (isOverThreeMinutes((long) (info.getFileDuration() * 1E06))) {
                    Logger.log("VideoSelectionPresenter", "loadVideoInfoTask, Video is greater than 3 minutes, enter the pre-cut UI");
                    view.onMediaPicked(result, clipIndex, true);
                } else {
                    Logger.log("VideoSelectionPresenter", "loadVideoInfoTask, force restore player");
                    // For a shorter video the selection screen closes and the player returns to
                    // the clamped clip and saved position. A sticky SelectedClipEvent then carries
                    // the clip's URI and type from getVideoType.
                    view.finishVideoSelection();
                    mVideoSelectionDelegate.restorePlayer(clipIndex, mCurrentPosition);
                    eventBus.postSticky(new SelectedClipEvent(MediaUtils.fileToUri(info.getFilePath()), getVideoType(info)));
                }
                return false;
            }

            @Override
            public void onError(int code) {
                ToastUtils.showToastDuration(mContext, getErrorMessage(code), Toast.LENGTH_SHORT);
            }

            @Override
            public void onClipCreated(MediaClip clip) {

            }

            @Override
            public void onClipReady(MediaClip clip) {
                // Do nothing
            }
        }).initMediaClipInfo(uri);
    }

    public void releasePlayer() {
        mVideoSelectionDelegate.forceCancelExamine();
    }

    public void onCancel() {
        if (view.isFragmentAttached(VideoImportFragment.class)) {
            Logger.log("VideoSelectionPresenter", "Cancel failed, showing import ui");
            return;
        }

        // With no clips, a sticky CancelSelectionEvent is posted and the player is not restored;
        // otherwise the screen closes and the player goes back to the clamped clip.
        if (mVideoSelectionDelegate.getClipCount() <= 0) {
            eventBus.postSticky(new CancelSelectionEvent(false));
        } else {
            view.finishVideoSelection();
            int clipIndex = getClampedClipIndex();
            mVideoSelectionDelegate.restorePlayer(clipIndex, mCurrentPosition);
        }
    }

    public void onApply() {
        if (view.isFragmentAttached(VideoImportFragment.class)) {
            Logger.log("VideoSelectionPresenter", "apply failed, showing import ui");
            return;
        }

        if (!mVideoSelectionDelegate.canApply()) {
            Logger.log("VideoSelectionPresenter", "No videos or images selected");
            return;
        }

        // New clips go after the current clip, or at the end when the index is out of range.
        int nextPosition = getNextClipIndex();
        // If the pending clips are applied the screen closes. Otherwise, when the delegate starts
        // applying all selected clips, the checking dialog is shown.
        if (mVideoSelectionDelegate.applyPendingClips(nextPosition)) {
            view.finishVideoSelection();
        } else if (mVideoSelectionDelegate.applyAllSelectedClips(nextPosition)) {
            view.showPreExamineFragment(true);
            // # Continue to check the remaining clips
            Logger.log("VideoSelectionPresenter", "Continue to check the remaining clips");
        }
    }

    public void onForceApply() {
        int nextPosition = getNextClipIndex();
        // Inserts at the same slot as onApply; the screen closes only if the delegate reports
        // success.
        if (mVideoSelectionDelegate.applyAvailableClips(nextPosition)) {
            view.finishVideoSelection();
        }
        Logger.log("VideoSelectionPresenter", "forceApply");
    }

    @Override
    public void onDestroy() {
        // The delegate and fetcher are released before the media loader is destroyed against the
        // view's activity, then both sticky events are posted.
        super.onDestroy();
        mVideoSelectionDelegate.onDestroy();
        mFetcher.clearThumbnails();
        mMediaLoaderManager.destroy(view.getActivity());
        eventBus.postSticky(new SelectionDestroyedEvent());
        eventBus.postSticky(new PickerDestroyedEvent());
    }
}
