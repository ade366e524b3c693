/*
 * Reads media files with the platform's MediaExtractor and MediaCodec: getVideoInfo fills a
 * VideoFileInfo from the file's track formats, and nativeGenerateWaveformData decodes an audio
 * track into a row of peak levels. The static state is shared by every caller: a Handler for save
 * progress and a volatile cancel flag that cancel sets and release clears. A waveform decode
 * checks that flag on each turn of its loop.
 */
package com.jalralin.instashot.videoengine;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The editor's media engine, over the platform's extractor and codecs: reads what a file holds
 * and draws an audio file's waveform.
 */
public class VideoEditor {
    private static final String TAG = "VideoEditor";
    private static Handler handler;
    /**
     * Volatile so a cancel from another thread is seen by a running decode loop; while it stays
     * set, each waveform request skips decoding and returns all-zero bytes.
     */
    private static volatile boolean cancelled;

    /** The platform's codecs need no library of their own. */
    public static boolean loadLibraries() {
        return true;
    }

    public static boolean isNativeLibraryLoaded() {
        return true;
    }

    /** Where the engine reports the progress of a save. */
    public static void setHandler(Handler h) {
        handler = h;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void cancel() {
        cancelled = true;
    }

    public static void release() {
        cancelled = false;
    }

    /** A deliberate crash, to test the crash reporting. */
    public static void nativeCauseCrash() {
        throw new IllegalStateException("nativeCauseCrash");
    }

    /**
     * Fills {@code info} with the streams of the file at {@code path}: 1 on success, a negative
     * code when the file can't be read or holds no stream.
     */
    public static int getVideoInfo(Context context, String path, VideoFileInfo info) {
        // The extractor is released in finally on every path, the -2 and -1 returns included.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            info.setPath(path);
            double duration = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // KEY_DURATION is in microseconds, so a 2,500,000 track becomes 2.5 seconds; a
                // track without it counts as 0.
                double seconds = format.containsKey(MediaFormat.KEY_DURATION)
                        ? format.getLong(MediaFormat.KEY_DURATION) / 1000000.0 : 0;
                // Once a video track is recorded in info, later video tracks are skipped, though
                // they still count toward the overall duration below; audio works the same way.
                if (mime != null && mime.startsWith("video/") && !info.hasVideo()) {
                    info.setHasVideo(true);
                    info.setVideoFormat(mime);
                    info.setWidth(format.getInteger(MediaFormat.KEY_WIDTH));
                    info.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
                    // Rotation and frame rate are optional keys; without them info keeps the
                    // values it already had.
                    if (format.containsKey("rotation-degrees")) {
                        info.setOrientation(format.getInteger("rotation-degrees"));
                    }
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        info.setFrameRate(format.getInteger(MediaFormat.KEY_FRAME_RATE));
                    }
                    info.setVideoDuration(seconds);
                } else if (mime != null && mime.startsWith("audio/") && !info.hasAudio()) {
                    info.setHasAudio(true);
                    info.setAudioFormat(mime);
                    info.setAudioDuration(seconds);
                }
                // The file's duration is its longest track's: video 10.0 s and audio 10.2 s give
                // 10.2.
                duration = Math.max(duration, seconds);
            }
            // A file whose tracks are all neither video nor audio is refused with -2.
            if (!info.hasVideo() && !info.hasAudio()) {
                return -2;
            }
            info.setDuration(duration);
            info.setEndTime(duration);
            return 1;
        } catch (Exception e) {
            // Any exception, such as an unreadable file or a video format lacking width or height,
            // becomes -1.
            Log.w(TAG, "getVideoInfo " + path, e);
            return -1;
        } finally {
            extractor.release();
        }
    }

    public static int getVideoFileInfo(Context context, String path, VideoFileInfo info) {
        return getVideoInfo(context, path, info);
    }

    /**
     * The loudness of the audio of {@code path} between the two times (microseconds), as
     * {@code points} bytes (0..127 each), or null when it can't be decoded.
     */
    public static byte[] nativeGenerateWaveformData(String path, long beginUs, long endUs, int points) {
        // An empty or reversed range would make span zero or negative for the slot division below,
        // and zero points would leave no slot.
        if (endUs <= beginUs || points <= 0) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    // Only the first audio track is selected and decoded.
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                return null;
            }
            // Decoding starts at the sync sample at or before beginUs so the first frames decode
            // fully; output earlier than beginUs is dropped below.
            extractor.seekTo(beginUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            int[] peaks = new int[points];
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            long span = endUs - beginUs;
            while (!outputDone && !cancelled) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        long time = extractor.getSampleTime();
                        // Input stops at the end of the file or at the first sample past endUs,
                        // and an end-of-stream buffer is queued so the decoder flushes what it
                        // still holds.
                        if (size < 0 || time > endUs) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(bufferInfo, 10000);
                if (out >= 0) {
                    if (bufferInfo.size > 0 && bufferInfo.presentationTimeUs >= beginUs) {
                        ByteBuffer pcm = codec.getOutputBuffer(out).order(ByteOrder.LITTLE_ENDIAN);
                        // A buffer goes to the slot of its start time, scaled into points: with
                        // range 0..10,000,000 and 100 points, a buffer at 2,345,000 lands in slot
                        // 23, and later times are clamped to the last slot.
                        int slot = (int) Math.min(points - 1, (bufferInfo.presentationTimeUs - beginUs) * points / span);
                        // Decoded bytes are read as 16-bit little-endian samples, all channels
                        // together, keeping each slot's largest absolute value; an odd trailing
                        // byte is skipped.
                        for (int p = bufferInfo.offset; p + 1 < bufferInfo.offset + bufferInfo.size; p += 2) {
                            peaks[slot] = Math.max(peaks[slot], Math.abs(pcm.getShort(p)));
                        }
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                } else if (inputDone && out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    outputDone = true;
                }
            }
            byte[] data = new byte[points];
            for (int i = 0; i < points; i++) {
                // Peaks map linearly from 0..32767 to 0..127: 16384 gives 63.
                data[i] = (byte) (peaks[i] * 127 / 32767);
            }
            return data;
        } catch (Exception e) {
            Log.w(TAG, "waveform " + path, e);
            return null;
        } finally {
            // stop is guarded because it can throw when the codec never started; release still
            // runs.
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }
}
