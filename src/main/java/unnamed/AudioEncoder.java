/*
 * start runs encode on one background thread. That thread records the microphone with AudioRecord,
 * feeds the PCM to a MediaCodec AAC encoder and hands each encoded frame to streamer.writeAudio
 * with a millisecond timestamp. It does this until stop clears running, and the recorder and the
 * codec are released when the loop ends. setAudioFormat only affects a later start, since encode
 * reads the fields when it begins.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;

/**
 * Records the microphone and encodes it to AAC for the live streamer, on its own thread.
 */
public class AudioEncoder {

    private int sampleRate = 44100;
    private int sampleBits = 16;
    private boolean stereo;

    /**
     * volatile so the encoding thread's loop sees the write made by stop.
     */
    private volatile boolean running;
    private Thread thread;

    public void setAudioFormat(int sampleRate, int sampleBits, boolean stereo) {
        this.sampleRate = sampleRate;
        this.sampleBits = sampleBits;
        this.stereo = stereo;
    }

    public synchronized void start(final RecorderEvents streamer) {
        // A start while a session runs is ignored.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread("LiveAudioEncoder") {
            @Override
            public void run() {
                try {
                    encode(streamer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @SuppressLint("MissingPermission")
    private void encode(RecorderEvents streamer) throws Exception {
        int channelMask = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = sampleBits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // At least 2048 bytes; the same size is used for the recorder and for each read.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelMask, encoding), 2048);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask, encoding, bufferSize);

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, stereo ? 2 : 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        audioRecord.startRecording();
        long startNanos = System.nanoTime();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] pcm = new byte[bufferSize];
        try {
            while (running) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                // Waits at most 10 ms for an input buffer; when none is free, the PCM just read is
                // dropped.
                int inIndex = codec.dequeueInputBuffer(10000);
                if (read > 0 && inIndex >= 0) {
                    ByteBuffer input = codec.getInputBuffer(inIndex);
                    input.clear();
                    input.put(pcm, 0, Math.min(read, input.remaining()));
                    // Timestamps are microseconds since recording began: 1.5 s in, 1500000000 ns /
                    // 1000 gives 1500000.
                    codec.queueInputBuffer(inIndex, 0, input.position(), (System.nanoTime() - startNanos) / 1000, 0);
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    // Codec-config output is not sent to the streamer; negative indexes such as
                    // try-again or format-changed skip this whole block.
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        ByteBuffer output = codec.getOutputBuffer(outIndex);
                        byte[] frame = new byte[info.size];
                        output.position(info.offset);
                        output.get(frame);
                        // Microseconds become milliseconds: 1500000 gives 1500.
                        streamer.writeAudio(frame, info.presentationTimeUs / 1000);
                    }
                    // Every dequeued buffer is released, skipped ones too, or the codec would run
                    // out of output buffers.
                    codec.releaseOutputBuffer(outIndex, false);
                }
            }
        } finally {
            // Runs on loop exit or on an exception; no end-of-stream is queued, so frames still
            // inside the codec are not delivered.
            audioRecord.stop();
            audioRecord.release();
            codec.stop();
            codec.release();
        }
    }
}
