/*
 * Turns a picked Uri into a ready MediaClip for the editor and reports each stage to a Listener.
 * initMediaClipInfo runs an RxJava chain. On an io thread, resolveFilePath finds a readable file
 * and decodeVideoInfo reads its properties. On the main thread, the listener may veto the info,
 * createMediaClip builds the clip and onClipReady receives it. Any exception ends the chain in
 * handleInitError, which turns it into a numeric code for listener.onError.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.exception.VideoTooShortException;
import com.jalralin.instashot.AppErrorException;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.ErrorDescriptions;
import com.jalralin.instashot.data.SessionPrefs;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.VideoUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import unnamed.ImageSize;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import unnamed.SaveReporter;
import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

public class PlayerHelper {
    private Context context;
    private Listener listener;
    /**
     * The shortest accepted clip length, compared in createMediaClip; 1000*1000 = 1000000 by
     * default. It must be nonzero because it is used as a divisor.
     */
    private long minDurationUs = 1000*1000L;
    /**
     * -1 by default; only the value 1 changes behaviour, by sending every file down the image path
     * in decodeVideoInfo.
     */
    private int decodeMode = -1;

    /**
     * The chain calls these in order: onInitStarted at subscription, acceptVideoInfo as a filter,
     * onClipCreated inside createMediaClip, then onClipReady, or onError instead.
     */
    public interface Listener {
        boolean acceptVideoInfo(VideoFileInfo info);
        void onClipCreated(MediaClip clip);
        void onClipReady(MediaClip clip);
        void onError(int statusCode);
        void onInitStarted();
    }

    public PlayerHelper(Context context, @NonNull Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener parameter cannot be null");
        }
        this.context = context;
        this.listener = listener;
    }

    public PlayerHelper(Context context, @NonNull Listener listener, long minDurationUs) {
        if (listener == null) {
            throw new IllegalArgumentException("listener parameter cannot be null");
        }
        this.context = context;
        this.listener = listener;
        this.minDurationUs = minDurationUs;
    }

    /**
     * Chains to the two-argument constructor, so minDurationUs keeps its default here.
     */
    public PlayerHelper(Context context, @NonNull Listener listener, int mode) {
        this(context, listener);
        decodeMode = mode;
    }

    public void initMediaClipInfo(final Uri uri) {
        Logger.info("PlayerHelper", "initMediaClipInfo, uri=" + uri);
        // Nothing runs until subscribe at the end. subscribeOn puts the callable and the first map
        // on an io thread, and observeOn moves everything after it, including the filter,
        // createMediaClip and both subscriber callbacks, to the main thread.
        Observable.fromCallable(new Callable() {
            @Override
            public Object call() {
                return resolvePath();
            }

            public String resolvePath() {
                return PlayerHelper.this.resolveFilePath(uri);
            }
        }).map(new Function() {
            @Override
            public Object apply(Object path) {
                return decode((String) path);
            }

            public VideoFileInfo decode(String path) {
                return PlayerHelper.this.decodeVideoInfo(path);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer() {
            @Override
            public void accept(Object reporter) {
                handleStart((Disposable) reporter);
            }

            public void handleStart(Disposable reporter) {
                // Called when the subscription starts, before any path resolution has finished.
                PlayerHelper.this.listener.onInitStarted();
            }
        }).filter(new Predicate<VideoFileInfo>() {
            @Override
            public boolean test(VideoFileInfo info) {
                // When this returns false the chain completes without a clip, and neither
                // onClipReady nor onError is called.
                return PlayerHelper.this.listener.acceptVideoInfo(info);
            }
        }).map(new Function() {
            @Override
            public Object apply(Object info) {
                return createClip((VideoFileInfo) info);
            }

            public MediaClip createClip(VideoFileInfo info) {
                return PlayerHelper.this.createMediaClip(info);
            }
        }).subscribe(new Consumer() {
            @Override
            public void accept(Object clip) {
                handleClip((MediaClip) clip);
            }

            public void handleClip(MediaClip clip) {
                if (clip != null) {
                    PlayerHelper.this.listener.onClipReady(clip);
                } else {
                    Logger.info("PlayerHelper", "Initializing mediaClipInfo failed.");
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object throwable) {
                // Any throwable from path resolution, decoding or clip creation lands here.
                handleError((Throwable) throwable);
            }

            public void handleError(Throwable throwable) {
                PlayerHelper.this.handleInitError(throwable);
            }
        });
    }

    /**
     * Resolution order: the real path from the Uri, then an image file path, then, if neither
     * names an existing file, a copy of the Uri's data into a temp file.
     */
    private String resolveFilePath(Uri uri) {
        String path = null;

        // A null Uri throws IllegalArgumentException, which handleInitError reports as code 4101
        // because it is not an AppErrorException.
        if (null == uri) {
            Logger.info("PlayerHelper", "initFileInfo failed: uri == null");
            throw new IllegalArgumentException("initFileInfo failed: uri == null");
        }

        // Session state is reset before each load, whether or not the load later succeeds.
        SessionPrefs.resetState(context);
        SessionPrefs.setStateFlag(context, false);

        path = MediaUtils.getRealPathFromUri(context, uri);

        if (path == null) {
            path = MediaUtils.getImageFilePath(context, uri);
            Logger.info("PlayerHelper", "fetcherImagePath, path=" + path);
        }

        if (!FileUtils.fileExists(path)) {
            try {
                path = MediaUtils.copyToTempFile(context, uri);
            } catch (IOException e) {
                // A failed copy is only logged; path keeps its earlier value, and the final
                // existence check decides the outcome.
                e.printStackTrace();
                Logger.error("PlayerHelper", "copy file from uri failed, occur exception", e);
            }
            Logger.info("PlayerHelper", "copyFileFromUri, path=" + path);
        }

        // The source label is chosen after the copy attempt, so a Uri copied to a temp file counts
        // as FileVideoSource; the Uri kinds are checked only when path is still null.
        String previousUri;
        if (path != null) {
            previousUri = "FileVideoSource";
        } else if (MediaUtils.isGooglePhotosUri(uri)) {
            previousUri = "GooglePhotosOnlineVideo";
        } else if (MediaUtils.isSnapchatUri(uri)) {
            previousUri = "SnapchatSource";
        } else {
            previousUri = "OtherVideoSource";
        }

        Analytics.trackEvent(context, "initFileInfo", previousUri, "Start");
        AppPreferences.setVideoSource(context, previousUri);

        if (path != null) {
            SaveReporter.recordSource(FileUtils.getFileExtension(path), "");
        } else {
            SaveReporter.recordSource("Unknown", uri.toString());
        }

        // A null or missing path ends loading with AppErrorException 4096. This can follow a
        // FileVideoSource label when the path is non-null but the file is absent.
        if (path == null || !FileUtils.fileExists(path)) {
            throw new AppErrorException(4096);
        } else {
            return path;
        }
    }

    private VideoFileInfo decodeVideoInfo(String path) {
        VideoFileInfo fileInfo;
        long startTime = System.currentTimeMillis();

        Uri type = PathUtils.pathToUri(path);
        // Video decoding needs a media type other than 0 and a decodeMode other than 1; anything
        // else, including decodeMode 1 for a real video, is read as a still image.
        if (MediaUtils.getMediaType(context, type) != 0 && decodeMode != 1) {
            fileInfo = createVideoFileInfo(context, path);
        } else {
            fileInfo = createImageFileInfo(context, path);
        }

        // Parse time covers both branches; a start at 1000 and an end at 1042 records 42.
        if (fileInfo != null) {
            fileInfo.setParseTimeMs(System.currentTimeMillis() - startTime);
        }

        return fileInfo;
    }

    /**
     * Treats the file as a still image with a fixed duration of 3.0, its size read from the file
     * and its orientation taken from its EXIF rotation. Any exception becomes AppErrorException
     * 12288.
     */
    public static VideoFileInfo createImageFileInfo(Context context, String path) {
        try {
            VideoFileInfo fileInfo = new VideoFileInfo();

            fileInfo.setPath(path);
            fileInfo.setIsImage(true);
            fileInfo.setDuration(3.0);
            fileInfo.setVideoDuration(3.0);
            fileInfo.setHasVideo(true);
            fileInfo.setOrientation(ImageUtils.getExifRotation(fileInfo.getPath()));
            ImageSize imageSize = ImageUtils.getImageSize(fileInfo.getPath());
            fileInfo.setWidth(imageSize.getWidth());
            fileInfo.setHeight(imageSize.getHeight());
            Analytics.trackResult(context, "initImageInfo", AppPreferences.getImageSource(context), "Success");

            return fileInfo;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppErrorException(12288, ErrorDescriptions.getDescription(12288));
        }
    }

    public static VideoFileInfo createVideoFileInfo(Context context, String path) {
        VideoFileInfo fileInfo = new VideoFileInfo();
        fileInfo.setPath(path);

        int status = VideoEditor.getVideoInfo(context, path, fileInfo);
        // Status 1 is the only success value. The info is also accepted only with a video track, a
        // positive width and height, and getDuration()*1000 of at least 500, so a duration of 0.4
        // gives 400 and is rejected.
        if (status != 1) {
            Logger.info("PlayerHelper", "onCreateVideoInfo failed: get video info failed");
            throw new AppErrorException(status, "GetVideoInfo Failed");
        } else if (fileInfo.hasVideo() && fileInfo.getWidth() > 0 && fileInfo.getHeight() > 0
                && !(fileInfo.getDuration() * 1000.0 < 500.0)) {
            Analytics.trackEvent(context, "initVideoInfo", AppPreferences.getVideoSource(context), "Success");
            // The duration is truncated to int before MediaUtils.getDurationRange buckets it.
            SaveReporter.setOriginalDurationRange(MediaUtils.getDurationRange((int) fileInfo.getDuration()));

            return fileInfo;
        } else {
            Logger.info("PlayerHelper", "onCreateVideoInfo failed: Wrong video file");
            // Reached only when status is 1, so the error code carried here is 1.
            throw new AppErrorException(status, "Wrong video file");
        }
    }

    private MediaClip createMediaClip(VideoFileInfo fileInfo) {
        MediaClip clip = new MediaClip();
        // The width is cast to float before dividing, so this is float division: 1920/1080 gives
        // 1.777….
        clip.setAspectRatio((double) ((float) fileInfo.getWidth() / fileInfo.getHeight()));
        clip.setFileInfo(fileInfo);
        // Type 7 is the value updateCurrentClipSpeed in MultipleClipEditPresenter checks for.
        clip.setClipType(7);
        clip.setIndex(-1);
        clip.initialize();
        // Integer division puts the quotient below 1 exactly when the duration is shorter than
        // minDurationUs. With the default 1000000, 800000 gives 0 and is rejected with 4110, while
        // 1500000 gives 1 and passes.
        if (clip.getDurationUs() / minDurationUs < 1) {
            Logger.info("PlayerHelper", "createMediaClip, Video is too short, duration=" + clip.getDurationUs());
            // Only the AppErrorException is thrown; the VideoTooShortException object is created
            // and discarded.
            new VideoTooShortException("Video is too short");
            throw new AppErrorException(4110, "Video is too short");
        } else {
            // onClipCreated fires here, on the main thread, before the chain passes the clip on to
            // onClipReady.
            listener.onClipCreated(clip);
            Logger.info("PlayerHelper", "视频相关信息：" + "\n文件扩展名：" + FileUtils.getFileExtension(fileInfo.getPath()) + ", \n" + fileInfo);
            SaveReporter.recordVideoFormat(fileInfo.getVideoFormat());
            if (fileInfo.getAudioFormat() != null) {
                SaveReporter.recordAudioFormat(fileInfo.getAudioFormat());
            }

            return clip;
        }
    }

    private void handleInitError(Throwable e) {
        Logger.info("PlayerHelper", "初始化视频失败！");
        Logger.info("PlayerHelper", "consumerThrowable: throwable exception:" + e);
        // Errors that are not AppErrorException, such as the null-Uri IllegalArgumentException,
        // all map to 4101 and skip the error reporter.
        if (!(e instanceof AppErrorException)) {
            Analytics.trackResult(context, "initFileInfo", AppPreferences.getVideoSource(context), "ERROR_LOAD_VIDEO_OTHER_EXCEPTION");
            listener.onError(4101);
            return;
        }

        AppErrorException appErrorException = (AppErrorException) e;
        SaveReporter.recordError(VideoUtils.getErrorName(appErrorException.getErrorCode()));
        Analytics.trackResult(context, "initFileInfo", AppPreferences.getVideoSource(context), VideoUtils.getErrorName(appErrorException.getErrorCode()));
        // 4353 only adds a log line; it is recorded, reported and forwarded like any other code.
        if (appErrorException.getErrorCode() == 4353) {
            Logger.info("PlayerHelper", "初始化视频失败：获取视频相关信息失败");
        }
        // The reporter receives a new Exception whose message carries the code, because the
        // original throwable stays inside the chain.
        ErrorReporter.reportError(context, new Exception("Fake Exception:Failed to init:" + appErrorException.getErrorCode()), false, null, false);
        listener.onError(appErrorException.getErrorCode());
    }
}
