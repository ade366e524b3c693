/*
 * Runs a video save job inside a service by driving a GL-based saver task and turning its
 * callbacks into messages on a shared handler. A save starts in one of two ways: a client start
 * message, or an internal 20487 message posted from onCreate that resumes a save still marked
 * pending in preferences. Saver callbacks post progress and completion messages back to the same
 * handler, so onUpdateProgress and onConvertingDone are reached through handleMessage. On
 * completion the job either retries through startSaving while retries remain, or reports the
 * result to the client, records it in preferences, scans the output file and stops the service.
 */
package com.jalralin.instashot.service;

import android.app.Service;
import android.os.Message;

import com.jalralin.baseutils.utils.MediaScanUtils;
import com.jalralin.baseutils.utils.ReportUtils;
import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.SavePrefs;
import com.jalralin.instashot.saver.VideoSaveListener;
import com.jalralin.instashot.saver.VideoSaverTaskGL;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.CloudSettings;
import com.welrolin.screenrecorder.R;

import unnamed.Trace;
import unnamed.SaveVideoStatistics;

public class HardwareVideoServiceHandler extends BaseVideoServiceHandler {
    /**
     * Replaced by initSaver on every startSaving call. While non-null, onProcessCancel and onStop
     * cancel it instead of taking the VideoEditor or stopProcess path.
     */
    private VideoSaverTaskGL saverTask;
    private MediaInfo videoParams;
    private String outputPath;
    /**
     * Set only by resumeSaving, so startSaving skips the start statistic for a resumed save.
     * startSaving clears it again right away.
     */
    private boolean hardwareSaving;
    /**
     * Start time of the current attempt. onUpdateProgress reads it once to report the time to
     * first progress, then sets it to -1 so later updates skip that report.
     */
    private long startTimeMs;

    HardwareVideoServiceHandler(Service service) {
        super(service);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (CloudSettings.isLogWriteEnabled(context)) {
            ReportUtils.init(context, true);
            Logger.setEnabled(true);
            Logger.setWriteToFile(true);
            Logger.setWriteToLogcat(false);
        }
        Logger.init(MediaUtils.getLogDir(context), "instashotservice");

        int sVideoStatus = SavePrefs.getVideoStatus(context);
        // A status of -100 (written by onEncodeError) or a nonzero abort state from an earlier run
        // makes the service stop itself instead of resuming.
        if (sVideoStatus == -100 || SavePrefs.getAbortState(context) != 0) {
            Logger.log("HWVideoServiceHandler", "onCreate StopSelf");
            service.stopSelf();
            return;
        }
        // Posted rather than called directly, so resumeSaving runs from handleMessage after
        // onCreate has returned.
        Message msg = Message.obtain(handler, 20487);
        handler.sendMessage(msg);
    }

    private void resumeSaving() {
        // Resumes only when nothing is loaded or running and a save is still marked pending, so a
        // repeated 20487 message, or one arriving after onProcessStart, does nothing.
        if (videoParams != null || processing || !SavePrefs.isSavePending(context))
            return;
        videoParams = AppPreferences.getLastMediaInfo(context);
        if (videoParams != null) {
            outputPath = videoParams.outputPath;
            startTimeMs = System.currentTimeMillis();
            Logger.log("HWVideoServiceHandler", "Continue saving video");
            SaveVideoStatistics.reportContinueSaving();
            // resumeSaving has already reported reportContinueSaving, so this suppresses the
            // fresh-start report in startSaving.
            hardwareSaving = true;
            startSaving();
        }
    }

    @Override
    public void onProcessStart(Message msg) {
        Logger.log("HWVideoServiceHandler", "MSG_CLIENT_VIDEO_PROCESS_START");
        // A start message that arrives while a save is processing is ignored, so saves never
        // overlap.
        if (!processing) {
            Logger.log("HWVideoServiceHandler", "VideoProcess:SERVICE_STATE_INITIALING");
            state = 0;
            progress = 0;
            // Clears the retry count to 0 along with the other saved state, so a fresh start gets
            // the full set of retries.
            resetSettings();
            videoParams = AppPreferences.getLastMediaInfo(context);
            // Without stored media info, the method returns with the state reset but no save
            // marked pending.
            if (videoParams == null)
                return;
            SavePrefs.setSavePending(context, true);
            outputPath = videoParams.outputPath;
            startTimeMs = System.currentTimeMillis();
            startSaving();
        }
    }

    private void resetSettings() {
        SavePrefs.clearSaveState(context);
        SavePrefs.clearSaveResult(context);
        SavePrefs.clearSaveProgress(context);
        SavePrefs.clearEncodeError(context);
        SavePrefs.setSaveCancelled(context, false);
        SavePrefs.setSaveInterrupted(context, false);
        SavePrefs.setEncodeError(context, 0);
        SavePrefs.setRetryCount(context, 0);
        SavePrefs.setSaveFinished(context, false);
        SavePrefs.setSaveCompleted(context, false);
    }

    private void startSaving() {
        initSaver();
        if (processing) {
            return;
        }
        // Give up after too many attempts
        if (SavePrefs.getRetryCount(context) > 5) {
            Message message = Message
                    .obtain(handler, MSG_CONVERTING_DONE);
            message.arg1 = -4871;
            handler.sendMessage(message);
            return;
        }
        processing = true;
        try {
            if (videoParams != null) {
                Logger.log("HWVideoServiceHandler", "param:" + videoParams);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if(!hardwareSaving)
            SaveVideoStatistics.reportStart(true);
        // The count is incremented and persisted before the saver runs. An attempt that kills the
        // process therefore still counts when resumeSaving restarts it.
        SavePrefs.setRetryCount(context, SavePrefs.getRetryCount(context) + 1);
        hardwareSaving = false;
        Logger.log("HWVideoServiceHandler", "setSavingWithHardWare=true, " + SavePrefs.getRetryCount(context));
        SavePrefs.setSavingWithHardware(context, true);
        // The params and listener are attached before start, so no callbacks are missed.
        saverTask.setVideoParams(videoParams);
        saverTask.setSaveListener(createSaveListener());
        Logger.log("HWVideoServiceHandler", "VideoProcess::Start -- Use HW Codec Process Video----");
        saverTask.start();
    }

    private VideoSaveListener createSaveListener() {
        return new VideoSaveListener() {

            // Shadows the outer progress field and holds the last completed count. It stays -1
            // until the first update, which lets a failure be told apart as happening before any
            // output.
            private int progress = -1;

            @Override
            public void onEncodeStart() {
                Message nM = handler.obtainMessage(MSG_SERVICE_PROGRESS);
                nM.arg1 = 0;
                nM.arg2 = 0;
                Logger.log("HWVideoServiceHandler", "EncodeStart");
            }

            @Override
            public void onEncodeResult(int result) {
                this.processEncodeResult(result);
            }

            @Override
            public void onProgressUpdate(int total, int completed) {
                // Clamps the count so the percentage never exceeds 100. For example, total 200 and
                // completed 250 give completed 200, which is 100 percent.
                if (completed >= total) {
                    completed = total;
                }
                progress = completed;

                // For example, total 400 and completed 150 give 37.5, which is truncated to 37 in
                // arg2.
                float percent = (completed * 1.0F / total) * 100F;
                Message msg = handler.obtainMessage(MSG_UPDATE_PROGRESS);
                msg.arg1 = 1;
                msg.arg2 = (int) percent;
                handler.sendMessage(msg);
            }

            private void processEncodeResult(int result) {
                Logger.log("HWVideoServiceHandler", "processEncodeResult=" + result);
                // Maps each result to a MSG_CONVERTING_DONE arg1. 0 becomes 1 (success). 5120
                // becomes 0, but only when no abort state is set. 5383 sends nothing. Any other
                // code is negated, which onConvertingDone treats as a failure and may retry.
                switch (result) {
                    case 5383:
                        break;
                    case 0: {
                        Message msg = handler.obtainMessage(MSG_CONVERTING_DONE);
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                        break;
                    }
                    case 5120: {
                        if (SavePrefs.getAbortState(context) == 0) {
                            Message msg = handler.obtainMessage(MSG_CONVERTING_DONE);
                            msg.arg1 = 0;
                            handler.sendMessage(msg);
                        }
                        break;
                    }
                    default: {
                        Logger.log("HWVideoServiceHandler", "mSavingProgress=" + progress);
                        Message msg = Message
                                .obtain(handler, MSG_CONVERTING_DONE);
                        msg.arg1 = -result;
                        // A 5392 failure before any progress turns off hardware encoding in
                        // preferences. Every failure at progress 0 or below is also reported as an
                        // error.
                        if (progress <= 0 && result == 5392) {
                            SavePrefs.setHardwareEncodingEnabled(context, false);
                        }
                        if (progress <= 0) {
                            ErrorReporter.reportError(context, new Exception("Failed with progress 0"), false, null, false);
                        }
                        handler.sendMessage(msg);
                    }
                }
            }
        };
    }

    private void initSaver() {
        // A new task is made for each attempt, and the handler is registered on both the task and
        // VideoEditor so their messages reach this handler.
        saverTask = new VideoSaverTaskGL(context);
        saverTask.setHandler(handler);
        VideoEditor.setHandler(handler);
    }

    @Override
    public void onProcessCancel(Message msg) {
        Logger.log("HWVideoServiceHandler", "MSG_CLIENT_VIDEO_PROCESS_CANCEL received");
        // Clearing processing first means a later start message is accepted even before the
        // cancelled task has finished.
        processing = false;
        if (saverTask != null) {
            Logger.log("HWVideoServiceHandler", "cancel hardware saving");
            saverTask.cancel();
        } else {
            Logger.log("HWVideoServiceHandler", "cancel software saving");
            try {
                VideoEditor.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClientRequestCrash(Message msg) {
        Logger.log("HWVideoServiceHandler", "onClientRequestCrash");
        // After requesting the native crash, the calling thread sleeps for 20 seconds.
        VideoEditor.nativeCauseCrash();
        try {
            Thread.sleep(20000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConvertingDone(Message msg) {
        state = 3;
        Logger.log("HWVideoServiceHandler", "VideoProcess:SERVICE_STATE_CONVERTING_DONE:" + msg.arg1 + ", " + msg.arg2);
        Trace.trackSaveFeature(msg.arg1 >= 0 ? "Success" : "Failed");
        processing = false;
        // The sign of arg1 decides the path. A positive value clears the stored params and the
        // pending flag, so resumeSaving will not restart the save. A negative value retries while
        // media info exists, no abort is set and the retry count is below 5. Zero falls through
        // without a retry and keeps the pending flag.
        if (msg.arg1 > 0) {
            AppPreferences.setVideoParams(context, null);
            SavePrefs.setSavePending(context, false);
        } else if(msg.arg1 < 0) {
            // For example, after the third attempt the count is 3, so the save is retried. After
            // the fifth attempt the count is 5, so the failure is reported instead.
            if (AppPreferences.getLastMediaInfo(context) != null && SavePrefs.getAbortState(context) == 0 && SavePrefs.getRetryCount(context) < 5) {
                startSaving();
                return;
            }
        }

        cancelNotification();

        Message text = Message.obtain(null, MSG_SERVICE_DONE);
        text.arg1 = msg.arg1;
        sendMessageToClient(text);

        // With no notification showing, the result and its time are stored in preferences so they
        // can be read later.
        if (notification == null) {
            notificationShown = false;
            SavePrefs.setSaveResult(
                    context, msg.arg1);
            SavePrefs.setSaveResultTime(
                    context,
                    System.currentTimeMillis());
        }

        // Only successful saves with a known output path are scanned into the media store.
        if (msg.arg1 > 0 && outputPath != null) {
            MediaScanUtils.scanFile(context, outputPath);
        }

        try {
            Logger.flush();
            service.stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdateProgress(Message msg) {
        progress = msg.arg2;
        SavePrefs.setSaveProgress(context, progress);
        if (state != 1)
            state = 1;

        if (startTimeMs > 0) {
            // For example, a first progress update 2.3 seconds after the start is reported as 3.
            long time = Math.round(Math.ceil(((System.currentTimeMillis() - startTimeMs) / 1000.0f)));
            startTimeMs = -1;
            Analytics.trackEvent(context, "HWVideoServiceHandler", "FirstProgressTime", "" + time);
        }

        Logger.log("HWVideoServiceHandler", "UpdateProgress:" + progress + "%");
        // The first update while processing shows the notification. After that, progress goes to
        // the notification instead of to client messages.
        if (notification == null && !notificationShown && processing)
            showNotification();
        if (notificationShown) {
            updateNotification(context);
        } else {
            Message text = Message.obtain(null, MSG_SERVICE_PROGRESS);
            text.arg1 = msg.arg1;
            text.arg2 = msg.arg2;
            sendMessageToClient(text);
        }
    }

    @Override
    public void onProcessCrashed(Message msg) {
        Logger.log("HWVideoServiceHandler", "MSG_VIDEO_PROCESS_CRASHED");
        Message text = Message.obtain(null, MSG_SERVICE_CRASHED);
        text.obj = msg.obj;
        sendMessageToClient(text);
        processing = false;
    }

    @Override
    public void onEncodeError(Message msg) {
        // The -100 status makes onCreate stop the service on its next start instead of resuming.
        SavePrefs.setVideoStatus(context, -100);
        SavePrefs.setEncodeError(context, msg.arg1);
        Message errormsg = Message.obtain(handler, MSG_CONVERTING_DONE);
        // The negative arg1 sends the result into onConvertingDone's failure path, which may
        // retry. arg2 carries the negated error code.
        errormsg.arg1 = -6145;
        errormsg.arg2 = -msg.arg1;
        handler.sendMessage(errormsg);
        // The task is cancelled after the done message is posted, so the message is handled
        // afterwards.
        forceRelease();
    }

    private void forceRelease() {
        if (saverTask != null) {
            saverTask.cancel();
            Logger.log("HWVideoServiceHandler", "forceReleaseVideoEngine");
        }
    }

    @Override
    public String getTitle(int state) {
        return context.getResources().getString(R.string.saving);
    }

    @Override
    public void onStop() {
        // With a saver task present it is cancelled; otherwise stopProcess handles the stop.
        if (saverTask != null) {
            forceRelease();
        }else {
            stopProcess();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 20487 is the resume message posted by onCreate. Every other message goes to the base
            // handler.
            case 20487: {
                resumeSaving();
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.small_notification;
    }
}
