package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.welrolin.screenrecorder.utils.StorageUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One recording file: names it in the save folder, holds the MP4 muxer that the video and audio
 * encoders write to, and starts, pauses, resumes and stops them together. The callback hears the
 * finished file once every encoder has stopped.
 */
public class EncoderConfig {

    public interface Callback {
        void onRecordFinished(String path);
    }

    // Time spent paused, taken off every presentation time so a resumed recording has no gap.
    private static long totalPausedNs;
    /**
     * Static, so shared by every recording; prepare must run before a new one.
     */
    private static long pauseStartNs;

    private final String savePath;
    private final MediaMuxer muxer;
    private final List<EncoderBase> encoders = new ArrayList<>();
    private Callback callback;
    private int startedCount;
    private int stoppedCount;
    private boolean started;
    private boolean stopRequested;
    private volatile boolean paused;
    // The first sample's time and the last elapsed time posted, in ms.
    private long firstPtsUs = -1;
    /**
     * -100 so the first sample, at 0 ms, posts at once: 0 - (-100) = 100.
     */
    private long postedMs = -100;

    public EncoderConfig(String ext) throws IOException {
        this(ext, false);
    }

    /** continued: the file is the next part of a recording that goes on in a new file. */
    public EncoderConfig(String ext, boolean continued) throws IOException {
        File dir = new File(StorageUtils.getScreenCaptureDir());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The stamp has seconds only; a second file in the same second gets a number.
        savePath = newFileName(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()), ext);
        muxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /** dir/stamp.ext, or dir/stamp(n).ext when that file is there already. */
    static String newFileName(File dir, String stamp, String ext) {
        File file = new File(dir, stamp + ext);
        // stamp.ext taken gives stamp(1).ext, then stamp(2).ext, and so on.
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, stamp + "(" + n + ")" + ext);
        }
        return file.getAbsolutePath();
    }

    /** Starts a new recording's time base: nothing paused yet. */
    public static synchronized void prepare() {
        totalPausedNs = 0;
        pauseStartNs = 0;
    }

    static synchronized long pausedUs() {
        // A pause still going is counted up to now.
        long paused = totalPausedNs + (pauseStartNs > 0 ? System.nanoTime() - pauseStartNs : 0);
        return paused / 1000;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public String getSavePath() {
        return savePath;
    }

    /** True once the muxer runs; a recorder that is ready already is not set up again. */
    public synchronized boolean isReady() {
        return started;
    }

    public synchronized boolean isRecording() {
        return started && !stopRequested;
    }

    public boolean isPaused() {
        return paused;
    }

    synchronized void addEncoder(EncoderBase encoder) {
        encoders.add(encoder);
    }

    /** Creates every encoder's codec. */
    public void startEncoders() throws IOException {
        for (EncoderBase encoder : encoders) {
            encoder.prepare();
        }
    }

    /** Lets the encoders capture; the muxer starts once each has its track. */
    public void startMuxing() {
        for (EncoderBase encoder : encoders) {
            encoder.startRecording();
        }
    }

    public void pause() {
        synchronized (EncoderConfig.class) {
            // A second pause keeps the first start time.
            if (!paused) pauseStartNs = System.nanoTime();
        }
        // Set outside the lock; volatile, so writeSampleData sees it.
        paused = true;
    }

    public void resume() {
        synchronized (EncoderConfig.class) {
            // A resume without a pause does nothing.
            if (paused && pauseStartNs > 0) {
                totalPausedNs += System.nanoTime() - pauseStartNs;
                pauseStartNs = 0;
            }
        }
        paused = false;
    }

    public void stop() {
        synchronized (this) {
            stopRequested = true;
        }
        for (EncoderBase encoder : encoders) {
            encoder.stopRecording();
        }
    }

    synchronized int addTrack(MediaFormat format) {
        // Every track must be added before the muxer starts.
        if (started) throw new IllegalStateException("muxer already started");
        return muxer.addTrack(format);
    }

    /** Called by each encoder with its track added; true once all have and the muxer runs. */
    synchronized boolean start() {
        startedCount++;
        // Every encoder must be registered before the first calls start, or the count is never
        // met.
        if (startedCount == encoders.size()) {
            muxer.start();
            started = true;
            // Wakes encoders waiting on this object in drain.
            notifyAll();
        }
        return started;
    }

    synchronized boolean isStarted() {
        return started;
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Samples during a pause are dropped; their times leave the pause out, so the file has no
        // gap.
        if (started && !paused) {
            muxer.writeSampleData(trackIndex, buffer, info);
            // The elapsed time (the samples' times leave the pauses out) goes to the recording's
            // clocks, as basic mode posts it: at most every 100 ms, not once a stop is asked for.
            if (firstPtsUs < 0) firstPtsUs = info.presentationTimeUs;
            long elapsedMs = (info.presentationTimeUs - firstPtsUs) / 1000;
            if (!stopRequested && elapsedMs - postedMs >= 100) {
                postedMs = elapsedMs;
                EventBus.getDefault().post(new TimestampHolder(elapsedMs));
            }
        }
    }

    /** Called by each encoder when it has drained; the file is closed after the last one. */
    void encoderStopped() {
        boolean last;
        synchronized (this) {
            stoppedCount++;
            last = stoppedCount == encoders.size();
            if (last) {
                try {
                    // A muxer that never started is only released.
                    if (started) muxer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                muxer.release();
                // isReady and isRecording turn false.
                started = false;
            }
        }
        // Outside the lock, so the callback may call back in.
        if (last && callback != null) {
            callback.onRecordFinished(savePath);
        }
    }
}
