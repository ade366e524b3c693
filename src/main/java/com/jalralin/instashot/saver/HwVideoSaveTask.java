/*
 * Saves an edited project to one video file on an AsyncTask background thread, returning an
 * integer code where 0 means success. saveProject runs a one-time codec test, checks the input
 * files, starts audio saving through AudioSaveManager, creates a VideoEngine and reads the last
 * timestamp already in the encoded video file. From there it either muxes straight away or lets
 * encodeClips run each clip frame by frame through a ClipEncoder, then muxes video and audio.
 * Progress and the finished flag are stored in SavePrefs and PurchasePrefs, so a later run can
 * resume where the last one stopped. forceRelease only sets a flag that the clip and mux loops
 * check, and releaseEngine runs in a finally block after every attempt.
 */
package com.jalralin.instashot.saver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StackTraceUtils;
import com.jalralin.baseutils.utils.VersionUtils;
import com.jalralin.instashot.AppErrorException;
import com.jalralin.instashot.data.ErrorDescriptions;
import com.jalralin.instashot.data.PurchasePrefs;
import com.jalralin.instashot.data.SavePrefs;
import com.jalralin.instashot.renderer.WatermarkRenderer;
import com.jalralin.instashot.util.TimestampReader;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.EngineRegistry;
import com.jalralin.instashot.videoengine.LogListener;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoEngine;
import com.jalralin.instashot.videoengine.VideoEngineException;
import com.jalralin.utils.SaveEncodeException;
import com.jalralin.utils.SaveIssueReporter;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import unnamed.CodecSupport;
import unnamed.CodecTester;
import unnamed.SaveAudioStatistics;
import unnamed.SaveErrorStatistics;
import unnamed.SaveVideoStatistics;

/**
 * Expects one MediaInfo as its parameter; the Integer result is handed to
 * SaveCallback.onSaveFinished on the UI thread.
 */
public class HwVideoSaveTask extends AsyncTask<MediaInfo, Void, Integer> {

    private final static String TAG = "EncodeTask";

    /**
     * Created per clip in prepareClipEncoder and set back to null once that clip is done, or by
     * releaseClipEncoder during cleanup.
     */
    private ClipEncoder clipEncoder;

    private Context context;
    /**
     * Assigned at the start of saveProject; checkInputFiles, isEncodeFinished, doEncode,
     * updateProgress callers and muxMediaFile read this field, so they only work after that
     * assignment.
     */
    private MediaInfo project; //合成的总项目信息
    /**
     * Set through setHandler, which also hands it to VideoEditor and AudioSaveManager; saveProject
     * posts message 8201 to it and clip encoders receive it in init.
     */
    private Handler handler;
    private VideoEngine videoEngine;
    /**
     * Created lazily and shared with each clip encoder, then released after every clip in
     * processVideoFrames, so the next clip builds a fresh one.
     */
    private WatermarkRenderer watermarkRenderer;
    private SaveCallback callback = null;
    private Timer watchdogTimer = null;
    /**
     * Fires once after 10 seconds unless the first encoded frame cancels it first.
     */
    private Timer initTimer;
    /**
     * Highest whole percent reported so far, starting at -1 and reloaded from SavePrefs in
     * saveProject, so a resumed save never reports a lower value than the last run did.
     */
    private int lastProgress = -1;
    private long lastSaveTimestamp;
    /**
     * Held by releaseResources while it tears down the timer, renderer, audio wait and clip
     * encoder.
     */
    private final Object lock = new Object();
    /**
     * Written by forceRelease, possibly from another thread, and polled by processClip, the frame
     * loop in processVideoFrames and muxMediaFile.
     */
    private boolean forceCancelled = false;
    /**
     * Time of the last progress increase; updateProgress uses it to rewrite the stored progress
     * once 20 seconds pass without an increase.
     */
    private long lastProgressUpdateTime = -1;
    /**
     * Set after each finished clip to whether that clip was hardware-decodable, not to whether
     * hardware decoding was actually used.
     */
    private boolean previousClipUsesHw = false;

    /**
     * Sends native engine log output to Logger and returns 0 for every message; the constructor
     * registers it with EngineRegistry.
     */
    private LogListener utilsCallback = new LogListener() {
        @Override
        public int debug(String tag, String msg) {
            Logger.debug(tag, msg);
            return 0;
        }

        @Override
        public int info(String tag, String msg) {
            Logger.info(tag, msg);
            return 0;
        }

        @Override
        public int log(String tag, String msg) {
            Logger.log(tag, msg);
            return 0;
        }
    };

    /**
     * Registers the log listener globally and gets the AudioSaveManager singleton early, before
     * any save starts.
     */
    public HwVideoSaveTask(Context context, SaveCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
        EngineRegistry.setLogListener(utilsCallback);
        AudioSaveManager.getInstance(context);
    }

    /**
     * Only raises the flag; encoding and muxing stop at their next check, returning 5120 or
     * breaking out. A Cancel analytics event is sent only while the audio save thread is still
     * alive.
     */
    public void forceRelease() {
        Logger.log(TAG, "forceRelease");
        forceCancelled = true;

        if (AudioSaveManager.getInstance(context).getThread() != null
                && AudioSaveManager.getInstance(context).getThread().isAlive()) {
            com.jalralin.baseutils.utils.Analytics.sendEvent(context, "SaveAudio", "Cancel", "");
        }
    }

    /**
     * Call this before execute so that the video editor, the audio saver and the clip encoders all
     * post to the same handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        VideoEditor.setHandler(this.handler);
        AudioSaveManager.getInstance(context).setHandler(this.handler);
    }

    /**
     * Called from the finally block of encodeInBackground, so it runs after success, error or
     * cancel alike.
     */
    private void releaseEngine() {
        if (videoEngine != null) {
            try {
                // Throwables are swallowed here so that cleanup inside the finally block cannot
                // replace the save result with a new exception.
                videoEngine.release();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            videoEngine = null;
        }
        //Release from render stuff
        EncodeManager.getInstance().release();
        // releaseResources may wait up to one second on the audio thread, so it runs on its own
        // thread and the background task returns without that wait.
        new Thread(new Runnable() {
            @Override
            public void run() {
                releaseResources();
            }
        }).start();
    }

    /**
     * Runs under lock. The audio thread gets at most 1000 ms to finish before the clip encoder is
     * released anyway.
     */
    private void releaseResources() {
        synchronized (lock) {
            if (watchdogTimer != null) {
                watchdogTimer.cancel();
                watchdogTimer = null;
            }

            if (watermarkRenderer != null) {
                watermarkRenderer.release();
                watermarkRenderer = null;
            }

            if (AudioSaveManager.getInstance(context).getThread() != null) {
                try {
                    AudioSaveManager.getInstance(context).getThread().join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            releaseClipEncoder();
        }
    }

    protected void onSaveResult(Integer result) {
        super.onPostExecute(result);

        Logger.log(TAG, "HW Video Saving result = " + ErrorDescriptions.getDescription(result));

        // For code 5890 the engine's invalid-parameter description is sent along with the error
        // statistics before the callback is told.
        if (result == 5890) {
            SaveErrorStatistics.reportInvalidParam(ErrorDescriptions.getDescription(result), VideoEngine.getInvalidParamDesc());
            SaveIssueReporter.logIssue(context, "InvalidParamDesc");
        }
        if (callback != null) {
            callback.onSaveFinished(result);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(MediaInfo... params) {
        return encodeInBackground(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onSaveResult(result);
    }

    /**
     * Turns every outcome into a code. Null input gives 5384, an AppErrorException gives its own
     * code, and any other Throwable gives 5386. The early return for null input still passes
     * through finally, so releaseEngine runs there too. onSaveStart is called on this background
     * thread, not on the UI thread.
     */
    protected Integer encodeInBackground(final MediaInfo... params) {
        Logger.log(TAG, "HWVideoSave Start");
        int result;
        try {
            if (callback != null) {
                callback.onSaveStart();
            }

            if (params == null || params[0] == null)
                return 5384;

            result = saveProject(params[0]);
            if (result != 0)
                return result;
        } catch (AppErrorException e) {
            result = e.getErrorCode();
        } catch (Throwable th) {
            Logger.log(TAG, "SaveThrowable:\n" + StackTraceUtils.getStackTraceString(th));
            // A failure whose message mentions eglMakeCurrent is also reported as its own error
            // before the general code is set.
            if (th.getMessage() != null && th.getMessage().contains("eglMakeCurrent")) {
                ErrorReporter.reportError(this.context, new Exception("eglMakeCurrent failed"), false, null, false);
            }
            result = 5386;
            new SaveEncodeException(th);
            th.printStackTrace();
        } finally {
            releaseEngine();
        }

        return result;
    }

    /**
     * Returns the code for the first missing file it finds: 6403 for a clip video, 6406 for a clip
     * background, 6404 for an audio clip, or 0 when every file exists. Empty background and audio
     * paths are treated as unused and are not checked.
     */
    private int checkInputFiles() {
        for (MediaClipInfo clip : project.clipList) {
            if (!FileUtils.fileExists(clip.getVideoFileInfo().getPath())) {
                Logger.log(TAG, "InputVideoFile " + clip.getVideoFileInfo().getPath() + " does not exist!");
                return 6403;
            }

            if (!TextUtils.isEmpty(clip.getBackgroundPath()) && !FileUtils.fileExists(clip.getBackgroundPath())) {
                Logger.log(TAG, "InputBackgroundFile " + clip.getBackgroundPath() + " does not exist!");
                return 6406;
            }
        }

        //检查每个音频文件
        for (AudioClip audio : project.audioClipList) {
            if (!TextUtils.isEmpty(audio.path) && !FileUtils.fileExists(audio.path)) {
                Logger.log(TAG, "InputAudioFile " + audio.path + " does not exist!");
                return 6404;
            }
        }
        return 0;
    }

    /**
     * Runs the codec test until PurchasePrefs marks it done; saves without a callback skip it
     * entirely. A success marks it done and stores the config. A timeout stores the config but
     * marks it done only from the third attempt on. Any other result stores nothing, so the test
     * runs again on the next save.
     */
    private void checkEncodeSupport() {
        if (callback == null)
            return;
        if (PurchasePrefs.isEncodeTestDone(this.context)) {
            return;
        }

        long startTime = System.currentTimeMillis();
        int testTimes = PurchasePrefs.getEncodeTestCount(this.context) + 1;
        // The attempt count is saved before the test runs, so an attempt counts even if the test
        // never returns.
        PurchasePrefs.setEncodeTestCount(this.context, testTimes);
        int retCode;
        // From the fourth attempt on the test is skipped and the fixed code 4 << 10 goes through
        // the same CodecSupport checks as a real test result.
        if (testTimes > 3) {
            retCode = 4 << 10;
        } else {
            CodecTester codecTester = new CodecTester();
            retCode = codecTester.runTest();
        }
        if (CodecSupport.isSuccess(retCode)) {
            PurchasePrefs.setEncodeTestDone(this.context, true);
            saveEncodeConfig(retCode);
            int[] info = CodecSupport.getSize(retCode);
            String description = "width:" + info[0] + " height:" + info[1];
            Logger.log(TAG, "checkEncode8: Success " + description);
            SaveVideoStatistics.reportEvent("Success", description, (System.currentTimeMillis() - startTime) / 1000000);
        } else if (CodecSupport.isTimeout(retCode)) {
            // On attempt 1 or 2 a timeout is only reported, with a fixed 16x16 size; on attempt 3
            // it is marked done with no report.
            if (testTimes < 3) {
                String description = "width:" + 16 + " height:" + 16;
                Logger.log(TAG, "checkEncode8: Time Out " + description);
                SaveVideoStatistics.reportEvent("Time Out", description, (System.currentTimeMillis() - startTime) / 1000000);
            } else {//Time Out
                PurchasePrefs.setEncodeTestDone(this.context, true);
            }
            saveEncodeConfig(retCode);
        }
    }

    /**
     * Converts a test result into stored encoder settings. A success picks the mode from
     * high-resolution support and the profile from the profile flags. Anything else, including a
     * timeout, stores mode 512 with profile 16.
     */
    private void saveEncodeConfig(int retCode) {
        if (CodecSupport.isSuccess(retCode)) {
            if (CodecSupport.supportsHighResolution(retCode)) {
                PurchasePrefs.setEncodeMode(this.context, 256);
            } else {
                PurchasePrefs.setEncodeMode(this.context, 512);
            }

            if (CodecSupport.isDefaultProfile(retCode)) {
                PurchasePrefs.setEncodeProfile(this.context, 2);
            } else if (CodecSupport.isAlternateProfile(retCode)) {
                PurchasePrefs.setEncodeProfile(this.context, 8);
            } else {
                PurchasePrefs.setEncodeProfile(this.context, 512);
            }
        } else {
            PurchasePrefs.setEncodeMode(this.context, 512);
            PurchasePrefs.setEncodeProfile(this.context, 16);
        }
    }

    /**
     * The order matters. The codec check runs before the engine reads its settings, files are
     * checked before any work starts, and audio saving is started before video encoding so that
     * muxMediaFile can later join its thread. The init timer starts before engine creation, so a
     * slow engine setup is also reported.
     */
    private int saveProject(MediaInfo project) throws IOException {
        this.project = project;
        int result;
        Logger.log(TAG, "before doEncodeTest");

        Logger.log(TAG, "before saveAudioToFile");
        checkEncodeSupport();

        result = checkInputFiles();
        if (result != 0)
            return result;

        // Restores the last stored percent, so updateProgress ignores values below what an earlier
        // run already showed.
        lastProgress = SavePrefs.getLastProgress(context);
        EncodeManager.getInstance().init(project.clipList, context, project.width, project.height, project.overlayItems);
        AudioSaveManager.getInstance(context).saveAudio(project);
        lastSaveTimestamp = -10000;

        startInitTimer();
        Logger.log(TAG, "before new VideoEngine");
        try {
            videoEngine = new VideoEngine();
            // The engine option is turned on only when PurchasePrefs enables it and software
            // encoding is not forced in SavePrefs.
            videoEngine.setEngineOption(PurchasePrefs.isEngineOptionEnabled(context) && !SavePrefs.isSoftwareEncodeForced(context));
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Any failure while building the engine becomes 5385 instead of reaching the generic
            // 5386 handler.
            return 5385;
        }

        Logger.log(TAG, "before startEncodeWithAudio");
        //开始编码
        int ret = videoEngine.startEncodeWithAudio(project);
        if (ret != 0) {
            Logger.log(TAG, "mVideoEngine startEncodeWithAudio returns " + ret + " desc=" + ErrorDescriptions.getDescription(ret));
            return ret;
        }

        if (!videoEngine.isHwEncoder()) {
            SavePrefs.setFfmpegEncoderUsed(context, true);
            Logger.log(TAG, "Create ffmpeg encoder");
        } else {
            Logger.log(TAG, "Create HW encoder");
        }

        Logger.log(TAG, "before getEncodedTimestamp");
        //获取最后一个编码的时间戳
        long lastTimestamp = getLastTimestamp();
        // A missing timestamp is reported only for the software encoder.
        if (lastTimestamp < 0 && !videoEngine.isHwEncoder()) {
            SaveErrorStatistics.reportNoLastTimestamp();
        }

        //已经编码过了，直接合成文件
        if (isEncodeFinished(lastTimestamp)) {
            // When a previous run finished encoding, only muxing is left; muxMediaFile(false)
            // skips finishEncoding because the stream was already finalized.
            Message m = Message.obtain(handler, 8201);
            handler.sendMessage(m);
            // The stored flag makes this statistic get sent only once across repeated resumes.
            if (!SavePrefs.isEncodeFinishReported(context)) {
                SavePrefs.setEncodeFinishReported(context, true);
                SaveErrorStatistics.reportEncodeFinished(SavePrefs.getLastProgress(context));
            }
            return muxMediaFile(false);
        }

        //开始编码
        result = encodeClips(project, lastTimestamp);
        if (result != 0)
            return result;

        return muxMediaFile(true);
    }

    /**
     * 获取最后编码的视频时间戳
     *
     * @return 无效或者没有生成的h264文件，则返回－1
     */
    private long getLastTimestamp() throws IOException {
        TimestampReader reader = null;
        long lastTimestamp = -1;
        try {
            reader = new TimestampReader(project.encodedVideoPath);
            reader.open();
            lastTimestamp = reader.readLastTimestamp();
            if (lastTimestamp > 0) {
                updateProgress(SaveState.SAVE_STATE_CONVERT_VIDEO, lastTimestamp / (float) project.totalDuration);
            }
            Logger.log(TAG, "lastTimestamp =" + lastTimestamp);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            lastTimestamp = -1;
        } catch (IOException e) {
            e.printStackTrace();
            lastTimestamp = -1;
        } catch (Exception e) {
            e.printStackTrace();
            lastTimestamp = -1;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return lastTimestamp;
    }

    /**
     * The stored finished flag is trusted only when both the stored progress and lastTimestamp are
     * positive; otherwise it is cleared. A flag that claims completion while the stream ends more
     * than 1,000,000 before totalDuration throws AppErrorException(5391). For example, with a
     * total of 10,000,000 and a last timestamp of 8,500,000, 8,500,000 is less than 9,000,000, so
     * it throws.
     */
    private boolean isEncodeFinished(long lastTimestamp) {
        //上次保存完成
        boolean lastCompleted = PurchasePrefs.isEncodeFinished(context);
        if (SavePrefs.getLastProgress(context) <= 0 || lastTimestamp <= 0) {
            lastCompleted = false;
            PurchasePrefs.setEncodeFinished(context, false);
            Logger.log(TAG, "isEncodeFinished wrong");
        }
        Logger.log(TAG, "isEncodeFinished=" + lastCompleted + ", LastProgress=" + SavePrefs.getLastProgress(context));
        if (lastCompleted && lastTimestamp < (project.totalDuration - 1000000)) {
            throw new AppErrorException(5391);
        }
        return lastCompleted;
    }

    /**
     * 10s后仍未结束初始化时上报
     */
    private void startInitTimer() {
        initTimer = new Timer();
        initTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelInitTimer();
                Analytics.sendEvent(context, "SaveVideo", "InitializingTakesTooLong", "");
                ErrorReporter.reportError(context, new Exception("InitializingTakesTooLong"), false, null, false);
            }
        }, 10000);
    }

    /**
     * Safe to call repeatedly; after the first call the field is null and later calls do nothing.
     */
    private void cancelInitTimer() {
        if (initTimer != null) {
            initTimer.cancel();
            initTimer = null;
        }
    }

    /**
     * Walks the clips with totalDuration as each clip's offset in the project timeline. Clips that
     * end at or before lastTimestamp are skipped. The clip that contains lastTimestamp resumes
     * inside itself, and later clips start at 0. For example, with clips of 3,000,000 and
     * 4,000,000 and lastTimestamp 5,000,000, the first clip is skipped and the second starts at
     * 2,000,000.
     */
    private int encodeClips(MediaInfo project, long lastTimestamp) {
        int result = 0;
        //开始编码视频
        long totalDuration = 0;
        for (int idx = 0; idx < project.clipList.size(); idx++) {
            MediaClipInfo clip = project.clipList.get(idx);
            if (totalDuration + clip.getDuration() <= lastTimestamp) {
                totalDuration += clip.getDuration();
                continue;
            }
            // Later clips have an offset beyond lastTimestamp, and a run with no usable timestamp
            // has lastTimestamp of 0 or less, so both start at 0.
            long timestampStartMs = lastTimestamp > 0 && totalDuration <= lastTimestamp ? lastTimestamp - totalDuration : 0;
            EncodeManager.getInstance().setCurrentClipIndex(idx);

            boolean useHardwareAccelerater;
            // Because previousClipUsesHw records decodability, a clip that follows a
            // hardware-decodable clip always decodes in software. Hardware decoding also needs a
            // hardware encoder and a supported OS version.
            if (!previousClipUsesHw && clip.isHardwareDecodable() && videoEngine.isHwEncoder() && VersionUtils.isVersionSupported()) {
                useHardwareAccelerater = true;
            } else {
                useHardwareAccelerater = false;
            }
            // processClip returns Integer.MIN_VALUE when a pass produced no new frames. The same
            // clip is then retried once, restarting the encoder first when hardware is used. If the
            // retry also produces no new frames, the clip is reported as not finished.
            int retryTimes = 0;
            do {
                videoEngine.makeCurrent();
                // With hardware decoding, every clip except the first restarts the encoder before
                // each pass, including the retry.
                if (idx != 0 && useHardwareAccelerater) {
                    videoEngine.restartEncoder(project);
                }
                videoEngine.setUseHardwareDecoder(useHardwareAccelerater);
                result = processClip(project, clip, totalDuration, timestampStartMs);
            } while (result == Integer.MIN_VALUE && retryTimes++ < 1);
            if (result == Integer.MIN_VALUE) {
                // The same 5390 code that processVideoFrames uses for a clip that ended early.
                result = 5390;
            }
            if (result != 0) {
                return result;
            }


            // The offset moves by the full clip duration even for a resumed clip, so it always
            // equals the start of the next clip in the timeline.
            totalDuration += clip.getDuration();
            // After a hardware-decoded clip, the encoder is restarted unless this is the last
            // clip.
            if (idx != project.clipList.size() - 1 && useHardwareAccelerater) {
                videoEngine.restartEncoder(project);
            }
        }
        return result;
    }

    /**
     * Release errors are only printed, so cleanup continues past a failing encoder.
     */
    private void releaseClipEncoder() {
        if (clipEncoder != null) {
            try {
                clipEncoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            clipEncoder = null;
        }
    }

    /**
     * previousClipUsesHw is updated only when the clip finishes with 0, so a failed or retried
     * pass leaves it unchanged.
     */
    private int processClip(MediaInfo project, MediaClipInfo clip, long totalDuration, long startMS) {
        Logger.log(TAG, "processClip");
        if (forceCancelled) {
            return 5120;
        }

        videoEngine.makeCurrent();

        // Builds a new encoder each pass; in the code shown here it always returns 0.
        int result = prepareClipEncoder(project, clip, startMS);
        if (result != 0) {
            return result;
        }

        result = processVideoFrames(clip, totalDuration, startMS);
        if (result != 0) {
            return result;
        }
        previousClipUsesHw = clip.isHardwareDecodable();
        return 0;
    }


    /**
     * Loops until the task is cancelled, the FrameState reports that it is finished, or six
     * timeouts happen in a row. While the decoder still has frames or the state has not reached
     * the clip's duration, it decodes one frame and encodes when the state reaches that frame's
     * timestamp. Otherwise it encodes once more and stops.
     */
    private int processVideoFrames(MediaClipInfo currentClip, long totalDuration, long startMS) {
        Logger.log(TAG, "processVideoFrames " + currentClip.getVideoFileInfo().getPath());
        // Decode + Demux + Encode frame by frame
        FrameState state = new FrameState();
        state.setStartTimestamp(startMS);
        state.setDuration(currentClip.getDuration());
        state.setOffset(totalDuration);
        int timeoutTimes = 0;
        while (!forceCancelled && timeoutTimes <= 5 && !state.isFinished()) {
            try {
                // The video is processed in frame cycle
                if (!clipEncoder.isEndOfStream() || !state.reachTimestamp(currentClip.getDuration())) {
                    clipEncoder.setNextTimestamp(state.getNextTimestamp());
                    clipEncoder.decodeFrame();
                    // Resetting after each successful decode means only consecutive timeouts count
                    // toward the limit.
                    timeoutTimes = 0;
                    long decodeTimestamp = clipEncoder.getDecodedTimestamp();
                    // On a resumed clip the decoder may land before startMS; frames are dropped
                    // until the state reaches startMS, which then gets one encode.
                    if (!state.isStarted() && decodeTimestamp != startMS) {
                        if (!state.reachTimestamp(startMS)) {
                            continue;
                        }
                        doEncode(state);
                        cancelInitTimer();
                    }
                    if (state.reachTimestamp(decodeTimestamp)) {
                        doEncode(state);
                        cancelInitTimer();
                    }
                } else {
                    doEncode(state);
                    break;
                }
            } catch (InterruptedException e) {
                Logger.log(TAG, StackTraceUtils.getStackTraceString(e));
                e.printStackTrace();
            } catch (TimeoutException e) {
                Logger.log(TAG, "TimeoutException processedTimestamp=" + state.getProcessedTimestamp());
                e.printStackTrace();
                timeoutTimes++;
                SaveIssueReporter.logMessage(TAG, "processedTimestamp=" + state.getProcessedTimestamp());
            }
        }
        Logger.log(TAG, "isCancelled =" + isCancelled());
        // 剪切后的时长
        long clipDuration = state.getProcessedTimestamp() - totalDuration;
        if (!forceCancelled) {
            long tmpTime = clipDuration - currentClip.getDuration();
            // A gap over 200,000 from the clip's duration is reported in whole 1,000,000 units,
            // truncated toward zero; for example, -500,000 is reported as 0.
            if (Math.abs(tmpTime) > 200000) {
                SaveIssueReporter.logIssue(context, SaveIssueReporter.CLIP_DURATION_MISMATCH);
                SaveVideoStatistics.reportClipNotFinished((int) (tmpTime / 1000000));
            }
        }

        // Moving more than 100,000 past startMS counts as progress and clears the hint state;
        // otherwise a failed retry is reported with the current percent.
        if (clipDuration > startMS + 100000) {
            SavePrefs.setHintState(context, 0);
        } else {
            SaveVideoStatistics.reportRetryFailed(lastProgress);
        }

        //没有结束编码
        if (!forceCancelled && !clipEncoder.isEndOfStream() && currentClip.getDuration() - clipDuration > 200000 && clipDuration > startMS) {
            Logger.log(TAG, "isForceCancel =" + forceCancelled + "," + startMS + ", " + clipDuration);
            return 5390;
        }

        // Clearing the field here lets prepareClipEncoder start the next pass or clip with a new
        // encoder.
        clipEncoder.stop();
        clipEncoder.release();
        clipEncoder = null;

        if (watermarkRenderer != null) {
            watermarkRenderer.release();
            watermarkRenderer = null;
        }
        /**
         * 没有生成新的h264视频片段
         */
        if (clipDuration == 0)
            return Integer.MIN_VALUE;
        return 0;
    }

    /**
     * Pending timestamps are encoded before the current frame so that output stays in timestamp
     * order. In hardware-encode projects the engine's context is made current before updateFrame.
     * Otherwise the code waits for the decoded frame, updates it, and only then switches to the
     * engine's context for drawing.
     */
    private void doEncode(FrameState state) {
        encodePendingFrames(state);
        if (project.hardwareEncode) {
            videoEngine.makeCurrent();
            clipEncoder.updateFrame(state.getProcessedTimestamp());
        } else {
            clipEncoder.awaitFrame();
            clipEncoder.updateFrame(state.getProcessedTimestamp());
            videoEngine.makeCurrent();
        }

        if (!state.shouldSkipEncode()) {
            // encode frame
            do {
                clipEncoder.drawFrame(state.getProcessedTimestamp());
                int result = videoEngine.encodeFrame(state.getProcessedTimestamp());
                // A non-zero engine result ends the whole save; encodeInBackground turns it into
                // its code.
                if (result != 0) {
                    throw new AppErrorException(result); //中断任务
                }
            } while (videoEngine.hasPendingFrames());

            logTimestamp(state.getProcessedTimestamp(), "Encode Frames " + state.getProcessedTimestamp());
            // Progress follows the engine's encoded timestamp, not the state's processed
            // timestamp.
            updateProgress(SaveState.SAVE_STATE_CONVERT_VIDEO, videoEngine.getEncodedTimestamp() / (float) project.totalDuration);
        }
    }

    /**
     * Each pending timestamp is drawn and encoded in turn, with the engine's context made current
     * first and progress updated after each one.
     */
    private void encodePendingFrames(FrameState from) {
        if (from.getPendingTimestamps().isEmpty())
            return;
        for (Long pending : from.getPendingTimestamps()) {
            videoEngine.makeCurrent();
            do {
                clipEncoder.drawFrame(pending);
                videoEngine.encodeFrame(pending);
            } while (videoEngine.hasPendingFrames());
            updateProgress(SaveState.SAVE_STATE_CONVERT_VIDEO, videoEngine.getEncodedTimestamp() / (float) project.totalDuration);
        }
    }

    /**
     * The decoder type follows clip.isHardwareDecodable, while software-encode mode mirrors the
     * engine's encoder. The watermark renderer is built only when none exists and the project has
     * a watermark, and it is passed on even when null.
     */
    private int prepareClipEncoder(MediaInfo project, MediaClipInfo clip, long startMS) {
        if (clip.isHardwareDecodable()) {
            clipEncoder = new HwClipEncoder();
        } else {
            clipEncoder = new SoftClipEncoder();
        }
        clipEncoder.setSoftwareEncode(!this.videoEngine.isHwEncoder());
        clipEncoder.setClip(clip);
        clipEncoder.setOutputSize(project.width, project.height);
        clipEncoder.init(context, handler);
        if (watermarkRenderer == null && project.watermark != null) {
            watermarkRenderer = new WatermarkRenderer(this.context);
            watermarkRenderer.setSoftwareEncode(!this.videoEngine.isHwEncoder());
            watermarkRenderer.setWatermark(project.watermark);
            watermarkRenderer.setWatermarkLayout(project.watermarkLayout);
            watermarkRenderer.init();
            watermarkRenderer.setOutputSize(project.width, project.height);
        }
        clipEncoder.setWatermarkRenderer(watermarkRenderer);
        // The start is raised to at least 1, so a clip starting at 0 is given 1.
        clipEncoder.setStartTimestamp(Math.max(startMS, 1));

        return 0;
    }


    /**
     * Logs only timestamps below 1,000,000 in the project timeline, which limits logging to the
     * start of the output.
     */
    private void logTimestamp(long currentTimestamp, String message) {
        if (currentTimestamp < 1e6) {
            Logger.log(TAG, message);
        }
    }

    /**
     * scaleProgress actually decides whether finishEncoding runs first. The method returns 5120
     * when cancelled, 6144 without an engine or project, 5644 when the encoded file cannot be
     * opened, and 5643 for an unexpected throwable. Breaking out of the muxing label skips
     * straight to the timing log.
     */
    private int muxMediaFile(boolean scaleProgress) {
        if (forceCancelled)
            return 5120;

        if (videoEngine == null || project == null) {
            return 6144;
        }
        long startMuxing = System.currentTimeMillis();
        int result = 0;
        long lastTimestamp = 0;
        muxing:
        try {
            if (this.project == null) {
                break muxing;
            }
            if (scaleProgress) {
                try {
                    videoEngine.finishEncoding();
                    // The finished flag is stored only when finishEncoding did not throw; a later
                    // run then takes the mux-only path in saveProject.
                    PurchasePrefs.setEncodeFinished(context, true);
                } catch (Throwable e) {
                    Logger.log(TAG, StackTraceUtils.getStackTraceString(e));
                }
            }

            // count first serves as a flag for a failed open, then as the count of consecutive mux
            // errors.
            int count = 0;
            TimestampReader reader = null;
            try {
                reader = new TimestampReader(project.encodedVideoPath);
                reader.open();
            } catch (IOException e) {
                e.printStackTrace();
                count = 1;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(TAG, StackTraceUtils.getStackTraceString(e));
                count = 1;
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
            if (count != 0) {
                return 5644;
            }

            Thread audioThread = AudioSaveManager.getInstance(context).getThread();

            if (audioThread != null) {
                if (audioThread.isAlive()) {
                    SaveAudioStatistics.reportAudioNotFinished();
                    SaveIssueReporter.logAudioPending();
                }
                // Waits with no time limit, so muxing never starts before the audio file is
                // complete.
                audioThread.join();
            }
            /******************  以下是合成结束  ******************/
            // Muxing runs until the engine signals the end of the stream with EOFException
            do {
                if (forceCancelled)
                    break muxing;

                try {
                    lastTimestamp = videoEngine.muxMedia();
                    count = 0;
                } catch (VideoEngineException ex) {
                    count++;

                    Logger.log(TAG, StackTraceUtils.getStackTraceString(ex));

                    int curCode = ex.getErrorCode();
                    Logger.log(TAG, "ErrorCode=" + ex.getErrorCode() + ", ErrorDesc=" + ex.getErrorDesc());
                    SaveErrorStatistics.reportErrorCode(curCode, ex.getErrorDesc());
                    // These three codes stop muxing at once, with no retry.
                    if (curCode == 5645
                            || curCode == 5646
                            || curCode == 5647) {
                        PurchasePrefs.setMuxSucceeded(context, false);
                        return curCode;
                    }

                    // The fourth consecutive failure stops muxing. At 99 percent or more it
                    // returns 0 instead of 5644.
                    if (count > 3) {
                        PurchasePrefs.setMuxSucceeded(context, false);
                        if (lastProgress < 99) {
                            result = 5644;
                        } else {
                            Logger.log(TAG, "Exception after 99% saved");
                        }
                        SaveIssueReporter.logIssue(context, "MuxException");
                        return result;
                    }
                }
                // The mux phase fills the last 5 percent; half done gives 95 + 0.5 × 5 = 97.
                updateProgress(SaveState.SAVE_STATE_MUX_MEDIA, (float) lastTimestamp / this.project.totalDuration);
            } while (true);
        } catch (EOFException th) {
            Logger.log(TAG, "Finished muxMediaFile");
        } catch (Throwable th) {// has some exception, return error code
            Logger.log(TAG, StackTraceUtils.getStackTraceString(th));
            result = 5643;
        }

        Logger.log(TAG, "muxMediaFile time:" + (System.currentTimeMillis() - startMuxing));
        // A muxed end more than 1,000,000 short of the total is reported, but the result code is
        // left unchanged.
        if (!forceCancelled && lastTimestamp < this.project.totalDuration - 1000000) {
            Logger.log(TAG, "muxMedia timestamp=" + lastTimestamp + ", TotalDuration=" + project.totalDuration);
            SaveIssueReporter.logIssue(context, SaveIssueReporter.MUX_DURATION_MISMATCH);
        }

        return result;
    }

    /**
     * Converts a phase fraction into a whole percent: convert takes 0–95, mux takes 95–100, and
     * FFMPEG takes 0–100. Other states pass p through unscaled. Only increases are reported and
     * saved. For example, p = 0.5 in convert gives 47 and is reported only when lastProgress is
     * below 47.
     */
    private void updateProgress(SaveState state, float p) {
        if (callback == null)
            return;

        float progress = p;
        switch (state) {
            case SAVE_STATE_CONVERT_VIDEO:
                progress = p * 95;
                break;
            case SAVE_STATE_MUX_MEDIA:
                progress = 95 + p * 5;
                break;
            case SAVE_STATE_FFMPEG:
                progress = p * 100;
                break;
            default:
                break;
        }
        int currentProgress = (int) progress;
        if (currentProgress > lastProgress) {
            Logger.log(TAG, "updateProgress:" + progress + "," + lastProgress);
            lastProgress = currentProgress;
            callback.onProgress(100, lastProgress);
            SavePrefs.setLastProgress(context, currentProgress);
            lastProgressUpdateTime = System.currentTimeMillis();
            SavePrefs.setHintState(context, 0);
        } else if (System.currentTimeMillis() - lastProgressUpdateTime > 20000) {
            SavePrefs.setLastProgress(context, lastProgress);
        }
    }

    /**
     * CONVERT_AUDIO has no case in updateProgress, so a fraction sent with it is used as the
     * percent without scaling.
     */
    enum SaveState {
        SAVE_STATE_CONVERT_VIDEO,
        SAVE_STATE_CONVERT_AUDIO,
        SAVE_STATE_MUX_MEDIA,
        SAVE_STATE_FFMPEG,
    }
}
