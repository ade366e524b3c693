/*
 * Holds one clip's settings and derives its timings from them. setFileInfo turns the file's start
 * and length, given in seconds, into microsecond bounds (cutStart/cutEnd), and the played range
 * (startTime/endTime) starts equal to those bounds. setTrimRange then clamps the played range
 * inside the bounds, and getDuration divides the played range by speed. Scale, translation and
 * rotation feed updateMatrix, which rewrites the one matrix array in place; the translation and
 * scale setters rebuild it, while setRotation does not. getProperty packs the timing into a player
 * object. Gson saves the clip under the short serialized names, and copyFrom and clone copy the
 * clip in two different ways.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.Matrix;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.Arrays;

/**
 * One clip of the video track as it is saved and handed to the player and saver: the file it
 * shows, the part of the file it plays, how fast and how loud, and how it sits in the frame.
 * Times are microseconds of the file; {@link #getDuration()} is the clip's length on the
 * timeline, after speed.
 */
public class MediaClipInfo implements Cloneable {
    /**
     * The probed file, or null for a clip with no file; every file-derived getter answers a null
     * here with 0, null, false or 1.0 instead of throwing.
     */
    @SerializedName("MCI_1")
    protected VideoFileInfo fileInfo;
    /** Trimmed part of the file. */
    @SerializedName("MCI_2")
    protected long startTime;
    @SerializedName("MCI_3")
    protected long endTime;
    /** The bounds the trim handles move within (the whole file unless cut down). */
    @SerializedName("MCI_4")
    protected long cutStart;
    @SerializedName("MCI_5")
    protected long cutEnd;
    /**
     * Playback rate multiplier that getDuration divides by; the default of 1 leaves the trimmed
     * length unchanged on the timeline.
     */
    @SerializedName("MCI_6")
    protected float speed = 1.0f;
    @SerializedName("MCI_7")
    protected float volume = 1.0f;
    /**
     * Whole degrees kept in [0, 360) by setRotation; any value that is not a multiple of 180 makes
     * getVideoRatio swap width and height.
     */
    @SerializedName("MCI_8")
    protected int rotation;
    @SerializedName("MCI_9")
    protected int positionMode = 1;
    /** Width / height of the frame the clip is shown in. */
    @SerializedName("MCI_10")
    protected double ratio = 1.0;
    /**
     * Both getRatioIndex and getRatioMode read this one field; it stays -1 until it is set.
     */
    @SerializedName("MCI_11")
    protected int ratioIndex = -1;
    @SerializedName("MCI_12")
    protected int backgroundColor = Color.BLACK;
    @SerializedName("MCI_13")
    protected int backgroundMode;
    @SerializedName("MCI_14")
    protected String backgroundPath;
    @SerializedName("MCI_15")
    protected int backgroundBlur = -1;
    @SerializedName("MCI_16")
    protected int trackType;
    @SerializedName("MCI_17")
    protected int clipType;
    /**
     * Stays -1 until setIndex or setClipIndex is called; both write this same field.
     */
    @SerializedName("MCI_18")
    protected int index = -1;
    /**
     * A 4x4 OpenGL matrix in column-major order that starts as the identity. updateMatrix
     * overwrites these 16 floats in place, so any holder of the array returned by getMatrix sees
     * every rebuild.
     */
    @SerializedName("MCI_19")
    protected float[] matrix = identity();
    /**
     * Uniform scale on x and y. postScale multiplies it, while setScale and resetMatrix replace
     * it.
     */
    @SerializedName("MCI_20")
    protected float scale = 1.0f;
    /**
     * Offset fed into the matrix; getTranslation and getCenter both return it as a new PointF on
     * every call.
     */
    @SerializedName("MCI_21")
    protected float translateX;
    @SerializedName("MCI_22")
    protected float translateY;
    @SerializedName("MCI_23")
    protected boolean useDefaultRatio;
    @SerializedName("MCI_24")
    protected int type;
    @SerializedName("MCI_25")
    protected boolean marked;
    @SerializedName("MCI_26")
    protected long trackOffset;
    /**
     * Never null after construction or after copyFrom, which puts a fresh instance in place of a
     * missing one; only setCropProperty can store null.
     */
    @SerializedName("MCI_27")
    protected com.jalralin.instashot.data.CropProperty cropProperty = new com.jalralin.instashot.data.CropProperty();
    /**
     * Has no serialized name, so Gson writes it under its field name.
     */
    protected unnamed.FilterConfig filterProperty = new unnamed.FilterConfig();
    /**
     * These transient fields are skipped by Gson, so getSnapshot leaves them out and copyFrom
     * leaves the receiver's own values in place; clone does carry them over.
     */
    protected transient int appendIndex = -1;
    protected transient int restoreIndex = -1;
    protected transient int mode;

    public MediaClipInfo() {
    }

    /**
     * Returns a new array on every call, so each clip owns its own matrix.
     */
    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    // ---- the file

    public VideoFileInfo getFileInfo() {
        return fileInfo;
    }

    public VideoFileInfo getVideoFileInfo() {
        return fileInfo;
    }

    public VideoFileInfo getMediaInfo() {
        return fileInfo;
    }

    public VideoFileInfo getVideoInfo() {
        return fileInfo;
    }

    public VideoFileInfo getInfo() {
        return fileInfo;
    }

    /** A new file resets the clip to play the whole of it. */
    public void setFileInfo(VideoFileInfo info) {
        this.fileInfo = info;
        // A null info only clears the reference; the old times and bounds stay as they were.
        if (info != null) {
            // Example: a start of 1.5 s and a duration of 4 s give 1 500 000 µs to 5 500 000 µs.
            // Both the trim bounds and the played range take these values, so any earlier trim is
            // discarded.
            long start = (long) (info.getStartTime() * 1000000.0);
            long end = start + (long) (info.getDuration() * 1000000.0);
            cutStart = startTime = start;
            cutEnd = endTime = end;
        }
    }

    public void setVideoFileInfo(VideoFileInfo info) {
        setFileInfo(info);
    }

    public String getPath() {
        return fileInfo != null ? fileInfo.getPath() : null;
    }

    public String getFilePath() {
        return getPath();
    }

    /**
     * Writes through to the file info. copyFrom shares that object, so on a clip made by copyFrom
     * the new path shows in both clips. Does nothing when there is no file.
     */
    public void setPath(String path) {
        if (fileInfo != null) {
            fileInfo.setPath(path);
        }
    }

    /** The clip as the video track holds it. */
    public MediaClipInfo getVideoClip() {
        return this;
    }

    public String getSource() {
        return getPath();
    }

    public Uri getUri() {
        String path = getPath();
        // Treats the path as a local file and builds a file: uri from it.
        return path == null ? null : Uri.fromFile(new File(path));
    }

    public boolean isImage() {
        return fileInfo != null && fileInfo.isImage();
    }

    public boolean isImageClip() {
        return isImage();
    }

    /** Length of the whole file in microseconds. */
    public long getFileDuration() {
        // Converts seconds to microseconds and truncates toward zero, so 3.25 s gives 3 250 000.
        return fileInfo == null ? 0 : (long) (fileInfo.getDuration() * 1000000.0);
    }

    public long getMediaDuration() {
        return getFileDuration();
    }

    public long getOriginalDuration() {
        return getFileDuration();
    }

    public long getDurationUs() {
        return getFileDuration();
    }

    public int getWidth() {
        return fileInfo == null ? 0 : fileInfo.getWidth();
    }

    public int getHeight() {
        return fileInfo == null ? 0 : fileInfo.getHeight();
    }

    public int getVideoWidth() {
        return fileInfo == null ? 0 : fileInfo.getVideoWidth();
    }

    public int getVideoHeight() {
        return fileInfo == null ? 0 : fileInfo.getVideoHeight();
    }

    /** Width / height of the picture as shown, after the clip's own rotation. */
    public double getVideoRatio() {
        // Uses the file's displayed size, which already includes its orientation, and then turns
        // it once more by the clip's own rotation. A 1920x1080 file at rotation 90 gives 1080/1920
        // = 0.5625. A zero side returns 1.0 instead of dividing by zero.
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return 1.0;
        }
        return rotation % 180 == 0 ? (double) w / h : (double) h / w;
    }

    // ---- time

    public long getStartTime() {
        return startTime;
    }

    /**
     * Sets the played start without clamping it to the bounds; setTrimRange is the method that
     * clamps.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The …Us accessors, like the CutStartTime/CutEndTime pair, read and write the same startTime
     * and endTime fields.
     */
    public long getStartTimeUs() {
        return startTime;
    }

    public void setStartTimeUs(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTimeUs() {
        return endTime;
    }

    public void setEndTimeUs(long endTime) {
        this.endTime = endTime;
    }

    /** Start of the bounds the trim handles move within. */
    public long getCutStart() {
        return cutStart;
    }

    public void setCutStart(long start) {
        this.cutStart = start;
    }

    public long getCutEnd() {
        return cutEnd;
    }

    public void setCutEnd(long end) {
        this.cutEnd = end;
    }

    /**
     * The Source and Range accessors are further names for cutStart and cutEnd. Only setTrimRange
     * keeps startTime and endTime inside these bounds.
     */
    public long getSourceStart() {
        return cutStart;
    }

    public void setSourceStart(long start) {
        this.cutStart = start;
    }

    public long getSourceEnd() {
        return cutEnd;
    }

    public void setSourceEnd(long end) {
        this.cutEnd = end;
    }

    public long getRangeStart() {
        return cutStart;
    }

    public long getRangeEnd() {
        return cutEnd;
    }

    /** The selected part's start; the same as {@link #getStartTime()}. */
    public long getCutStartTime() {
        return startTime;
    }

    public void setCutStartTime(long start) {
        this.startTime = start;
    }

    public long getCutEndTime() {
        return endTime;
    }

    public void setCutEndTime(long end) {
        this.endTime = end;
    }

    /** Start of the whole file. */
    public long getOriginalStart() {
        // Converts from seconds the same way setFileInfo does, so right after setFileInfo this
        // equals cutStart and getOriginalEnd equals cutEnd.
        return fileInfo == null ? 0 : (long) (fileInfo.getStartTime() * 1000000.0);
    }

    public long getOriginalEnd() {
        return getOriginalStart() + getFileDuration();
    }

    /** Sets the bounds the trim handles move within. */
    public void setTrimStart(long start) {
        cutStart = start;
    }

    public void setTrimEnd(long end) {
        cutEnd = end;
    }

    /**
     * Measures the span of the trim bounds, not of the played part; bounds of 1 000 000 to 5 500
     * 000 give 4 500 000.
     */
    public long getSourceDuration() {
        return cutEnd - cutStart;
    }

    /** Length of the trimmed part of the file, before speed. */
    public long getCutDuration() {
        return endTime - startTime;
    }

    public long getTrimmedDuration() {
        return getCutDuration();
    }

    /** Length on the timeline: the trimmed part played at the clip's speed. */
    public long getDuration() {
        // Example: a played range of 2 000 000 to 8 000 000 at speed 2 gives 3 000 000 µs, and at
        // speed 0.5 it gives 12 000 000. The quotient is truncated to whole microseconds.
        return (long) ((endTime - startTime) / (double) speed);
    }

    public long getPlayDuration() {
        return getDuration();
    }

    /** Plays [start, end] of the file. */
    public void setTimeRange(long start, long end) {
        // Neither clamps the values nor checks their order; an inverted range makes getDuration
        // negative.
        startTime = start;
        endTime = end;
    }

    /** File time per timeline time: 2 at double speed. */
    public float getTimeScale() {
        return speed;
    }

    /** Trims to [start, end] of the file, kept within the clip's bounds. */
    public void setTrimRange(long start, long end) {
        // The start never goes below cutStart. The end is clamped to cutEnd only when the bounds
        // are non-empty, so with cutEnd ≤ cutStart (both 0 before any file is set) the end is
        // taken as given. Example: bounds of 1 000 000 to 5 000 000 and a request for 500 000 to 6
        // 000 000 give 1 000 000 to 5 000 000.
        startTime = Math.max(cutStart, start);
        endTime = cutEnd > cutStart ? Math.min(cutEnd, end) : end;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isMuted() {
        // A volume of zero or any negative value counts as muted.
        return volume <= 0;
    }

    public long getTrackOffset() {
        return trackOffset;
    }

    // ---- frame

    public int getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        // Truncates to whole degrees and folds negative values into [0, 360): -90.7 becomes -90
        // and then 270, and 450 becomes 90. The matrix picks up the new angle only on the next
        // updateMatrix.
        this.rotation = (((int) rotation) % 360 + 360) % 360;
    }

    public int getPositionMode() {
        return positionMode;
    }

    public void setPositionMode(int positionMode) {
        this.positionMode = positionMode;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public double getAspectRatio() {
        return ratio;
    }

    public void setAspectRatio(double ratio) {
        this.ratio = ratio;
    }

    public int getRatioIndex() {
        return ratioIndex;
    }

    public void setRatioIndex(int ratioIndex) {
        this.ratioIndex = ratioIndex;
    }

    public int getRatioMode() {
        return ratioIndex;
    }

    public void setUseDefaultRatio(boolean useDefaultRatio) {
        this.useDefaultRatio = useDefaultRatio;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getBackgroundMode() {
        return backgroundMode;
    }

    public void setBackgroundMode(int mode) {
        this.backgroundMode = mode;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackground(String path) {
        this.backgroundPath = path;
    }

    public int getBackgroundBlur() {
        return backgroundBlur;
    }

    public void setBackgroundBlur(int blur) {
        this.backgroundBlur = blur;
    }

    /**
     * Returns the live array, not a copy; writes into it last until the next updateMatrix
     * overwrites them.
     */
    public float[] getMatrix() {
        return matrix;
    }

    public float getScale() {
        return scale;
    }

    public PointF getTranslation() {
        return new PointF(translateX, translateY);
    }

    public void setTranslation(float x, float y) {
        translateX = x;
        translateY = y;
        updateMatrix();
    }

    public PointF getCenter() {
        return new PointF(translateX, translateY);
    }

    public void setCenter(float x, float y) {
        setTranslation(x, y);
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateMatrix();
    }

    /**
     * Multiplies instead of replacing, so a scale of 1.5 followed by postScale(2) gives 3.
     */
    public void postScale(float factor) {
        scale *= factor;
        updateMatrix();
    }

    /**
     * Resets scale and position but keeps rotation, which updateMatrix still applies.
     */
    public void resetMatrix() {
        scale = 1.0f;
        translateX = translateY = 0;
        updateMatrix();
    }

    /** Rebuilds the clip's transform from its scale, position and rotation. */
    public void updateMatrix() {
        // Android's Matrix multiplies each step onto the right of the current matrix, so the
        // product is T·S·R. A vertex is rotated first, then scaled, then moved, which means the
        // translation itself is never scaled. The angle is negated, so the picture turns opposite
        // to rotateM's positive direction.
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, translateX, translateY, 0);
        Matrix.scaleM(matrix, 0, scale, scale, 1);
        Matrix.rotateM(matrix, 0, -rotation, 0, 0, 1);
    }

    public com.jalralin.instashot.data.CropProperty getCropProperty() {
        return cropProperty;
    }

    public void setCropProperty(com.jalralin.instashot.data.CropProperty cropProperty) {
        this.cropProperty = cropProperty;
    }

    /** The clip's look (lookup, adjustments, effect) that the render chain applies. */
    public unnamed.FilterConfig getFilterProperty() {
        return filterProperty;
    }

    public void setFilterProperty(unnamed.FilterConfig filterProperty) {
        this.filterProperty = filterProperty;
    }

    /** The decoder's surface gives the frame size when the file's own size is not known. */
    public boolean useSurfaceSize() {
        return fileInfo == null || fileInfo.getWidth() <= 0 || fileInfo.getHeight() <= 0;
    }

    public boolean isCropped() {
        return cropProperty != null && cropProperty.isCropped();
    }

    // ---- kind and place

    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    public int getClipType() {
        return clipType;
    }

    public void setClipType(int clipType) {
        this.clipType = clipType;
    }

    /**
     * Reads clipType, not the separate type field behind getType.
     */
    public int getMediaType() {
        return clipType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setClipIndex(int index) {
        this.index = index;
    }

    public void setAppendIndex(int appendIndex) {
        this.appendIndex = appendIndex;
    }

    public void setRestoreIndex(int restoreIndex) {
        this.restoreIndex = restoreIndex;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isMarked() {
        return marked;
    }

    /** A clip with no file: a blank or placeholder clip. */
    public boolean isBlankClip() {
        return fileInfo == null || fileInfo.getPath() == null;
    }

    public boolean isPlaceholder() {
        return isBlankClip();
    }

    /** A picture is shown at once: seeking in it needs no decoding. */
    public boolean isFastSeek() {
        return isImage();
    }

    /** A picture has no frames to extract. */
    public boolean isFrameExtractDisabled() {
        return isImage();
    }

    public boolean isActive() {
        return !isBlankClip();
    }

    public unnamed.ImageSize getSize() {
        // Gives the displayed size after the file's orientation, or 0x0 when there is no file.
        return new unnamed.ImageSize(getWidth(), getHeight());
    }

    /**
     * Anything that is not a picture reports true, including a blank clip with no file.
     */
    public boolean isHardwareDecodable() {
        return !isImage();
    }

    /** The clip as the player takes it. */
    public com.jalralin.instashot.player.VideoClipProperty getProperty() {
        // Builds a new player object on every call, so later changes to this clip reach the player
        // only through another call. mData keeps a reference back to this live clip.
        com.jalralin.instashot.player.VideoClipProperty p = new com.jalralin.instashot.player.VideoClipProperty();
        p.startTime = startTime;
        p.endTime = endTime;
        p.speed = speed;
        p.volume = volume;
        p.path = getPath();
        p.isImage = isImage();
        p.mData = this;
        return p;
    }

    public com.jalralin.instashot.player.VideoClipProperty getClipProperty() {
        return getProperty();
    }

    public com.jalralin.instashot.player.VideoClipProperty getVideoClipProperty() {
        return getProperty();
    }

    // ---- copies

    public String getSnapshot() {
        // Builds a new Gson on every call and writes every non-transient field, nested file info
        // included, under its serialized name.
        return new Gson().toJson(this);
    }

    /** Takes every value of {@code other} (the file info is shared). */
    public void copyFrom(MediaClipInfo other) {
        // The JSON round trip gives c its own matrix, crop and filter objects, so this clip ends
        // up sharing none of them with other. fileInfo alone is taken by reference. The fallbacks
        // keep matrix, crop and filter non-null here. A null other ends in a NullPointerException
        // when other.fileInfo is read.
        Gson gson = new Gson();
        MediaClipInfo c = gson.fromJson(gson.toJson(other), MediaClipInfo.class);
        fileInfo = other.fileInfo;
        startTime = c.startTime;
        endTime = c.endTime;
        cutStart = c.cutStart;
        cutEnd = c.cutEnd;
        speed = c.speed;
        volume = c.volume;
        rotation = c.rotation;
        positionMode = c.positionMode;
        ratio = c.ratio;
        ratioIndex = c.ratioIndex;
        backgroundColor = c.backgroundColor;
        backgroundMode = c.backgroundMode;
        backgroundPath = c.backgroundPath;
        backgroundBlur = c.backgroundBlur;
        trackType = c.trackType;
        clipType = c.clipType;
        index = c.index;
        matrix = c.matrix != null ? c.matrix : identity();
        scale = c.scale;
        translateX = c.translateX;
        translateY = c.translateY;
        useDefaultRatio = c.useDefaultRatio;
        type = c.type;
        marked = c.marked;
        trackOffset = c.trackOffset;
        cropProperty = c.cropProperty != null ? c.cropProperty : new com.jalralin.instashot.data.CropProperty();
        filterProperty = c.filterProperty != null ? c.filterProperty : new unnamed.FilterConfig();
    }

    public void updateFrom(MediaClipInfo other) {
        copyFrom(other);
    }

    @Override
    public MediaClipInfo clone() {
        MediaClipInfo c;
        try {
            c = (MediaClipInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cloneable is implemented, so Object.clone does not throw here; the catch exists only
            // because the exception is checked.
            throw new AssertionError(e);
        }
        // super.clone copies every field shallowly, so the matrix, file info, crop and filter are
        // replaced here with their own clones. Unlike with copyFrom, setPath on the clone leaves
        // the source's file info alone.
        c.matrix = Arrays.copyOf(matrix, matrix.length);
        c.fileInfo = fileInfo != null ? fileInfo.clone() : null;
        c.cropProperty = cropProperty != null ? (com.jalralin.instashot.data.CropProperty) cropProperty.clone() : null;
        try {
            c.filterProperty = filterProperty != null ? (unnamed.FilterConfig) filterProperty.clone() : null;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        return c;
    }
}
