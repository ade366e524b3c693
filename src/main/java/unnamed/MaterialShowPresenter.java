/*
 * Lists saved material images and turns a chosen one into an image sticker on the canvas.
 * MaterialStorage reports loads, additions, removals and insertions through the MaterialListener
 * callbacks, and each callback rebuilds the full image list shown by the view. An empty list also
 * switches on the empty hint. applyImageSticker loads the sticker on an I/O thread with RxJava,
 * then adds and selects it on the main thread, timing it against the player position when the view
 * allows. A FetcherWrapper supplies thumbnails: paused in onPause, resumed in onResume and cleared
 * in onDestroy, along with removing the storage listener.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.appwall.FetcherWrapper;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MaterialShowPresenter extends BasePresenter<MaterialShowView> implements MaterialListener {

    private final String logTag = "MaterialShowPresenter";

    private com.jalralin.graphicproc.graphicsitems.ItemManager stickerHandler;
    private com.jalralin.instashot.common.ClipManager userConfig;
    private MaterialStorage mediaManager;

    private com.jalralin.mvp.presenter.VideoPlayerManager positionManager;
    private FetcherWrapper imageFetcher;

    public MaterialShowPresenter(@NonNull MaterialShowView view) {
        super(view);
        imageFetcher = new FetcherWrapper(appContext);
        positionManager = com.jalralin.mvp.presenter.VideoPlayerManager.getInstance();
        stickerHandler = com.jalralin.graphicproc.graphicsitems.ItemManager.getInstance(appContext);
        userConfig = com.jalralin.instashot.common.ClipManager.getInstance(appContext);
        // Registered here and removed in onDestroy. The reloadMaterials call in onCreate answers
        // through onMaterialsLoaded.
        mediaManager = MaterialStorage.getInstance(appContext);
        mediaManager.addListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle extras, Bundle savedInstanceState) {
        super.onCreate(intent, extras, savedInstanceState);
        mediaManager.reloadMaterials();
    }

    /**
     * Only an empty list acts: it sets the hint preference and shows the empty view. A non-empty
     * list leaves the view's empty state as it was.
     */
    private void handleEmptyList(List<String> rev) {
        if (rev.size() <= 0) {
            com.jalralin.instashot.data.AppPreferences.setHintShown(appContext, true);
            view.setEmptyVisible(true);
        }
    }

    /**
     * Builds one entry per path, preceded by one extra entry with no path whenever the list is
     * non-empty. Three paths give four items with the blank one at position 0, and no paths give
     * an empty list.
     */
    private List<com.zenvafen.filepicker.entity.ImageItem> buildImageItems(List<String> pictures) {
        List<com.zenvafen.filepicker.entity.ImageItem> list = new ArrayList<>();
        if (pictures.size() > 0) {
            com.zenvafen.filepicker.entity.ImageItem imageItem = new com.zenvafen.filepicker.entity.ImageItem();
            list.add(imageItem);
        }

        for (final String path : pictures) {
            com.zenvafen.filepicker.entity.ImageItem imageItem = new com.zenvafen.filepicker.entity.ImageItem();
            imageItem.setPath(path);
            imageItem.setMimeType("image/");
            list.add(imageItem);
        }
        return list;
    }

    /**
     * Flips the hint preference, then shows the empty view exactly when the new value is true.
     */
    public void toggleHintSetting() {
        if (com.jalralin.instashot.data.AppPreferences.isHintShown(appContext)) {
            com.jalralin.instashot.data.AppPreferences.setHintShown(appContext, false);
        } else {
            com.jalralin.instashot.data.AppPreferences.setHintShown(appContext, true);
        }

        view.setEmptyVisible(com.jalralin.instashot.data.AppPreferences.isHintShown(appContext));
    }

    public void applyImageSticker(final String path) {
        view.setProgressVisible(true);
        // Builds the sticker on the I/O scheduler and handles it on the main thread: loading reads
        // the file, while adding and selecting touch the item manager and the view.
        Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                return createSticker();
            }

            // Creates and initializes an image sticker
            private StickerItem createSticker() {
                // Returns null for a missing file or a failed load. RxJava 2 does not emit null
                // from fromCallable, so a null result arrives at the error consumer as a
                // NullPointerException.
                if (!com.jalralin.utils.FileUtils.fileExists(path)) {
                    Logger.info(logTag, "apply image does not exist, path " + path);
                    return null;
                }

                StickerItem item = new StickerItem(appContext);
                // Sizes the sticker to the current render rectangle and the clip manager's ratio
                // before loading, so it is laid out for the visible canvas.
                item.setLayoutWidth(com.jalralin.instashot.data.DisplayInfo.renderRect.width());
                item.setLayoutHeight(com.jalralin.instashot.data.DisplayInfo.renderRect.height());
                item.setRatio(userConfig.getRatio());
                item.isEditable();
                if (item.loadSticker(com.jalralin.utils.MediaUtils.fileToUri(path)))
                    return item;
                else {
                    Logger.info(logTag, "apply image initialization failed");
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                           @Override
                           public void accept(Object object) {
                               onStickerCreated((StickerItem) object);
                           }

                           public void onStickerCreated(StickerItem item) {
                               if (item != null) {
                                   // The start time stays 0 unless the view reports stickers as
                                   // enabled. Then the sticker starts at the player's current
                                   // position and lasts the default duration.
                                   long timeNow = 0;
                                   if (view.isStickerEnabled()) {
                                       timeNow = positionManager.getCurrentPosition();
                                       ClipTimelineUtils.setClipTimes(item, timeNow, 0,
                                               ClipTimelineUtils.getDefaultDuration());
                                   }
                                   stickerHandler.addItem(item);
                                   // Clearing the selection first leaves the new sticker as the
                                   // only selected item.
                                   stickerHandler.clearSelection();
                                   stickerHandler.selectItem(item);
                                   view.setPosition(timeNow);
                                   view.showMessage("Success");
                                   Logger.info(logTag, "apply image sticker path " + item.getPath());
                               }
                               // Progress and loading indicators are hidden after each result
                               // handled here.
                               view.setProgressVisible(false);
                               view.hideLoading();
                           }
                       }, new Consumer<Object>() {
                           @Override
                           public void accept(Object o) {
                               onStickerError((Throwable) o);
                           }

                           // Logs the failure, reports it to the view, hides the progress
                           // indicator and shows a short toast.
                           public void onStickerError(Throwable t) {
                               Logger.error(logTag, "apply image sticker failed", t);
                               view.showMessage("Exception");
                               view.setProgressVisible(false);
                               com.jalralin.utils.ToastUtils.showToastRes(appContext,
                                       R.string.open_image_failed_hint, Toast.LENGTH_SHORT);
                           }
                       }, new Action() {
                           @Override
                           public void run() {
                               // Runs only after a successful emission, because an Observable that
                               // errors does not complete.
                               view.showMessage("Finished");
                           }
                       }
                );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the thumbnail work that onPause paused.
        imageFetcher.setPauseWork(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing work and flushing the cache keeps thumbnail loading idle while the presenter is
        // not in the foreground.
        imageFetcher.setExitTasksEarly(false);
        imageFetcher.setPauseWork(true);
        imageFetcher.flushCache();
    }

    @Override
    public void onMaterialsLoaded(List<String> list) {
        handleEmptyList(list);
        view.setImages(buildImageItems(list));
    }

    @Override
    public void onMaterialAdded(List<String> list, String path) {
        // Additions and insertions only rebuild the list; they do not touch the empty hint.
        view.setImages(buildImageItems(list));
    }

    @Override
    public void onMaterialsRemoved(List<String> list, List<String> removedPaths) {
        handleEmptyList(list);
        view.setImages(buildImageItems(list));
    }

    @Override
    public void onMaterialsInserted(List<String> list, List<String> insertedPaths) {
        view.setImages(buildImageItems(list));
    }

    @Override
    public void onMaterialSelected(String path, int index) {
    }

    @Override
    public void onMaterialDeselected(String path, int index) {
    }

    @Override
    public void onSelectionCleared() {
    }

    /**
     * Delegates to the fetcher, which loads a thumbnail at the given target size into the
     * ImageView.
     */
    public void loadPreview(com.zenvafen.filepicker.entity.MediaItem item, ImageView output, int targetWidth,
                     int targetHeight) {
        imageFetcher.loadThumbnail(item, output, targetWidth, targetHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears thumbnails, stops the storage executor and unregisters the listener that the
        // constructor added.
        imageFetcher.clearThumbnails();
        mediaManager.shutdownExecutor();
        mediaManager.removeListener(this);
    }

    @Override
    public String getTag() {
        return "MaterialShowPresenter";
    }
}
