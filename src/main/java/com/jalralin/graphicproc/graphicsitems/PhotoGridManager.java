/*
 * Loads image files into the shared grid container item, checks that sticker and animation items
 * can still be loaded, and renders every item into one output file. Loads and saves run as
 * LoadTask and SaveTask on the executor made in the constructor; a new load cancels the one before
 * it, and cancelTasks stops both. A load compares the new paths with the container's current ones,
 * then either reloads the same images or builds a fresh layout, optionally applying a crop filter
 * to the selected image first. A save tries each size in ImageSaveUtils.sizes until one works and
 * reports an integer result code with the path. The static canvasRect is written by setGridSize
 * and setCanvasSize and read when a crop fills a single-image grid.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StackTraceUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.graphicproc.filter.ISCropFilter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import welrolin.photoeditor.turbojpeg.TurboJpegEngine;

import unnamed.GridLayoutUtils;
import unnamed.ImageSaveUtils;
import unnamed.ItemRatioAdjuster;
import unnamed.EmojiLoader;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PhotoGridManager {
    /**
     * Created by the first getInstance call; contexts passed to later calls are ignored.
     */
    private static PhotoGridManager instance;

    private Context appContext;
    private ItemManager itemHandler;

    /**
     * Static, so every caller and the static setter share one canvas size; it stays empty until a
     * size is set.
     */
    private static final Rect canvasRect = new Rect();

    private boolean loading;

    private ExecutorService executor;
    /**
     * The load in progress, or null; each loadImages call replaces it and cancelTasks clears it.
     */
    private LoadTask loadTask;
    private SaveTask saveTask;
    /**
     * Output file path. savePhotoGrid builds it only while it is empty, so after the first save
     * the same path is reused until setSavePath changes it.
     */
    private String savePath;

    private PhotoGridManager(Context context) {
        appContext = context.getApplicationContext();
        itemHandler = ItemManager.getInstance(context.getApplicationContext());
        executor = BackgroundTask.newExecutor(1);
    }

    public static PhotoGridManager getInstance(Context context) {
        if (instance == null)
            instance = new PhotoGridManager(context);

        return instance;
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    /**
     * Creates and registers a grid container if the item manager has none. It then sets the
     * container's layout size and the shared canvas rectangle to the same values, e.g. 1080 x 1440
     * gives canvasRect (0, 0, 1080, 1440).
     */
    public void setGridSize(int width, int height) {
        GridContainerItem containerItem = itemHandler.getGridContainer();
        if (containerItem == null) {
            containerItem = new GridContainerItem(appContext);
            itemHandler.addItem(containerItem);
        }

        containerItem.setLayoutWidth(width);
        containerItem.setLayoutHeight(height);

        canvasRect.set(0, 0, width, height);
    }

    /**
     * Changes only the shared canvas rectangle and leaves the container's layout size as it is.
     */
    public static void setCanvasSize(int width, int height) {
        canvasRect.set(0, 0, width, height);
    }

    public static Rect getCanvasRect() {
        return canvasRect;
    }

    /**
     * Calls onLoadStart before the task runs; onLoadReady and onLoadFinished come from the task
     * itself.
     */
    public void loadImages(List<String> paths, ISCropFilter cropFilter, LoadCallback listener) {
        Logger.info("PhotoGridManager", "loadImageTask");

        // A previous load that is still live is cancelled and loses its crop filter before being
        // dropped, so if it still finishes it does not remap image points.
        if (loadTask != null && !loadTask.isCancelled()) {
            Logger.info("PhotoGridManager", "Cancel thread, thread status:" + loadTask.getStatus());
            loadTask.cancel(true);
            loadTask.cropFilter = null;
            loadTask = null;
        }

        loading = true;
        if (listener != null) listener.onLoadStart();

        // No layout points are passed, so setupLayout either keeps the container's layout for the
        // same paths or uses default points for the path count.
        loadTask = new LoadTask(paths, null, cropFilter, listener);
        loadTask.executeOnExecutor(executor);
    }

    /**
     * Throws NullPointerException for a null listener. The listener sees onLoadStart at once and
     * onLoadReady when the subscription starts. The check then runs on the io scheduler, and
     * onLoadFinished reports its result on the main thread, or false if the check throws.
     */
    public void loadStickers(@Nullable StringListCallback checkCallback, final LoadCallback listener) {
        if (listener == null) throw new NullPointerException("listener == null");
        listener.onLoadStart();

        Observable
                .fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return hasValidStickers(checkCallback);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable o) {
                        listener.onLoadReady();
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean hasValidStickers) {
                        listener.onLoadFinished(hasValidStickers);
                        Logger.info("PhotoGridManager", "loadStickerTask, accept " + hasValidStickers);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        listener.onLoadFinished(false);
                        Logger.error("PhotoGridManager", "loadStickerTask failed", throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        Logger.info("PhotoGridManager", "loadStickerTask finished");
                    }
                });
    }

    /**
     * Returns true only if every sticker's cached bitmap loads and, when a callback is given,
     * every animation item's frame paths pass it. Other item kinds are ignored, and an empty list
     * gives true.
     */
    private boolean hasValidStickers(
            @Nullable StringListCallback checkCallback) {
        boolean hasValid = true;
        for (BaseItem auxItem : itemHandler.getAuxItems()) {

            if (auxItem instanceof StickerItem) {
                // Once one check has failed, && skips the later loads, e.g. if sticker A is
                // missing, sticker B is never looked up.
                hasValid = hasValid &&
                        EmojiLoader.loadCachedBitmap(appContext, Uri.parse(((StickerItem)auxItem).getPath())) != null;
                continue;
            }

            if (checkCallback != null && auxItem instanceof AnimationItem) {
                hasValid = hasValid && checkCallback.run(((AnimationItem)auxItem).getFramePaths());
                continue;
            }
        }

        return hasValid;
    }

    /**
     * Marks loading as finished and stops whichever tasks exist; a null task is left alone.
     */
    public void cancelTasks() {
        loading = false;

        if (loadTask != null) {
            // The crop filter and listener are cleared, so a load that still completes neither
            // remaps points nor reports to the caller.
            loadTask.cropFilter = null;
            loadTask.cancel(true);
            loadTask.setListener((LoadCallback) null);
            loadTask = null;
            Logger.info("PhotoGridManager", "cancel PhotoGridTask");
        }

        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
            Logger.info("PhotoGridManager", "cancel SaveImageTask");

            // Released under the same class lock that renderAndSave holds while drawing each item,
            // so the grid is not released in the middle of a draw.
            synchronized (PhotoGridManager.class) {
                resetGridItem();
            }
        }
    }

    private void resetGridItem() {
        GridContainerItem containerItem = itemHandler.getGridContainer();
        if (containerItem != null)
            containerItem.release();
    }

    /**
     * A null request returns without calling the listener. The grid cache is cleared before the
     * task is queued.
     */
    public void savePhotoGrid(SaveRequest request, SaveCallback listener) {
        if (request == null) {
            Logger.info("PhotoGridManager", "savePhotoGridTask failed: callback == null");
            return;
        }

        if (TextUtils.isEmpty(savePath))
            savePath = ImageSaveUtils.buildImagePath(request.getBasePath(), request.getPrefix(), false);

        if (listener != null) listener.onSaveStart();
        itemHandler.clearGridCache();

        saveTask = new SaveTask(request, listener);
        saveTask.executeOnExecutor(executor);
    }

    /**
     * Renders and saves the grid, trying each output size in turn until one succeeds.
     */
    private int saveImageWithFallback(String basePath, String path) {
        // Result codes: 0 saved (or cancelled mid-render), 256 external storage not mounted, 257
        // not enough space under basePath, 258 file not found, 259 other I/O error, 261 every size
        // failed, 260 any other exception.
        try {
            if (!StorageUtils.isExternalStorageMounted()) {
                Logger.info("PhotoGridManager", "\u4fdd\u5b58\u56fe\u7247\u65f6\u53d1\u73b0SD\u5361\u672a\u6302\u8f7d");
                return 256;
            }

            if (!StorageUtils.hasEnoughSpace(basePath, 10)) {
                Logger.info("PhotoGridManager", "\u4fdd\u5b58\u56fe\u7247\u65f6\u53d1\u73b0\u6ca1\u6709\u5145\u5206\u7684\u78c1\u76d8\u7a7a\u95f4");
                return 257;
            }

            // 保证doodleItem位于最顶层
            itemHandler.moveItemToFront(itemHandler.getDoodleItem());
            itemHandler.clearSelection();

            int index = 0;
            // Each pass tries the next size. A render that returns a non-zero code, or throws
            // OutOfMemoryError or any other non-I/O throwable, moves on to the next entry. For
            // example, with three sizes where the first two run out of memory, the third is tried,
            // and 0 is returned if it succeeds.
            while (index < ImageSaveUtils.sizes.length) {
                try {
                    int result = renderAndSave(ImageSaveUtils.sizes[index], path);
                    if (result == 0) {
                        Logger.info("PhotoGridManager", "\u6210\u529f\uff1a\u4fdd\u5b58\u56fe\u7247");
                        return 0;
                    }

                } catch (OutOfMemoryError e) {
                    index++;
                    continue;

                } catch (FileNotFoundException e) {
                    // File and I/O errors end the save at once without trying other sizes.
                    return 258;

                } catch (IOException e) {
                    return 259;

                } catch (Exception e) {
                    index++;
                    continue;

                } catch (Throwable t) {
                    index++;
                    continue;
                }

                index++;
            }

            // The loop only exits without returning once index has reached the array length, so
            // reaching this point always yields 261.
            if (index == ImageSaveUtils.sizes.length) {
                Logger.info("PhotoGridManager", "\u5931\u8d25\uff1a\u4fdd\u5b58\u56fe\u7247\u65f6\u964d\u7ea7\u5230\u6700\u5c0f\u4e5f\u53d1\u751fOOM");
                return 261;
            }

        } catch (Exception e) {
            // Only exceptions thrown outside the per-size try reach here, such as those from the
            // storage checks or from moving the doodle item. They are logged to analytics and the
            // error reporter, and then 260 is returned.
            e.printStackTrace();
            Analytics.logException(
                    appContext,
                    "SaveImageException",
                    e,
                    false);

            ErrorReporter.reportError(appContext, e, false, java.util.Collections.singletonList("/Edit/Save"), false);
        }

        Logger.info("PhotoGridManager", "\u5931\u8d25\uff1a\u4fdd\u5b58\u56fe\u7247\u65f6\u53d1\u751f\u5176\u4ed6\u5f02\u5e38");
        return 260;
    }

    /**
     * Renders all items into one ARGB_8888 bitmap sized by ImageSaveUtils.computeSize for maxSize,
     * then writes it to path with TurboJpegEngine at quality 100. Returns 0 on success or
     * cancellation, 261 if drawing an item fails, and 260 if writing fails.
     */
    private int renderAndSave(int maxSize, String path) throws IOException {
        Point size = ImageSaveUtils.computeSize(itemHandler.getGridContainer(), maxSize);
        // This exception is caught by the caller's generic catch, which moves on to the next size.
        if (size == null) throw new InvalidParameterException("ImageSize is null");

        // Cancellation returns 0, which the caller treats as success, so it stops trying sizes.
        if (isSaveCancelled()) return 0;

        Bitmap workingBitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        // A null bitmap is turned into OutOfMemoryError so the caller moves on to the next size.
        if (workingBitmap == null) throw new OutOfMemoryError("createbitmap == null");

        try {
            for (BaseItem item : itemHandler.getItems()) {
                try {
                    if (isSaveCancelled()) return 0;

                    // Drawing happens under the class lock that cancelTasks takes before releasing
                    // the grid.
                    synchronized (PhotoGridManager.class) {
                        item.drawToBitmap(workingBitmap);
                    }
                } catch (Throwable throwable) {
                    // Any failure while drawing, including OutOfMemoryError, frees the bitmap and
                    // returns 261, which the caller treats as a failed size.
                    ImageUtils.recycleBitmap(workingBitmap);
                    return 261;
                }
            }

        } catch (OutOfMemoryError e) {
            ImageUtils.recycleBitmap(workingBitmap);
            throw e;
        }

        boolean result;
        try {
            result = TurboJpegEngine.saveBitmap(workingBitmap, path, 100,true);

        } catch (Exception nativeException) {
            nativeException.printStackTrace();
            ErrorReporter.reportError(
                    appContext,
                    nativeException, false, java.util.Collections.singletonList("/ImageEdit/SaveImage/Failed"), false);
            return 260;
        }

        // A false return from the writer also yields 260.
        if (!result) return 260;

        workingBitmap.recycle();

        // After a successful write, the text of every non-empty text item is logged as an
        // analytics event.
        if (itemHandler.getTextItemCount() > 0) {
            for (BaseItem item : itemHandler.getTextItems())
                if (ItemUtils.isText(item)) {
                    String text = ((TextItem) item).getText();
                    if (text != null && text.length() > 0) {
                        Analytics.logEvent(appContext,
                                "PhotoGridManager",
                                "input-text",
                                text);
                    }
                }
        }

        return 0;
    }

    private boolean isSaveCancelled() {
        return saveTask != null && saveTask.isCancelled();
    }

    /**
     * Runs the same two checks that begin saveImageWithFallback, so a caller can test storage
     * before saving; 0 means both checks passed.
     */
    public static int checkSaveEnvironment(String basePath) {
        if (!StorageUtils.isExternalStorageMounted()) {
            Logger.info("PhotoGridManager", "\u4fdd\u5b58\u56fe\u7247\u65f6\u53d1\u73b0SD\u5361\u672a\u6302\u8f7d");
            return 256;
        }

        if (!StorageUtils.hasEnoughSpace(basePath, 10)) {
            Logger.info("PhotoGridManager", "\u4fdd\u5b58\u56fe\u7247\u65f6\u53d1\u73b0\u6ca1\u6709\u5145\u5206\u7684\u78c1\u76d8\u7a7a\u95f4");
            return 257;
        }

        return 0;
    }

    /**
     * onPreExecute snapshots the container's current paths, applies the crop filter and lays out
     * the cells. doInBackground then runs the deferred crop setup and decodes the images. Finally,
     * onPostExecute remaps the crop points and reports the result.
     */
    private class LoadTask extends BackgroundTask<Void, Void, Boolean> {
        private ISCropFilter cropFilter;
        private PointF[][] layoutPoints;
        private List<String> paths;
        private LoadCallback listener;
        /**
         * Container file paths taken before setupLayout changes anything, so isSamePaths compares
         * against the old images for the whole task.
         */
        private List<String> pathsSnapshot;

        /**
         * Set by applyCropFilter, then run once in doInBackground and dropped.
         */
        private CropRunnable cropRunnable;

        LoadTask(List<String> paths, PointF[][] layoutPoints, ISCropFilter cropFilter, LoadCallback listener) {
            this.paths = paths;
            this.cropFilter = cropFilter;
            this.layoutPoints = layoutPoints;
            this.listener = listener;
        }

        void setListener(LoadCallback listener) {
            this.listener = listener;
        }

        /**
         * True only when the container holds one cell and its selected image is in position mode
         * 7.
         */
        private boolean hasCropImage(GridContainerItem item) {
            GridImageItem imageItem = item.getSelectedItem();

            return item.getItemCount() == 1
                    && imageItem != null && imageItem.getPositionMode() == 7;
        }

        /**
         * In that case, text and border items are refitted to the container's layout size; the
         * size callback does nothing.
         */
        private void updateBackground(GridContainerItem item) {
            if (hasCropImage(item)) {
                ItemRatioAdjuster adjuster = ItemRatioAdjuster.create(appContext, new ItemRatioAdjuster.SizeCallback() {
                    @Override
                    public void onSizeChanged(int width, int height) {
                    }
                });
                int width = item.getLayoutWidth();
                int height = item.getLayoutHeight();
                adjuster.adjustTextItems(width, height, false);
                adjuster.adjustBorderItems(width, height, false);
            }
        }

        /**
         * Does nothing when the filter is null, when no image is selected, or when the same filter
         * (by equals) is already set.
         */
        private void applyCropFilter(GridContainerItem containerItem, ISCropFilter cropFilter) {
            if (cropFilter == null) return;

            GridImageItem imageItem = containerItem.getSelectedItem();
            if (imageItem == null) {
                Logger.info("PhotoGridManager", "processCropItem failed: no valid GridImageItem");
                return;
            }

            if (imageItem.getCropFilter() != null && imageItem.getCropFilter().equals(cropFilter))
                return;

            updateBackground(containerItem);
            cropRunnable = new CropRunnable(imageItem);

            // With a single cell, the image outline is laid over the whole shared canvas and
            // decoded at that size, e.g. a 1080 x 1440 canvas decodes to 1080 x 1440.
            if (containerItem.getItemCount() == 1) {
                imageItem.setLayoutPath(imageItem.getPathInfo().copyVertices(), 0, 0, canvasRect.width(), canvasRect.height());
                imageItem.decodeImage(canvasRect.width(), canvasRect.height());
            }

            // Matrix, rotation and flips are reset so the crop applies to the untransformed image.
            imageItem.getMatrix().reset();

            imageItem.setRotation(0);
            imageItem.setFlipHorizontal(false);
            imageItem.setFlipVertical(false);
            imageItem.resetMatrix();

            imageItem.setCropFilter(cropFilter);

            // A non-zero frame clip type switches the image to position mode 2 and recomputes its
            // mapped points.
            if (containerItem.getFrameClipType() != 0) {
                imageItem.setPositionMode(2);
                imageItem.updateMappedPoints();
            }

            containerItem.setGridFlag(false);
            containerItem.resetSelection();
            containerItem.setItemsHighlighted(false);
        }

        /**
         * When the paths differ from the snapshot, the container is deselected, released and
         * emptied before the new layout is applied. With the same paths and no points given, the
         * container's current points are reused. In every other case, default points for
         * paths.size() images are used.
         */
        private void setupLayout(GridContainerItem containerItem) {
            if (!isSamePaths()) {
                containerItem.resetSelection();
                containerItem.setItemsHighlighted(false);
                containerItem.setGridFlag(false);
                containerItem.resetSelection();
                containerItem.release();
                containerItem.getItems().clear();
            }

            if (paths == null) return;

            if (layoutPoints == null && isSamePaths())
                layoutPoints = containerItem.getPointsArrays();
            else
                layoutPoints = GridLayoutUtils.getDefaultLayoutPoints(paths.size());

            containerItem.updateLayout(paths, layoutPoints);
            Logger.debug("PhotoGridManager", "setLayoutInfo, Photo paths size= " + paths.size() + ", layoutPoints.length=" + layoutPoints.length);
        }

        /**
         * Compares sorted copies, so order does not matter but counts do: [b, a] matches [a, b],
         * while [a, a] does not match [a]. Returns false when either list is null or empty, which
         * sends the load down the rebuild path.
         */
        private boolean isSamePaths() {
            if (pathsSnapshot != null && pathsSnapshot.size() > 0 && paths != null && paths.size() > 0) {
                List<String> snapshot = new ArrayList<>(pathsSnapshot);
                List<String> current = new ArrayList<>(paths);

                Collections.sort(snapshot);
                Collections.sort(current);

                return current.size() == snapshot.size() && snapshot.equals(current);
            }

            return false;
        }

        /**
         * Does nothing if there is no container, or if the path list is null or empty; onLoadReady
         * is only called after the layout has been set up.
         */
        @Override
        protected void onPreExecute() {
            Logger.info("PhotoGridManager", "onPreExecute, Start execute loadImageTask");

            GridContainerItem containerItem = itemHandler.getGridContainer();
            if (containerItem == null) return;

            if (paths != null && paths.size() > 0) {
                pathsSnapshot = new ArrayList<>(containerItem.getFilePaths());

                applyCropFilter(containerItem, cropFilter);
                setupLayout(containerItem);

                if (listener != null) listener.onLoadReady();
            }
        }

        /**
         * Returns false without loading if there is no grid container or the task was cancelled.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.info("PhotoGridManager", "doInBackground, Start execute loadImageTask");
            GridContainerItem containerItem = itemHandler.getGridContainer();
            if (!ItemUtils.isGridContainer(containerItem)) {
                Logger.info("PhotoGridManager", "loadImageTask failed: containerItem == null");
                return false;
            }
            if (isCancelled()) {
                Logger.info("PhotoGridManager", "loadImageTask cancelled");
                return false;
            }

            // The cropped image's initialize call runs here rather than in the step that applied
            // the filter.
            if (cropRunnable != null) {
                cropRunnable.run();
                cropRunnable = null;
            }

            // The result is ignored, and because no callback is passed, animation items are not
            // checked.
            hasValidStickers(null);

            boolean initResult = false;
            try {
                // Same paths reload the images of the existing cells; new paths initialise the
                // cells that setupLayout created.
                if (isSamePaths()) {
                    initResult = containerItem.reloadImages();
                    Logger.info("PhotoGridManager", "GridContainerItem.reloadImage result: " + initResult);
                } else {
                    initResult = containerItem.initItems();
                    Logger.info("PhotoGridManager", "GridContainerItem.init result: " + initResult);
                }

            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the container is released, a collection is requested, and
                // the load is tried once more; an OutOfMemoryError from this retry is not caught
                // here.
                containerItem.release();
                System.gc();
                Logger.info("PhotoGridManager", StackTraceUtils.getStackTraceString(e));
                if (!initResult)
                    initResult = isSamePaths() ? containerItem.reloadImages(): containerItem.initItems();
                Logger.info("PhotoGridManager", "occur OOM but again load, initResult:" + initResult);
            }

            // The container background is updated only after a successful load.
            if (initResult) containerItem.updateBackground();

            Logger.info("PhotoGridManager", "Finished execute loadImageTask");
            return initResult;
        }

        @Override
        protected void onPostExecute(Boolean  result) {
            Logger.info("PhotoGridManager", "execute result, initResult: " + result);
            loading = false;

            GridImageItem imageItem = itemHandler.getGridImageItem();
            // After a crop, the grid image's mapped points are recomputed, and then the filter
            // reference is dropped.
            if (cropFilter != null && imageItem != null) {
                imageItem.updateMappedPoints();
            }

            cropFilter = null;
            // Nothing is reported when the result is null or the listener was cleared by
            // cancelTasks.
            if (result != null && listener != null) {
                listener.onLoadFinished(result);
            }
        }
    }

    /**
     * Wraps the cropped image's initialize call so that it can run in doInBackground; a null
     * target does nothing.
     */
    private class CropRunnable implements Runnable {
        private GridImageItem targetItem;

        CropRunnable(GridImageItem targetItem) {
            this.targetItem = targetItem;
        }

        @Override
        public void run() {
            if (targetItem != null) targetItem.initialize();
        }
    }

    /**
     * Saves to savePath, which savePhotoGrid set before queuing the task.
     */
    private class SaveTask extends BackgroundTask<Void, Void, Integer> {
        private SaveRequest params;
        private SaveCallback callback;

        SaveTask(SaveRequest params, SaveCallback listener) {
            this.params = params;
            this.callback = listener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = saveImageWithFallback(
                    this.params.getBasePath(),
                    savePath);
            // The grid is released here only if the save was not cancelled, since cancelTasks
            // already releases it under the class lock.
            if (!isCancelled()) resetGridItem();
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A cancelled save reports nothing; otherwise the callback receives the result code
            // and savePath.
            if (!isCancelled() && callback!= null)
                callback.onSaveFinished(result, savePath);
        }
    }

    /**
     * Supplies the base directory used for the space check and, together with the prefix, for
     * building savePath when it is empty.
     */
    public interface SaveRequest {
        String getPrefix();
        String getBasePath();
    }

    /**
     * For loadImages the order is onLoadStart, then onLoadReady once the layout is set, then
     * onLoadFinished; loadStickers calls the same three.
     */
    public interface LoadCallback {
        @MainThread void onLoadReady();
        @MainThread void onLoadStart();
        @MainThread void onLoadFinished(boolean success);
    }

    /**
     * onSaveFinished receives 0 on success or one of the codes returned by saveImageWithFallback.
     */
    public interface SaveCallback {
        @MainThread void onSaveStart();
        @MainThread void onSaveFinished(int error, String path);
    }
}
