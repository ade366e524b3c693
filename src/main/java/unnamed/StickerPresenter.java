/*
 * Presenter for the sticker panel. The constructor gets the playback controller, material storage
 * and the audio and media clip managers, and it registers a listener that saves the workspace
 * whenever a clip is removed or updated; onDestroy unregisters it and posts a sticky
 * StickerEventMessage. onCreate limits the item manager to auxiliary items and records whether the
 * timeline started empty, and that flag survives recreation through the state bundle.
 * addImageSticker loads a file on an io thread and adds the item on the main thread. When hosted
 * by VideoEditActivity, the saved draft also carries speed, ratio, duration, clips and audio.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.VideoEditListener;
import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.R;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.ProjectData;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.DisplayInfo;
import com.jalralin.instashot.fragment.StickerFragment;
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.PlaybackController;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ToastUtils;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class StickerPresenter extends BaseStickerPresenter<StickerView> {
    private static final String TAG = "StickerPresenter";

    /**
     * Set on a fresh create to whether no aux or text items existed then, saved and restored under
     * its own key, and passed to the animation fragment by reopenStickerPanel.
     */
    private boolean mAllowExecuteFadeIn = false;
    /**
     * Starts true; reeditSticker sets it false and nothing here sets it back, after which
     * onStickerSelected no longer deletes border items.
     */
    private boolean mReeditEnabled = true;
    /**
     * Keeps the draft in step with edits; registered in the constructor and unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    private VideoEditListener mClipChangedListener = new EmptyVideoListener() {
        @Override
        public void onClipRemoved(VideoClip clip) {
            super.onClipRemoved(clip);
            saveWorkspace();
        }

        @Override
        public void onClipUpdated(VideoClip clip) {
            super.onClipUpdated(clip);
            saveWorkspace();
        }
    };
    private PlaybackController mTrackPresenter;
    private MaterialStorage mImagePathResolver;
    private AudioClipManager mClipManager;
    private MediaClipManager mEditorState;

    public StickerPresenter(@NonNull StickerView view) {
        super(view);
        mTrackPresenter = VideoPlayerManager.getInstance();
        mImagePathResolver = MaterialStorage.getInstance(mContext);
        mClipManager = AudioClipManager.getInstance(mContext);
        mEditorState = MediaClipManager.getInstance(mContext);
        mGraphicItemManager.registerView(mClipChangedListener);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);

        // Selection is kept only when the bundle flag from VideoAnimationFragment is true; a null
        // bundle clears it.
        if (!isFromVideoAnimation(bundle)) {
            mGraphicItemManager.clearSelection();
        }

        if (savedInstanceState == null) {
            // On recreation the value already came from onRestoreInstanceState, which
            // super.onCreate called, so it is not overwritten here.
            mAllowExecuteFadeIn = isEmptyTimeline();
        }

        // While the panel is open only auxiliary items are enabled; the grid container and text
        // items are turned off.
        mGraphicItemManager.setAuxItemsEnabled(true);
        mGraphicItemManager.setGridContainerEnabled(false);
        mGraphicItemManager.setTextItemsEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Key must match the one read in onRestoreInstanceState.
        out.putBoolean("mAllowExecuteFadeIn", mAllowExecuteFadeIn);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key gives false, so no fade-in runs.
        mAllowExecuteFadeIn = savedInstanceState.getBoolean("mAllowExecuteFadeIn", false);
    }

    private boolean hasMediaClips() {
        // Exact negation of isEmptyTimeline: 0 aux and 0 text items give false here and true
        // there.
        return mGraphicItemManager.getAuxItemCount() + mGraphicItemManager.getTextItemCount() > 0;
    }

    private boolean isEmptyTimeline() {
        return mGraphicItemManager.getAuxItemCount() + mGraphicItemManager.getTextItemCount() <= 0;
    }

    @Override
    protected ProjectData createProjectState() {
        // Only a VideoEditActivity host adds timeline data; other hosts get the base state.
        if (mView.getHostActivity() instanceof VideoEditActivity) {
            ProjectData state = super.createProjectState();
            state.speed = mEditorState.getSpeed();
            state.aspectRatio = mEditorState.getAspectRatio();
            state.totalDuration = mEditorState.getTotalDuration();
            state.clipInfos = mEditorState.getClipInfoList();
            state.audioClips = mClipManager.getAudioClips();
            state.clipProperties = new ArrayList<>();
            // One property entry per clip, in clip index order, taken through
            // getProperty().copy().
            for (int i = 0; i < mEditorState.getClipCount(); ++i) {
                MediaClip mediaClip = mEditorState.getClip(i);
                state.clipProperties.add(mediaClip.getProperty().copy());
            }
            return state;
        }
        return super.createProjectState();
    }

    private boolean isFromVideoAnimation(Bundle bundle) {
        return bundle != null && bundle.getBoolean("Key.Is.From.VideoAnimationFragment", false);
    }

    private boolean isStickerPanelHidden() {
        // Counted as hidden when StickerFragment is not shown, or when VideoAnimationFragment is
        // shown.
        return !mView.isFragmentShown(StickerFragment.class)
                || mView.isFragmentShown(VideoAnimationFragment.class);
    }

    public void reeditSticker(BaseItem item) {
        // Playback is paused before any check, even when the item is then rejected.
        releaseTrackPresenter();
        if (!(item instanceof BorderItem)) {
            Logger.log(TAG, "Not a borderItem instance");
            return;
        }

        int itemIndex = mGraphicItemManager.indexOfItem(item);
        int itemSize = mGraphicItemManager.getItems().size();
        // An index below zero, or at or past the item count, is logged and the re-edit is dropped.
        if (itemIndex < 0 || itemIndex >= itemSize) {
            Logger.log(TAG, "reeditSticker exception, index=" + itemIndex + ", totalItemSize=" + itemSize);
            return;
        }

        Logger.log(TAG, "reeditSticker, index=" + itemIndex + ", totalItemSize=" + itemSize);
        mReeditEnabled = false;
        mView.showFragment(StickerFragment.class);

        // The view re-edits the item at the current playback position.
        long currentTs = mTrackPresenter.getCurrentPosition();
        mView.reeditItem(currentTs, itemIndex);
    }

    private void releaseTrackPresenter() {
        if (mTrackPresenter != null) {
            mTrackPresenter.pause();
        }
    }

    public void onStickerSelected(BaseItem item) {
        if (isStickerPanelHidden()) {
            return;
        }

        // Border items are deleted on selection only in video edit and only while re-editing is
        // still allowed.
        if (mView.isVideoEdit() && mReeditEnabled && ItemUtils.isBorder(item)) {
            mGraphicItemManager.deleteItem(item);
            mView.refreshUi(1);
        }
    }

    public void applyEmoji() {
        // The event is logged before the panel opens.
        Analytics.logEvent(mContext, "ImageEdit", "Emoji", "Apply/Emoji");
        mView.showFragment(StickerFragment.class);
    }

    public void reopenStickerPanel() {
        mView.showFragment(StickerFragment.class);
        // The animation fragment opens only when aux or text items exist, carrying the fade-in
        // flag.
        if (hasMediaClips()) {
            Bundle bundle = BundleBuilder.create()
                    .putBoolean("Key.Allow.Execute.Fade.In.Animation", mAllowExecuteFadeIn)
                    .getBundle();
            mView.showAnimationFragment(bundle);
        }
    }

    public void addImageSticker(Uri uri) {
        // The indicator is turned off in each of the three outcomes below: item, error or empty.
        mView.setLoadingIndicator(true);
        Maybe.fromCallable((Callable<StickerItem>) () -> {
            String path;
            // With material storage on, the uri goes through mImagePathResolver; otherwise it is
            // resolved to a file path directly.
            if (AppPreferences.isMaterialStorageEnabled(mContext)) {
                path = mImagePathResolver.addMaterial(mContext, uri);
            } else {
                path = MediaUtils.getFilePathFromUri(mContext, uri);
            }
            // A missing file returns null, which Maybe.fromCallable turns into an empty
            // completion.
            if (!FileUtils.fileExists(path)) {
                Logger.log(TAG, "apply image does not exist, path " + path);
                return null;
            }

            StickerItem item = new StickerItem(mContext);
            // The sticker is sized to the current preview before it is loaded.
            item.setLayoutWidth(DisplayInfo.renderRect.width());
            item.setLayoutHeight(DisplayInfo.renderRect.height());
            item.isEditable();
            if (!item.loadSticker(MediaUtils.fileToUri(path))) {
                Logger.log(TAG, "apply image initialization failed");
                return null;
            }
            return item;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
            if (item != null) {
                if (mView.isVideoEdit()) {
                    long positionUs = mTrackPresenter.getCurrentPosition();
                    // In video edit the sticker starts at the current playback position and lasts
                    // the default duration.
                    ClipTimelineUtils.setClipTimes(item, positionUs, 0L, ClipTimelineUtils.getDefaultDuration());
                }

                mGraphicItemManager.addItem(item);
                // Selection is cleared first, so the new sticker ends up as the only selected
                // item.
                mGraphicItemManager.clearSelection();
                mGraphicItemManager.selectItem(item);
                mView.logApplyEvent("Success");
                Logger.log(TAG, "apply image sticker path " + item.getPath());
            }
            mView.setLoadingIndicator(false);
            mView.refreshUi(1);
        }, throwable -> {
            Logger.error(TAG, "apply image sticker failed", throwable);
            mView.logApplyEvent("Exception");
            mView.setLoadingIndicator(false);
            // Any exception shows the image open failure hint and reports Exception instead of
            // Success.
            ToastUtils.showToastRes(mContext, R.string.open_image_failed_hint, Toast.LENGTH_SHORT);
        }, () -> {
            // No item (missing file or failed load): the indicator goes all the same.
            mView.setLoadingIndicator(false);
            mView.logApplyEvent("Finished");
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The message is posted through postSticky after the base teardown, and then the clip
        // listener is removed.
        mEventBus.postSticky(new StickerEventMessage());
        mGraphicItemManager.unregisterView(mClipChangedListener);
    }
}
