/*
 * Decodes video frames in the background and feeds them, along with single-thumbnail results, into
 * VideoThumbnailCache, and also answers cache lookups for clips. The schedule methods put
 * ExtractTask objects into pendingTasks (keyed by path plus start time), or put a batch runnable
 * into pendingRunnables, and then start one extract loop. That loop picks the most recently
 * accessed task and asks a RangeCache which time ranges are still missing. It decodes each missing
 * range with MediaExtractor and MediaCodec onto an OutputSurface. QueueItems arriving through
 * enqueueRequest go into a bounded blocking queue that a request thread drains into the cache, and
 * FrameListeners are then notified on a callback thread. init must run before any item is
 * enqueued, because it creates that queue and starts the request loop.
 */
package com.jalralin.extractVideo;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.exception.ExtractVideoException;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.FfmpegThumbnailInfo;
import com.jalralin.track.seekbar.CellItemHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExtractMpegFrames {
    /**
     * Set only by init through detectLowRam, which in this code always returns false.
     */
    private static boolean lowRam;
    /**
     * Static, set by init; loadThumbnail uses it to decode images, and the thumbnail loop uses it
     * for MediaClipManager lookups.
     */
    private static Context appContext;
    /**
     * True while an extract loop is submitted or running. startExtractLoop uses it to avoid a
     * second loop, and doExtract polls it to stop decoding early.
     */
    private volatile boolean isExtracting;
    private static int sCounter;
    /**
     * Created once in init with a capacity taken from ExtractSettings. put blocks when the queue
     * is full, so a producer waits until the request loop catches up.
     */
    private LinkedBlockingQueue requestQueue;
    /**
     * Scheduled tasks of both types that have not been handled yet, keyed by buildKey(path,
     * startTime). Key-frame and normal tasks share this map, so one key holds only one task.
     */
    private Map<String, ExtractTask> pendingTasks;
    /**
     * Batch jobs from scheduleExtracts, newest at index 0. The extract loop runs only the first
     * entry and clears the rest.
     */
    private List<Runnable> pendingRunnables;
    // Keyframe pipeline structures
    private Map<String, ExtractTask> keyFrameTaskMap;
    /**
     * Records, per path, which time ranges have already been decoded as key frames, so
     * missingRanges skips them.
     */
    private RangeCache keyFrameSampler;
    /**
     * Guards compound read-then-clear steps on pendingTasks and pendingRunnables between the
     * extract loop and the cancel methods.
     */
    private final byte[] lock = new byte[0];
    /**
     * Each single-thread executor serialises one kind of work: extraction, the request queue,
     * thumbnail requests, listener callbacks and async image loads. reset uses the cached pool.
     */
    private ExecutorService extractExecutor;
    private ExecutorService requestExecutor;
    private ExecutorService frameExecutor;
    private ExecutorService callbackExecutor;
    private ExecutorService bitmapExecutor;

    /**
     * Clips whose async thumbnail load is in flight. A second request for the same clip is ignored
     * until the first one finishes.
     */
    private Map<MediaClip, BitmapCallback> pendingBitmaps;
    private ExecutorService cachedExecutor;
    /**
     * Normal (type 2) tasks that are decoding right now, keyed like keyFrameTaskMap. Cancel calls
     * reach running tasks through this map.
     */
    private Map<String, ExtractTask> extractTaskMap;
    /**
     * Decode failures per exact file path. Five failures flip enabled to false, which
     * isDecoderEnabled then reports.
     */
    private Map<String, FailureRecord> failureMap;
    /**
     * Range record for normal frames, the type-2 counterpart of keyFrameSampler.
     */
    private RangeCache normalSampler;
    /**
     * One MediaExtractor per path, kept open across tasks and released only in releaseTasks.
     * Because of this reuse, doExtract always seeks before it reads.
     */
    private Map<String, ExtractorHolder> extractorCache;
    /**
     * Guarded by synchronising on the list itself.
     */
    private final List<FrameListener> frameListeners;
    /**
     * Replaced on every requestThumbnail call, so all queued requests report to the most recent
     * caller's callback.
     */
    private FrameCallback frameCallback;

    private static ExtractMpegFrames instance;

    static {
        // Loads the native code behind readPixel. A failure is only logged, so the class still
        // loads, but calling readPixel would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("nativewindow");
        } catch (UnsatisfiedLinkError e) {
            Log.e("ExtractMpegFrames", "nativewindow not loaded", e);
        }
        sCounter = 0;
    }

    /**
     * Lazily creates the shared instance. The constructor is private, so this is the only way to
     * obtain it.
     */
    public static ExtractMpegFrames getInstance() {
        if (instance == null) {
            synchronized (ExtractMpegFrames.class) {
                if (instance == null) {
                    instance = new ExtractMpegFrames();
                }
            }
        }
        return instance;
    }

    /**
     * Builds executors and maps only. No context is needed here; init still has to be called
     * before frames flow.
     */
    private ExtractMpegFrames() {
        this.extractTaskMap = new ConcurrentHashMap<>();
        this.cachedExecutor = Executors.newCachedThreadPool();
        this.frameExecutor = Executors.newSingleThreadExecutor();
        this.requestExecutor = Executors.newSingleThreadExecutor();
        this.callbackExecutor = Executors.newSingleThreadExecutor();
        this.bitmapExecutor = Executors.newSingleThreadExecutor();
        this.pendingBitmaps = new ConcurrentHashMap<>();

        this.pendingTasks = new ConcurrentHashMap<>();
        this.pendingRunnables = Collections.synchronizedList(new ArrayList<Runnable>());
        this.extractExecutor = Executors.newSingleThreadExecutor();
        this.failureMap = new ConcurrentHashMap<>();
        this.normalSampler = new RangeCache(false);
        this.extractorCache = new ConcurrentHashMap<>();
        this.keyFrameTaskMap = new ConcurrentHashMap<>();
        this.keyFrameSampler = new RangeCache(true);
        this.frameListeners = new ArrayList<>();
    }

    /**
     * Order matters: settings are started before computeCapacity sizes the queue. The null check
     * means repeated init calls refresh the context but never start a second request loop.
     */
    public void init(Context context) {
        appContext = context;
        lowRam = detectLowRam(context);
        ExtractSettings.getInstance().start11(context);
        VideoThumbnailCache.getInstance().init(context);
        ExtractHelper.getInstance().init(context);

        if (requestQueue == null) {
            requestQueue = new LinkedBlockingQueue<>(ExtractSettings.getInstance().computeCapacity());
            requestExecutor.execute(requestLoop);
        }
    }

    public boolean isLowRam() {
        return lowRam;
    }

    /**
     * Null and already-registered listeners are ignored.
     */
    public void addFrameListener(FrameListener listener) {
        synchronized (frameListeners) {
            if (listener != null && !frameListeners.contains(listener)) {
                frameListeners.add(listener);
            }
        }
    }

    public boolean hasFrameListener(FrameListener listener) {
        synchronized (frameListeners) {
            return frameListeners.contains(listener);
        }
    }

    public void removeFrameListener(FrameListener listener) {
        synchronized (frameListeners) {
            if (listener != null && frameListeners.contains(listener)) {
                frameListeners.remove(listener);
            }
        }
    }

    /**
     * Snapshots the listeners under the lock and calls them outside it, so a listener may add or
     * remove listeners without a ConcurrentModificationException. The single callback thread keeps
     * events in order. Because the try wraps the whole loop, a throwing listener skips the
     * listeners after it for that event.
     */
    private void notifyFrameListeners(final MediaClip media, final long drawPts, final int type, final boolean isAllFinished) {
        if (media == null) return;
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List items = new ArrayList<>();
                synchronized (frameListeners) {
                    for (int i = 0; i < frameListeners.size(); i++) {
                        items.add(new WeakReference(frameListeners.get(i)));
                    }
                }

                try {
                    for (int i = 0; i < items.size(); i++) {
                        FrameListener listener = (FrameListener) ((WeakReference) items.get(i)).get();
                        if (listener != null) {
                            listener.onFrameReady(media, drawPts, type, isAllFinished);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    new ExtractVideoException(e);
                }
            }
        });
    }

    /**
     * For example, "/sdcard/a.mp4" and 2000000 give "/sdcard/a.mp4/2000000" on Android. The cancel
     * methods match running tasks by whether the key contains the path.
     */
    private String buildKey(String path, long pts) {
        return path + File.separator + pts;
    }

    /**
     * The ThumbnailData field named rotation carries the frame type here: 2 for normal frames, 1
     * for key frames (see requestKeyFrame).
     */
    public void requestFrame(String path, long time, VideoThumbnailCache.ThumbnailData data) {
        if (!TextUtils.isEmpty(path) && data != null) {
            data.rotation = 2;
            VideoThumbnailCache.getInstance().putBitmap(path, time, data);
        }
    }

    /**
     * Needs a clip with a URI and passes the clip's start and end times along with the lookup
     * time. The sibling getters below follow the same pattern against different cache methods.
     */
    public Bitmap getFrame(MediaClip media, long time) {
        if (media != null && media.getUri() != null) {
            return VideoThumbnailCache.getInstance().getBitmap(media.getPath(), time, media.getStartTime(), media.getEndTime());
        }
        return null;
    }

    public Bitmap getKeyFrame(MediaClip media, long time) {
        if (media != null && media.getUri() != null) {
            return VideoThumbnailCache.getInstance().getSmallBitmap(media.getPath(), time, media.getStartTime(), media.getEndTime());
        }
        return null;
    }

    public void requestKeyFrame(String path, long time, VideoThumbnailCache.ThumbnailData data) {
        if (!TextUtils.isEmpty(path) && data != null) {
            data.rotation = 1;
            VideoThumbnailCache.getInstance().putSmallBitmap(path, time, data);
        }
    }

    public Bitmap getClosestFrame(MediaClip media, long time) {
        if (media != null && media.getUri() != null) {
            return VideoThumbnailCache.getInstance().getBitmapWithDisk(media.getPath(), time, media.getStartTime(), media.getEndTime());
        }
        return null;
    }

    public Bitmap getClosestKeyFrame(MediaClip media, long time) {
        if (media != null && media.getUri() != null) {
            return VideoThumbnailCache.getInstance().getStoredBitmap(media.getPath(), time, media.getStartTime(), media.getEndTime());
        }
        return null;
    }

    /**
     * Unlike the other getters, this does no null checks; the path and bounds go straight to the
     * cache.
     */
    public Bitmap getFrameInRange(String path, long time, long startTime, long endTime) {
        return VideoThumbnailCache.getInstance().getMemoryOnlyBitmap(path, time, startTime, endTime);
    }

    /**
     * Checks the cache at time 0 first. On a miss it decodes the file scaled down by
     * computeSampleSize, so 1920x1080 asks for 480x270. Odd sizes, or a bitmap without a config,
     * are centre-cropped to even ARGB_8888 dimensions, so 481x271 becomes 482x272. The result is
     * stored at time 0 with the clip's original width and height, so the next call hits the cache.
     */
    public Bitmap loadThumbnail(MediaClip media) {
        if (media != null && media.getUri() != null) {
            String path = media.getUri().getPath();
            Bitmap bitmap = getFrame(media, 0L);
            if (bitmap == null) {
                int width = media.getMediaInfo().getWidth();
                int height = media.getMediaInfo().getHeight();
                int sampleSize = computeSampleSize(width, height);
                bitmap = ImageUtils.decodeScaledFile(appContext, width / sampleSize, height / sampleSize, path, true);
                if (bitmap != null
                        && (bitmap.getConfig() == null || bitmap.getWidth() % 2 != 0 || bitmap.getHeight() % 2 != 0)) {
                    Bitmap evenBitmap = ImageUtils.cropCenterBitmap(bitmap, bitmap.getWidth() + bitmap.getWidth() % 2,
                            bitmap.getHeight() + bitmap.getHeight() % 2, Bitmap.Config.ARGB_8888);
                    if (evenBitmap != null) {
                        bitmap.recycle();
                        bitmap = evenBitmap;
                    }
                }
                VideoThumbnailCache.ThumbnailData data = new VideoThumbnailCache.ThumbnailData();
                data.bitmap = bitmap;
                data.format = media.getMediaInfo().getWidth();
                data.byteSize = media.getMediaInfo().getHeight();
                data.filePath = path;
                data.quality = 100;
                VideoThumbnailCache.getInstance().putBitmap(path, 0L, data);
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Runs on bitmapExecutor and calls back on that thread, not the caller's. The pending entry is
     * removed after onBitmap returns.
     */
    public void loadThumbnailAsync(final MediaClip media, final BitmapCallback callback) {
        if (callback != null && media != null && media.getUri() != null) {
            if (!pendingBitmaps.containsKey(media)) {
                pendingBitmaps.put(media, callback);
                bitmapExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = loadThumbnail(media);
                        callback.onBitmap(media, bitmap);
                        pendingBitmaps.remove(media);
                    }
                });
            }
        }
    }

    /**
     * Marks every task cancelled, so doExtract leaves at its next check, and empties the map. It
     * then releases every cached extractor for all paths and clears the range record, so those
     * ranges count as missing again.
     */
    private void releaseTasks(Map<String, ExtractTask> map, RangeCache cache) {
        if (map != null && cache != null) {
            for (Map.Entry<String, ExtractTask> entry : map.entrySet()) {
                ExtractTask task = map.get(entry.getKey());
                if (task != null) {
                    task.cancelled.set(true);
                }
                map.remove(entry.getKey());
            }
            try {
                for (Map.Entry<String, ExtractorHolder> entry : extractorCache.entrySet()) {
                    ExtractorHolder holder = extractorCache.get(entry.getKey());
                    if (holder != null && holder.extractor != null) {
                        holder.extractor.release();
                    }
                    extractorCache.remove(entry.getKey());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cache.clear();
        }
    }

    /**
     * Runs asynchronously and returns before anything is released. The second releaseTasks call
     * finds extractorCache already empty.
     */
    public void reset(final boolean clearCache) {
        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                releaseTasks(extractTaskMap, normalSampler);
                releaseTasks(keyFrameTaskMap, keyFrameSampler);
                if (clearCache) {
                    VideoThumbnailCache.getInstance().clearAll();
                }
            }
        });
    }

    /**
     * Runs forever on requestExecutor. take blocks until an item arrives; an interrupt leaves item
     * null and the loop simply retries.
     */
    private Runnable requestLoop = new Runnable() {

        @Override
        public void run() {
            QueueItem item;
            while (true) {
                item = null;
                try {
                    item = (QueueItem) requestQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (item == null) continue;

                // Finish markers carry no bitmap and only notify listeners with isAllFinished set
                // to true.
                if (item.isFinished) {
                    notifyFrameListeners(item.media, item.time, item.mode, true);
                    continue;
                }

                if (item.bitmap == null) continue;

                // The cache entry reuses ThumbnailData fields: quality holds the settings' thread
                // count, and format and byteSize hold width and height. The bitmap is cached
                // before listeners are notified, so a listener that queries the cache finds it.
                VideoThumbnailCache.ThumbnailData data = new VideoThumbnailCache.ThumbnailData();
                data.bitmap = item.bitmap;
                data.quality = ExtractSettings.getInstance().getThreadCount();
                data.format = item.width;
                data.byteSize = item.height;
                data.rotation = item.mode;
                if (item.mode == 1) {
                    requestKeyFrame(item.media.getPath(), item.time, data);
                } else {
                    requestFrame(item.media.getPath(), item.time, data);
                }

                notifyFrameListeners(item.media, item.time, item.mode,false);
            }
        }
    };

    /**
     * Set by requestThumbnail and cleared by stopThumbnailLoading or when the loop ends. While it
     * is true, the extract loop drops tasks instead of decoding them.
     */
    private volatile boolean isLoadingThumbnails = false;
    private final byte[] thumbnailLock = new byte[0];
    /**
     * Newest request at index 0.
     */
    private List<ThumbnailRequest> thumbnailRequests = Collections.synchronizedList(new ArrayList<ThumbnailRequest>());
    /**
     * Serves only the newest request each pass and clears the rest, so older requests are dropped
     * without a callback. The loop ends once the list is empty.
     */
    private Runnable thumbnailLoop = new Runnable() {

        @Override
        public void run() {
            while (isLoadingThumbnails) {
                try {
                    if (thumbnailRequests.size() == 0) {
                        break;
                    }
                    ThumbnailRequest temp = null;
                    synchronized (thumbnailLock) {
                        if (thumbnailRequests.size() > 0) {
                            temp = thumbnailRequests.get(0);
                        }
                    }

                    thumbnailRequests.clear();

                    if (temp == null) break;

                    // A clip missing from MediaClipManager is skipped without a callback.
                    MediaClip media = MediaClipManager.getInstance(appContext).getClip(temp.mediaId);
                    if (media == null || media.getUri() == null) {
                        continue;
                    }
                    Bitmap b = null;

                    if (media.getMediaInfo().isImage()) {
                        b = loadThumbnail(media);
                    } else {
                        CellItemHelper cell = new CellItemHelper();
                        // For example, 1280x720 gives a sample size of 4, so the requested frame
                        // is 320x180, which is already even.
                        int sampleSize = computeSampleSize(temp.width, temp.height);
                        int aw = roundUpEven(temp.width / sampleSize);
                        int ah = roundUpEven(temp.height / sampleSize);

                        MediaMetadataRetriever mmr = null;

                        try {
                            FfmpegThumbnailInfo ti = cell.getFrameAtTime(temp.path, temp.frameTime, 1.0F, aw, ah);
                            if (ti != null && ti.bitmap != null) {
                                b = ti.bitmap;
                            } else {
                                // Fallback when CellItemHelper gives no bitmap.
                                // MediaMetadataRetriever takes the time in microseconds and
                                // returns a full-size frame, which is scaled by the same sample
                                // size. It is made even only when scaling happened.
                                mmr = new MediaMetadataRetriever();
                                mmr.setDataSource(temp.path);
                                b = mmr.getFrameAtTime(temp.frameTime);
                                if (b != null) {
                                    if (sampleSize != 1) {
                                        b = Bitmap.createScaledBitmap(b, b.getWidth() / sampleSize, b.getHeight() / sampleSize, true);
                                        if (b != null) {
                                            if (b.getConfig() == null || (b.getWidth() % 2 != 0) || (b.getHeight() % 2 != 0)) {
                                                Bitmap tmp = ImageUtils.cropCenterBitmap(b, b.getWidth() + b.getWidth() % 2,
                                                        b.getHeight() + b.getHeight() % 2, Bitmap.Config.ARGB_8888);

                                                if (tmp != null) {
                                                    b.recycle();
                                                    b = tmp;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            new ExtractVideoException(e);
                        } finally {
                            // The retriever is released whether decoding succeeded or threw.
                            if (mmr != null) {
                                try {
                                    mmr.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    try {
                        // Re-checks the flag, so a stop during decoding suppresses delivery. Null
                        // bitmaps are never delivered, and the callback runs on frameExecutor.
                        if (isLoadingThumbnails) {
                            if (frameCallback != null && b != null) {
                                frameCallback.onFrame(temp.mediaId, temp.requestId, b);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            isLoadingThumbnails = false;
        }
    };

    /**
     * Records the decoded span from task.startTime to the last presented timestamp in the sampler
     * of the task's type; other types record nothing. It then enqueues a finish marker, which
     * blocks if the queue is full. For example, startTime 2,000,000 and a last pts of 7,500,000
     * log a section of 5, which is whole seconds.
     */
    private void finishExtract(ExtractTask task, long presentationTimeUs) {
        if (task == null || task.media == null) return;

        if (task.type == 2) {
            normalSampler.addRange(task.path, task.startTime, presentationTimeUs, task.rangeStart, task.rangeEnd);
        } else if (task.type == 1) {
            keyFrameSampler.addRange(task.path, task.startTime, presentationTimeUs, task.rangeStart, task.rangeEnd);
        }

        long videoSectionMs = (presentationTimeUs - task.startTime) / 1000 / 1000;
        long id = Thread.currentThread().getId();

        Log.e("ExtractMpegFrames", "id = " + id + ", doExtract end " +
                formatTime(task.startTime) + " -- " + formatTime(presentationTimeUs)
                + ", videoSection = " + videoSectionMs);

        ExtractMpegFrames.QueueItem notify = new ExtractMpegFrames.QueueItem();
        notify.media = task.media;
        notify.isFinished = true;
        notify.time = presentationTimeUs;
        notify.mode = task.type;
        this.enqueueRequest(notify);
    }

    /**
     * Runs on extractExecutor while isExtracting is set and work is pending. Each pass runs the
     * newest batch runnable, snapshots pendingTasks, and decodes the missing ranges of the most
     * recently accessed task. That task then leaves pendingTasks, so the next pass picks the next
     * one.
     */
    private Runnable extractLoop = new Runnable() {
        @Override
        public void run() {
            Runnable runnable;
            ExtractTask extractTask = null;
            List<ExtractTask> keys = null;
            while (isExtracting && (pendingTasks.size() != 0 || pendingRunnables.size() != 0)) {
                try {
                    runnable = null;
                    synchronized (lock) {
                        if (pendingRunnables.size() > 0) {
                            runnable = pendingRunnables.get(0);
                            pendingRunnables.clear();
                        }
                    }

                    if (runnable != null) {
                        runnable.run();
                    }
                    synchronized (lock) {
                        if (pendingTasks.size() > 0) {
                            keys = new ArrayList<>(pendingTasks.values());
                        } else {
                            keys = null;
                        }
                    }

                    // Sort by most-recent-viewed (descending)
                    if ((keys != null) && keys.size() > 0) {
                        // Sorts by lastAccess, newest first. The long difference is cast to int,
                        // which orders correctly while the timestamps lie within about 24.8 days
                        // of each other.
                        Collections.sort(keys, (a, b) -> (int) (b.lastAccess - a.lastAccess));
                        extractTask = keys.get(0);
                        long requestStartTime = extractTask.startTime;
                        long requestEndTime = extractTask.endTime;
                        String extractPath = extractTask.path;
                        RangeCache cache = extractTask.type == 1 ? keyFrameSampler : normalSampler;
                        Map<String, ExtractTask> map = extractTask.type == 1 ? keyFrameTaskMap : extractTaskMap;

                        // Only sub-ranges not yet in the cache are decoded. If there are none, the
                        // task is simply dropped from pendingTasks.
                        List<RangeCache.TimeRange> timeRangeList = cache.missingRanges(extractPath, requestStartTime, requestEndTime, extractTask.rangeStart, extractTask.rangeEnd);

                        if (timeRangeList.size() > 0) {
                            for (int i = 0; i < timeRangeList.size(); i++) {
                                RangeCache.TimeRange range = timeRangeList.get(i);
                                // One task object is reused for every missing range, with its
                                // window overwritten each time. That is why requestStartTime was
                                // saved for the pendingTasks key.
                                extractTask.startTime = range.start;
                                extractTask.endTime = range.end;
                                // Registration must come before extractFrames, which returns at
                                // once for a task that is not in the active map.
                                map.put(buildKey(extractPath, range.start), extractTask);
                                Log.e("ExtractMpegFrames", "extract put map size = " + extractTaskMap.size());
                                if (!isLoadingThumbnails) {
                                    try {
                                        extractFrames(extractTask);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // While thumbnails are loading, the range is skipped and the
                                    // task still leaves pendingTasks, so that work is dropped
                                    // rather than postponed.
                                    map.remove(buildKey(extractPath, range.start));
                                }
                                pendingTasks.remove(buildKey(extractPath, requestStartTime));
                                // If the caller requested exit, stop processing further timeRanges
                                if (!isExtracting) {
                                    break;
                                }
                            }
                        } else {
                            pendingTasks.remove(buildKey(extractPath, requestStartTime));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new ExtractVideoException(e);
                }
            }

            // Pending work left when the loop stops is discarded. The flag is cleared last, so the
            // next schedule call starts a fresh loop.
            clearPending();
            isExtracting = false;
            Log.e("ExtractMpegFrames", "extract exit loop mIsExtractRunning = " + isExtracting + ", size = " + extractTaskMap.size());
        }
    };


    /**
     * Queries the device configuration but ignores it and always returns false.
     */
    private boolean detectLowRam(Context context) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
        return false;
    }


    /**
     * The first pair (start, end) becomes the alignment range rangeStart and rangeEnd; the second
     * pair is the decode window. Type stays -1 and rotation 0 until the caller sets them.
     */
    private ExtractMpegFrames.ExtractTask createTask(final MediaClip media, long start, long end, long startTime, long endTime) {
        ExtractMpegFrames.ExtractTask task = new ExtractMpegFrames.ExtractTask();
        task.path = media.getPath();
        task.media = media;
        task.startTime = startTime;
        task.endTime = endTime;
        task.rangeStart = start;
        task.rangeEnd = end;
        return task;
    }

    /**
     * Compares paths case-insensitively across all records. A path with no record is treated as
     * enabled.
     */
    public boolean isDecoderEnabled(final MediaClip item) {
        if (item == null) return false;
        for (Map.Entry<String, ExtractMpegFrames.FailureRecord> entry : failureMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(item.getPath())) {
                return entry.getValue().enabled;
            }
        }
        return true;
    }

    /**
     * Images are skipped. If a key-frame task already waits under the same path and start, only
     * its lastAccess and endTime change, which moves it to the front of the sort. Otherwise a new
     * task replaces whatever sits at that key, even a normal-frame task.
     */
    public void scheduleKeyFrameExtract(final MediaClip media, long requestStartTime, long requestEndTime, long startTime, long endTime) {
        if (media == null || media.getUri() == null) return;

        final String path = media.getUri().getPath();
        if (media.getMediaInfo().isImage()) return;

        String key = buildKey(path, startTime);
        ExtractTask existing = pendingTasks.get(key);
        if (existing != null && existing.type == 1) {
            existing.lastAccess = System.currentTimeMillis();
            existing.endTime = endTime;
        } else {
            final ExtractTask task = createTask(media, requestStartTime, requestEndTime, startTime, endTime);
            task.media = media;
            task.type = 1;
            task.rotation = media.getMediaInfo().getRotation();
            task.lastAccess = System.currentTimeMillis();
            pendingTasks.put(key, task);
        }
        startExtractLoop();
    }

    /**
     * Removes pending key-frame tasks for the exact path and clears all batch runnables. It then
     * flags running key-frame tasks whose key contains the path; those stop at doExtract's next
     * check and leave the map in extractFrames' finally block.
     */
    public void cancelKeyFrameExtract(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        removePendingTasks(path, 1);
        for (Map.Entry<String, ExtractTask> entry : keyFrameTaskMap.entrySet()) {
            if (entry.getKey().contains(path)) {
                ExtractTask task = keyFrameTaskMap.get(entry.getKey());
                if (task != null) {
                    task.cancelled.set(true);
                }
            }
        }
    }

    /**
     * Returns the spacing in microseconds between seek points when the range holds more
     * frames than wanted, rounded to half seconds; 0 means decode sequentially.
     */
    private long computeFrameInterval(MediaFormat format, int frameCount, long start, long end) {
        if (format != null && start < end) {
            long duration = end - start;
            // Falls back to 25 fps when the format gives no frame rate.
            int frameRate = 25;
            if (format.containsKey("frame-rate")) {
                frameRate = format.getInteger("frame-rate");
            }
            // A negative count means the count is derived from the duration through
            // CellItemHelper.
            if (frameCount < 0) {
                frameCount = (int) CellItemHelper.usToCellCount(duration);
            }
            // The frame limit is never below 900.
            int maxFrames = 900;
            if (frameCount >= 900) {
                maxFrames = frameCount;
            }
            if (duration != 0L && frameRate != 0) {
                // Whole seconds times fps is compared with the limit; 35.9 s at 25 fps counts as
                // 875, so the range is decoded sequentially. For 600 s at 30 fps, 18000 exceeds
                // 900: 600,000,000 / 450 = 1,333,333 µs, which rounds to 3 half seconds, giving
                // 1,500,000. At 60 s, 133,333 µs rounds to 0, which also means sequential.
                if (duration / 1000L / 1000L * frameRate > maxFrames) {
                    return (long) (Math.round(Math.floor(duration / (maxFrames / 2)) / 500000.0) * 500000.0);
                }
                return 0L;
            }
            return 0L;
        }
        return 0L;
    }

    /**
     * Puts the request at the front and replaces the shared callback. It starts the loop only if
     * none is running, and it always returns at once on the caller's thread.
     */
    public void requestThumbnail(int mediaId, String path, long requestId, long frameTime, int width, int height,
                                 FrameCallback callback) {
        ThumbnailRequest request = new ThumbnailRequest();
        request.path = path;
        request.frameTime = frameTime;
        request.requestId = requestId;
        request.width = width;
        request.height = height;
        request.mediaId = mediaId;
        thumbnailRequests.add(0, request);
        this.frameCallback = callback;
        if (isLoadingThumbnails) {
            return;
        }
        isLoadingThumbnails = true;
        frameExecutor.execute(thumbnailLoop);
    }

    /**
     * Stops the loop after its current request and suppresses that request's delivery. It also
     * lets the extract loop decode again.
     */
    public void stopThumbnailLoading() {
        isLoadingThumbnails = false;
        synchronized (thumbnailLock) {
            thumbnailRequests.clear();
        }
    }

    /**
     * Same flow as scheduleKeyFrameExtract, but for type 2 and normalSampler.
     */
    public void scheduleFrameExtract(final MediaClip media, long requestStartTime, long requestEndTime, long startTime, long endTime) {
        if (media == null || media.getUri() == null) return;

        final String path = media.getUri().getPath();
        if (media.getMediaInfo().isImage()) return;

        String key = buildKey(path, startTime);
        ExtractTask existing = pendingTasks.get(key);
        if (existing != null && existing.type == 2) {
            existing.lastAccess = System.currentTimeMillis();
            existing.endTime = endTime;
        } else {
            final ExtractTask task = createTask(media, requestStartTime, requestEndTime, startTime, endTime);
            task.media = media;
            task.type = 2;
            task.rotation = media.getMediaInfo().getRotation();
            task.lastAccess = System.currentTimeMillis();
            pendingTasks.put(key, task);
        }
        startExtractLoop();
    }

    /**
     * The batch runs on the extract thread. Since only the first runnable runs, a newer batch
     * replaces an older one that has not started yet. Missing ranges are computed per request and
     * tagged with their clip. Each range becomes a type-2 task that uses the range's widthKey and
     * heightKey as rangeStart and rangeEnd, and the tasks are decoded one after another. Unlike
     * the main loop, this path does not yield to thumbnail loading, and an exception ends the rest
     * of the batch.
     */
    public void scheduleExtracts(final List<ExtractRequest> requests) {
        if (requests != null && requests.size() != 0) {
            pendingRunnables.add(0, new Runnable() {
                @Override
                public void run() {
                    try {
                        List<List<RangeCache.TimeRange>> rangeLists = new ArrayList<>();
                        for (int i = 0; i < requests.size(); i++) {
                            ExtractRequest request = requests.get(i);
                            MediaClip media = request.media;
                            String path = media.getUri().getPath();
                            List<RangeCache.TimeRange> ranges = normalSampler.missingRanges(path,
                                    request.startTime, request.endTime, request.rangeStart, request.rangeEnd);
                            for (int j = 0; j < ranges.size(); j++) {
                                ranges.get(j).media = media;
                            }
                            rangeLists.add(ranges);
                        }
                        List<ExtractTask> tasks = new ArrayList<>();
                        for (int i = 0; i < rangeLists.size(); i++) {
                            List<RangeCache.TimeRange> ranges = rangeLists.get(i);
                            for (int j = 0; j < ranges.size(); j++) {
                                RangeCache.TimeRange range = ranges.get(j);
                                ExtractTask task = createTask(range.media, range.widthKey, range.heightKey, range.start, range.end);
                                task.media = range.media;
                                task.rotation = range.media.getMediaInfo().getRotation();
                                task.type = 2;
                                tasks.add(task);
                            }
                        }
                        for (int i = 0; i < tasks.size(); i++) {
                            ExtractTask task = tasks.get(i);
                            extractTaskMap.put(buildKey(task.path, task.startTime), task);
                            extractFrames(task);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            startExtractLoop();
        }
    }

    /**
     * Submits the loop only when the flag is clear; the loop clears the flag when it exits.
     */
    private void startExtractLoop() {
        if (!isExtracting) {
            isExtracting = true;
            extractExecutor.execute(extractLoop);
        }
    }

    /**
     * Removing entries while iterating a ConcurrentHashMap is allowed, since its iterator is
     * weakly consistent. The path must match exactly. All batch runnables are cleared regardless
     * of path or type.
     */
    private void removePendingTasks(String path, int type) {
        synchronized (lock) {
            for (Map.Entry<String, ExtractTask> entry : pendingTasks.entrySet()) {
                if (entry.getValue().path.equals(path) && entry.getValue().type == type) {
                    pendingTasks.remove(entry.getKey());
                }
            }
            pendingRunnables.clear();
        }
    }

    private void clearPending() {
        synchronized (lock) {
            pendingTasks.clear();
            pendingRunnables.clear();
        }
    }

    /**
     * Cancels running normal-frame tasks only; running key-frame tasks keep decoding.
     */
    public void cancelAllExtracts() {
        clearPending();
        for (Map.Entry<String, ExtractTask> entry : extractTaskMap.entrySet()) {
            ExtractTask task = extractTaskMap.get(entry.getKey());
            if (task != null) {
                task.cancelled.set(true);
            }
        }
    }

    public void cancelFrameExtract(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        removePendingTasks(path, 2);
        for (Map.Entry<String, ExtractTask> entry : extractTaskMap.entrySet()) {
            if (entry.getKey().contains(path)) {
                ExtractTask task = extractTaskMap.get(entry.getKey());
                if (task != null) {
                    task.cancelled.set(true);
                }
            }
        }
    }

    // Power-of-two divisor that brings both sides down to 480 or less.
    public int computeSampleSize(int width, int height) {
        // Each side doubles its divisor until the side divided by it is 480 or less, and the
        // larger divisor wins. For 1920x1080 both reach 4, giving 480x270. For 2000x300 the width
        // needs 8, so both sides are divided by 8. Widths and heights of 480 or less return 1.
        int heightSample = 1;
        int widthSample = 1;
        for (int w = width; w > 480; w = width / widthSample) {
            widthSample *= 2;
        }
        for (int h = height; h > 480; h = height / heightSample) {
            heightSample *= 2;
        }
        return Math.max(widthSample, heightSample);
    }

    /**
     * For example, 181 becomes 182.
     */
    public int roundUpEven(int value) {
        return value % 2 != 0 ? value + 1 : value;
    }

    /**
     * Turns a power-of-two sample size into its exponent, for example 4 into 2. The caller's int
     * cast truncates toward zero.
     */
    private double log(double value, double base) {
        return Math.log(value) / Math.log(base);
    }

    /**
     * Width and height swap for 90 and 270 degree rotations, so the surface matches the displayed
     * orientation. For 1920x1080 at 90 degrees the surface is 1080x1920, the sample size is 4 and
     * the exponent passed is 2. A format without a width or height gives null, which extractFrames
     * turns into a counted failure.
     */
    private OutputSurface createOutputSurface(MediaFormat format, int rotation) {
        if (format == null) {
            return null;
        }
        if (format.containsKey("width") && format.containsKey("height")) {
            int width = format.getInteger("width");
            int height = format.getInteger("height");
            int degrees = rotation % 360;
            if (degrees == 90 || degrees == 270) {
                int temp = width;
                width = height;
                height = temp;
            }
            int sampleSize = computeSampleSize(width, height);
            return new OutputSurface(width, height, (int) log(sampleSize, 2.0), degrees);
        }
        return null;
    }

    /**
     * Decodes one registered task. It reuses or creates the path's extractor, computes a seek
     * interval for key frames over rangeStart..rangeEnd, builds a surface and a decoder that
     * renders onto it, then runs doExtract. Any exception adds to the path's failure count. The
     * surface and decoder are always released, but the extractor stays cached for the next task.
     */
    private void extractFrames(ExtractTask task) {
        if (task == null) {
            return;
        }
        String path = task.path;
        Map<String, ExtractTask> map;
        if (task.type == 1) {
            map = keyFrameTaskMap;
        } else {
            map = extractTaskMap;
        }
        if (!map.containsKey(buildKey(path, task.startTime))) {
            return;
        }
        String key = buildKey(path, task.startTime);
        OutputSurface outputSurface = null;
        MediaCodec decoder = null;
        try {
            File file = new File(path);
            // An unreadable file fails here, before any codec work, and counts as a failure.
            if (!file.canRead()) {
                throw new FileNotFoundException("Unable to read " + file);
            }
            MediaExtractor extractor = null;
            ExtractorHolder holder;
            // A cache hit needs both the extractor and its format; otherwise a new extractor is
            // opened and cached, replacing the old entry.
            if (extractorCache.containsKey(task.path) && (holder = extractorCache.get(task.path)) != null
                    && holder.extractor != null && holder.format != null) {
                extractor = holder.extractor;
                task.format = holder.format;
            }
            if (extractor == null) {
                extractor = new MediaExtractor();
                extractor.setDataSource(file.toString());
                int trackIndex = findVideoTrack(extractor);
                if (trackIndex < 0) {
                    throw new RuntimeException("No video track found in " + file);
                }
                extractor.selectTrack(trackIndex);
                task.format = extractor.getTrackFormat(trackIndex);
                ExtractorHolder newHolder = new ExtractorHolder();
                newHolder.format = task.format;
                newHolder.extractor = extractor;
                extractorCache.put(task.path, newHolder);
            }
            if (task.type == 1) {
                // Only key-frame tasks get an interval; normal tasks keep 0 and decode every
                // sample in the window.
                task.frameInterval = computeFrameInterval(task.format, 900, task.rangeStart, task.rangeEnd);
            }
            outputSurface = createOutputSurface(task.format, task.rotation);
            if (outputSurface == null) {
                throw new Exception("outputSurface is null");
            }
            // The decoder type comes from the track's MIME type. Configuring it with the surface
            // sends decoded frames to that surface instead of to output byte buffers.
            decoder = MediaCodec.createDecoderByType(task.format.getString("mime"));
            decoder.configure(task.format, outputSurface.getSurface(), null, 0);
            decoder.start();
            task.outputSurface = outputSurface;
            task.decoder = decoder;
            task.extractor = extractor;
            doExtract(task);
            map.remove(key);
            Log.e("ExtractMpegFrames", "remove map size = " + extractTaskMap.size());
        } catch (Exception e) {
            e.printStackTrace();
            new ExtractVideoException(e);
            // Failures are keyed by the exact path; isDecoderEnabled later matches it
            // case-insensitively.
            FailureRecord record = failureMap.get(path);
            if (record == null) {
                record = new FailureRecord();
            }
            record.failCount++;
            if (record.failCount >= 5) {
                record.enabled = false;
            }
            failureMap.put(path, record);
        } finally {
            if (outputSurface != null) {
                try {
                    outputSurface.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    new ExtractVideoException(e);
                }
            }
            if (decoder != null) {
                try {
                    decoder.stop();
                    decoder.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    new ExtractVideoException(e);
                }
            }
            map.remove(key);
            Log.e("ExtractMpegFrames", "remove map size = " + extractTaskMap.size());
        }
    }

    /**
     * Formats microseconds as minutes:seconds.tenths. For example, 83,456,789 gives 1 minute and
     * 23 seconds, leaves 456,789 µs in the variable named ms, and prints "1:23.4".
     */
    public String formatTime(long time) {
        long timeS = time / 1000 / 1000;
        int minute = (int) (timeS / 60);
        int second = (int) (timeS % 60);
        int ms = (int) (time - minute * 60 * 1000 * 1000 - second * 1000 * 1000);
        return minute + ":" + second + "." + ms / 1000 / 100;
    }

    /**
     * Feeds samples into the decoder and drains its output in the same loop until output ends, the
     * task is cancelled or extraction stops. Every path out of the loop, including cancellation,
     * reaches finishExtract. Early returns before the loop do not.
     */
    private void doExtract(ExtractMpegFrames.ExtractTask task) throws Exception {
        if (task == null || task.decoder == null || task.extractor == null
                || task.outputSurface == null || task.format == null) return;
        if (TextUtils.isEmpty(task.path)) return;
        if (task.startTime < 0 || task.endTime < 0 || task.endTime < task.startTime) return;
        if (task.cancelled.get()) return;

        ByteBuffer[] decoderInputBuffers = task.decoder.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        long durationUs;
        // The duration limits interval seeking; it comes from the format, then the clip, and is
        // otherwise 0.
        if (task.format.containsKey(MediaFormat.KEY_DURATION)) {
            durationUs = task.format.getLong(MediaFormat.KEY_DURATION);
        } else if (task.media != null) {
            durationUs = task.media.getDuration();
        } else {
            durationUs = 0L;
        }

        // The extractor is shared per path, so its position is unknown; seeking to the previous
        // sync frame lets decoding start from a decodable frame.
        task.extractor.seekTo(task.startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        Log.i("ExtractMpegFrames", "mMediaExtractorMap size = " + extractTaskMap.size());

        long id = Thread.currentThread().getId();
        Log.e("ExtractMpegFrames", "id = " + id + ", doExtract begin " +
                formatTime(task.startTime) + " -- " + formatTime(task.endTime));

        boolean outputDone = false;
        boolean inputDone = false;
        int checkIndex = 0;
        int decodeCount = 0;
        long presentationTimeUs = 0L;
        while (!outputDone && isExtracting && !task.cancelled.get()) {
            // Feed more data to the decoder.
            if (!inputDone) {
                // Waits up to 10 ms for a free input buffer and tries again on the next pass if
                // none is free.
                int inputBufIndex = task.decoder.dequeueInputBuffer(10000);
                if (inputBufIndex >= 0) {
                    ByteBuffer decoderInputBuffer = decoderInputBuffers[inputBufIndex];
                    // If frameInterval produced, only seek to key frames at prescribed intervals
                    if (task.frameInterval > 0) {
                        // With an interval, every read jumps to startTime plus the interval times
                        // the number of samples fed. With a start of 0 and 1,500,000 µs that is 0,
                        // 1.5 s, 3 s and so on, each snapping back to a sync frame, until the
                        // target passes the duration.
                        if (task.startTime + task.frameInterval * decodeCount > durationUs) {
                            inputDone = true;
                        } else {
                            long seekTimeUs = task.startTime + task.frameInterval * decodeCount;
                            task.extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        }
                    }
                    int chunkSize = task.extractor.readSampleData(decoderInputBuffer, 0);
                    // A negative size means the extractor has no more samples, so end of stream is
                    // queued once and input stops.
                    if (chunkSize < 0) {
                        task.decoder.queueInputBuffer(inputBufIndex, 0, 0,
                                0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decodeCount++;

                        try {
                            task.decoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                    task.extractor.getSampleTime(), 0 /*flags*/);
                            task.extractor.advance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // After advance, reaching endTime stops input without queuing end of
                        // stream. At the true end, getSampleTime returns -1, so the next read
                        // takes the branch above.
                        long sampleTime = task.extractor.getSampleTime();
                        if (sampleTime >= task.endTime) {
                            Log.d("ExtractMpegFrames", "decoder input EOS");
                            inputDone = true;
                        }
                    }
                }
            }

            if (!isExtracting || task.cancelled.get()) {
                break;
            }

            if (!outputDone) {
                int decoderStatus;
                try {
                    decoderStatus = task.decoder.dequeueOutputBuffer(info, 10000);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception maps to -1, which is the value of INFO_TRY_AGAIN_LATER, so it
                    // is handled the same way.
                    decoderStatus = -1;
                }
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // Once input is finished, a single 10 ms wait with no output ends decoding,
                    // even if no end-of-stream buffer has appeared.
                    if (inputDone) {
                        outputDone = true;
                    }
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED ||
                        decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                } else if (decoderStatus < 0) {
                } else { // decoderStatus >= 0
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d("ExtractMpegFrames", "decoder output EOS");
                        outputDone = true;
                    }

                    // Only non-empty buffers are rendered to the surface; empty ones, such as the
                    // end-of-stream buffer, are just returned to the codec.
                    boolean notify = info.size != 0;

                    task.decoder.releaseOutputBuffer(decoderStatus, notify);
                    if (notify) {
                        // With a frame interval every decoded frame is drawn, otherwise every third one
                        boolean bool = task.frameInterval > 0 ? true : checkIndex % 3 == 0;
                        if (bool && isExtracting) {
                            // waitForFrame always precedes renderFrame. Frames skipped by the
                            // every-third rule are still released to the surface but are neither
                            // waited for nor rendered.
                            task.outputSurface.waitForFrame();
                            try {
                                task.outputSurface.renderFrame(task.media, info.presentationTimeUs, task.type);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new ExtractVideoException(e);
                                // On a render error, the span up to the last good timestamp is
                                // recorded and a finish marker is sent before rethrowing, so
                                // extractFrames still counts the failure.
                                finishExtract(task, presentationTimeUs);
                                throw e;
                            }
                        }
                        checkIndex++;
                        // Tracks the last non-empty output timestamp, which becomes the end of the
                        // recorded range.
                        presentationTimeUs = info.presentationTimeUs;
                    }
                }
            }
        }

        finishExtract(task, presentationTimeUs);
    }

    /**
     * enabled starts true and becomes false once failCount reaches five in extractFrames.
     */
    private static class FailureRecord {
        public boolean enabled;
        public int failCount;
        public boolean checked;

        public FailureRecord() {
            this.enabled = true;
            this.checked = true;
        }
    }

    /**
     * Item in the request queue. mode is 1 for key frames and otherwise normal. Finish markers set
     * isFinished and carry no bitmap; width and height end up in the cache entry's format and
     * byteSize.
     */
    public static class QueueItem {
        public int mode;
        public boolean isFinished;
        public MediaClip media;
        public long time;
        public Bitmap bitmap;
        public int width;
        public int height;
    }

    /**
     * startTime and endTime give the wanted window, and rangeStart and rangeEnd the alignment
     * range, both passed to normalSampler.missingRanges.
     */
    public static class ExtractRequest {
        public MediaClip media;
        public int index;
        public long startTime;
        public long endTime;
        public long rangeStart;
        public long rangeEnd;
    }

    /**
     * mediaId selects the clip through MediaClipManager, path is decoded, frameTime is in
     * microseconds, and requestId is echoed back in FrameCallback.
     */
    public static class ThumbnailRequest {
        public String path;
        public int mediaId;
        public int width;
        public int height;
        public long frameTime;
        public long requestId;
    }

    /**
     * One unit of decoding. The extract loop rewrites startTime and endTime for each missing
     * range, and schedule calls from other threads update endTime and lastAccess. Other threads
     * set cancelled and doExtract polls it. type is 1 for key frames, 2 for normal frames and -1
     * until assigned.
     */
    private static class ExtractTask {
        public String path;
        public volatile long startTime;
        public volatile long endTime;
        public MediaClip media;
        public MediaExtractor extractor;
        public MediaFormat format;
        public MediaCodec decoder;
        public OutputSurface outputSurface;
        public int rotation;
        public AtomicBoolean cancelled = new AtomicBoolean(false);
        public int type = -1;
        // Requested window to align cache intervals during extraction
        public long rangeStart;
        public long rangeEnd;
        public long lastAccess;
        // Dynamic frame-interval for keyframe extraction (µs). 0 = sequential
        public long frameInterval;
    }

    public interface FrameListener {
        /**
         * Called on the callback thread: once per cached frame with isAllFinished false, and once
         * per finished range with true.
         */
        void onFrameReady(MediaClip media, long drawPts, int mode, boolean isAllFinished);
    }

    public interface BitmapCallback {
        void onBitmap(final MediaClip clip, Bitmap bitmap);
    }

    public interface FrameCallback {
        /**
         * Called on the thumbnail thread and only with a non-null bitmap.
         */
        void onFrame(int mediaId, long requestId, Bitmap bitmap);
    }

    /**
     * Backed by the library loaded in the static block.
     */
    public static native void readPixel(int fbo, int textureId, int left, int top,
                                        int w, int h, int size);

    /**
     * Requires init to have run, since requestQueue is null before it. put blocks while the queue
     * is full, and an interrupt drops the item.
     */
    public void enqueueRequest(QueueItem item) {
        if (item == null) return;
        try {
            requestQueue.put(item);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the track format that was read when the extractor was opened, so reuse skips the track
     * lookup.
     */
    private static class ExtractorHolder {
        public MediaFormat format;
        public MediaExtractor extractor;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 if there is
     * none, which extractFrames turns into an exception.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        if (extractor == null) return -1;
        for (int i = 0, count = extractor.getTrackCount(); i < count; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString("mime");
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }
}
