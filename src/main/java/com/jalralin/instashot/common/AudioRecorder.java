package com.jalralin.instashot.common;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file (16 bit mono, 44.1 kHz) on its own thread.
 * States as {@link AudioRecord}: {@link #getState()} 1 when ready, {@link #getRecordState()}
 * 3 while recording and 1 when stopped.
 */
public class AudioRecorder {
    static final int SAMPLE_RATE = 44100;
    private final AudioRecord record;
    private final int bufferSize;
    private Thread writer;
    private volatile boolean recording;

    public AudioRecorder() {
        // The buffer is at least 4096 bytes. That also covers getMinBufferSize returning a
        // negative error code.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    public int getState() {
        return record.getState();
    }

    public int getRecordState() {
        return record.getRecordingState();
    }

    /** Starts recording into {@code path}; false when the microphone can't be had. */
    public boolean start(final String path) {
        if (record.getState() != AudioRecord.STATE_INITIALIZED || recording) {
            return false;
        }
        final RandomAccessFile out;
        try {
            out = new RandomAccessFile(new File(path), "rw");
            out.setLength(0);
            // 44 zero bytes reserve room for the header, which is written once the data size is
            // known.
            out.write(new byte[44]);
            record.startRecording();
        } catch (IOException | IllegalStateException e) {
            return false;
        }
        // The flag is set only after startRecording succeeded, so stop() does nothing after a
        // failed start.
        recording = true;
        writer = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            long bytes = 0;
            try {
                while (recording) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        out.write(buffer, 0, n);
                        bytes += n;
                    }
                }
                // Written after the loop ends, when the number of data bytes is final.
                writeWavHeader(out, bytes);
                out.close();
            } catch (IOException ignored) {
            }
        }, "AudioRecorder");
        writer.start();
        return true;
    }

    public void stop() {
        if (!recording) {
            return;
        }
        // Clearing the flag ends the writer loop, after which it writes the header and closes the
        // file.
        recording = false;
        try {
            record.stop();
        } catch (IllegalStateException ignored) {
        }
        try {
            // Waits at most 2 seconds for the writer to finish the header.
            writer.join(2000);
        } catch (InterruptedException ignored) {
        }
    }

    public void release() {
        stop();
        record.release();
    }

    /** The 44 byte RIFF header of a 16 bit mono PCM file holding {@code dataBytes}. */
    static void writeWavHeader(RandomAccessFile out, long dataBytes) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, and WAV fields are little-endian, hence the byte
        // reversal. The RIFF size is the 36 header bytes after this field plus the data.
        out.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Format 1 (PCM), then 1 channel.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        // The byte rate is 44100 samples × 2 bytes = 88200 bytes per second; the block align below
        // is 2 bytes per frame.
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataBytes));
    }
}
