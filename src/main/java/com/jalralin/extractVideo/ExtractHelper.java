/*
 * Feeds preview frames for a clip timeline to the player. It turns seeks, playback starts and
 * decoder progress into frame requests on the ExtractMpegFrames singleton, and it forwards each
 * decoded bitmap, stamped with its timeline position, to VideoPlayerManager as a RenderRequest.
 * Frames come from three paths: a single worker thread that drains a blocking queue of ExtractTask
 * objects, frameCallback for thumbnails requested while paused, and asynchronous bitmaps for image
 * clips. The public methods write shared state (currentIndex, pauseIndex, playing and the
 * extraction range), and these paths read it to drop frames whose clip is no longer at
 * currentIndex. init must run before the other methods because it supplies the context, the clip
 * manager and the presenter.
 */
package com.jalralin.extractVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.jalralin.track.seekbar.CellInfo;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.track.seekbar.SeekBarAdapter;

import unnamed.FrameInput;
import unnamed.RenderRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class ExtractHelper implements ExtractMpegFrames.FrameListener {
    private static ExtractHelper instance;

    /**
     * Held weakly so this singleton does not keep the seek bar adapter alive; prepareFrameRequests
     * returns early when it is unset or has been collected.
     */
    private WeakReference<SeekBarAdapter> seekBarRef;
    private Context context;

    /**
     * Clips whose extraction was scheduled since the last clearPending, so that their extraction
     * can be cancelled by source; trackClip keeps it free of duplicates.
     */
    private List<MediaClip> pendingClips;
    private MediaClipManager clipManager;
    private VideoPlayerManager presenter;
    /**
     * True after a seek or resetRange until the next video beginPlayback; while it is true,
     * adjustRange builds a new window around the target instead of extending the old one.
     */
    private boolean seekPending;
    /**
     * Decoder positions from the last two onFrameReady calls, used to detect when playback passes
     * the requested frame time.
     */
    private long previousPosition;
    private long currentPosition;
    /**
     * Window of source-media time passed to scheduleFrameExtract; seekTo and resetRange reset it
     * to 0.
     */
    private long rangeEnd;
    private long rangeStart;
    /**
     * Volatile because the worker thread reads it to decide whether a playback task is still
     * wanted.
     */
    private volatile boolean playing;
    /**
     * Index of the clip paused through beginPlayback with resetRange, or -1. frameCallback accepts
     * frames only while it is 0 or more, and the worker decodes playback tasks only while it is
     * -1.
     */
    private int pauseIndex;
    /**
     * Clip index last selected by beginPlayback or seekTo, or -1; each frame path compares a
     * clip's current index against it to drop stale frames, and extractClip resets it to -1 when a
     * clip cannot be decoded.
     */
    private int currentIndex;
    /**
     * Time within the current clip last passed to beginPlayback or seekTo.
     */
    private long indexTime;

    /**
     * Receives thumbnails requested by startExtraction and turns the clip-relative time into a
     * timeline time by adding the clip's start offset.
     */
    private ExtractMpegFrames.FrameCallback frameCallback = new ExtractMpegFrames.FrameCallback() {
        @Override
        public void onFrame(int index, long timeUs, Bitmap bitmap) {
            if (pauseIndex < 0) {
                return;
            }
            long offset = getClipOffset(index);
            MediaClip clip = clipManager.getClip(index);
            if (clip == null || bitmap == null) {
                return;
            }
            // Drops a frame for a clip the selection has moved away from since the request.
            if (index != currentIndex) {
                return;
            }
            dispatchFrame(clip, timeUs + offset, bitmap);
        }
    };
    private ExecutorService executor;
    private LinkedBlockingQueue taskQueue;
    /**
     * Runs forever on the executor's only thread, decoding one task at a time.
     */
    private Runnable taskLoop = new Runnable() {
        @Override
        public void run() {
            while (true) {
                ExtractTask task = null;
                try {
                    // take blocks until a task arrives; if interrupted, task stays null and the
                    // loop waits again.
                    task = (ExtractTask) taskQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Discards the tasks queued behind the one just taken, so a burst of requests made
                // during a decode costs at most one more decode.
                taskQueue.clear();
                if (task == null || task.clip == null) {
                    continue;
                }
                Bitmap bitmap = null;
                // The index is looked up at decode time rather than stored, so the check below
                // reflects the clip list as it is now.
                int clipIndex = MediaClipManager.getInstance(context).indexOfClip(task.clip);

                // Type 2 tasks come from queueFrameTask and are decoded only while playback is on,
                // not paused and still on the same clip; type 1 decodes within the clip's trimmed
                // bounds.
                if (task.type == 2) {
                    if (playing && pauseIndex < 0 && clipIndex == currentIndex) {
                        bitmap = ExtractMpegFrames.getInstance().getFrame(task.clip, task.timeUs);
                    }
                } else if (task.type == 1) {
                    bitmap = ExtractMpegFrames.getInstance().getFrameInRange(task.clip.getSource(), task.timeUs, task.clipStart, task.clipEnd);
                }

                if (bitmap != null && clipIndex == currentIndex) {
                    // task.offset holds the timeline position computed when the task was queued.
                    dispatchFrame(task.clip, task.offset, bitmap);
                }
            }
        }
    };


    /**
     * One decode request: timeUs is the source-media time, offset is the timeline time given to
     * the rendered frame, and clipStart and clipEnd bound the decode.
     */
    private static class ExtractTask {
        public MediaClip clip;
        public long timeUs;
        public long timestampMillis;
        public long clipStart;
        public long clipEnd;
        public long offset;
        public int type;
    }

    /**
     * Coordinates from the first postDelayedSeek call since the last delivered message, or -1 when
     * none is pending.
     */
    private int delayedIndex;
    private long delayedTime;

    /**
     * Bound to the main looper, so delayed seeks run prepareFrameRequests on the main thread.
     */
    private Handler handler;

    private static int MSG_SEEK_UPDATE = 2000;

    /**
     * Lazily creates the one instance with double-checked locking; creating it also starts the
     * worker thread.
     */
    public static ExtractHelper getInstance() {
        if (instance == null) {
            synchronized (ExtractHelper.class) {
                if (instance == null) {
                    instance = new ExtractHelper();
                }
            }
        }
        return instance;
    }

    private ExtractHelper() {
        previousPosition = 0;
        currentPosition = 0;
        rangeEnd = 0;
        rangeStart = 0;
        playing = false;
        pauseIndex = -1;
        currentIndex = -1;
        indexTime = -1L;
        seekPending = true;
        pendingClips = Collections.synchronizedList(new ArrayList<MediaClip>());
        
        // A single thread keeps decodes serialized; taskLoop occupies it and never returns.
        executor = Executors.newSingleThreadExecutor();

        taskQueue = new LinkedBlockingQueue();

        executor.execute(taskLoop);

        delayedIndex = -1;
        delayedTime = -1L;

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != MSG_SEEK_UPDATE) {
                    return;
                }
                // arg1 and obj carry the clip index and time captured by postDelayedSeek.
                int index = msg.arg1;
                long time = (long) msg.obj;
                prepareFrameRequests(index, time);
                // Clearing these lets the next postDelayedSeek record fresh coordinates.
                delayedTime = -1L;
                delayedIndex = -1;
            }
        };
    }

    /**
     * Keeps the application context instead of the one passed in, and registers for onFrameReady
     * callbacks.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        clipManager = MediaClipManager.getInstance(context);
        presenter = VideoPlayerManager.getInstance();
        ExtractMpegFrames.getInstance().addFrameListener(this);
    }

    /**
     * Multiplies the number of thumbnail cells that fit across the shorter screen side by
     * CellItemHelper.usPerCell(time) and rounds up. For example, a 1080-pixel side with 120-pixel
     * cells gives 9 cells; if usPerCell returns 500000, the result is 4500000. adjustRange uses
     * this value as the span of media time to extract.
     */
    private long timeToPixels(long time) {
        int cellWidth = CellItemHelper.getThumbnailWidth();
        float usTime = CellItemHelper.usPerCell(time);
        // The shorter side is used so the result is the same in either orientation.
        int screenWidth = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        return (long) Math.ceil((1.0f * screenWidth / cellWidth) * usTime);
    }


    /**
     * Synchronized because the worker thread, frameCallback and the image callback all call it.
     * The frame is sent as a bitmap with no texture, and it is dropped when init has not supplied
     * a presenter.
     */
    public synchronized void dispatchFrame(MediaClip clip, long timeUs, Bitmap bitmap) {
        if (presenter != null) {
            RenderRequest request = new RenderRequest();
            FrameInput frame = new FrameInput();
            frame.clip = clip;
            frame.bitmap = bitmap;
            frame.texture = null;

            request.primaryFrame = frame;
            request.timestamp = timeUs;
            presenter.onFrameAvailable(request, true);
        }
    }

    /**
     * Adds a clip only once, however often its extraction is scheduled.
     */
    private void trackClip(MediaClip clip) {
        if (clip == null) {
            return;
        }
        if (!pendingClips.contains(clip)) {
            pendingClips.add(clip);
        }
    }

    public void setSeekBar(SeekBarAdapter adapter) {
        if (adapter == null) {
            seekBarRef = null;
        } else {
            seekBarRef = new WeakReference<>(adapter);
        }
    }

    /**
     * Cancels extraction for each tracked clip's source, skipping null entries, and then forgets
     * them all.
     */
    private void clearPending() {
        for (int i = 0; i < pendingClips.size(); i++) {
            if (pendingClips.get(i) != null) {
                ExtractMpegFrames.getInstance().cancelFrameExtract(pendingClips.get(i).getSource());
            }
        }
        pendingClips.clear();
    }

    /**
     * Returns the timeline start time of the clip at index, or 0 for index -1; callers subtract it
     * from a timeline position to get a clip-relative one.
     */
    private long getClipOffset(int index) {
        long offset = 0L;
        offset += clipManager.getClipStartTime(index);

        if (index != -1) {
            return offset;
        }
        return 0L;
    }

    /**
     * Computes the media-time window to pre-extract around time in clip index. target is a
     * source-media time: for a clip starting at 10000000 on the timeline with a trimmed start of
     * 2000000 and time 500000, time becomes 10500000, offset 10000000 and target 2500000. When
     * seekPending is true, a negative direction places the window behind target and a positive one
     * ahead of it, and neither schedules work; direction 0 centres the window and schedules
     * extraction. Otherwise the end can only grow, and extraction is rescheduled.
     */
    private void adjustRange(boolean seekPending, int index, long time, int direction, boolean addAll) {
        time += clipManager.getClipStartTime(index);
        long offset = getClipOffset(index);

        MediaClip clip = clipManager.getClip(index);
        if (clip == null) {
            return;
        }
        long endTime = clip.getMediaDuration();

        long pixels = timeToPixels(endTime);

        long target = time + clip.getStartTime() - offset;

        if (seekPending) {
            if (direction < 0) {
                rangeStart = target - pixels;
                rangeEnd = target;
            } else if (direction > 0) {
                rangeStart = target;
                if (rangeStart == 0) {
                    rangeEnd = target + pixels;
                } else {
                    rangeEnd = target + pixels;
                }
                if (rangeEnd > clip.getMediaDuration()) {
                    rangeEnd = clip.getMediaDuration();
                }
            } else {
                // The window runs from half a span before target to two spans after it. With a
                // span of 4000000 and target 2500000 it is 500000 to 10500000, and then it is
                // clamped to the media duration.
                rangeStart = target - pixels / 2;
                rangeEnd = target + pixels * 2;
                if (rangeStart < 0) {
                    rangeStart = 0;
                }
                if (rangeEnd > endTime) {
                    rangeEnd = endTime;
                }
                ExtractMpegFrames.getInstance().scheduleFrameExtract(clip, clip.getStartTime(), clip.getEndTime(), rangeStart, rangeEnd);
                trackClip(clip);
            }
        } else {
            // While playback continues, a forward move extends the end but never pulls it back, so
            // already scheduled frames stay in the window; a backward move leaves the range
            // unchanged.
            if (direction < 0) {
            } else {
                long right = target + pixels;
                if (right > clip.getMediaDuration()) {
                    right = clip.getMediaDuration();
                }
                if (right > rangeEnd) {
                    rangeEnd = right;
                }
            }
            if (rangeStart < 0) {
                rangeStart = 0;
            }
            if (rangeEnd > endTime) {
                rangeEnd = endTime;
            }
            ExtractMpegFrames.getInstance().scheduleFrameExtract(clip, clip.getStartTime(), clip.getEndTime(), rangeStart, rangeEnd);
            trackClip(clip);
        }
    }

    /**
     * Requests one thumbnail at the source-media time for time in clip index. The result comes
     * back through frameCallback, tagged with index for the currentIndex check.
     */
    private void startExtraction(int index, long time) {
        long position = clipManager.getClipStartTime(index) + time;
        long offset = getClipOffset(index);
        MediaClip clip = clipManager.getClip(index);
        if (clip != null) {
            String path = clip.getUri().getPath();
            long start = position + clip.getStartTime() - offset;
            ExtractMpegFrames.getInstance().requestThumbnail(index, path, time, start, clip.getVideoWidth(), clip.getVideoHeight(), frameCallback);
        }
    }

    /**
     * Maps clip time to source time: it scales time by the clip speed, adds the trimmed start and
     * subtracts the media's start offset after converting that offset from seconds with a factor
     * of 1000000. For start 2000000, offset 0, time 1000000 and speed 2, the task decodes at
     * 4000000, capped at the clip's end time. put does not block on this unbounded queue.
     */
    private void queueFrameTask(int index, long time) {
        long position = clipManager.getClipStartTime(index) + time;

        MediaClip clip = clipManager.getClip(index);
        if (clip != null) {
            long timeUs = (long) (clip.getStartTime() - clip.getMediaInfo().getStartOffsetSeconds() * 1000.0 * 1000.0 + time * clip.getSpeed());

            if (timeUs > clip.getEndTime()) {
                timeUs = clip.getEndTime();
            }
            ExtractTask task = new ExtractTask();
            task.clip = clip;
            task.timeUs = timeUs;
            // Timeline position that the worker stamps on the rendered frame.
            task.offset = position;
            task.timestampMillis = System.currentTimeMillis();
            task.type = 2;
            task.clipStart = clip.getStartTime();
            task.clipEnd = clip.getEndTime();

            try {
                taskQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the next beginPlayback build a new extraction window, and cancels key frame extraction
     * for the clip.
     */
    public void resetRange(int index, long time) {
        seekPending = true;
        rangeStart = 0;
        rangeEnd = 0;
        MediaClip clip = clipManager.getClip(index);
        if (clip != null) {
            ExtractMpegFrames.getInstance().cancelKeyFrameExtract(clip.getUri().getPath());
        }
    }

    /**
     * Starts showing frames for clip index at time. Image clips load one bitmap asynchronously.
     * Video clips either queue a playback decode and adjust the range (resetRange false) or pause
     * on the clip and request one thumbnail (resetRange true). currentIndex and indexTime are set
     * last, and the asynchronous callbacks read them when their results arrive.
     */
    public void beginPlayback(int index, long time, int direction, boolean resetRange) {
        playing = true;
        MediaClip clip = clipManager.getClip(index);
        if (clip == null) {
            return;
        }
        if (clip.getMediaInfo().isImage()) {
            if (presenter != null) {
                ExtractMpegFrames.getInstance().loadThumbnailAsync(clip, new ExtractMpegFrames.BitmapCallback() {
                    @Override
                    public void onBitmap(MediaClip responseClip, Bitmap bitmap) {
                        if (responseClip == null) {
                            return;
                        }
                        int clipIndex = MediaClipManager.getInstance(context).indexOfClip(responseClip);

                        // currentIndex is read when the bitmap arrives, so a result for a clip
                        // that is no longer selected is dropped.
                        if (clipIndex == currentIndex) {
                            long offset = getClipOffset(index);
                            dispatchFrame(clip, time + offset, bitmap);
                        }
                    }
                });
            }
        } else {
            if (!resetRange) {
                ExtractMpegFrames.getInstance().stopThumbnailLoading();
                queueFrameTask(index, time);
                // A fresh window is forced unless playback continues unpaused on the same clip; in
                // that case the pending-seek flag decides.
                adjustRange(pauseIndex < 0 && currentIndex == index ? seekPending : true, index, time, direction, false);
                pauseIndex = -1;
            } else {
                // Marks the clip as paused, so frameCallback accepts its thumbnail and the worker
                // skips playback decodes.
                pauseIndex = index;
                clearPending();
                startExtraction(index, time);
            }
            // Only the first video call after a seek or resetRange builds a new window; later
            // calls extend it.
            if (seekPending) {
                seekPending = false;
            }
        }
        currentIndex = index;
        indexTime = time;
    }

    /**
     * Cancels pending work, requests thumbnails near the new position and resets playback state so
     * that the next beginPlayback starts a fresh window. The state is reset even when index has no
     * clip.
     */
    public void seekTo(int index, long time) {
        ExtractMpegFrames.getInstance().stopThumbnailLoading();
        MediaClip clip = clipManager.getClip(index);
        if (clip != null) {
            clearPending();
            prepareFrameRequests(index, time);
        }
        playing = false;
        seekPending = true;
        rangeStart = 0L;
        rangeEnd = 0L;
        pauseIndex = -1;
        currentIndex = index;
        indexTime = time;
    }

    public void stopAll() {
        ExtractMpegFrames.getInstance().cancelAllExtracts();
    }


    /**
     * Finds the seek bar cell that holds time in clip index and takes up to five cells on each
     * side. It groups these cells by clip in ascending index order and schedules one extraction
     * per clip, from the clip's first unloaded cell to its last cell in the window.
     */
    public void prepareFrameRequests(int index, long time) {
        if (seekBarRef == null) {
            return;
        }
        Map<Integer, List<CellInfo>> groups = new TreeMap<>();
        SeekBarAdapter adapter = seekBarRef.get();
        if (adapter == null) {
            return;
        }
        List<CellInfo> cachedItems = adapter.getItems();
        int start = -1;
        int end;
        // Stops at the cell whose span holds time, or at the cell before the first cell of a later
        // clip; if neither is found, start stays -1.
        for (int i = 0; i < cachedItems.size() - 1; i++) {
            CellInfo cell = cachedItems.get(i);
            CellInfo nextCell = cachedItems.get(i + 1);
            if (cell == null || nextCell == null) {
                continue;
            }
            if (cell.clipIndex == index && cell.timestamp <= time && nextCell.timestamp > time) {
                start = i;
                break;
            } else if (cell.clipIndex > index) {
                start = i - 1;
                break;
            }
        }

        // Example: start 20 in 100 cells gives cells 15 to 25, start -1 gives cells 0 to 4, and an
        // empty list gives end -1, so nothing is grouped.
        end = Math.min(start + 5, cachedItems.size() - 1);
        start = Math.max(0, start - 5);

        for (int i = start; i <= end; i++) {
            CellInfo cell = cachedItems.get(i);
            if (cell == null) {
                continue;
            }
            List<CellInfo> items = groups.get(cell.clipIndex);
            if (items == null) {
                items = new ArrayList<CellInfo>();
            }
            items.add(cell);
            groups.put(cell.clipIndex, items);
        }
        
        List<ExtractMpegFrames.ExtractRequest> requests = new ArrayList<>();
        for (Map.Entry<Integer, List<CellInfo>> clipItems : groups.entrySet()) {
            List<CellInfo> list = clipItems.getValue();
            int first = -1;
            int last = -1;
            // first is the earliest unloaded cell, while last always ends at the group's final
            // cell, loaded or not.
            for (int j = 0; j < list.size(); j++) {
                if (!list.get(j).isLoaded()) {
                    if (first < 0) {
                        first = j;
                    }
                }
                last = j;
            }
            // A group whose cells are all loaded needs no request.
            if (first < 0 || last < 0) {
                continue;
            }
            MediaClip clip = MediaClipManager.getInstance(context).getClip(clipItems.getKey());
            if (clip == null || clip.getMediaInfo() == null) {
                continue;
            }

            // extractClip may reset currentIndex and pauseIndex when the clip cannot be decoded.
            if (clip.isPlaceholder() || !extractClip(clip)) {
                continue;
            }
            
            long firstTime = list.get(first).timestamp;
            long lastTime = list.get(last).timestamp;

            // Cell timestamps are clip-relative; adding the trimmed start gives source-media
            // times.
            long startTime = firstTime + clip.getStartTime();
            long endTime = lastTime + clip.getStartTime();

            // A single-cell window would have zero length, so it is widened by 4000000 before the
            // cap to the media duration.
            if (startTime == endTime) {
                endTime += 4000000;
            }
            if (endTime > clip.getMediaDuration()) {
                endTime = clip.getMediaDuration();
            }

            ExtractMpegFrames.ExtractRequest request = new ExtractMpegFrames.ExtractRequest();
            request.startTime = startTime;
            request.endTime = endTime;
            request.rangeStart = clip.getStartTime();
            request.rangeEnd = clip.getEndTime();
            request.media = clip;
            request.index = clipItems.getKey();
            requests.add(request);
        }
        
        // Each clip that received a request is tracked so that clearPending can cancel it.
        ExtractMpegFrames.getInstance().scheduleExtracts(requests);
        for (int j = 0; j < requests.size(); j++) {
            ExtractMpegFrames.ExtractRequest request = requests.get(j);
            trackClip(request.media);
        }
    }

    /**
     * Debounces seeks. Each call cancels the pending message and posts a new one 50 ms later, but
     * keeps the index and time from the first call of the burst. Calls at 0, 20 and 40 ms
     * therefore run prepareFrameRequests once, near 90 ms, with the first call's position.
     */
    public void postDelayedSeek(int index, long time) {
        if (delayedIndex < 0) {
            delayedIndex = index;
            delayedTime = time;
        }
        handler.removeMessages(MSG_SEEK_UPDATE);
        Message message = new Message();
        message.what = MSG_SEEK_UPDATE;
        message.arg1 = delayedIndex;
        message.obj = delayedTime;
        handler.sendMessageDelayed(message, 50);
    }

    public void setEnabled(boolean enabled) {
        ExtractMpegFrames.getInstance().reset(enabled);
    }

    /**
     * Reports whether clip may be decoded. When the answer is no, it also stops thumbnail loading
     * and clears currentIndex and pauseIndex, so frames still pending for the former clip are
     * dropped.
     */
    public boolean extractClip(MediaClip clip) {
        boolean enabled = false;
        if (clip != null && !clip.isFrameExtractDisabled()) {
            enabled = ExtractMpegFrames.getInstance().isDecoderEnabled(clip);
        }
        if(!enabled) {
            ExtractMpegFrames.getInstance().stopThumbnailLoading();
            currentIndex = -1;
            pauseIndex = -1;
        }
        return enabled;
    }

    @Override
    public void onFrameReady(MediaClip clip, long posTime, int timeType, boolean update) {
        if (!playing || clip == null || timeType != 2) {
            return;
        }
        // Ignored once this helper is no longer a registered listener.
        if (!ExtractMpegFrames.getInstance().hasFrameListener(this)) {
            return;
        }
        int index = MediaClipManager.getInstance(context).indexOfClip(clip);
        if (index != currentIndex) {
            return;
        }
        previousPosition = currentPosition;
        currentPosition = posTime;
        // Yields the same source-media target that adjustRange computes for indexTime.
        long offset = clipManager.getClipStartTime(index) + indexTime;
        long actualOffset = getClipOffset(index);
        long position = offset + clip.getStartTime() - actualOffset;
        if (previousPosition <= position && currentPosition >= position) {
            queueFrameTask(currentIndex, indexTime);
        }
        if (update) {
            queueFrameTask(currentIndex, indexTime);
        }
    }
}
