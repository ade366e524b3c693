package com.jalralin.instashot.videoengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.jalralin.instashot.saver.AudioSaveManager;
import com.jalralin.instashot.saver.EncodeManager;
import com.jalralin.instashot.util.TimestampReader;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the native video engine (encoder and muxer) that a save drives. It does not
 * encode: each frame the clip encoder draws (a coded sample of the clip) is written to the work
 * file (encodedVideoPath) at its time on the new timeline, so an interrupted save can resume
 * after the last one; muxMedia then puts those samples and the sound's (AudioSaveManager) into
 * the output file with the device's MediaMuxer, one video sample a call, in a video track that
 * says H.264 at the save's size.
 */
public class VideoEngine {
    private static String invalidParamDesc = "";

    private MediaInfo project;
    private DataOutputStream output;
    private long encodedTimestamp = -1;
    private boolean useHardwareDecoder;
    private boolean engineOption;

    private MediaMuxer muxer;
    private TimestampReader videoReader;
    private TimestampReader audioReader;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private long nextAudioTime = -1;
    private byte[] sample = new byte[0];

    /** Why the last start was refused with 5890. */
    public static String getInvalidParamDesc() {
        return invalidParamDesc;
    }

    public void setEngineOption(boolean enabled) {
        engineOption = enabled;
    }

    /** 0, or 5890 when the parameters can't make a video, 5641 when the work file can't be written. */
    public int startEncodeWithAudio(MediaInfo project) {
        this.project = project;
        if (project.width <= 0 || project.height <= 0 || project.outputPath == null
                || project.clipList == null || project.clipList.isEmpty()) {
            invalidParamDesc = "size=" + project.width + "x" + project.height + ", output=" + project.outputPath;
            return 5890;
        }
        if (project.encodedVideoPath == null) {
            project.encodedVideoPath = project.outputPath + ".h264";
        }
        try {
            File file = new File(project.encodedVideoPath);
            if (file.exists()) {
                TimestampReader reader = new TimestampReader(project.encodedVideoPath);
                reader.open();
                encodedTimestamp = reader.readLastTimestamp();
                reader.close();
            }
            output = new DataOutputStream(new FileOutputStream(file, true));
        } catch (IOException e) {
            EngineRegistry.log("VideoEngine", "open work file failed: " + e);
            return 5641;
        }
        return 0;
    }

    public boolean isHwEncoder() {
        return true;
    }

    public void makeCurrent() {
    }

    public void restartEncoder(MediaInfo project) {
    }

    public void setUseHardwareDecoder(boolean useHardwareDecoder) {
        this.useHardwareDecoder = useHardwareDecoder;
    }

    /** Writes the frame drawn last at {@code timestamp}; a time not after the last one waits. */
    public int encodeFrame(long timestamp) {
        EncodeManager frames = EncodeManager.getInstance();
        if (output == null || !frames.hasFrame() || timestamp <= encodedTimestamp) {
            return 0;
        }
        try {
            writeSample(output, timestamp, frames.getFrameFlags(), frames.takeFrame(), frames.getFrameSize());
        } catch (IOException e) {
            EngineRegistry.log("VideoEngine", "encodeFrame failed: " + e);
            return 4868;
        }
        encodedTimestamp = timestamp;
        return 0;
    }

    public boolean hasPendingFrames() {
        return false;
    }

    public long getEncodedTimestamp() {
        return Math.max(encodedTimestamp, 0);
    }

    public void finishEncoding() throws IOException {
        if (output != null) {
            output.close();
            output = null;
        }
    }

    /**
     * Puts the next video sample (and the sound up to it) into the output file and returns its
     * time; at the end the file is finished and EOFException thrown.
     */
    public long muxMedia() throws IOException {
        if (muxer == null) {
            startMuxer();
        }
        long time = videoReader.readTimestamp();
        if (time < 0) {
            writeAudioUntil(Long.MAX_VALUE);
            stopMuxer();
            throw new EOFException("end of the video samples");
        }
        writeAudioUntil(time);
        writeFrom(videoReader, videoTrack, time);
        return time;
    }

    private void startMuxer() throws IOException {
        // a sound that could not be written fails the save rather than leaving it short
        IOException audioError = AudioSaveManager.getInstance(null).getError();
        if (audioError != null) {
            throw audioError;
        }
        finishEncoding();
        new File(project.outputPath).delete();
        muxer = new MediaMuxer(project.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // the engine's video: H.264 at the save's size
        videoTrack = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, project.width, project.height));
        MediaFormat audioFormat = AudioSaveManager.getInstance(null).getFormat();
        if (audioFormat != null && project.tempAudioPath != null && new File(project.tempAudioPath).exists()) {
            audioTrack = muxer.addTrack(audioFormat);
            audioReader = new TimestampReader(project.tempAudioPath);
            audioReader.open();
            nextAudioTime = audioReader.readTimestamp();
        }
        muxer.start();
        videoReader = new TimestampReader(project.encodedVideoPath);
        videoReader.open();
    }

    private void writeAudioUntil(long time) throws IOException {
        while (audioReader != null && nextAudioTime >= 0 && nextAudioTime <= time) {
            writeFrom(audioReader, audioTrack, nextAudioTime);
            nextAudioTime = audioReader.readTimestamp();
        }
    }

    private void writeFrom(TimestampReader reader, int track, long time) throws IOException {
        int size = reader.getSampleSize();
        if (sample.length < size) {
            sample = new byte[size];
        }
        reader.readSample(sample);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, size, time, reader.getFlags());
        muxer.writeSampleData(track, ByteBuffer.wrap(sample, 0, size), info);
    }

    private void stopMuxer() {
        try {
            muxer.stop();
        } finally {
            release();
        }
    }

    /** One sample of a work file: time, flags, size, bytes. */
    public static void writeSample(DataOutputStream out, long time, int flags, byte[] data, int size) throws IOException {
        out.writeLong(time);
        out.writeInt(flags);
        out.writeInt(size);
        out.write(data, 0, size);
    }

    public void release() {
        try {
            finishEncoding();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (videoReader != null) {
            videoReader.close();
            videoReader = null;
        }
        if (audioReader != null) {
            audioReader.close();
            audioReader = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }
}
