/*
 * start builds the H.264 encoder, registers the projection callback, then creates the virtual
 * display, and only after that starts audio and a drain thread that pulls encoded frames and hands
 * them to the streamer. The volatile recording flag is shared by the caller's thread, the
 * main-looper projection callback and the drain thread; clearing it ends the drain loop. start and
 * stop are synchronized, so a projection stop on the main thread can't release the codec while a
 * caller's stop is also doing so. Without setVideoConfig, start ends in onError.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.greenrobot.eventbus.EventBus;

import java.nio.ByteBuffer;

/**
 * Captures the screen of a live session: the projection draws into the input surface of an H.264
 * encoder, whose frames go to the streamer, with the microphone's AAC frames unless muted. The
 * callback hears onSuccess once encoding runs, and onError when the recording ends: when it can't
 * start, fails, or is stopped (then with no exception), or when the projection is stopped.
 */
public class Recorder {

    private final RecordParams params;
    private final AudioSettings audioSettings;
    private VideoConfig videoConfig;
    private AudioEncoder audioEncoder;
    private RecorderEvents streamer;
    private ResultCallback callback;

    private MediaCodec codec;
    private Surface inputSurface;
    private VirtualDisplay virtualDisplay;
    private Thread drainThread;
    private volatile boolean recording;
    private volatile boolean paused;
    // The live's clock: its start, the time paused (left out of it), the last elapsed ms posted.
    private long startNanos;
    private long pausedNanos;
    private long pauseStartNanos;
    private long postedMs;

    public Recorder(RecordParams params, AudioSettings audioSettings) {
        this.params = params;
        this.audioSettings = audioSettings;
    }

    public void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public void setAudioEncoder(AudioEncoder audioEncoder) {
        this.audioEncoder = audioEncoder;
    }

    public void setStreamer(RecorderEvents streamer) {
        this.streamer = streamer;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPaused() {
        return paused;
    }

    public synchronized void start() {
        // A second start while running is ignored and fires no callback.
        if (recording) {
            return;
        }
        MediaProjection projection = params.getMediaProjection();
        try {
            if (projection == null) {
                throw new IllegalStateException("no screen capture permission");
            }
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoConfig.width, videoConfig.height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // maxBitrate is in kbps: 4000 becomes 4,000,000 bits per second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, videoConfig.maxBitrate * 1000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfig.fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoConfig.iFrameInterval);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec needs the input surface created after configure and before start.
            inputSurface = codec.createInputSurface();
            codec.start();
            // A projection must have a callback before it captures.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    if (recording) {
                        stop();
                    }
                }
            }, new Handler(Looper.getMainLooper()));
            // Created last, once the encoder takes input; it renders at the encoded size, not the
            // screen's.
            virtualDisplay = projection.createVirtualDisplay("LiveScreen", videoConfig.width, videoConfig.height,
                    Math.max(1, params.getDensity()), DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, inputSurface, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Frees whatever part was built before the failure, so a later start begins from
            // nothing.
            release();
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        // Set only once every step succeeded, so a failed start leaves recording false and a later
        // stop reports no onError.
        recording = true;
        paused = false;
        startNanos = System.nanoTime();
        pausedNanos = 0;
        // -100 makes the first drain pass post at 0 ms, since 0 - (-100) = 100.
        postedMs = -100;
        // Audio runs unless the settings say muted; no settings at all means sound is captured.
        if (audioEncoder != null && (audioSettings == null || !audioSettings.isMuted())) {
            audioEncoder.start(streamer);
        }
        drainThread = new Thread("LiveVideoEncoder") {
            @Override
            public void run() {
                drain();
            }
        };
        drainThread.start();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The new bitrate is in kbps; false when no encoder runs. */
    public synchronized boolean setBitrate(int bitrate) {
        if (codec == null || !recording) {
            return false;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate * 1000);
            codec.setParameters(bundle);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void pause() {
        // Only the first of repeated pauses stamps the start, so the paused span is not shortened.
        if (!paused) pauseStartNanos = System.nanoTime();
        paused = true;
    }

    public void resume() {
        // Adds the paused span: paused from 5 s to 7 s, the clock reads 8000 ms at 10 s of wall
        // time.
        if (paused) pausedNanos += System.nanoTime() - pauseStartNanos;
        paused = false;
    }

    public synchronized void stop() {
        // Captured first, so only a stop that ends a running recording calls onError(null);
        // repeated stops stay silent.
        boolean wasRecording = recording;
        recording = false;
        paused = false;
        if (drainThread != null) {
            // The drain loop ends by seeing recording, which is already false here.
            drainThread.interrupt();
            drainThread = null;
        }
        if (audioEncoder != null) {
            audioEncoder.stop();
        }
        release();
        if (streamer != null) {
            streamer.stop();
        }
        if (wasRecording && callback != null) {
            callback.onError(null);
        }
    }

    private void release() {
        if (virtualDisplay != null) {
            // The display is released first so nothing draws into the surface while the codec and
            // surface are freed.
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            codec.release();
            codec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (recording) {
                // Local copy, because stop may null codec on another thread mid-pass; calls on the
                // released codec then throw, and with recording already false the loop ends
                // quietly.
                MediaCodec current = codec;
                if (current == null) {
                    return;
                }
                // The elapsed time goes to the live's clocks, as basic mode posts a recording's:
                // at most every 100 ms, the time paused left out.
                long elapsedMs = paused ? postedMs : (System.nanoTime() - startNanos - pausedNanos) / 1000000;
                // While paused, elapsedMs equals postedMs, so nothing is posted.
                if (elapsedMs - postedMs >= 100) {
                    postedMs = elapsedMs;
                    EventBus.getDefault().post(new TimestampHolder(elapsedMs));
                }
                // Waits up to 10 ms (10000 µs); a negative result such as a timeout or a format
                // change just loops again.
                int index = current.dequeueOutputBuffer(info, 10000);
                if (index < 0) {
                    continue;
                }
                // Paused frames are still dequeued and released, so the encoder keeps draining,
                // but they are not sent.
                if (info.size > 0 && !paused) {
                    ByteBuffer output = current.getOutputBuffer(index);
                    byte[] frame = new byte[info.size];
                    output.position(info.offset);
                    output.get(frame);
                    // Codec-config buffers are passed to the streamer marked as key frames as
                    // well.
                    boolean keyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
                            || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    streamer.writeVideo(frame, info.presentationTimeUs / 1000, keyFrame);
                }
                current.releaseOutputBuffer(index, false);
            }
        } catch (Exception e) {
            // An exception after stop has cleared recording is ignored; one while live ends the
            // recording and is reported.
            if (recording) {
                e.printStackTrace();
                recording = false;
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    }
}
