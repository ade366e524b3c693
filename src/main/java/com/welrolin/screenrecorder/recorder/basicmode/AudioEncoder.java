/*
 * Records 16-bit PCM from the microphone and feeds it to the codec. start opens AudioRecord and
 * registers fillInput, then BaseEncoder.start makes the codec, whose input-buffer callbacks call
 * fillInput. Timestamps come from the count of frames read, offset by the start time. stop marks
 * the stream ended so that later buffers are ignored, and release frees the microphone before the
 * codec.
 */
package com.welrolin.screenrecorder.recorder.basicmode;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;

/** The audio encoder; it reads the microphone itself and fills each input buffer with PCM. */
class AudioEncoder extends BaseEncoder {
    private final AudioEncoderConfig config;
    private AudioRecord mic;
    private long startNs;
    private long readFrames;
    private volatile boolean ended;

    AudioEncoder(AudioEncoderConfig config) {
        super(config.codecName, config.mimeType);
        this.config = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return config.toFormat();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        int channelMask = config.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        mic = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 2048) * 2);
        mic.startRecording();
        startNs = System.nanoTime();
        // The listener must be set before super.start, since the codec may ask for input as soon
        // as it starts.
        setInputListener(this::fillInput);
        super.start();
    }

    private void fillInput(int index) {
        if (ended) return;
        ByteBuffer buffer = getInputBuffer(index);
        if (buffer == null) return;
        buffer.clear();
        int read = mic == null ? -1 : mic.read(buffer, buffer.remaining());
        // The timestamp in microseconds is the frames read so far over the sample rate, plus the
        // start time; e.g. at 44100 Hz, after 44100 frames it is one second past the start.
        long ptsUs = readFrames * 1000000L / config.sampleRate + startNs / 1000;
        if (read > 0) {
            // A frame is two bytes per channel, so 4096 bytes of stereo are 1024 frames.
            readFrames += read / (2L * config.channelCount);
            queueInputBuffer(index, 0, read, ptsUs, 0);
        } else {
            // A failed or empty read still hands the buffer back to the codec, empty, so the
            // buffer is not held.
            queueInputBuffer(index, 0, 0, ptsUs, 0);
        }
    }

    @Override
    public void stop() {
        ended = true;
        if (mic != null) mic.stop();
        super.stop();
    }

    @Override
    public void release() {
        if (mic != null) {
            mic.release();
            mic = null;
        }
        super.release();
    }
}
