package com.jalralin.instashot.videoengine;

import java.util.List;

/**
 * Everything a save needs: the clips and sounds, the output file and size, the encoder's
 * settings and the work files. Times are microseconds.
 */
public class MediaInfo {
    /**
     * Lists and paths start null and numbers at 0; hardwareEncode alone starts true.
     */
    public List<MediaClipInfo> clipList;
    public List<AudioClip> audioClipList;
    public long totalDuration;
    public long duration;
    public int width;
    public int height;
    public int fps;
    public int frameRate;
    public int bitRate;
    public int audioBitRate;
    public int audioSampleRate;
    public int encodeMode;
    public boolean hardwareEncode = true;
    public boolean optionOn;
    public boolean optionOff;
    public boolean featureEnabled;
    public String outputPath;
    public String encodedVideoPath;
    public String tempAudioPath;
    public String tempVideoPath;
    public String imageFolder;
    /** Texts, stickers and the watermark drawn over the frames, with their times and matrices. */
    public List<OverlayItemInfo> overlayItems;
    /** A picture drawn over every frame (its file) and where (a 4x4 matrix), or null for none. */
    public String watermark;
    /**
     * Holds the 16 values of that 4x4 matrix.
     */
    public float[] watermarkLayout;
}
