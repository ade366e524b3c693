/*
 * Downloads a sticker pack archive and turns it into an unpacked folder. startDownload posts a
 * start message, then queues a DownloadTask whose DownloadCallback is bound to that one item. On
 * the worker thread the callback renames the temp file to the item's zip path, unzips it, and
 * posts a success or error message to mainHandler. mainHandler updates the item's progress, logs
 * analytics and calls whatever listener downloadListeners holds for the item at that moment. A
 * listener therefore has to be registered with addListener before messages arrive to receive them.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.jalralin.baseutils.cache.ThreadPools;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.ZipUtils;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.store.bean.StoreBean;
import com.cc.promote.utils.NetworkUtils;

import java.io.File;
import java.util.Map;

/**
 * Download lifecycle for sticker packs: network work runs on ThreadPools.DOWNLOAD_EXECUTOR, and every
 * listener callback is delivered on the main looper through mainHandler.
 */
public class AnimationStickerDownloadHelper {
    /**
     * Message codes for mainHandler; they only need to differ from each other. PROGRESS carries
     * the percentage in arg1, and ERROR carries the task's error code in arg1, or -1 when renaming
     * or unzipping failed.
     */
    private static final int DOWNLOAD_START = 17;
    private static final int DOWNLOAD_PROGRESS = 18;
    private static final int DOWNLOAD_SUCCESS = 19;
    private static final int DOWNLOAD_ERROR = 20;

    private static AnimationStickerDownloadHelper instance;

    /**
     * Created on the first call and reused by every later call.
     */
    public static AnimationStickerDownloadHelper getInstance() {
        if (instance == null) {
            instance = new AnimationStickerDownloadHelper();
        }
        return instance;
    }

    private AnimationStickerDownloadHelper() {
    }

    public interface AnimationStickerDownloadListener {
        void onStart(StoreBean item);

        void onProgress(StoreBean item, int progress);

        void onError(StoreBean item, int errorCode, Exception e);

        void onSuccess(StoreBean item);
    }

    /**
     * One listener per item, keyed by the item itself; a second addListener for an equal item
     * replaces the first. It is read when each message is handled, so removing a listener
     * mid-download silences the remaining callbacks for that item.
     */
    private Map<StoreBean, AnimationStickerDownloadListener> downloadListeners = new ArrayMap<>();
    /**
     * Must stay declared above mainHandler: field initializers run in textual order, and
     * mainHandler's initializer reads context.getMainLooper().
     */
    private Context context = AppContext.getContext();

    public void addListener(StoreBean item, AnimationStickerDownloadListener listener) {
        if (item == null) {
            return;
        }
        downloadListeners.put(item, listener);
    }

    public void removeListener(StoreBean item) {
        if (item == null) {
            return;
        }
        downloadListeners.remove(item);
    }

    /**
     * tempPath comes from the caller's context, while DownloadCallback builds the zip and unzip
     * paths from the field context. The start message is queued before the task is submitted, so
     * onStart is handled ahead of any progress message from the worker.
     */
    public void startDownload(Context context, StoreBean item, AnimationStickerDownloadListener listener) {
        if (item == null) {
            return;
        }
        // The listener argument only lets the download proceed; callbacks are delivered to the
        // listener registered for the item through addListener.
        if (listener == null) {
            return;
        }
        String tempPath = item.getTempPath(context);

        if (mainHandler != null) {
            mainHandler.obtainMessage(DOWNLOAD_START, item).sendToTarget();
        }
        Logger.d("AnimationStickerDownloadHelper", "downloadUrl=" + item.getUrl());
        ThreadPools.DOWNLOAD_EXECUTOR.execute(new DownloadTask(item.getUrl(), tempPath, new DownloadCallback(item)));
    }

    private Handler mainHandler = new Handler(context.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message posted by this class carries the StoreBean in obj.
            final StoreBean item = (StoreBean) msg.obj;

            final AnimationStickerDownloadListener listener = downloadListeners.get(item);
            switch (msg.what) {
                case DOWNLOAD_START:
                    // The start time stamped here is what the success branch measures against.
                    item.setProgress(0);
                    item.setStartTime(System.currentTimeMillis());
                    Analytics3.logEvent("Start", "AnimationSticker:" + item.getId(), false);
                    if (listener != null) {
                        listener.onStart(item);
                    }
                    Logger.d("AnimationStickerDownloadHelper", "AnimationSticker Download start:" + item.getId());

                    break;
                case DOWNLOAD_PROGRESS:
                    int progress = msg.arg1;
                    item.setProgress(progress);
                    if (listener != null) {
                        listener.onProgress(item, progress);
                    }

                    break;
                case DOWNLOAD_SUCCESS:
                    item.setProgress(100);
                    // Whole seconds, truncated: a start at 1000 ms and success at 4500 ms gives
                    // 3500 / 1000 = 3.
                    long interval = (System.currentTimeMillis() - item.getStartTime()) / 1000;
                    Analytics3.logEvent("Success", String.valueOf(interval), false);
                    Analytics3.logValue("AnimationSticker:" + item.getId(), String.valueOf(interval), false);
                    if (listener != null) {
                        listener.onSuccess(item);
                    }
                    Logger.d("AnimationStickerDownloadHelper", "AnimationSticker Download success:" + item.getId());

                    break;
                case DOWNLOAD_ERROR:
                    // Progress -1 marks the item as failed, distinct from the 0..100 range used
                    // otherwise.
                    item.setProgress(-1);
                    String msgStr = "";
                    // The analytics reason is NO_NETWORK when the device is offline; otherwise it
                    // is built from msg.obj.
                    if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
                        if (msg.obj != null) {
                            msgStr = msg.obj.getClass().getName();
                        } else {
                            msgStr = "null";
                        }
                    } else {
                        msgStr = "NO_NETWORK";
                    }
                    Analytics3.logEvent("Failed", "AnimationSticker:" + msgStr, false);
                    Analytics3.logError("AnimationSticker", msgStr, false);
                    if (listener != null) {
                        // arg1 is the code from DownloadTask, or -1 from onSuccess; the exception
                        // is the one DownloadCallback stored on the item before posting.
                        listener.onError(item, msg.arg1, item.getException());
                    }
                    Logger.d("AnimationStickerDownloadHelper", "AnimationSticker Download failed, errorMsg:" + msgStr);
                    break;
            }
        }
    };

    /**
     * Runs on the download executor thread. It only writes to the item and posts messages, leaving
     * all listener calls to mainHandler on the main thread.
     */
    private class DownloadCallback implements DownloadTask.Callback {
        StoreBean item;

        public DownloadCallback(StoreBean item) {
            this.item = item;
        }

        @Override
        public void onProgress(int progress) {
            // arg1 holds the percentage; arg2 is unused and set to -1.
            mainHandler.obtainMessage(DOWNLOAD_PROGRESS, progress, -1, item).sendToTarget();
        }

        @Override
        public void onSuccess(String tempPath) {
            String zipPath = item.getZipPath(context);
            String zipDirPath = item.getUnzipDir(context);

            // Success requires three steps in order: the temp file exists, it is renamed to the
            // zip path, and the zip extracts into the unzip dir. If the temp file is missing,
            // rename is never attempted.
            if (FileUtils.exists(tempPath) && FileUtils.rename(new File(tempPath), new File(zipPath))) {
                //解压
                boolean success = ZipUtils.unzip(new File(zipPath), new File(zipDirPath));
                if (success) {
                    mainHandler.obtainMessage(DOWNLOAD_SUCCESS, 100, -1, item).sendToTarget();
                    return;
                }
            }

            // A failed rename and a failed unzip are reported the same way, with this exception
            // and error code -1.
            item.setException(new Exception("renameTempFileFailed"));
            mainHandler.obtainMessage(DOWNLOAD_ERROR, -1, -1, item).sendToTarget();
        }

        @Override
        public void onFailed(int code, Exception e) {
            Logger.e("AnimationStickerDownloadHelper", "downloadFailed", e);
            // The exception is stored before the message is sent, so the main-thread handler can
            // read it back through getException.
            item.setException(e);
            mainHandler.obtainMessage(DOWNLOAD_ERROR, code, -1, item).sendToTarget();
        }
    }

}
