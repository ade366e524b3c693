/*
 * prepare builds and starts the encoder, and startRecording adds a capture thread. That thread
 * opens the first working source in audioSources, reads 1024-sample chunks of 16-bit PCM and
 * passes each to the inherited encode with a getPtsUs timestamp, calling frameAvailableSoon after
 * each. The loop runs while the inherited capturing flag is set and requestStop is not.
 * signalEndOfInputStream sends the end through the same encode call with no data.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/** The audio track of a recording: the microphone as AAC, 44.1 kHz mono. */
public class AudioEncoder2 extends EncoderBase {
    /**
     * The AAC MIME type, the same string as MediaFormat.MIMETYPE_AUDIO_AAC.
     */
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int SAMPLES_PER_FRAME = 1024;

    /** The sources tried in turn; the first one that opens is recorded. */
    public static final int[] audioSources = {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };

    private Thread audioThread;

    public AudioEncoder2(EncoderConfig muxer, Listener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    @Override
    void startRecording() {
        super.startRecording();
        audioThread = new Thread(this::capture, "AudioCapture");
        audioThread.start();
    }

    @SuppressLint("MissingPermission")
    private void capture() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // With SAMPLES_PER_FRAME * 25 = 25600, the buffer is at least 51200 bytes: twice the
        // larger of that and the platform minimum.
        int bufferSize = Math.max(minSize, SAMPLES_PER_FRAME * 25) * 2;
        AudioRecord record = null;
        for (int source : audioSources) {
            try {
                record = new AudioRecord(source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // An initialized recorder ends the search; any other one is released and the next
                // source is tried.
                if (record.getState() == AudioRecord.STATE_INITIALIZED) break;
                record.release();
            } catch (Exception e) {
                // tries the next source
            }
            record = null;
        }
        // When no source opens, the thread ends and nothing reaches the encoder.
        if (record == null) return;
        try {
            // Direct, as AudioRecord.read(ByteBuffer, int) needs; it holds 1024 samples of 2 bytes
            // each.
            ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
            record.startRecording();
            while (capturing && !requestStop) {
                buffer.clear();
                int read = record.read(buffer, SAMPLES_PER_FRAME * 2);
                if (read > 0) {
                    // read does not move the buffer's position, so the position is set to the byte
                    // count and then flipped to give position 0 and limit read.
                    buffer.position(read);
                    buffer.flip();
                    encode(buffer, read, getPtsUs());
                    frameAvailableSoon();
                }
            }
            record.stop();
        } finally {
            record.release();
        }
    }

    @Override
    protected void signalEndOfInputStream() {
        encode(null, 0, getPtsUs());
    }
}
