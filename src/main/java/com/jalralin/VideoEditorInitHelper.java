/*
 * Resets the video editor to a clean state and can reopen a finished result screen. Constructing a
 * VideoEditorInitHelper does all the reset work. Unless created for the editor, it first closes
 * any open VideoEditActivity. It then starts stale-file deletion on a plain thread and
 * render-cache setup on an RxJava io thread. While those run, it clears clip managers, selection,
 * thumbnails and a set of editor preferences on the calling thread. The background tasks are not
 * awaited and may finish after the constructor returns. The static openPendingResult is separate:
 * it launches VideoResultActivity for the last saved media when a process whose name ends with
 * ":videoprocess" is running.
 */
package com.jalralin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import com.jalralin.baseutils.cache.CacheConfig;
import com.jalralin.baseutils.cache.CacheManager;
import com.jalralin.baseutils.cache.RenderCache;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.VideoResultActivity;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.PurchasePrefs;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.VideoThumbnailCache;
import com.zenvafen.filepicker.MediaLoaderManager;
import com.welrolin.screenrecorder.widget.ActivityStack;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import unnamed.VideoSelectionHelper;

/**
 * 视频编辑器初始化
 */
public class VideoEditorInitHelper {

    /**
     * Application context used for the singletons and preferences; the original context is kept in
     * activityContext so initializeEditor can pass it to MediaLoaderManager.destroy when it is a
     * FragmentActivity.
     */
    private Context appContext;
    private Context activityContext;

    public VideoEditorInitHelper(Context context) {
        this(context, false);
    }

    /**
     * When isEditor is true an existing VideoEditActivity is left running; otherwise it is
     * finished before the reset.
     */
    public VideoEditorInitHelper(Context context, boolean isEditor) {
        this.activityContext = context;
        this.appContext = context.getApplicationContext();
        if (!isEditor) {
            ActivityStack.getInstance().finishActivity(VideoEditActivity.class);
        }

        initializeEditor();
    }

    private void initializeEditor() {
        // Cleanup and cache setup are started first so they overlap with the synchronous resets
        // below.
        cleanCacheInBackground();

        renderBackgroundAsync(appContext);
        VideoThumbnailCache.getInstance().clearMemory();

        AppPreferences.setDefaultSpeed(appContext, 1.0f);
        ItemManager.getInstance(appContext).release();
        AppPreferences.setOutputPath(appContext, null);
        MediaClipManager.getInstance(appContext).clearClips();
        VideoSelectionHelper.getInstance().releaseSelection();
        // The loader is destroyed only for a FragmentActivity context; with an application or any
        // other context this step is skipped.
        if (activityContext instanceof FragmentActivity) {
            MediaLoaderManager.getInstance().destroy((FragmentActivity) activityContext);
        }

        ClipManager.getInstance(appContext).releaseClips();
        AppPreferences.setTempPath(appContext, null);
        AudioClipManager.getInstance(appContext).clearClips();

        AppPreferences.setLastFilterName(appContext, null);
        AppPreferences.setEditorPage(appContext, 0);
        AppPreferences.setBackgroundPath(appContext, null);
        AppPreferences.setTexturePath(appContext, null);
        // TimeUnit turns 3 seconds into 3,000,000 microseconds, which is the value stored.
        AppPreferences.setMinDuration(appContext, TimeUnit.SECONDS.toMicros(3));

        AppPreferences.setCurrentClipIndex(appContext, -1);
        AppPreferences.setBackgroundColor(appContext, Color.BLACK);
        GraphicsConfigFacade.setTextAnimationProperty(appContext, null);
        GraphicsConfigFacade.setStickerAnimationProperty(appContext, null);
    }

    private void cleanCacheInBackground() {
        final Context context = appContext.getApplicationContext();
        // Runs on a new unnamed thread with the application context; nothing waits for it or
        // reports its result.
        new Thread(() -> cleanStaleFiles(context)).start();
    }

    /**
     * Deletes matching files from the log, filter, filter-cache, sound and crash directories, in
     * that order; each predicate receives the directory and the file name, and only the name is
     * tested.
     */
    private static void cleanStaleFiles(Context context) {
         FileUtils.deleteFilesInDirectory(context, MediaUtils.getLogDir(context), VideoEditorInitHelper::isZipFile, false);

         FileUtils.deleteFilesInDirectory(context, MediaUtils.getFilterDir(context), null, false);

         FileUtils.deleteFilesInDirectory(context, AppPreferences.getFilterCacheDir(context), VideoEditorInitHelper::isFilterCacheFile, true);

         FileUtils.deleteFilesInDirectory(context, MediaUtils.getSoundDir(context), VideoEditorInitHelper::isTempFile, true);

         FileUtils.deleteFilesInDirectory(context, MediaUtils.getCrashDir(context), VideoEditorInitHelper::isDumpFile, false);
    }

    private static boolean isZipFile(File ignored, String filename) {
        return filename.endsWith(".zip");
    }

    /**
     * Both checks must hold: ".filter.filter12.jpg" matches, while ".filter.filter12.png" or
     * "x.filter.filter.jpg" does not.
     */
    private static boolean isFilterCacheFile(File ignored, String filename) {
        return filename.startsWith(".filter.filter") && filename.endsWith(".jpg");
    }

    /**
     * Matches by prefix only, so any extension passes, e.g. ".instashot_tmp_a.m4a".
     */
    private static boolean isTempFile(File ignored, String filename) {
        return filename.startsWith(".instashot_tmp_");
    }

    private static boolean isDumpFile(File ignored, String filename) {
        return filename.endsWith(".dmp");
    }

    private void renderBackgroundAsync(Context context) {
        // fromCallable runs renderBackground on the io scheduler; start and completion are logged
        // on the main thread, and no error handler is attached.
        Observable.fromCallable(() -> renderBackground(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(VideoEditorInitHelper::onBackgroundStart)
                .doOnComplete(VideoEditorInitHelper::onBackgroundDone)
                .subscribe();
    }

    /**
     * Any Throwable from opening the cache is printed and swallowed, and true is always returned.
     * The observable therefore always emits and completes, and the completion log appears even
     * when opening failed. RxJava's fromCallable rejects a null result, so a non-null value is
     * required.
     */
    private static Boolean renderBackground(Context context) {
        try {
            final CacheConfig.ImageCacheParams params = CacheManager.getCacheParams(context, "backgroundRender", true);
            RenderCache.getInstance().openCache(params.file.getAbsolutePath(), 1, 1, params.diskCacheSize);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    private static void onBackgroundStart(Disposable ignore) {
        Logger.info("MainActivity", "start setup background");
    }

    private static void onBackgroundDone() {
        Logger.info("MainActivity", "setup background completed");
    }

    /**
     * 重新操作完成的结果
     */
    public static boolean openPendingResult(Context context) {
        System.currentTimeMillis();
        MediaInfo lastMedia = AppPreferences.getLastMediaInfo(context);
        // Returns false when no last media is stored or the purchase state is 0 or higher, so only
        // a negative state goes on to the process check.
        if (lastMedia == null || PurchasePrefs.getPurchaseState(context) >= 0) {
            return false;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // At least two running-process entries are needed; a null or single-entry list returns
        // false.
        if (processes == null || processes.size() <= 1) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The first process whose name ends with ":videoprocess" decides the result; the
            // remaining entries are not examined.
            if (info.processName.endsWith(":videoprocess")) {
                return startResultActivity(context, lastMedia.outputPath);
            }
        }

        return false;
    }

    /**
     * Passes the path under "Key.Save.File.Path". Any exception from startActivity, such as
     * starting from a non-activity context without a new-task flag, is printed and returned as
     * false.
     */
    private static boolean startResultActivity(Context context, String savePath) {
        try {
            Intent intent = new Intent();
            intent.putExtra("Key.Save.File.Path", savePath);
            intent.setClass(context, VideoResultActivity.class);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
