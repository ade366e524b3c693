/*
 * Encoder threads call writeVideo and writeAudio, which add Frames to one queue. A per-session
 * send thread runs stream, takes the Frames in order and passes them to the publisher. start and
 * stop share this object's lock with the send thread's handover of publisher. The push address and
 * listener must be set before start, because stream reads them on its thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;

import rtmp.RtmpPublisher;

/**
 * The live streamer: connects to the push address and sends the encoded frames of the recorder on
 * its own thread. Its listener hears, in order: onRecordStart while connecting, onRecordStop once
 * connected (the live service then starts encoding), onRecordPause when the address is refused or
 * the connection drops, and while streaming onRecordFinish when the send queue keeps up and
 * onRecordFail when it backs up (at most once a second each). The listener is called on the main
 * thread.
 */
public class RecorderEvents {

    public interface RecorderEventListener {
        void onRecordStart();

        void onRecordStop();

        void onRecordPause();

        void onRecordResume();

        void onRecordFinish();

        void onRecordFail();
    }

    /**
     * If more than this many frames are still queued after a send, the network counts as weak. For
     * example, 31 queued frames gives event 4.
     */
    private static final int QUEUE_BACKLOG = 30;

    private int videoWidth;
    private int videoHeight;
    private int sampleRate;
    private int sampleBits;
    private boolean stereo;
    private RecorderEventListener listener;
    private String pushAddress;

    /**
     * Set only after a successful connect and only by the session that is still current.
     * getBytesSent reads it from other threads.
     */
    private volatile RtmpPublisher publisher;
    private volatile boolean running;
    private Thread sendThread;
    /**
     * Unbounded, so offer never blocks the encoder. stop leaves queued frames in place, and the
     * next start clears them.
     */
    private final LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<>();
    /**
     * Used only by the send thread. Its starting value of 0 makes the first report go out at once.
     */
    private long lastReportTime;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class Frame {
        final boolean video;
        final byte[] data;
        final long timeMillis;
        final boolean keyFrame;

        Frame(boolean video, byte[] data, long timeMillis, boolean keyFrame) {
            this.video = video;
            this.data = data;
            this.timeMillis = timeMillis;
            this.keyFrame = keyFrame;
        }
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setAudioFormat(int sampleRate, int sampleBits, boolean stereo) {
        this.sampleRate = sampleRate;
        this.sampleBits = sampleBits;
        this.stereo = stereo;
    }

    public void setListener(RecorderEventListener listener) {
        this.listener = listener;
    }

    public void setPushAddress(String pushAddress) {
        this.pushAddress = pushAddress;
    }

    /** Bytes sent to the server in this session so far. */
    public long getBytesSent() {
        RtmpPublisher current = publisher;
        return current == null ? 0 : current.getBytesSent();
    }

    /**
     * Each session gets a new thread. A second call while running does nothing.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        queue.clear();
        sendThread = new Thread("LiveStreamer") {
            @Override
            public void run() {
                stream();
            }
        };
        sendThread.start();
    }

    /**
     * The interrupt wakes a thread blocked in take. Clearing sendThread tells a thread still
     * connecting that it is stale. Because running is already false, a send failure caused by
     * close posts no event 2.
     */
    public synchronized void stop() {
        running = false;
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
        RtmpPublisher current = publisher;
        if (current != null) {
            current.close();
        }
        publisher = null;
    }

    public void writeVideo(byte[] data, long timeMillis, boolean keyFrame) {
        if (running) {
            // The array is queued by reference, not copied, so the caller must not reuse it.
            // Frames written while not running are dropped silently.
            queue.offer(new Frame(true, data, timeMillis, keyFrame));
        }
    }

    public void writeAudio(byte[] data, long timeMillis) {
        if (running) {
            queue.offer(new Frame(false, data, timeMillis, false));
        }
    }

    private void stream() {
        // Event 0 is posted before connecting, so the listener hears it even if the connect fails.
        notifyListener(0);
        RtmpPublisher current;
        try {
            current = new RtmpPublisher(pushAddress);
            current.connect(10000);
        } catch (Exception e) {
            e.printStackTrace();
            running = false;
            notifyListener(2);
            return;
        }
        synchronized (this) {
            // Checked under the same lock as start and stop. Either stop sees the publisher and
            // closes it, or a stopped or replaced session closes its own publisher here.
            if (sendThread != Thread.currentThread()) {
                current.close();
                return;
            }
            publisher = current;
        }
        notifyListener(1);
        try {
            while (running) {
                Frame frame = queue.take();
                if (frame.video) {
                    current.sendVideo(frame.data, frame.data.length, frame.timeMillis, frame.keyFrame);
                } else {
                    current.sendAudio(frame.data, frame.data.length, frame.timeMillis);
                }
                // Passes the number of frames still queued after this send.
                reportNetwork(queue.size());
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (Exception e) {
            e.printStackTrace();
            // After stop the failure is expected, so no event is posted.
            if (running) {
                running = false;
                notifyListener(2);
            }
        }
    }

    private void reportNetwork(int backlog) {
        long now = System.currentTimeMillis();
        // Reports at most once a second. A send 400 ms after a report is skipped, and one 1000 ms
        // after it reports.
        if (now - lastReportTime < 1000) {
            return;
        }
        lastReportTime = now;
        notifyListener(backlog > QUEUE_BACKLOG ? 4 : 3);
    }

    /** 0 connecting, 1 connected, 2 refused or dropped, 3 network good, 4 network weak. */
    private void notifyListener(final int event) {
        // The listener is captured at post time, so the runnable later calls the listener that was
        // current when it was posted.
        final RecorderEventListener target = listener;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 0:
                        target.onRecordStart();
                        break;
                    case 1:
                        target.onRecordStop();
                        break;
                    case 2:
                        target.onRecordPause();
                        break;
                    case 3:
                        target.onRecordFinish();
                        break;
                    // Covers event 4 and any other value.
                    default:
                        target.onRecordFail();
                        break;
                }
            }
        });
    }
}
