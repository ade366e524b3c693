package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The encoder's stop rule: a stopped recording's file is closed, whether or not its codec ends its stream. */
@RunWith(RobolectricTestRunner.class)
public class RecorderEncoderStopTest {

    /** An audio track whose codec (as some devices' do) never answers the end of stream. */
    static class SilentEndEncoder extends EncoderBase {
        SilentEndEncoder(EncoderConfig muxer) {
            super(muxer, null);
        }

        @Override
        void prepare() throws IOException {
            codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            codec.configure(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        }

        /**
         * Left empty, so the end of stream never reaches the codec.
         */
        @Override
        protected void signalEndOfInputStream() {
        }
    }

    @Test
    public void stoppedTrackIsClosedWithAllItsInputEvenWithoutAnEndOfStream() throws Exception {
        EncoderConfig recording = new EncoderConfig(".mp4");
        CountDownLatch finished = new CountDownLatch(1);
        recording.setCallback(path -> finished.countDown());
        SilentEndEncoder track = new SilentEndEncoder(recording);
        recording.startEncoders();
        recording.startMuxing();

        // a chunk four times the codec's input buffer (512 bytes) goes in whole
        track.encode(ByteBuffer.wrap(new byte[2048]), 2048, 0);
        track.frameAvailableSoon();
        // Waits up to 1 second for the recording to start.
        for (int i = 0; i < 100 && !recording.isRecording(); i++) {
            Thread.sleep(10);
        }
        // Gives the track time to pass the chunk on before the stop.
        Thread.sleep(200);
        recording.stop();

        // The callback only fires once the file is closed. The 5-second bound keeps a hang from
        // blocking the run.
        assertTrue("the file is closed", finished.await(5, TimeUnit.SECONDS));
        // Every one of the 2048 bytes fed in reaches the file, although the codec never ended its
        // stream.
        assertEquals(2048, new File(recording.getSavePath()).length());
    }
}
