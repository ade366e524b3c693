package com.jalralin.instashot.saver;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoEngine;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes a save's sound to its work file (the project's tempAudioPath) on its own thread, while
 * the video is encoded; the muxer joins the thread before it puts the two together. Part of the
 * stand-in for the native engine: the sounds are not mixed, their coded samples are laid on the
 * timeline one after the other (a sample that would start before the end of the previous one is
 * left out), silent clips leave a gap.
 */
public class AudioSaveManager {
    private static AudioSaveManager instance;

    private Thread thread;
    private Handler handler;
    private volatile MediaFormat format;
    private volatile IOException error;

    private AudioSaveManager() {
    }

    public static synchronized AudioSaveManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioSaveManager();
        }
        return instance;
    }

    public Thread getThread() {
        return thread;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The format of the samples written, or null when the save has no sound. */
    public MediaFormat getFormat() {
        return format;
    }

    /** Why the sound of the last save could not be written, or null when it was. */
    public IOException getError() {
        return error;
    }

    public void saveAudio(final MediaInfo project) {
        format = null;
        error = null;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writeAudio(project);
                } catch (IOException e) {
                    Logger.log("AudioSaveManager", "saveAudio failed: " + e);
                    error = e;
                }
            }
        }, "AudioSave");
        thread.start();
    }

    private void writeAudio(MediaInfo project) throws IOException {
        if (project.tempAudioPath == null || project.audioClipList == null) {
            return;
        }
        List<AudioClip> clips = new ArrayList<>();
        for (AudioClip clip : project.audioClipList) {
            if (!TextUtils.isEmpty(clip.path)) {
                clips.add(clip);
            }
        }
        Collections.sort(clips, (a, b) -> Long.compare(a.startTime, b.startTime));
        long last = -1;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(project.tempAudioPath))) {
            for (AudioClip clip : clips) {
                last = copyClip(clip, project.totalDuration, out, last);
            }
        }
    }

    private long copyClip(AudioClip clip, long totalDuration, DataOutputStream out, long last) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(clip.path);
            ByteBuffer buffer = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    if (format == null) {
                        format = trackFormat;
                    }
                    buffer = ByteBuffer.allocate(trackFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                            ? trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024);
                    break;
                }
            }
            if (buffer == null) {
                return last;
            }
            extractor.seekTo(clip.cutStart, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            byte[] sample = new byte[0];
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                long time = extractor.getSampleTime();
                if (clip.cutEnd > 0 && time >= clip.cutEnd) {
                    break;
                }
                long pts = clip.startTime + (long) (Math.max(0, time - clip.cutStart) / (double) clip.speed);
                if (pts > last && pts < totalDuration + 50000) {
                    if (sample.length < size) {
                        sample = new byte[size];
                    }
                    buffer.position(0);
                    buffer.get(sample, 0, size);
                    VideoEngine.writeSample(out, pts, extractor.getSampleFlags(), sample, size);
                    last = pts;
                }
                buffer.clear();
                if (!extractor.advance()) {
                    break;
                }
            }
        } finally {
            extractor.release();
        }
        return last;
    }
}
