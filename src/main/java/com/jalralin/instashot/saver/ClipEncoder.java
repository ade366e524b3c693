package com.jalralin.instashot.saver;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;

import com.jalralin.instashot.renderer.WatermarkRenderer;
import com.jalralin.instashot.videoengine.MediaClipInfo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.TimeoutException;

/**
 * Reads one clip's frames for a save and draws each one for the video engine. Part of the
 * stand-in for the native engine: the frames are the clip's coded video samples, taken from its
 * trimmed part and retimed to the clip's speed (clip time 0 = the trim start), not decoded and
 * composed again; a photo's frames are its picture (the file's bytes), 30 a second for the clip's
 * length.
 */
public abstract class ClipEncoder {
    /** The frame rate of a save (SaveParamBuilder). */
    private static final int FRAME_RATE = 30;
    private MediaClipInfo clip;
    private MediaExtractor extractor;
    private ByteBuffer buffer;
    private byte[] sample = new byte[0];
    private int sampleSize;
    private int sampleFlags;
    /**
     * True at first, so drawFrame hands over nothing before a frame is read.
     */
    private boolean sampleDrawn = true;
    private boolean endOfStream;
    private boolean photo;
    /**
     * -1 until the first frame is read.
     */
    private long decodedTimestamp = -1;
    private long startTimestamp;
    private long nextTimestamp;
    private boolean softwareEncode;
    private int width;
    private int height;
    private WatermarkRenderer watermarkRenderer;

    public void setClip(MediaClipInfo clip) {
        this.clip = clip;
    }

    public void setSoftwareEncode(boolean softwareEncode) {
        this.softwareEncode = softwareEncode;
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setWatermarkRenderer(WatermarkRenderer renderer) {
        watermarkRenderer = renderer;
    }

    /** Opens the clip's video track at its trim start, or reads a photo's picture. */
    public void init(Context context, Handler handler) {
        if (clip.isImage()) {
            try {
                // The whole file is one frame, marked as a key frame; a failed read ends the
                // stream at once.
                sample = Files.readAllBytes(new File(clip.getVideoFileInfo().getPath()).toPath());
                sampleSize = sample.length;
                sampleFlags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                photo = true;
            } catch (IOException e) {
                endOfStream = true;
            }
            return;
        }
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(clip.getVideoFileInfo().getPath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    // 1 MiB when the track does not give its largest sample.
                    int max = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                            ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024;
                    buffer = ByteBuffer.allocate(max);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no video track, or a file that cannot be opened, the clip yields no frames.
        if (buffer == null) {
            endOfStream = true;
            return;
        }
        // Seeks to the sync sample at or before the trim start; frames before it get clip time 0
        // below.
        extractor.seekTo(clip.getStartTime(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /** A resumed save starts here (clip time); earlier frames are already in the work file. */
    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setNextTimestamp(long timestamp) {
        nextTimestamp = timestamp;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    /** Reads the next frame of the trimmed part; past its end the stream ends. */
    public void decodeFrame() throws InterruptedException, TimeoutException {
        if (endOfStream) {
            return;
        }
        if (photo) {
            // the first frame time at or after the one asked for
            decodedTimestamp = (nextTimestamp * FRAME_RATE + 999_999) / 1_000_000 * 1_000_000 / FRAME_RATE;
            endOfStream = decodedTimestamp >= clip.getDuration();
            // A new frame is to be drawn only while the photo has not ended.
            sampleDrawn = endOfStream;
            return;
        }
        buffer.clear();
        int size = extractor.readSampleData(buffer, 0);
        long time = extractor.getSampleTime();
        // No sample, no time, or a sample at or past the trim end ends the stream.
        if (size < 0 || time < 0 || time >= clip.getEndTime()) {
            endOfStream = true;
            return;
        }
        // Grows only, so the array may be longer than the sample.
        if (sample.length < size) {
            sample = new byte[size];
        }
        buffer.position(0);
        buffer.get(sample, 0, size);
        sampleSize = size;
        sampleFlags = extractor.getSampleFlags();
        sampleDrawn = false;
        // For example, time 3,000,000, trim start 1,000,000 and speed 2 give 1,000,000; frames
        // before the trim start become 0.
        decodedTimestamp = Math.max(0, (long) ((time - clip.getStartTime()) / (double) clip.getSpeed()));
        // At the end of the file the next read gives a negative size, which ends the stream.
        extractor.advance();
    }

    /** The clip time of the frame read last. */
    public long getDecodedTimestamp() {
        return decodedTimestamp;
    }

    /** The read frame is ready at once: nothing to wait for. */
    public void awaitFrame() {
    }

    public void updateFrame(long timestamp) {
    }

    /** Hands the frame read last to the engine, once. */
    public void drawFrame(long timestamp) {
        if (!sampleDrawn) {
            // putFrame copies the bytes, so the sample array may be reused by the next read.
            EncodeManager.getInstance().putFrame(sample, sampleSize, sampleFlags);
            sampleDrawn = true;
        }
    }

    public void stop() {
        // Only marks the end; release frees the extractor.
        endOfStream = true;
    }

    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
