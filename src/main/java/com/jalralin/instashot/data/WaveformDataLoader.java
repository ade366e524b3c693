/*
 * Supplies audio waveform bytes for a time range of a media file, caching them in memory and on
 * disk so repeated requests are served without regenerating. getWaveform answers from the
 * in-memory LRU cache if the key is present; otherwise it stores an empty placeholder, schedules a
 * background load and returns null. The load tries a whole-file waveform on disk first, then a
 * covering cached range, then per-minute segment files, and only then native generation. Each
 * result is cropped to the requested range by mapping times linearly onto byte offsets.
 * loadingKeys tracks running loads so that evictWaveform can cancel them.
 */
package com.jalralin.instashot.data;

import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.jalralin.baseutils.utils.Md5Utils;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 1、接口本身做了缓存，上层只需要调用getWaveform即可
 * 2、目前的缓存剔除策略是使用LruCache，可以维持短时间内一部分高频切割声音的波频数据的缓存
 */
public enum WaveformDataLoader {
    /**
     * The single enum constant makes the cache, the loading map and the worker thread process-wide
     * singletons.
     */
    INSTANCE;

    /**
     * Maps a cache key to false while its load is running and to true once evictWaveform has
     * cancelled it; a key is absent when no load is in progress.
     */
    private Map<String, Boolean> loadingKeys = Collections.synchronizedMap(new HashMap<String, Boolean>());
    private final LruCache<String, byte[]> waveformCache;
    /**
     * Points at LruCache's own backing map, obtained by reflection in getWaveform, so keys can be
     * tested and iterated without going through get.
     */
    private LinkedHashMap<String, byte[]> cacheMap;
    /**
     * Guards every put, get and remove on waveformCache, and the iteration over cacheMap in
     * findCachedRange.
     */
    private final byte[] cacheLock = new byte[0];
    /**
     * Runs one load at a time in submission order, so a later request for the same key sees the
     * earlier one's loadingKeys entry or its cached data.
     */
    private Executor executor = Executors.newSingleThreadExecutor();


    WaveformDataLoader() {
        waveformCache = new WaveformLruCache(10 * 1024 * 1024);
    }

    /**
     * Measures entries by array length, so the 10 MiB limit is a byte budget and the empty
     * placeholders cost nothing.
     */
    class WaveformLruCache extends LruCache {

        @Override
        protected int sizeOf(Object key, Object value) {
            return entrySize((String) key, (byte[]) value);
        }

        public WaveformLruCache(int maxSize) {
            super(maxSize);
        }

        protected int entrySize(String key, byte[] value) {
            if (value == null) {
                return 0;
            }
            return value.length;
        }
    }

    /**
     * Returns null when the key was not cached and a load has just been scheduled, an empty array
     * while that load is still running, and the waveform bytes once it has finished.
     */
    public byte[] getWaveform(final String filePath, final long startTimeUs, final long endTimeUs, final long longTimeUs) {
        String key = buildKey(filePath, startTimeUs, endTimeUs);

        // Reads the private "map" field of android.util.LruCache, the superclass. A successful
        // read is kept, so the reflection runs at most once; if it fails, cacheMap stays null and
        // every call schedules a load.
        if (cacheMap == null) {
            try {
                Class<?> superclass = waveformCache.getClass().getSuperclass();
                if (superclass != null) {
                    Field mapField = superclass.getDeclaredField("map");
                    mapField.setAccessible(true);
                    cacheMap = (LinkedHashMap<String, byte[]>) mapField.get(waveformCache);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // containsKey is used instead of get so that a cached empty placeholder counts as present
        // and does not start a second load.
        if (cacheMap != null && cacheMap.containsKey(key)) {
            return waveformCache.get(key);
        }

        // The placeholder marks the key as requested, so repeated calls during the load return the
        // empty array instead of queueing more tasks.
        synchronized (cacheLock) {
            waveformCache.put(key, new byte[]{});
        }
        loadWaveformAsync(filePath, startTimeUs, endTimeUs, longTimeUs);
        return null;
    }

    public void evictWaveform(String filePath, long startTimeUs, long endTimeUs) {
        String key = buildKey(filePath, startTimeUs, endTimeUs);
        // 如果缓存中存在但是未加载完成则需要加入缓存中让其停止加载
        Boolean cancelled = loadingKeys.get(key);
        // Acts only on a load that is running and not yet cancelled. Setting true makes
        // generateWaveform stop before its next segment, and removing the entry lets a later
        // getWaveform request it again.
        if (cancelled != null) {
            if (!cancelled) {
                loadingKeys.put(key, true);
                synchronized (cacheLock) {
                    waveformCache.remove(key);
                }
            }
        }
    }

    private void loadWaveformAsync(final String filePath, final long startTimeUs, final long endTimeUs, final long longTimeUs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String key = buildKey(filePath, startTimeUs, endTimeUs);
                // A key already in loadingKeys is being handled by an earlier task, so this one
                // exits.
                if (loadingKeys.containsKey(key)) {
                    return;
                }

                Log.e("AudioWaveformDataLoader", "loadWaveformData key = " + key);
                loadingKeys.put(key, false);
                long s = System.currentTimeMillis();
                WaveformResult result = loadFromFile(filePath, startTimeUs, endTimeUs, longTimeUs);
                // The whole-file disk cache is tried first; only if it is missing or unreadable
                // does the slower path through cached ranges, segment files and native generation
                // run.
                if (result == null || result.data == null) {
                    result = loadWaveformData(filePath, startTimeUs, endTimeUs, longTimeUs);
                    // On failure only the loading flag is cleared. The empty placeholder from
                    // getWaveform stays in the cache, so later getWaveform calls return it rather
                    // than scheduling another load.
                    if (result == null || result.data == null) {
                        loadingKeys.remove(key);
                        Log.e("AudioWaveformDataLoader", "loadWaveformData failed key = " + key);
                        return;
                    }
                }

                synchronized (cacheLock) {
                    waveformCache.put(key, result.data);
                }
                loadingKeys.remove(key);

                Log.e("AudioWaveformDataLoader", "loadWaveformData success key = " + key);
                Log.e("AudioWaveformDataLoader", "time = " + (System.currentTimeMillis() - s));
            }
        });
    }

    private String buildKey(String filePath, long startTimeUs, long endTimeUs) {
        // Joins path, start and end with "|"; findCachedRange splits on that character and reads
        // fields 1 and 2 back as the range.
        return filePath + "|" + startTimeUs + "|" + endTimeUs;
    }

    private String buildFileName(long startTimeUs, long endTimeUs) {
        return startTimeUs + "-" + endTimeUs + ".waveform";
    }

    /**
     * Builds cacheDir/md5(path)/start-end.waveform and creates the per-file directory first, so
     * the caller can open the file for writing straight away.
     */
    private String getSegmentFilePath(String filePath, long startTimeUs, long endTimeUs) {
        Md5Utils md5Utils = new Md5Utils();
        String md5Path = md5Utils.md5Hex(filePath);
        String fileName = buildFileName(startTimeUs, endTimeUs);
        String fileDir = MediaUtils.getCacheDir(AppContext.getContext()) + File.separator + md5Path;
        FileUtils.createDirectory(fileDir);
        return fileDir + File.separator + fileName;
    }

    // 读取整文件的波形缓存，拆分成分段文件后删除
    private WaveformResult loadFromFile(String filePath, long startTimeUs, long endTimeUs, long longTimeUs) {
        // The whole-file waveform covers 0 to longTimeUs. It is split into per-minute segment
        // files and cropped to the request, then deleted even if reading failed, so later loads
        // use the segment files instead.
        Md5Utils md5Utils = new Md5Utils();
        String waveformPath = MediaUtils.getCacheDir(AppContext.getContext()) + File.separator + md5Utils.md5Hex(filePath) + ".waveform";
        File waveformFile = new File(waveformPath);
        if (!waveformFile.exists() || waveformFile.length() <= 0) {
            return null;
        }

        byte[] data = readFile(waveformFile);
        if (data != null) {
            saveSegments(filePath, data, 0, longTimeUs);
            byte[] cropData = cropWaveform(data, 0, longTimeUs, startTimeUs, endTimeUs);
            data = cropData;
        }
        waveformFile.delete();

        WaveformResult result = new WaveformResult();
        result.data = data;
        return result;
    }

    /**
     * Writes nothing itself; it only plans where each minute of data covering startTimeUs to
     * endTimeUs goes. Returns null for empty data or path, and saveSegments calls size() on that
     * result.
     */
    private List<FileSegment> splitSegments(String filePath, byte[] data, long startTimeUs, long endTimeUs) {
        if (data == null || data.length == 0 || TextUtils.isEmpty(filePath)) {
            return null;
        }
        long segment = 60000000L;
        int beginSegment = (int) (startTimeUs / segment);
        // Rounds the end up to a whole minute. For example, start 90 s and end 150 s give
        // beginSegment 1 and endSegment 3, so the segments are 90–120 s and 120–150 s.
        int endSegment = (int) (endTimeUs % segment == 0 ? endTimeUs / segment : endTimeUs / segment + 1);
        List<FileSegment> segments = new ArrayList<>();
        for (int i = beginSegment; i < endSegment; ++i) {
            FileSegment fileSegment = new FileSegment();
            fileSegment.beginTimeUs = i * segment;
            fileSegment.endTimeUs = (i + 1) * segment;
            if (i == beginSegment) {
                fileSegment.beginTimeUs = startTimeUs;
            }
            if (i == endSegment - 1) {
                fileSegment.endTimeUs = endTimeUs;
            }
            if (fileSegment.endTimeUs > endTimeUs) {
                fileSegment.endTimeUs = endTimeUs;
            }
            fileSegment.filePath = getSegmentFilePath(filePath, fileSegment.beginTimeUs, fileSegment.endTimeUs);
            // Byte offsets are taken relative to the whole input span, so each segment gets its
            // proportional slice of data.
            ByteRange byteRange = computeByteRange(data.length, startTimeUs, endTimeUs, fileSegment.beginTimeUs, fileSegment.endTimeUs);
            if (byteRange != null) {
                fileSegment.beginByte = (int) byteRange.start;
                fileSegment.endByte = (int) byteRange.end;
                if (fileSegment.endTimeUs != fileSegment.beginTimeUs) {
                    segments.add(fileSegment);
                }
            }
        }
        return segments;
    }

    /**
     * Cuts the request into minute-aligned tasks whose full bounds name the segment file and whose
     * crop bounds select the requested part. For 90–150 s with longTimeUs 170 s, this gives 60–120
     * s cropped to 90–120 s, and 120–170 s cropped to 120–150 s.
     */
    private List<SegmentTask> createSegments(String filePath, long startTimeUs, long endTimeUs, long longTimeUs) {
        long segment = 60000000L;
        int beginSegment = (int) (startTimeUs / segment);
        int endSegment = (int) (endTimeUs % segment == 0 ? endTimeUs / segment : endTimeUs / segment + 1);
        List<SegmentTask> tasks = new ArrayList<>();
        for (int i = beginSegment; i < endSegment; ++i) {
            SegmentTask segmentTask = new SegmentTask();
            segmentTask.beginTimeUs = i * segment;
            segmentTask.endTimeUs = (i + 1) * segment;
            segmentTask.cropBeginTimeUs = segmentTask.beginTimeUs;
            segmentTask.cropEndTimeUs = segmentTask.endTimeUs;
            if (i == beginSegment) {
                segmentTask.cropBeginTimeUs = startTimeUs;
            }
            if (i == endSegment - 1) {
                segmentTask.cropEndTimeUs = endTimeUs;
            }
            // Clamping to the media length makes the last task's bounds match the file name that
            // splitSegments produced from 0 to longTimeUs.
            if (segmentTask.endTimeUs > longTimeUs) {
                segmentTask.endTimeUs = longTimeUs;
            }
            if (segmentTask.cropEndTimeUs > longTimeUs) {
                segmentTask.cropEndTimeUs = longTimeUs;
            }
            // A segment starting exactly at longTimeUs would be empty after clamping, so it is
            // dropped.
            if (segmentTask.beginTimeUs != segmentTask.endTimeUs) {
                tasks.add(segmentTask);
            }
        }
        return tasks;
    }

    private List<SegmentTask> loadSegments(String filePath, long startTimeUs, long endTimeUs, long longTimeUs) {
        List<SegmentTask> tasks = createSegments(filePath, startTimeUs, endTimeUs, longTimeUs);
        for (int i = 0; i < tasks.size(); ++i) {
            SegmentTask task = tasks.get(i);
            // Segment file paths come from the full segment bounds, not the crop bounds, so every
            // request sharing a minute finds the same file.
            task.filePath = getSegmentFilePath(filePath, task.beginTimeUs, task.endTimeUs);
        }
        return tasks;
    }

    private void saveSegments(String filePath, byte[] data, long startTimeUs, long endTimeUs) {
        List<FileSegment> segments = splitSegments(filePath, data, startTimeUs, endTimeUs);
        for (int i = 0; i < segments.size(); ++i) {
            File file = new File(segments.get(i).filePath);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // Each file receives only its byte slice. A failed write deletes the file so that
                // a partial segment is not later taken for a cache hit.
                fos.write(data, segments.get(i).beginByte, segments.get(i).endByte - segments.get(i).beginByte);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    file.delete();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private SegmentTask newSegmentTask(String path, long beginTimeUs, long endTimeUs, String key, long cropBeginTimeUs, long cropEndTimeUs) {
        SegmentTask task = new SegmentTask();
        task.filePath = path;
        task.beginTimeUs = beginTimeUs;
        task.endTimeUs = endTimeUs;
        task.cacheKey = key;
        task.cropBeginTimeUs = cropBeginTimeUs;
        task.cropEndTimeUs = cropEndTimeUs;
        return task;
    }

    /**
     * Returns null when the key is cancelled, when no cached entry for the same path (compared
     * ignoring case) covers the range, or when the first covering entry yields no bytes, for
     * instance a zero-length placeholder.
     */
    private byte[] findCachedRange(String filePath, long startTimeUs, long endTimeUs, long longTimeUs) {
        String key = buildKey(filePath, startTimeUs, endTimeUs);
        if (loadingKeys.containsKey(key) && loadingKeys.get(key)) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            synchronized (cacheLock) {
                // 尽可能的仅使用缓存去进行画图
                for (Map.Entry<String, byte[]> entry : cacheMap.entrySet()) {
                    // Entries whose key lacks the three fields are skipped before any number is
                    // parsed.
                    String[] keys = entry.getKey().split("\\|");
                    if (keys.length < 3) {
                        continue;
                    }
                    long beginTimeUs = Long.parseLong(keys[1]);
                    long endTimeUs_ = Long.parseLong(keys[2]);

                    // 如果找到了第一个满足条件的缓存key则不再继续找并且返回
                    if (keys[0].equalsIgnoreCase(filePath)
                            && beginTimeUs <= startTimeUs
                            && endTimeUs_ >= endTimeUs) {
                        // 从缓存数据中裁剪出对应的区间
                        SegmentTask segmentTask = newSegmentTask(filePath, beginTimeUs, endTimeUs_, entry.getKey(), startTimeUs, endTimeUs);
                        byte[] data = readSegmentFromCache(segmentTask);
                        if (data != null && data.length > 0) {
                            baos.write(data, 0, data.length);
                            return baos.toByteArray();
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Segments are processed in time order and their bytes appended, so the output is contiguous
     * over the request. Any segment whose native generation fails makes the whole result null.
     */
    private byte[] generateWaveform(String filePath, long startTimeUs, long endTimeUs, long longTimeUs) {
        List<SegmentTask> tasks = loadSegments(filePath, startTimeUs, endTimeUs, longTimeUs);
        String key = buildKey(filePath, startTimeUs, endTimeUs);
        if (tasks != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int i = 0; i < tasks.size(); ++i) {
                SegmentTask segmentTask = tasks.get(i);
                if (segmentTask != null) {
                    // 如果已被取消加载则停止
                    if (loadingKeys.containsKey(key) && loadingKeys.get(key)) {
                        return null;
                    }

                    File file = new File(segmentTask.filePath);
                    if (file.exists()) {
                        // 命中文件缓存
                        byte[] data = readSegmentFromFile(segmentTask);
                        if (data != null && data.length > 0) {
                            baos.write(data, 0, data.length);
                        }
                    } else {
                        // 未命中文件缓存生成浪频
                        byte[] data = VideoEditor.nativeGenerateWaveformData(filePath, segmentTask.beginTimeUs, segmentTask.endTimeUs, 400);

                        // 生成失败了则直接走返回逻辑
                        if (data == null || data.length == 0) {
                            // Dropping the partial output avoids returning a waveform with a gap
                            // in the middle.
                            return null;
                        }

                        // 将本次生成的浪频数据写入文件
                        saveSegments(filePath, data, segmentTask.beginTimeUs, segmentTask.endTimeUs);

                        // 因为本次文件可能是中间的片段需要做一次裁切
                        byte[] cropData = cropWaveform(data, segmentTask.beginTimeUs, segmentTask.endTimeUs, segmentTask.cropBeginTimeUs, segmentTask.cropEndTimeUs);
                        // Freshly generated data spans the whole segment, so it is cropped before
                        // appending; files that were found are already cropped by
                        // readSegmentFromFile.
                        if (cropData != null && cropData.length > 0) {
                            baos.write(cropData, 0, cropData.length);
                        }

                        if (cropData != null) {
                            Log.e("AudioWaveformDataLoader", "path = " + filePath
                                    + ", segment.beginTimeUs = " + segmentTask.beginTimeUs
                                    + ", segment.endTimeUs = " + segmentTask.endTimeUs
                                    + ", data = " + data.length + ", cropData = " + cropData.length);
                        }
                    }
                }
            }
            // If every file was missing or empty and nothing was generated, this is an empty
            // array, which loadWaveformData treats as failure.
            return baos.toByteArray();
        }

        return null;
    }

    /**
     * Covering cached ranges are preferred to disk and native work. When both sources give
     * nothing, the returned result has null data, which the caller treats as failure.
     */
    private WaveformResult loadWaveformData(String filePath, long startTimeUs, long endTimeUs, long longTimeUs) {
        WaveformResult waveformResult = new WaveformResult();
        byte[] byteArray = findCachedRange(filePath, startTimeUs, endTimeUs, longTimeUs);
        if (byteArray != null && byteArray.length > 0) {
            waveformResult.data = byteArray;
            waveformResult.ready = false;
            return waveformResult;
        }
        byteArray = generateWaveform(filePath, startTimeUs, endTimeUs, longTimeUs);
        if (byteArray != null && byteArray.length > 0) {
            waveformResult.data = byteArray;
            waveformResult.ready = false;
            return waveformResult;
        }
        return waveformResult;
    }

    /**
     * Reads the whole file into memory; returns null for a null file or on an IOException.
     */
    public static byte[] readFile(File file) {
        if (file == null) {
            return null;
        }

        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            int length = 0;
            while ((length = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
            try {
                baos.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Crops the cached array for cacheKey down to the task's crop bounds; a missing entry gives
     * null.
     */
    private byte[] readSegmentFromCache(SegmentTask segmentTask) {
        if (segmentTask == null) {
            return null;
        }
        byte[] data = null;
        synchronized (cacheLock) {
            data = waveformCache.get(segmentTask.cacheKey);
        }
        if (data == null) {
            return null;
        }

        data = cropWaveform(data, segmentTask.beginTimeUs, segmentTask.endTimeUs, segmentTask.cropBeginTimeUs, segmentTask.cropEndTimeUs);
        return data;
    }

    /**
     * Reads only the byte range that matches the crop bounds, seeking to its start, so a
     * one-minute file is not loaded in full.
     */
    private byte[] readSegmentFromFile(SegmentTask segmentTask) {
        if (segmentTask == null) {
            return null;
        }
        if (TextUtils.isEmpty(segmentTask.filePath)) {
            return null;
        }
        RandomAccessFile raf = null;
        ByteArrayOutputStream baos = null;
        try {
            File file = new File(segmentTask.filePath);
            if (!file.exists()) {
                return null;
            }
            raf = new RandomAccessFile(file, "r");
            ByteRange byteRange = computeByteRange(file.length(), segmentTask.beginTimeUs, segmentTask.endTimeUs, segmentTask.cropBeginTimeUs, segmentTask.cropEndTimeUs);
            if (byteRange == null) {
                return null;
            }
            raf.seek(byteRange.start);
            byte[] bytes = new byte[1024]; // 定义每次读取的字节缓冲区
            int bytesRead;
            long currentPosition = byteRange.start; // 记录当前读取的字节位置
            baos = new ByteArrayOutputStream();
            while ((bytesRead = raf.read(bytes)) != -1) {
                // When a 1024-byte read would pass the range end, only the bytes up to the end are
                // kept and reading stops. For example, with start 100 and end 300, the first read
                // keeps all 200 bytes.
                if ((currentPosition + bytesRead) > byteRange.end) {
                    baos.write(bytes, 0, (int) (byteRange.end - currentPosition));
                    break;
                } else {
                    baos.write(bytes, 0, bytesRead);
                }
                currentPosition += bytesRead;
            }
            raf.close();
            baos.close();

            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            com.welrolin.screenrecorder.utils.FileUtils.closeQuietly(raf);
            com.welrolin.screenrecorder.utils.FileUtils.closeQuietly(baos);
        }
        return baos != null ? baos.toByteArray() : null;
    }

    /**
     * data must be non-null. Returns null when the crop lies outside the data span.
     */
    private byte[] cropWaveform(byte[] data, long dataBeginTimeUs, long dataEndTimeUs, long cropBeginTimeUs, long cropEndTimeUs) {
        ByteRange byteRange = computeByteRange(data.length, dataBeginTimeUs, dataEndTimeUs, cropBeginTimeUs, cropEndTimeUs);
        if (byteRange == null) {
            return null;
        }
        // When the crop equals the data span, the same array is returned without copying.
        if (dataBeginTimeUs == cropBeginTimeUs && dataEndTimeUs == cropEndTimeUs) {
            return data;
        }

        byte[] cropData = new byte[(int) (byteRange.end - byteRange.start)]; // 裁剪后的数据长度
        System.arraycopy(data, (int) byteRange.start, cropData, 0, (int) (byteRange.end - byteRange.start));
        return cropData;
    }

    /**
     * Maps a time window inside a total time span onto byte offsets by linear proportion. It
     * returns null for empty data, for a window not inside the span, or for start past end.
     */
    private ByteRange computeByteRange(long totalByte, long totalBeginTimeUs, long totalEndTimeUs, long beginTimeUs, long endTimeUs) {
        if (totalByte <= 0) {
            return null;
        }
        if (totalBeginTimeUs <= beginTimeUs && totalEndTimeUs >= endTimeUs) {
        } else {
            return null;
        }

        if (totalBeginTimeUs == beginTimeUs && totalEndTimeUs == endTimeUs) {
            ByteRange range = new ByteRange();
            range.start = 0;
            range.end = totalByte;
            return range;
        }

        // Uses float arithmetic truncated to int. For example, 400 bytes over 0–60 s with a window
        // of 15–45 s gives bytes 100 to 300.
        long beginByte = (int) ((beginTimeUs - totalBeginTimeUs) * 1.0f / (totalEndTimeUs - totalBeginTimeUs) * totalByte);
        long endByte = (int) ((endTimeUs - totalBeginTimeUs) * 1.0f / (totalEndTimeUs - totalBeginTimeUs) * totalByte);
        if (beginByte < 0) {
            beginByte = 0;
        }
        if (endByte > totalByte) {
            endByte = totalByte;
        }
        if (beginByte > endByte) {
            return null;
        }

        ByteRange range = new ByteRange();
        range.start = beginByte;
        range.end = endByte;
        return range;
    }

    /**
     * Holds the loaded bytes; a null data field marks a failed load.
     */
    private class WaveformResult {
        public byte[] data;
        public boolean ready;
    }

    /**
     * beginTimeUs/endTimeUs are the span the data or file covers; cropBeginTimeUs/cropEndTimeUs
     * are the part the caller wants. cacheKey is set only for cache lookups.
     */
    private class SegmentTask {
        public long beginTimeUs;
        public long endTimeUs;
        public String filePath;
        public String cacheKey;
        public long cropBeginTimeUs;
        public long cropEndTimeUs;
    }

    /**
     * beginByte/endByte select this segment's slice of a larger array that is being split into
     * files.
     */
    private class FileSegment {
        public long beginTimeUs;
        public long endTimeUs;
        public String filePath;
        public int beginByte;
        public int endByte;
    }

    /**
     * Half-open byte interval: start inclusive, end exclusive.
     */
    private class ByteRange {
        public long start;
        public long end;
    }
}
