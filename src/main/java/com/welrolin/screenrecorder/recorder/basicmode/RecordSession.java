/*
 * Runs one screen recording: a surface video encoder fed by the virtual display and an optional
 * audio encoder, whose outputs are written into an MP4 muxer. startRecording posts a start message
 * to a private handler thread, which creates the muxer, starts the encoders and points the display
 * at the video encoder surface. Encoder callbacks queue output until both formats are known;
 * tryStartMuxer then adds the tracks and replays the queue. Each written sample is checked against
 * pause state, retimed from the wall clock, logged and followed by storage and stall checks. Stop,
 * errors and end of stream all finish in the handler's stop path.
 */
package com.welrolin.screenrecorder.recorder.basicmode;

import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.ScreenRecorderService;
import com.welrolin.screenrecorder.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Analytics;
import unnamed.AppSettings;
import unnamed.TrackInfo;

/**
 * RecordSession drives the video and audio encoders and muxes their output into an MP4 file.
 * Buffers that arrive before the muxer has started are queued and written once it starts.
 * <p>
 * Pausing drops frames; later timestamps are shifted back by the total paused time.
 */
public class RecordSession {
    // error flag for errorMessage
    private static final int ERROR_HIGH_JITTER = -2;
    // if no video sample is written for this time period, recording stops with an error
    private static final long STALL_TIMEOUT_US = 1000L * 1000 * 60;
    // minimum interval between two storage checks, in order to avoid a too buzzy checking
    private static final long EXPECTED_NEXT_SIZE_CHECK_DELTA_MS = 1500;
    // path for final muxed video
    private String outputPath = "";
    /**
     * Set by stop() and never cleared, so startMuxer refuses to run once a stop was requested.
     */
    private AtomicBoolean stopping;
    /**
     * True from startMuxer until reset; frame callbacks ignore encoder output while it is false.
     */
    private AtomicBoolean started;

    private HandlerThread handlerThread;
    private RecorderHandler handler;
    public MediaMuxer muxer;
    private MediaFormat videoFormat = null;
    private MediaFormat audioFormat = null;
    private long videoStartTimeUs;
    private long audioStartTimeUs;
    private SurfaceEncoder videoEncoder;
    private AudioEncoder audioEncoder;
    private TrackInfo trackInfo;
    private VirtualDisplay virtualDisplay;
    /**
     * Track indices stay -1 until tryStartMuxer adds the tracks, and return to -1 once that
     * track's end of stream is written.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;

    private long lastStallCheckUs;
    private long lastSizeCheckMs;
    private long lastMemCheckMs;
    private RecordCallback listener;
    private boolean muxerStarted = false;
    /**
     * The index and info queues stay in step: each queued frame adds to both, and replay polls
     * both together.
     */
    private LinkedList<Integer> pendingVideoIndices = new LinkedList<>();
    private LinkedList<Integer> pendingAudioIndices = new LinkedList<>();
    private LinkedList<MediaCodec.BufferInfo> pendingAudioInfos = new LinkedList<>();
    private LinkedList<MediaCodec.BufferInfo> pendingVideoInfos = new LinkedList<>();

    /**
     * Last stored presentation time per track, the floor used by adjustPts; zero means none yet.
     */
    private long lastVideoPtsUs;
    private long lastAudioPtsUs;
    /**
     * True from the video sync frame that begins a pause until the sync frame that ends it.
     */
    private boolean inPause;

    /**
     * Without this call trackInfo stays null, and both the sample logging and the format logging
     * are skipped.
     */
    public void initTracker() {
        trackInfo = new TrackInfo(outputPath);
    }

    /**
     * if it is paused or not.
     */
    protected volatile boolean paused;

    /**
     * Sum of all finished pauses in microseconds, subtracted from every retimed presentation time.
     */
    private long totalPausedUs = 0;
    private long startRealtimeMs;
    private long lastDiskCheckMs = System.currentTimeMillis();


    /**
     * Create a recorder with video encode config and audio encode setup, and stream output path.
     *
     * @param videoConfig       required
     * @param audioConfig       nullable, use null to disable audio
     */
    public RecordSession(final VideoEncodeConfig videoConfig, final AudioEncoderConfig audioConfig, VirtualDisplay virtualDisplay, String outputFilePath) {
        this.virtualDisplay = virtualDisplay;
        stopping = new AtomicBoolean(false);
        started = new AtomicBoolean(false);
        this.outputPath = outputFilePath;
        videoEncoder = new SurfaceEncoder(videoConfig);
        audioEncoder = audioConfig != null ? new AudioEncoder(audioConfig) : null;
        startRealtimeMs = SystemClock.elapsedRealtime();

    }


    /**
     * start recording.
     */
    public void startRecording() {
        if (handlerThread != null) return;
        paused = false;
        handlerThread = new HandlerThread("ScreenRecorder");
        handlerThread.start();
        handler = new RecorderHandler(handlerThread.getLooper());
        handler.sendEmptyMessage(MSG_START);
    }

    /**
     * stop recording.
     */
    public final void stop() {
        paused = false;
        stopping.set(true);
        // Before startMuxer has run, there is nothing to flush, so resources are freed here on the
        // caller thread; otherwise the handler thread writes end of stream and then releases.
        if (!started.get()) {
            release();
        } else {
            sendStopMessage(false);
        }
    }


    public boolean isStarted() {
        return started != null && started.get();
    }

    /**
     * check if it is paused or not.
     */
    public synchronized boolean isPaused() {
        return paused;
    }

    /**
     * pause to drop the frames.
     */
    void pause() {
        // Only sets the flag; frames start being dropped at the next video sync frame, as handled
        // in shouldDropFrame.
        if (paused) return;
        paused = true;
    }

    /**
     * resume to continue encoding frames.
     */
    void resume() {
        if (!paused) return;
        paused = false;
    }

    public void setListener(RecordCallback p) {
        this.listener = p;
    }

    /**
     * Writes a zero-length end-of-stream sample to each track still open, through the normal write
     * path.
     */
    private void sendEndOfStream() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer buffer = ByteBuffer.allocate(0);
        info.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        if (videoTrackIndex != -1) {
            writeVideoSample(videoTrackIndex, info, buffer);
        }

        if (audioTrackIndex != -1) {
            writeAudioSample(audioTrackIndex, info, buffer);
        }
        videoTrackIndex = audioTrackIndex = -1;
    }

    /**
     * Order matters: started is set before the encoders start, so their first callbacks are not
     * ignored. The muxer exists before any format callback can reach tryStartMuxer. The display
     * gets the encoder surface only after the video encoder has started.
     */
    private void startMuxer() {
        // An exception thrown here lands in the MSG_START catch, which moves into the stop path
        // with that exception as the error.
        if (started.get() || stopping.get())
            throw new IllegalStateException();
        if (virtualDisplay == null)
            throw new IllegalStateException("maybe release");
        started.set(true);
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            setupVideoCallback();
            setupAudioCallback();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        virtualDisplay.setSurface(videoEncoder.getInputSurface());
    }

    private void refreshState() {
        // Throttled to at most once every 5 s of wall-clock time, counted from construction.
        if (System.currentTimeMillis() - lastDiskCheckMs < 5 * 1000) return;
        lastDiskCheckMs = System.currentTimeMillis();
        if (AppSettings.getInstance().isPendingRefresh()) {
            AppSettings.getInstance().setPendingRefresh(false);
            AppSettings.getInstance().applySettings(ScreenRecorderApp.getAppContext(), false);
        }
    }

    /**
     * Frames that arrive before the muxer starts, or while there is no video track, are queued
     * with their codec buffer still held. Once the muxer runs, each frame is written and its
     * buffer is handed back to the encoder.
     */
    private void onVideoFrame(int index, MediaCodec.BufferInfo info) {
        if (!started.get()) return;
        if (muxerStarted && videoTrackIndex != -1) {
            refreshState();
            ByteBuffer buf = videoEncoder.getOutputBuffer(index);
            writeVideoSample(videoTrackIndex, info, buf);
            videoEncoder.releaseOutputBuffer(index);
            // The encoder's own end of stream stops the session with arg1 set to 1, so the stop
            // path does not write a second end of stream.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                videoTrackIndex = -1;
                sendStopMessage(true);
            }
        } else {
            pendingVideoIndices.add(index);
            pendingVideoInfos.add(info);
        }
    }

    private void onAudioFrame(int index, MediaCodec.BufferInfo info) {
        if (!started.get()) return;
        if (muxerStarted && audioTrackIndex != -1) {
            ByteBuffer buf = audioEncoder.getOutputBuffer(index);
            writeAudioSample(audioTrackIndex, info, buf);
            audioEncoder.releaseOutputBuffer(index);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                audioTrackIndex = -1;
                sendStopMessage(true);
            }
        } else {
            pendingAudioIndices.add(index);
            pendingAudioInfos.add(info);
        }
    }

    private boolean skipFrames = false;
    private boolean pauseStarted = false;
    private long pauseStartUs = 0;
    private long pauseDurationUs = 0;
    /**
     * Pauses begin and end only on video sync frames. On the first sync frame after paused is set,
     * every sample is dropped until a video sample arrives after resume. Samples then stay dropped
     * until the next video sync frame, which is written and adds the pause length to
     * totalPausedUs. Example: a pause starting at 10,000,000 µs and ending at 13,000,000 µs adds
     * 3,000,000, pulling later times back by 3 s.
     */
    private boolean shouldDropFrame(boolean isVideo, MediaCodec.BufferInfo info) {
        // Audio counts as sync, but each pause transition also requires isVideo, so audio never
        // starts or ends a pause.
        boolean sync = !isVideo || (info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;

        if (!paused && isVideo) {
            skipFrames = false;
        }

        if (skipFrames) {
            return true;
        } else if (paused && (sync && isVideo)) {
            skipFrames = true;
            pauseStarted = true;
            inPause = true;
            pauseStartUs = System.nanoTime() / 1000;
            return true;
        } else if (!paused && pauseStarted) {
            // Waiting for a sync frame makes the first video sample after the gap one that decodes
            // on its own.
            if((sync && isVideo))
            {
                inPause = false;
                pauseStarted = false;
                long now = System.nanoTime() / 1000;
                pauseDurationUs = now - pauseStartUs;
                totalPausedUs += pauseDurationUs;
                pauseStartUs = now;
            }

            // Until that sync frame arrives, non-sync video and all audio are dropped.
            if (inPause){
                return true;
            }
        }

        return false;
    }

    private void writeAudioSample(int trackIndex, MediaCodec.BufferInfo info, ByteBuffer buf) {
        if (shouldDropFrame(false, info))
            return;

        // Codec-config buffers become empty, so the size check below discards them rather than
        // writing them as samples.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            info.size = 0;
        }
        boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        if (info.size == 0 && !eos) return;

        if (trackIndex == videoTrackIndex)
            computeVideoPts(info);
        else if(trackIndex == audioTrackIndex)
            computeAudioPts(info);

        if (buf != null) {
            adjustPts(false, info);
            buf.position(info.offset);
            buf.limit(info.offset + info.size);
            try {
                // A failed write is only logged; stats and lastAudioPtsUs are still updated and
                // recording goes on.
                muxer.writeSampleData(trackIndex, buf, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordSampleStats(false, info);
            if (info.presentationTimeUs > 0)
                lastAudioPtsUs = info.presentationTimeUs;
        }
    }

    private void writeVideoSample(int trackIndex, MediaCodec.BufferInfo info, ByteBuffer buf) {
        if (shouldDropFrame(true, info))
            return;

        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            info.size = 0;
        }
        boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        if (info.size == 0 && !eos) {
            checkMemory();
            return;
        }


        if (trackIndex == videoTrackIndex)
            computeVideoPts(info);
        else if(trackIndex == audioTrackIndex)
            computeAudioPts(info);

        // Reports the retimed time before adjustPts may raise it; this is skipped for end of
        // stream and while paused.
        if (!eos && listener != null && !paused)
            listener.onFrameWritten(info.presentationTimeUs);
        if (buf != null) {
            adjustPts(true, info);
            buf.position(info.offset);
            buf.limit(info.offset + info.size);
            try {
                muxer.writeSampleData(trackIndex, buf, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordSampleStats(true, info);
            if (info.presentationTimeUs > 0)
                lastVideoPtsUs = info.presentationTimeUs;
        }

        // Storage is checked after every video sample that gets this far, and checkMemory
        // throttles it.
        checkMemory();
    }

    /**
     * Asks the recording service to stop with ERROR_HIGH_JITTER when samples run far ahead of the
     * last video sample. The baseline resets when the time is under 1 s, falls below the baseline,
     * or no baseline exists. Only video samples advance it, so audio samples measure the gap.
     * Example: last video at 5,000,000 µs and audio at 66,000,000 µs differ by 61 s, above the 60
     * s limit.
     */
    private void checkStall(boolean fromVideoWriting, long timeUs) {
        if (videoEncoder == null) return;
        if (timeUs < 1000 * 1000 || lastStallCheckUs > timeUs || lastStallCheckUs <= 0) {
            lastStallCheckUs = timeUs;
            return;
        }
        if (fromVideoWriting)
            lastStallCheckUs = timeUs;
        if (timeUs - lastStallCheckUs > STALL_TIMEOUT_US) {
            // The stop request goes to one of two services, chosen by isStereoAudio.
            if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startWithErrorCode(ScreenRecorderApp.getAppContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_ERROR", ERROR_HIGH_JITTER);
            } else {
                ScreenRecorderService.startActionWithErrorCode(ScreenRecorderApp.getAppContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_ERROR", ERROR_HIGH_JITTER);
            }
        }
    }

    private void recordSampleStats(boolean isVideo, MediaCodec.BufferInfo info) {
        checkStall(isVideo, info.presentationTimeUs);
        if (trackInfo != null && videoEncoder != null) {
            boolean isSync = isVideo && (info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) > 0;
            trackInfo.writeSample(isVideo, info.size, info.presentationTimeUs, isSync);
        }
    }

    /**
     * lastMemCheckMs is stamped on every call, but the real check runs at most once per 1.5 s.
     * Free space at or below 73,400,320 (70 × 1024 × 1024) sends the out-of-limit action;
     * otherwise the file size is checked.
     */
    private void checkMemory() {
        lastMemCheckMs = System.currentTimeMillis();
        // latest check is at least 1.5 seconds before (this avoids a buzzy checking)
        if (lastMemCheckMs - lastSizeCheckMs < EXPECTED_NEXT_SIZE_CHECK_DELTA_MS)
            return;
        lastSizeCheckMs = lastMemCheckMs;
        float availabelSpace= FileUtils.getAvailableSpace();
        if (availabelSpace <= 70 * 1024 * 1024) { // remaining less than 70MB, stop
            Analytics.trackEvent("ScreenRecord", "OutOfMemory");
            if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(ScreenRecorderApp.getInstance(), "com.serenegiant.service.ScreenRecorderService.ACTION_OUT_OF_LIMIT");
            } else {
                ScreenRecorderService.startAction(ScreenRecorderApp.getInstance(), "com.serenegiant.service.ScreenRecorderService.ACTION_OUT_OF_LIMIT");
            }
        }else{
            checkFileSize();
        }
    }

    /**
     * Converts the length from bytes to MB, adds 10 MB, then divides by 1024. The limit is hit
     * once the file reaches 2038 MB, since (2038 + 10) / 1024 = 2.0. Pro mode is then enabled and
     * the size-stop action is sent.
     */
    private void checkFileSize() {
        File f = new File(outputPath);
        float sizeMB = (float)f.length();
        sizeMB = sizeMB * 1.0f / 1024 / 1024;
        sizeMB +=10;sizeMB = sizeMB / 1024;
        if(sizeMB >= 2.0){
            ScreenRecorderApp.getInstance().setProModeEnabled(true);
            if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(ScreenRecorderApp.getInstance(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_FILE_SIZE_TO_BIG");
            }else{
                ScreenRecorderService.startAction(ScreenRecorderApp.getInstance(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_FILE_SIZE_TO_BIG");
            }
        }
    }

    /**
     * Raises a time that is not later than the previous one on the same track to exactly that
     * previous time. For example, a last time of 40,000 µs and a new one of 39,000 µs gives
     * 40,000. Nothing changes while no previous time is stored.
     */
    private void adjustPts(boolean isVideo, MediaCodec.BufferInfo info) {
        if (isVideo) {
            if (lastVideoPtsUs > 0 && info.presentationTimeUs <= lastVideoPtsUs) {
                info.presentationTimeUs += lastVideoPtsUs - info.presentationTimeUs;
            }
        } else {
            if (lastAudioPtsUs > 0 && info.presentationTimeUs <= lastAudioPtsUs) {
                info.presentationTimeUs += lastAudioPtsUs - info.presentationTimeUs;
            }

        }
    }

    /**
     * The first sample fixes the start time and gets time 0. Later samples get the elapsed time
     * minus all finished pauses: start 5,000,000 µs, now 9,000,000 µs and 1,000,000 µs paused
     * gives 3,000,000.
     */
    private void computeAudioPts(MediaCodec.BufferInfo info) {
        if (audioStartTimeUs == 0) {
            audioStartTimeUs = System.nanoTime() / 1000L;
            info.presentationTimeUs = 0;
        } else {
            info.presentationTimeUs = System.nanoTime() / 1000L - audioStartTimeUs - totalPausedUs;
        }
    }
    /**
     * Same scheme as computeAudioPts but with its own start time, so each track begins at 0 on its
     * own first sample.
     */
    private void computeVideoPts(MediaCodec.BufferInfo info) {
        if (videoStartTimeUs == 0) {
            videoStartTimeUs = System.nanoTime() / 1000L;
            info.presentationTimeUs = 0;
        } else {
            info.presentationTimeUs = System.nanoTime() / 1000L - videoStartTimeUs - totalPausedUs;
        }
    }

    private void setVideoFormat(MediaFormat format) {
        // A format can be stored only before its track is added and the muxer is started; a later
        // change throws.
        if (videoTrackIndex >= 0 || muxerStarted) {
            throw new IllegalStateException("output format already changed!");
        }
        videoFormat = format;
    }

    private void setAudioFormat(MediaFormat format) {
        if (audioTrackIndex >= 0 || muxerStarted) {
            throw new IllegalStateException("output format already changed!");
        }
        audioFormat = format;
    }

    /**
     * Starts the muxer once video has a format and, when audio is enabled, audio has one too;
     * whichever callback completes the pair does the start. Tracks are added video first. Queued
     * frames are then replayed, video before audio, and they now write directly because
     * muxerStarted is true.
     */
    private void tryStartMuxer(boolean fromVideo) {
        if (muxerStarted) {
            return; // muxer already started.
        }

        if (videoFormat == null || (audioEncoder != null && audioFormat == null)) {
            return; // not ready.
        }

        // start muxer
        videoTrackIndex = muxer.addTrack(videoFormat);
        audioTrackIndex = audioEncoder == null ? -1 : muxer.addTrack(audioFormat);
        if (trackInfo != null) {
            if (videoFormat != null)
                trackInfo.setFormat(videoFormat);
            if (audioEncoder != null && audioFormat != null)
                trackInfo.setFormat(audioFormat);
        }
        muxer.start();
        muxerStarted = true;

        if (pendingVideoIndices.isEmpty() && pendingAudioIndices.isEmpty()) {
            return;
        }

        // play back pending buffers that arrived before the muxer started.
        MediaCodec.BufferInfo vinfo;
        while ((vinfo = pendingVideoInfos.poll()) != null) {
            onVideoFrame(pendingVideoIndices.poll(), vinfo);
        }
        if (audioEncoder == null) return;
        MediaCodec.BufferInfo ainfo;
        while ((ainfo = pendingAudioInfos.poll()) != null) {
            onAudioFrame(pendingAudioIndices.poll(), ainfo);
        }
    }

    // --------------------------------------------------------------------------------
    // Video and audio callback
    // --------------------------------------------------------------------------------
    private void setupVideoCallback() {
        // Write exceptions and codec errors are posted to the handler as MSG_ERROR, so teardown
        // happens on the handler thread; while paused, codec errors and format changes are
        // ignored.
        BaseEncoder.Callback videCb = new BaseEncoder.Callback() {
            boolean failed = false;

            @Override
            public void onOutputBuffer(BaseEncoder codec, int index, MediaCodec.BufferInfo info) {
                try {
                    onVideoFrame(index, info);
                } catch (Exception e) {
                    Message.obtain(handler, MSG_ERROR, e).sendToTarget();
                }
            }

            @Override
            public void onError(CodecSource source, Exception exception) {
                if (paused) return;
                failed = true;
                Message.obtain(handler, MSG_ERROR, exception).sendToTarget();
            }

            @Override
            public void onFormatChanged(BaseEncoder codec, MediaFormat format) {
                if (paused) return;
                setVideoFormat(format);
                tryStartMuxer(true);
            }
        };
        videoEncoder.setCallback(videCb);
        videoEncoder.start();
    }

    /**
     * Start audio encoding, if audio is enabled.
     */
    private void setupAudioCallback() {
        if (audioEncoder == null)
            return;
        final BaseEncoder.Callback audioEncoderCb = new BaseEncoder.Callback() {
            boolean failed = false;

            @Override
            public void onOutputBuffer(BaseEncoder codec, int index, MediaCodec.BufferInfo info) {
                try {
                    onAudioFrame(index, info);
                } catch (Exception e) {
                    Message.obtain(handler, MSG_ERROR, e).sendToTarget();
                }
            }

            @Override
            public void onFormatChanged(BaseEncoder codec, MediaFormat format) {
                if (paused) return;
                setAudioFormat(format);
                tryStartMuxer(false);
            }

            @Override
            public void onError(CodecSource source, Exception exception) {
                if (paused)
                    return;
                failed = true;
                Message.obtain(handler, MSG_ERROR, exception).sendToTarget();
            }
        };
        audioEncoder.setCallback(audioEncoderCb);
        audioEncoder.start();
    }

    private static final int MSG_START = 0;
    private static final int MSG_STOP = 1;
    private static final int MSG_ERROR = 2;

    /**
     * Placed at the front of the queue so the stop runs next; arg1 set to 1 tells the stop path
     * that end of stream was already received.
     */
    private void sendStopMessage(boolean endOfStreamRecv) {
        Message msg = Message.obtain(handler, MSG_STOP, endOfStreamRecv ? 1 : 0, 0);
        handler.sendMessageAtFrontOfQueue(msg);
    }

    private class RecorderHandler extends Handler {
        RecorderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A failed start stores its exception in msg.obj and falls through into the stop case;
            // a successful start returns from finally.
            switch (msg.what) {
                case MSG_START:
                    try {
                        startMuxer();
                        if (listener != null)
                            listener.onStarted();
                    } catch (Exception e) {
                        msg.obj = e;
                    } finally {
                        if (msg.obj == null)
                            return;
                    }
                case MSG_ERROR:
                case MSG_STOP:
                    // The tracker is finished first and then nulled, so any later samples skip it.
                    if (trackInfo != null) {
                        trackInfo.finish();
                        trackInfo = null;
                    }
                    // reset clears started and stops the encoders first, so late encoder callbacks
                    // return without writing.
                    reset();
                    // MSG_START failures and MSG_ERROR leave arg1 at 0, so they also write end of
                    // stream.
                    if (msg.arg1 != 1)
                        sendEndOfStream();
                    release();
                    // onError is called on every stop; after a normal stop msg.obj is null, so a
                    // null error means no failure.
                    if (listener != null) listener.onError((Throwable) msg.obj);
                    videoStartTimeUs = 0;
                    audioStartTimeUs = 0;
                    lastAudioPtsUs = 0;
                    lastVideoPtsUs = 0;
                    break;
            }
        }
    }

    interface RecordCallback {
        void onError(Throwable error);

        void onStarted();

        void onFrameWritten(long timeUs);
    }

    /**
     * Encoder stop errors are swallowed so that a stopped or unstarted encoder cannot cut the stop
     * path short.
     */
    private void reset() {
        started.set(false);
        pendingAudioInfos.clear();
        pendingAudioIndices.clear();
        pendingVideoInfos.clear();
        pendingVideoIndices.clear();
        try {
            if (videoEncoder != null)
                videoEncoder.stop();
        } catch (IllegalStateException ignored) {
        }
        try {
            if (audioEncoder != null)
                audioEncoder.stop();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Releases each resource inside its own try, so one failure does not skip the rest, and nulls
     * each field, so a second call does nothing. The display loses its surface before the encoder
     * that owns it is released.
     */
    void release() {
        try {
            if (virtualDisplay != null)
                virtualDisplay.setSurface(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        virtualDisplay = null;
        audioFormat = videoFormat = null;
        videoTrackIndex = audioTrackIndex = -1;
        muxerStarted = false;
        try {
            if (handlerThread != null)
                handlerThread.quitSafely();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handlerThread = null;
        try {
            if (videoEncoder != null)
                videoEncoder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoEncoder = null;
        try {
            if (audioEncoder != null)
                audioEncoder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioEncoder = null;
        if (muxer != null) {
            try {
                muxer.stop();
                muxer.release();
            } catch (Exception ignored) {
            }
            muxer = null;
        }
        handler = null;
    }

    @Override
    protected void finalize() {
        if (virtualDisplay != null)
            release();
    }
}
