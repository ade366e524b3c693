/*
 * Loads cell thumbnails in two steps. loadThumbnail first tries frames already held by
 * ExtractMpegFrames and shows one at once; otherwise it queues a ThumbnailTask and starts a worker
 * flow if none is recorded. The worker runs on an io thread and takes tasks from a lock-guarded
 * queue. It looks up the closest held frame or extracts one through the task and CellItemHelper,
 * and hands new frames to ExtractMpegFrames.requestFrame while frameTimeMap records the time each
 * was filed under. Each task is then emitted to the main thread, where applyBitmap updates its
 * view; release() empties the queue and ends the loop, and a later loadThumbnail restarts it.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.extractVideo.VideoThumbnailCache.ThumbnailData;
import com.jalralin.instashot.common.MediaClip;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import io.reactivex.functions.Action;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

//缩略图提取方法
public class ThumbnailCellCache {
    private Context context;
    private CellItemHelper itemHelper;
    private List<ThumbnailTask> taskQueue;
    private Lock queueLock;
    private Condition queueNotEmpty;
    /**
     * Counts loadThumbnail calls that have a path and a view, and how many of them were served
     * from held frames.
     */
    private long requestCount;
    private long hitCount;
    private final String logTag = "ThumbnailCellCache";
    /**
     * Worker loop flag: release clears it, and loadThumbnail sets it again before queueing.
     */
    private boolean running = true;
    /**
     * Maps a path and requested time to the time an extracted frame was actually filed under, so a
     * later lookup for the requested time can still find it. The worker writes it while the main
     * thread reads it.
     */
    private Map<String, Long> frameTimeMap = new ConcurrentHashMap<>();
    /**
     * The running worker flow, or null when a new one must be started; an error, completion and
     * release all clear it.
     */
    private volatile Observable<ThumbnailTask> loadDisposable;

    ThumbnailCellCache(Context context, CellItemHelper itemHelper) {
        this.context = context;
        this.itemHelper = itemHelper;
        taskQueue = new LinkedList<>();
        queueLock = new ReentrantLock();
        queueNotEmpty = queueLock.newCondition();
    }

    /**
     * For example, video.mp4 at time 1500000 gives video.mp4/1500000.
     */
    private String getKeyName(String path, long time) {
        return path + "/" + time;
    }

    public void loadThumbnail(MediaClip clip,
                              String path,
                              int srcWidth,
                              int srcHeight,
                              long startTime,
                              long endTime,
                              int rotation,
                              float scale,
                              boolean updateCache,
                              ImageView imageView) {
        // Such calls return before being counted.
        if (TextUtils.isEmpty(path) || imageView == null) return;
        requestCount++;
        // endTime is the time looked up for a held frame.
        if (tryShowCached(clip, path, updateCache, endTime, imageView)) {
            hitCount++;
            return;
        }
        // Set again here so that a flow started after release keeps looping.
        running = true;
        enqueue(new ThumbnailTask(
                clip,
                path,
                srcWidth,
                srcHeight,
                CellItemHelper.getThumbnailWidth(),
                CellItemHelper.getTrackHeight(),
                endTime,
                rotation,
                scale,
                imageView,
                startTime,
                updateCache));
        // One flow serves the whole queue. It is created only when none is recorded, and its
        // results are delivered on the main thread.
        if (loadDisposable == null) {
            loadDisposable = createWorkerFlow();
            loadDisposable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ThumbnailTask>() {
                @Override
                public void accept(ThumbnailTask task) {
                    if (task == null) return;
                    task.applyBitmap();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    Logger.log(logTag, "getConsumerThrowable:" + throwable.getMessage());
                    // An error ends the flow; clearing the field lets the next loadThumbnail start
                    // a new one, and tasks still queued wait until then.
                    loadDisposable = null;
                }
            }, new Action() {
                @Override
                public void run() {
                    loadDisposable = null;
                }
            });
        }
    }

    private void enqueue(ThumbnailTask task) {
        queueLock.lock();
        try {
            taskQueue.add(task);
            // Wakes a worker waiting in dequeue.
            queueNotEmpty.signal();
            if (taskQueue.size() > Integer.MAX_VALUE) {
                taskQueue.remove(0);
            }
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Waits up to 500 ms when the queue is empty, so the worker re-checks running at least that
     * often even with no tasks. Tasks are taken oldest first; only with more than half of
     * Integer.MAX_VALUE queued is the newest taken instead. A timeout gives null, which the worker
     * skips.
     */
    private ThumbnailTask dequeue() throws InterruptedException {
        queueLock.lock();
        try {
            if (taskQueue.size() == 0) {
                queueNotEmpty.await(500, TimeUnit.MILLISECONDS);
            }
            if (taskQueue.size() > Integer.MAX_VALUE >> 1) {
                return taskQueue.remove(taskQueue.size() - 1);
            } else if (taskQueue.size() > 0) {
                return taskQueue.remove(0);
            } else {
                return null;
            }
        } finally {
            queueLock.unlock();
        }
    }

    private void clearQueue() {
        queueLock.lock();
        try {
            taskQueue.clear();
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Runs on the caller's thread. An exact frame is looked up when updateCache is set, otherwise
     * a key frame, retried at the time frameTimeMap recorded for this path and time. A valid frame
     * is cropped to thumbnail width x track height with no rotation and shown at once, and true
     * tells loadThumbnail not to queue a task.
     */
    private boolean tryShowCached(MediaClip clip, String path, boolean updateCache, long startTime, ImageView imageView) {
        Bitmap bitmap;
        if (updateCache) {
            bitmap = ExtractMpegFrames.getInstance().getFrame(clip, startTime);
        } else {
            bitmap = ExtractMpegFrames.getInstance().getKeyFrame(clip, startTime);
            if (!ImageUtils.isBitmapValid(bitmap)) {
                String key = getKeyName(path, startTime);
                Long curTime = frameTimeMap.get(key);
                if (curTime != null) bitmap = ExtractMpegFrames.getInstance().getKeyFrame(clip, curTime);
            }
        }
        boolean isValid = ImageUtils.isBitmapValid(bitmap);
        if (isValid) {
            Bitmap result = CellItemHelper.fitBitmap(bitmap, CellItemHelper.getThumbnailWidth(), CellItemHelper.getTrackHeight(), 0);
            imageView.setImageBitmap(result);
        }
        return isValid;
    }

    /**
     * Same lookup order as tryShowCached but with the closest-frame variants, run on the worker
     * thread; the bitmap is returned unscaled.
     */
    private Bitmap queryBitmap(MediaClip clip, String path, boolean updateCache, long startTime, ImageView imageView) {
        Bitmap bitmap;
        if (updateCache) {
            bitmap = ExtractMpegFrames.getInstance().getClosestFrame(clip, startTime);
        } else {
            bitmap = ExtractMpegFrames.getInstance().getClosestKeyFrame(clip, startTime);
            if (!ImageUtils.isBitmapValid(bitmap)) {
                String key = getKeyName(path, startTime);
                Long curTime = frameTimeMap.get(key);
                if (curTime != null) bitmap = ExtractMpegFrames.getInstance().getClosestKeyFrame(clip, curTime);
            }
        }
        return bitmap;
    }

    private Observable<ThumbnailTask> createWorkerFlow() {
        return Observable.create(new ObservableOnSubscribe<ThumbnailTask>() {
            @Override
            public void subscribe(ObservableEmitter<ThumbnailTask> emitter) throws InterruptedException {
                // An InterruptedException from the wait ends the flow through onError, which
                // clears loadDisposable.
                while (running) {
                    ThumbnailTask task = dequeue();
                    if (task == null) continue;
                    Bitmap bitmap = queryBitmap(task.getClip(), task.getPath(),
                            task.isFromVideo(), task.getTimestamp(),
                            task.getImageView());
                    // A held frame is reused as is and is not filed again.
                    if (bitmap != null) {
                        task.setBitmap(bitmap);
                    } else {
                        // Extraction failures are caught so one task cannot end the flow; the task
                        // is emitted below with whatever bitmap it holds.
                        try {
                            task.loadThumbnail(itemHelper);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (task.getBitmap() != null) {
                            ThumbnailData data = new ThumbnailData();
                            data.bitmap = task.getBitmap();
                            data.byteSize = task.getBitmap().getByteCount();
                            data.quality = 100;
                            // remember under which time the extracted frame is stored
                            if (task.getRealTimeStamp() >= 0) {
                                String key = getKeyName(task.getPath(), task.getTimestamp());
                                frameTimeMap.put(key, task.getRealTimeStamp());
                                ExtractMpegFrames.getInstance().requestFrame(task.getPath(),
                                        task.getRealTimeStamp(),
                                        data);
                            } else if (task.isFromVideo()) {
                                String key = getKeyName(task.getPath(), task.getTimestamp());
                                frameTimeMap.put(key, task.getTimestamp());
                                ExtractMpegFrames.getInstance().requestFrame(task.getPath(),
                                        task.getTimestamp(),
                                        data);
                            }
                        }
                    }
                    // Every dequeued task is emitted, even one left without a bitmap.
                    emitter.onNext(task);
                }
                // Completion clears loadDisposable in the subscriber.
                if (!running) emitter.onComplete();
            }
        });
    }


    /**
     * The loop stops at its next check of running, at most about 500 ms later when idle; a task
     * already being processed is still emitted.
     */
    public void release() {
        clearQueue();
        running = false;
        loadDisposable = null;
    }
}
