package com.jalralin.instashot.saver;

import android.content.Context;

import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.instashot.videoengine.OverlayItemInfo;

import java.util.List;

/**
 * The frame hand-over of a save: the clip encoder draws the clip's current frame here, the video
 * engine takes it when it encodes. Also keeps what is composed over the frames (output size,
 * overlays) and which clip is being encoded.
 */
public class EncodeManager {
    /**
     * One hand-over shared by the clip encoder and the engine for the whole process.
     */
    private static EncodeManager instance;

    private List<MediaClipInfo> clips;
    private List<OverlayItemInfo> overlays;
    private int width;
    private int height;
    private int currentClipIndex;

    private byte[] frame;
    private int frameSize;
    private int frameFlags;
    private boolean frameReady;

    public static synchronized EncodeManager getInstance() {
        if (instance == null) {
            instance = new EncodeManager();
        }
        return instance;
    }

    public void init(List<MediaClipInfo> clips, Context context, int width, int height, List<OverlayItemInfo> overlays) {
        this.clips = clips;
        this.width = width;
        this.height = height;
        this.overlays = overlays;
        currentClipIndex = 0;
        // A frame left over from an earlier save is not taken.
        frameReady = false;
    }

    public void setCurrentClipIndex(int index) {
        currentClipIndex = index;
    }

    public int getCurrentClipIndex() {
        return currentClipIndex;
    }

    /** A drawn frame: {@code size} bytes of {@code data}, with the sample's flags. */
    public synchronized void putFrame(byte[] data, int size, int flags) {
        if (frame == null || frame.length < size) {
            // Grows only, to at least 64 KiB, so small frames do not allocate each time.
            frame = new byte[Math.max(size, 64 * 1024)];
        }
        // Copied, so the caller may reuse its array right away.
        System.arraycopy(data, 0, frame, 0, size);
        frameSize = size;
        frameFlags = flags;
        frameReady = true;
    }

    /** Whether a frame was drawn since the last take. */
    public synchronized boolean hasFrame() {
        return frameReady;
    }

    public synchronized byte[] takeFrame() {
        frameReady = false;
        // The shared array itself, possibly longer than the frame; its valid length is
        // getFrameSize, until the next putFrame overwrites it.
        return frame;
    }

    /**
     * Size and flags belong to the frame put last.
     */
    public int getFrameSize() {
        return frameSize;
    }

    public int getFrameFlags() {
        return frameFlags;
    }

    public synchronized void release() {
        frame = null;
        frameReady = false;
        clips = null;
        overlays = null;
    }
}
