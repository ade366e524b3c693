/*
 * Downloads one zip of emoji images, unpacks it into the twitter_emoji folder and reports progress
 * to a single listener on the main thread. startDownload posts a start message to the main-looper
 * handler and then queues a DownloadTask on the download executor. The task's callbacks post
 * progress, success or failure messages back to that handler, which updates the shared progress
 * field, logs analytics and forwards the event to the listener. loadStickerData runs on a
 * background thread: it checks every file listed in each folder's info.json, falls back to
 * unpacking a leftover zip, and then asks TwitterStickerHelper for the sticker list.
 */
package com.jalralin.stickerutils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.jalralin.baseutils.cache.ThreadPools;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.baseutils.utils.ZipUtils;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.CloudUrls;
import com.jalralin.instashot.store.element.StoreElementPaths;
import com.cc.promote.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.Analytics3;
import unnamed.DownloadTask;
import unnamed.IoUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TwitterDownloadHelper {
    private static final String TAG = "TwitterDownloadHelper";

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static TwitterDownloadHelper instance;
    private DownloadListener listener;
    /**
     * -1 means no download is in progress. While a download runs, it holds the last reported
     * progress value. Only the handler writes it, so it changes on the main thread.
     */
    private int progress = -1;
    /**
     * Bound to the main looper, so listener callbacks and progress updates run on the main thread
     * even though the DownloadTask callbacks arrive on an executor thread. startTime lives inside
     * the handler and is shared between the start and success cases.
     */
    private Handler handler = new Handler(AppContext.getContext().getMainLooper()) {
        private long startTime = 0;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // download started
                case 17: {
                    progress = 0;
                    startTime = System.currentTimeMillis();
                    Analytics3.logEvent("Start", "Twitter", false);
                    if (listener != null) {
                        listener.onStart();
                    }
                    Logger.debug(TAG, "Twitter Download start");
                    break;
                }

                // download progress
                case 18: {
                    progress = msg.arg1;
                    if (listener != null) {
                        listener.onProgress(msg.arg1);
                    }
                    break;
                }

                // download and unzip succeeded
                case 19: {
                    progress = -1;
                    // Integer division truncates to whole seconds, for example 12,500 ms logs
                    // "12".
                    long duration = (System.currentTimeMillis() - startTime) / 1000;
                    Analytics3.logEvent("Success", String.valueOf(duration), false);
                    Analytics3.logDuration("Twitter", String.valueOf(duration), false);
                    if (listener != null) {
                        listener.onSuccess((String) msg.obj);
                    }
                    Logger.debug(TAG, "Twitter Download success");
                    break;
                }

                // download or unzip failed
                case 20: {
                    progress = -1;
                    // With a network connection, the logged message is the exception's class name,
                    // for example java.lang.Exception for the unzip failure posted below, or
                    // "null" when no exception was attached. Without a connection, it is
                    // "NO_NETWORK".
                    String errorMsg = NetworkUtils.isNetworkAvailable(AppContext.getContext())
                            ? (msg.obj != null ? msg.obj.getClass().getName() : "null")
                            : "NO_NETWORK";
                    Analytics3.logEvent("Failed", "Twitter:" + errorMsg, false);
                    Analytics3.logError("Twitter", errorMsg, false);
                    if (listener != null) {
                        // msg.obj must be an Exception or null for this cast. Every failure
                        // message posted in this class carries an Exception.
                        listener.onFailed(msg.arg1, (Exception) msg.obj);
                    }
                    Logger.debug(TAG, "Twitter Download failed, errorMsg:" + errorMsg);
                    break;
                }
            }
        }
    };

    private TwitterDownloadHelper() {
    }

    public static TwitterDownloadHelper getInstance() {
        if (instance == null) {
            instance = new TwitterDownloadHelper();
        }
        return instance;
    }

    public static String getTwitterEmojiDir(Context context) {
        return StoreElementPaths.getFolderPath(context, "twitter_emoji");
    }

    /**
     * The folder is the text before the last underscore. For example, "emoji_food_12" gives <emoji
     * dir>/emoji_food/emoji_food_12.png. An empty name, or a name with no underscore, returns
     * null.
     */
    public static Uri getStickerPngUri(Context context, String stickerName) {
        if (TextUtils.isEmpty(stickerName)) {
            return null;
        }

        int index = stickerName.lastIndexOf("_");
        if (index < 0) {
            return null;
        }

        String stickerPng = getTwitterEmojiDir(context) + File.separator + stickerName.substring(0, index)
                + File.separator + stickerName + ".png";
        return PathUtils.pathToUri(stickerPng);
    }

    public static String getInfoJsonPath(Context context, String emojiFolder) {
        return getTwitterEmojiDir(context) + File.separator + emojiFolder + File.separator + "info.json";
    }

    /**
     * The nine folders whose info.json lists must all be satisfied before isAllStickersDownloaded
     * returns true.
     */
    public static final List<String> emojiFolders = Arrays.asList(
            "emoji_activity", "emoji_animals", "emoji_daily", "emoji_food",
            "emoji_nature", "emoji_objects","emoji_people", "emoji_symbols", "emoji_travel"
    );

    /**
     * Expects info.json to be a JSON array and returns its elements as strings in order. Returns
     * null when the context is null, the file is missing, the content is empty or the JSON fails
     * to parse. An array with no elements returns an empty list, which the caller treats as a
     * failure.
     */
    public static List<String> parseStickerConfig(Context context, String infoJsonPath) {
        if (context == null) {
            Logger.debug(TAG, "parserTwitterStickerConfig failed: context == null");
            return null;
        }

        if (!FileUtils.isFileExists(infoJsonPath)) {
            return null;
        }

        String jsonStr = IoUtils.readFileToString(new File(infoJsonPath), "utf-8");
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            List<String> categoryStickers = new ArrayList<>();
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                categoryStickers.add(jsonArray.optString(i));
            }
            return categoryStickers;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return true if all twitter sticker files have been download
     */
    public static boolean isAllStickersDownloaded(Context context) {
        // Re-reads each folder's info.json on every call. Returns false at the first folder whose
        // list is null or empty, or at the first listed file that is missing. It reaches true only
        // after all nine folders pass.
        for (String emojiFolder : emojiFolders) {
            List<String> categoryStickers = parseStickerConfig(context, getInfoJsonPath(context, emojiFolder));
            if (categoryStickers != null && categoryStickers.size() > 0) {
                for (String sticker : categoryStickers) {
                    // Each entry is joined to the emoji root directory, not to its own folder.
                    if (!FileUtils.isFileExists(getTwitterEmojiDir(context) + File.separator + sticker)) {
                        Logger.debug(TAG, "check twitter sticker loacl path failed, Several stickers were deleted or failed to download");
                        return false;
                    }
                }
            } else {
                Logger.debug(TAG, "parser twitter sticker config failed, no download info.json file");
                return false;
            }
        }
        Logger.debug(TAG, "check twitter sticker success");
        return true;
    }

    /**
     * Creates the directory first so the download has somewhere to write. The archive is the file
     * ".zip" inside that same directory, which is also where it is unpacked.
     */
    private static String getZipPath(Context context) {
        FileUtils.createDir(getTwitterEmojiDir(context));
        return new File(getTwitterEmojiDir(context), "/.zip").getAbsolutePath();
    }

    /**
     * Only one listener is held, and a new call replaces the previous one. Null is allowed,
     * because the handler checks for it before each call.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The start message is posted before the task is queued, so onStart reaches the listener ahead
     * of any progress. The handler field is always set at construction, so the null check never
     * skips the start message.
     */
    public void startDownload(Context context) {
        final String zipPath = getZipPath(context);

        if (handler != null) {
            handler.obtainMessage(17).sendToTarget();
        }

        ThreadPools.DOWNLOAD_EXECUTOR
                .execute(
                        new DownloadTask(
                                CloudUrls.getTwitterEmojiUrl(),
                                zipPath,
                                new DownloadTask.Callback() {
                                    @Override
                                    public void onProgress(int progress) {
                                        handler.obtainMessage(18, progress, 0, null)
                                                .sendToTarget();
                                    }

                                    @Override
                                    public void onSuccess(String url) {
                                        // The callback's value is checked as a file path, but the
                                        // archive that gets unpacked is zipPath. Unpacking runs
                                        // here on the executor thread, so the success message is
                                        // posted only after extraction has finished.
                                        if (FileUtils.isFileExists(url)
                                                && ZipUtils.unzip(new File(zipPath), new File(getTwitterEmojiDir(context)))) {
                                            handler.obtainMessage(19, url)
                                                    .sendToTarget();
                                        } else {
                                            // A missing file or a failed unzip is reported with
                                            // error code -1 and an exception whose message is
                                            // "unZipFailed".
                                            handler.obtainMessage(20, -1, 0, new Exception("unZipFailed"))
                                                    .sendToTarget();
                                        }
                                    }

                                    @Override
                                    public void onFailed(int errorCode, Exception e) {
                                        handler.obtainMessage(20, errorCode, 0, e)
                                                .sendToTarget();
                                    }
                                })
                );
    }

    /**
     * Runs synchronously on the caller's thread. It returns false when no zip is present or
     * unzipping fails. A true result does not recheck the files against info.json.
     */
    public static boolean unpackLocalZip(Context context) {
        String zipPath = getZipPath(context);
        return FileUtils.isFileExists(zipPath)
                && ZipUtils.unzip(new File(zipPath), new File(getTwitterEmojiDir(context)));
    }

    /**
     * callback.onLoadStart runs synchronously on the caller's thread. The file checks and the unzip
     * run on the IO scheduler; onLoaded, onError and onFinish are delivered on the main thread.
     */
    public static void loadStickerData(Context context, StickerInitCallback callback) {
        if (callback != null) {
            callback.onLoadStart();
        }
        // The emitter sends exactly one pair and then completes, so on success onLoaded runs
        // before onFinish. If the body throws, RxJava delivers onError and neither onLoaded nor
        // onFinish is called.
        Observable.create(new ObservableOnSubscribe<Pair<Boolean, List<StickerUnit>>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Boolean, List<StickerUnit>>> emitter) {
                Logger.debug(TAG, "initTwitterStickerData start...");
                boolean isAllDownloaded = isAllStickersDownloaded(context);
                if (!isAllDownloaded) {
                    // The result of unpacking becomes the flag directly, without re-running the
                    // info.json check.
                    isAllDownloaded = unpackLocalZip(context);
                    Logger.debug(TAG, "checkTwitterCloudFile failed, then check local zip and unpack zip");
                }

                // Copied because loadStickerUnits returns the helper's own list, which its next
                // call clears and refills.
                List<StickerUnit> stickerUnits = new ArrayList<>(
                        TwitterStickerHelper.getInstance().loadStickerUnits(isAllDownloaded));

                emitter.onNext(new Pair<>(isAllDownloaded, stickerUnits));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<Boolean, List<StickerUnit>>>() {
                               @Override
                               public void accept(Pair<Boolean, List<StickerUnit>> data) {
                                   if (callback != null && data != null) {
                                       callback.onLoaded(data.first, data.second);
                                   }
                                   Logger.debug(TAG, "initTwitterStickerData finished...");
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                if (callback != null) {
                                    callback.onError(throwable);
                                }
                            }
                        },
                        new Action() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFinish();
                                }
                            }
                        });
    }

    /**
     * All four callbacks are invoked from the main-looper handler. onSuccess receives the path
     * value given by DownloadTask.
     */
    public interface DownloadListener {
        void onStart();
        void onProgress(int progress);
        void onFailed(int errorCode, Exception e);
        void onSuccess(String name);
    }

    /**
     * Call order is onLoadStart first, then either onLoaded followed by onFinish, or onError
     * alone.
     */
    public interface StickerInitCallback {
        void onLoadStart();
        void onLoaded(boolean isAllDownloaded, List<StickerUnit> stickerUnits);
        void onError(Throwable throwable);
        void onFinish();
    }
}
