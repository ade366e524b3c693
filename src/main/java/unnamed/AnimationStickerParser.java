/*
 * Builds the animation sticker list from a JSON file bundled in assets plus an optional downloaded
 * JSON. parseAnimationSticker calls onStart on the caller's thread, then does all file work on the
 * io scheduler. Asset items get any missing cover or frame PNGs copied out of assets into the
 * sticker directory. The cloud JSON is read from the callback's path; if that is empty, the stored
 * zip is extracted and the path is read again. Cloud items are appended after the asset items, and
 * the combined list is delivered on the main thread through ParserCallback.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.baseutils.utils.ZipUtils;
import com.jalralin.instashot.store.bean.AnimationStickerBean;
import com.jalralin.instashot.store.element.StoreElementPaths;
import com.jalralin.utils.MediaUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Animation Sticker解析类
 */
public class AnimationStickerParser {

    /**
     * Joins a directory and a relative name with the platform separator, then checks that the file
     * exists.
     */
    private static boolean isStickerFileExists(String stickerCloudLocal, String fileNameKey) {
        String tempLocalPath = stickerCloudLocal + File.separator + fileNameKey;
        return FileUtils.exists(tempLocalPath);
    }

    /**
     * stickerCloudLocal appears both as the folder and as the name prefix, and the id is
     * zero-padded to at least two digits. For example, "sticker" with id 3 gives
     * "sticker/sticker_03", and id 123 gives "sticker/sticker_123".
     */
    public static String getStickerDirPath(String stickerCloudLocal, AnimationStickerBean.ItemsBean item) {
        return String.format(Locale.US, "%s/%s_%02d", stickerCloudLocal, stickerCloudLocal, item.getId());
    }

    /**
     * Relative path of the item's cover image, e.g. "sticker/sticker_03/cover.png".
     */
    public static String getCoverPath(String stickerCloudLocal, AnimationStickerBean.ItemsBean item) {
        return getStickerDirPath(stickerCloudLocal, item) + File.separator + "cover.png";
    }

    /**
     * Absolute frame path: the sticker root, the item folder from getStickerDirPath, then the
     * 1-based index plus ".png".
     */
    public static String getItemPath(String rootPath, String stickerCloudLocal, AnimationStickerBean.ItemsBean item, int index) {
        return rootPath + File.separator + getStickerDirPath(stickerCloudLocal, item) + File.separator + index + ".png";
    }

    /**
     * Array slot i holds frame i + 1, so an item with 3 frames yields paths ending in 1.png, 2.png
     * and 3.png.
     */
    public static String[] getItemPaths(Context context, String stickerCloudLocal, AnimationStickerBean.ItemsBean item) {
        String rootPath = MediaUtils.getStickerDir(context);
        String[] itemPaths = new String[item.getItemSize()];
        for (int i = 0; i < item.getItemSize(); i++) {
            itemPaths[i] = getItemPath(rootPath, stickerCloudLocal, item, i + 1);
        }
        return itemPaths;
    }

    /**
     * Same frame numbering as getItemPaths, but relative to the sticker root and without the root
     * prefix.
     */
    public static List<String> getItemPathList(String stickerCloudLocal, AnimationStickerBean.ItemsBean item) {
        List<String> paths = new ArrayList<>();
        String dirPath = getStickerDirPath(stickerCloudLocal, item);
        for (int i = 1; i <= item.getItemSize(); i++) {
            paths.add(dirPath + File.separator + i + ".png");
        }
        return paths;
    }

    /**
     * 检测该组里的所有文件是否都存在本地
     *
     * @param item Animation Sticker bean
     * @return 所有本地都存在 -> 返回0长度的list
     */
    private static List<String> getMissingFilePaths(Context context, String stickerCloudLocal, AnimationStickerBean.ItemsBean item) {
        // A null item yields null rather than an empty list; downloadMissingFiles accepts null.
        if (item == null) {
            return null;
        }
        // Existence is checked under the sticker root, while the returned entries stay relative.
        // The cover comes first, followed by the missing frames in index order.
        String rootPath = MediaUtils.getStickerDir(context);
        List<String> filePaths = new ArrayList<>();

        //检测cover是否存在
        String coverPath = getCoverPath(stickerCloudLocal, item);
        boolean isCoverFileExists = isStickerFileExists(rootPath, coverPath);
        if (!isCoverFileExists) {
            filePaths.add(coverPath);
        }

        //检测item是否存在
        for (String itemPath : getItemPathList(stickerCloudLocal, item)) {
            if (!isStickerFileExists(rootPath, itemPath)) {
                filePaths.add(itemPath);
            }
        }
        return filePaths;
    }

    /**
     * 如果不存在，则拷贝assets文件中的贴纸
     *
     * @param missingPaths 相对于贴纸根目录的相对路径
     */
    private static void downloadMissingFiles(Context context, List<String> missingPaths) {
        // Nothing is copied for a null or empty list.
        if (missingPaths == null || missingPaths.size() <= 0) {
            return;
        }
        String rootPath = MediaUtils.getStickerDir(context);
        for (String filePath : missingPaths) {
            String offlineRelativePath = rootPath + File.separator + filePath;
            // Creates the parent folder, i.e. everything before the last separator, so the copy
            // has a directory to write into.
            FileUtils.createDirs(offlineRelativePath.substring(0, offlineRelativePath.lastIndexOf(File.separator)));
            //目标文件
            File targetFile = new File(rootPath + File.separator + filePath);
            // The asset name is the same relative path, so the bundled assets must mirror the
            // on-disk layout: "sticker/sticker_03/1.png" is copied from that same asset path.
            StorageUtils.copyAsset(context.getAssets(), targetFile, filePath);
        }
    }

    /**
     * 数据解析回调接口
     */
    public interface ParserCallback {

        /**
         * 获得存储Sticker的文件夹
         *
         * @return 文件夹名字
         */
        String getStickerDir();

        /**
         * Name of the bundled JSON opened from assets.
         */
        String getAssetFileName();

        /**
         * Absolute path of the downloaded JSON file, read by readCloudJson.
         */
        String getCloudJsonPath();

        void onStart();

        /**
         * containLiveItem is true only when the cloud JSON produced at least one item.
         */
        void onParsed(List<AnimationStickerBean.ItemsBean> list, boolean containLiveItem);

        void onError(Throwable throwable);

        void onComplete();
    }

    /**
     * 获得Cloud路径下的Json内容
     *
     * @param context 上下文
     * @param path    Cloud Json的路径
     * @return Json内容
     */
    private static String readCloudJson(Context context, String path) {
        // Null is returned in three cases: no context, no file at the path, or a file whose
        // content is empty.
        if (context == null) {
            Logger.d("AnimationStickerParser", "getCloudJsonStr failed: context == null");
            return null;
        }
        if (!FileUtils.exists(path)) {
            return null;
        }
        String cloudJsonStr = IoUtils.readFileToString(new File(path), "utf-8");
        if (TextUtils.isEmpty(cloudJsonStr)) {
            return null;
        }
        return cloudJsonStr;
    }

    /**
     * 获得存放Animation Sticker文件夹的绝对路径
     *
     * @param context 上下文
     * @return AnimationSticker的绝对路径
     */
    public static String getStickerRootDir(Context context, String stickerCloudLocal) {
        return StoreElementPaths.getRootDir(context, stickerCloudLocal);
    }

    /**
     * 获得Info.json路径
     *
     * @param context 上下文
     * @return info.json的绝对路径
     */
    public static String getInfoJsonPath(Context context, String stickerCloudLocal) {
        return getStickerRootDir(context, stickerCloudLocal) + File.separator + "info.json";
    }

    /**
     * 获得Cloud目录下info.json的路径
     *
     * @param cloudJsonPath Cloud目录
     * @return Cloud路径下info.json路径
     */
    public static String getLocalInfoJsonPath(Context context, String cloudJsonPath) {
        // The context parameter is not used; the result is cloudJsonPath followed by the separator
        // and info.json.
        return cloudJsonPath + File.separator + "info.json";
    }

    /**
     * 根据sticker路径获得zip路径
     *
     * @param context 上下文
     * @param path    根目录
     * @return ZIP路径
     */
    private static String getZipPath(Context context, String path) {
        // Creates the root folder as a side effect. File resolves the leading-slash child against
        // rootDir, so the result is a file named .zip inside the root dir.
        String rootDir = getStickerRootDir(context, path);
        FileUtils.createDirs(rootDir);
        return new File(rootDir, "/.zip").getAbsolutePath();
    }

    /**
     * 重新解压Zip文件
     *
     * @param context 上下文
     * @param path    Cloud路径
     * @return 是否解压成功
     */
    public static boolean unzipIfNeeded(Context context, String path) {
        // The zip extracts straight into the sticker root, which is where the cloud JSON and item
        // folders are then looked up. Returns false without touching anything when no zip is
        // stored.
        String rootDir = getStickerRootDir(context, path);
        String zipPath = getZipPath(context, path);
        if (FileUtils.exists(zipPath)) {
            File unzipDir = new File(rootDir);
            return ZipUtils.unzip(new File(zipPath), unzipDir);
        }
        return false;
    }

    /**
     * 解析Json数组
     *
     * @param context 上下文
     * @param jsonStr Json内容
     * @return 解析出来的列表
     */
    private static List<AnimationStickerBean.ItemsBean> parseItems(Context context, String path, String jsonStr, boolean needCopy) {
        // Unparsable JSON, a missing items array and an empty array all produce a new empty list.
        // Otherwise the bean's own list is returned, including any null entries.
        AnimationStickerBean bean = AnimationStickerBean.fromJson(jsonStr);
        if (bean == null) {
            return new ArrayList<>();
        }
        if (bean.getItems() == null || bean.getItems().size() <= 0) {
            return new ArrayList<>();
        }
        List<AnimationStickerBean.ItemsBean> itemsBeans = bean.getItems();
        for (int j = 0; j < itemsBeans.size(); j++) {
            AnimationStickerBean.ItemsBean itemsBean = itemsBeans.get(j);
            if (itemsBean == null) {
                continue;
            }
            //获得缺失的文件相对路径
            List<String> missingFiles = getMissingFilePaths(context, path, itemsBean);
            // Only asset-sourced items (needCopy true) get their missing files copied from assets.
            if (needCopy) {
                //拷贝缺失的文件
                downloadMissingFiles(context, missingFiles);
            }
        }
        return itemsBeans;
    }

    /**
     * 该方法用于解析Animation Sticker
     * 分别从Assets的Json和Cloud Json中读取内容，然后解析
     *
     * @param context  上下文
     * @param callback 解析回调
     */
    public static void parseAnimationSticker(Context context, ParserCallback callback) {
        Logger.d("AnimationStickerParser", "parserAnimationSticker");
        if (context == null || callback == null) {
            Logger.d("AnimationStickerParser", "parserAnimationSticker failed: context == null || callback == null");
            return;
        }
        // Called synchronously on the calling thread before the work is scheduled on the io
        // scheduler.
        callback.onStart();
        Observable
                .create(new ObservableOnSubscribe<Pair<Boolean, List<AnimationStickerBean.ItemsBean>>>() {
                    @Override
                    public void subscribe(ObservableEmitter<Pair<Boolean, List<AnimationStickerBean.ItemsBean>>> emitter) {
                        String cloudJsonStr = null;
                        String stickerCloudLocal = callback.getStickerDir();
                        String assetFileName = callback.getAssetFileName();
                        InputStream is = null;
                        // A failed asset open is only logged, and is stays null when passed to
                        // readStreamToString.
                        try {
                            is = context.getAssets().open(assetFileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String localJsonStr = IoUtils.readStreamToString(is, "utf-8");
                        // With RxJava's create emitter, the onComplete after onError is dropped.
                        // In this case the callback therefore receives onError but not onComplete.
                        if (TextUtils.isEmpty(stickerCloudLocal) || TextUtils.isEmpty(assetFileName)) {
                            emitter.onError(new NullPointerException("parserAnimationSticker failed: jsonstr is empty"));
                            emitter.onComplete();
                            return;
                        }

                        //解析本地的item
                        List<AnimationStickerBean.ItemsBean> localItems = parseItems(context, stickerCloudLocal, localJsonStr, true);

                        //解析线上的item
                        cloudJsonStr = readCloudJson(context, callback.getCloudJsonPath());
                        if (TextUtils.isEmpty(cloudJsonStr)) {

                            // Handles a cloud JSON that is absent while the downloaded zip is
                            // still present: the zip is re-extracted and the JSON read a second
                            // time.
                            if (unzipIfNeeded(context, stickerCloudLocal)) {
                                cloudJsonStr = readCloudJson(context, callback.getCloudJsonPath());
                            }
                        }


                        boolean containLiveItem = false;
                        if (!TextUtils.isEmpty(cloudJsonStr)) {
                            List<AnimationStickerBean.ItemsBean> cloudItemList = parseItems(context, stickerCloudLocal, cloudJsonStr, false);
                            if (cloudItemList != null && !cloudItemList.isEmpty()) {
                                containLiveItem = true;
                            }
                            // Cloud items are appended after the asset items, so asset entries
                            // keep the first positions.
                            if (containLiveItem) {
                                localItems.addAll(cloudItemList);
                            }
                        }
                        // The pair holds the flag first and the list second; the consumer below
                        // passes them to onParsed in the opposite order.
                        emitter.onNext(new Pair<>(containLiveItem, localItems));
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<Boolean, List<AnimationStickerBean.ItemsBean>>>() {
                               @Override
                               public void accept(Pair<Boolean, List<AnimationStickerBean.ItemsBean>> booleanListPair) {
                                   if (callback == null || booleanListPair == null) {
                                       return;
                                   }
                                   callback.onParsed(booleanListPair.second, booleanListPair.first);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.e("AnimationStickerParser", "parserAnimationSticker failed:", throwable);
                                if (callback != null) {
                                    callback.onError(throwable);
                                }
                            }
                        },
                        new Action() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }
                        });
    }
}
