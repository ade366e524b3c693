/*
 * Carries the probe results for one file: path, stored frame size, orientation, per-stream lengths
 * and offsets in seconds, formats and frame rate. Parcelable moves these values across process
 * boundaries, and Gson stores them in saved JSON. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them, so a new field has to go at the same position in
 * both. The displayed size is derived from the stored size and orientation on every read.
 * parseTimeMs is transient and is not written to the parcel, so it exists only in memory.
 */
package com.jalralin.instashot.videoengine;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What is known about one media file: its path, size, orientation and streams. Times are in
 * seconds, as read from the file.
 */
public class VideoFileInfo implements Parcelable, Cloneable {
    @SerializedName("VFI_1")
    private String path;
    @SerializedName("VFI_2")
    private int width;
    @SerializedName("VFI_3")
    private int height;
    @SerializedName("VFI_4")
    private double duration;
    @SerializedName("VFI_5")
    private double videoDuration;
    @SerializedName("VFI_6")
    private double audioDuration;
    @SerializedName("VFI_7")
    private double startTime;
    @SerializedName("VFI_8")
    private double endTime;
    @SerializedName("VFI_9")
    private double startPadding;
    @SerializedName("VFI_10")
    private double endPadding;
    @SerializedName("VFI_11")
    private boolean isImage;
    @SerializedName("VFI_12")
    private boolean hasVideo;
    @SerializedName("VFI_13")
    private boolean hasAudio;
    @SerializedName("VFI_14")
    private int orientation;
    @SerializedName("VFI_15")
    private String videoFormat;
    @SerializedName("VFI_16")
    private String audioFormat;
    @SerializedName("VFI_17")
    private double frameRate;
    @SerializedName("VFI_18")
    private double audioStartTime;
    private transient long parseTimeMs;

    public VideoFileInfo() {
    }

    protected VideoFileInfo(Parcel in) {
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readDouble();
        videoDuration = in.readDouble();
        audioDuration = in.readDouble();
        startTime = in.readDouble();
        endTime = in.readDouble();
        startPadding = in.readDouble();
        endPadding = in.readDouble();
        // Booleans travel as ints, and any non-zero value reads back as true.
        isImage = in.readInt() != 0;
        hasVideo = in.readInt() != 0;
        hasAudio = in.readInt() != 0;
        orientation = in.readInt();
        videoFormat = in.readString();
        audioFormat = in.readString();
        frameRate = in.readDouble();
        audioStartTime = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeDouble(duration);
        dest.writeDouble(videoDuration);
        dest.writeDouble(audioDuration);
        dest.writeDouble(startTime);
        dest.writeDouble(endTime);
        dest.writeDouble(startPadding);
        dest.writeDouble(endPadding);
        dest.writeInt(isImage ? 1 : 0);
        dest.writeInt(hasVideo ? 1 : 0);
        dest.writeInt(hasAudio ? 1 : 0);
        dest.writeInt(orientation);
        dest.writeString(videoFormat);
        dest.writeString(audioFormat);
        dest.writeDouble(frameRate);
        dest.writeDouble(audioStartTime);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR so the receiving side can rebuild
     * instances.
     */
    public static final Creator<VideoFileInfo> CREATOR = new Creator<VideoFileInfo>() {
        @Override
        public VideoFileInfo createFromParcel(Parcel in) {
            return new VideoFileInfo(in);
        }

        @Override
        public VideoFileInfo[] newArray(int size) {
            return new VideoFileInfo[size];
        }
    };

    @Override
    public VideoFileInfo clone() {
        // Shallow copy, but every field is a primitive or an immutable String, so the copy shares
        // nothing that can change.
        try {
            return (VideoFileInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** A file is usable when it has a picture and a length. */
    public boolean isValid() {
        // A picture needs only a path. A video needs a path, a video stream and a positive
        // duration, so an audio-only file 30 s long is not valid.
        return path != null && (isImage || (hasVideo && duration > 0));
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return path;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    /** Width as shown, after the file's rotation. */
    public int getWidth() {
        // A 1920x1080 stream at orientation 90 reports a width of 1080 and a height of 1920. Only
        // multiples of 180, negative ones included, keep the sides unswapped.
        return orientation % 180 == 0 ? width : height;
    }

    /**
     * Sets the stored stream width, while getWidth returns the displayed one; at orientation 90
     * the value set here comes back from getHeight.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /** Height as shown, after the file's rotation. */
    public int getHeight() {
        return orientation % 180 == 0 ? height : width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Width as stored in the stream. */
    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public int getOrientation() {
        return orientation;
    }

    /** Degrees the picture is turned by when shown. */
    public int getRotation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getFileDuration() {
        return duration;
    }

    public void setDurationSeconds(double duration) {
        this.duration = duration;
    }

    public double getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public double getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(double audioDuration) {
        this.audioDuration = audioDuration;
    }

    /** The playable length: the video stream's, or the audio's where the file has no picture. */
    public void setPlayLength(double length) {
        this.videoDuration = length;
    }

    /** A trimmed length replaces the stream's end. */
    public void setTrimDuration(double length) {
        // Reads startTime, so set the start first: with a start of 2.0, setTrimDuration(3.0) puts
        // endTime at 5.0.
        this.endTime = startTime + length;
    }

    public double getStartTime() {
        return startTime;
    }

    /** Where the file's streams begin, seconds. */
    public double getStartOffsetSeconds() {
        return startTime;
    }

    /** Where the audio stream begins, seconds. */
    public double getAudioStartTime() {
        return audioStartTime;
    }

    public void setAudioStartTime(double audioStartTime) {
        this.audioStartTime = audioStartTime;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public double getEndTime() {
        return endTime;
    }

    public void setEndTime(double endTime) {
        this.endTime = endTime;
    }

    public double getStartPadding() {
        return startPadding;
    }

    public void setStartPadding(double startPadding) {
        this.startPadding = startPadding;
    }

    public double getEndPadding() {
        return endPadding;
    }

    public void setEndPadding(double endPadding) {
        this.endPadding = endPadding;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setIsImage(boolean image) {
        isImage = image;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(String videoFormat) {
        this.videoFormat = videoFormat;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public long getParseTimeMs() {
        return parseTimeMs;
    }

    public void setParseTimeMs(long parseTimeMs) {
        this.parseTimeMs = parseTimeMs;
    }

    @Override
    public String toString() {
        // Prints the stored size, not the displayed one, and leaves out formats, paddings, offsets
        // and frame rate.
        return "VideoFileInfo{path=" + path + ", size=" + width + "x" + height + ", rotation="
                + orientation + ", duration=" + duration + ", image=" + isImage + ", video="
                + hasVideo + ", audio=" + hasAudio + "}";
    }
}
