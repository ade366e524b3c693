/*
 * Runs a screen recording as an Android service driven by action strings in start intents. The
 * static helpers send commands, onStartCommand dispatches them, and the start, stop, pause and
 * resume paths all act on one static RecordSession. Starting stops any earlier MediaProjection,
 * takes a new one from the projection intent kept in the app object, and hands a VirtualDisplay
 * sized to the screen, encoder configs and a timestamped .mp4 path to the session. Stopping has
 * MediaFileUtils scan the file, then releases the session, display and projection. The session's
 * onError callback then picks an error screen, a result screen, or, in pro mode, a restart into
 * the last recent file. Setup and teardown run under a shared static lock, and status is published
 * as a FlagSet to the app object and to EventBus.
 */
package com.welrolin.screenrecorder.recorder.basicmode;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.RecordErrorActivity;
import com.welrolin.screenrecorder.activities.RecordResultActivity;
import com.welrolin.screenrecorder.activities.ShakeStopRecordActivity;
import com.welrolin.screenrecorder.activities.SpaceWarningActivity;
import com.welrolin.screenrecorder.ad.ResultCardAdFactory;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.BaseService;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.services.ScreenRecorderService;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.FileUtils;
import com.welrolin.screenrecorder.utils.MediaFileUtils;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.widget.ScreenListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.Analytics;
import unnamed.AppSettings;
import unnamed.EncoderConfig;
import unnamed.EnabledFlag;
import unnamed.FlagSet;
import unnamed.ShakeDetector;
import unnamed.TimestampHolder;

/**
 * Recorder state sits in static fields so that the static helpers and postStatus can read it
 * without an instance; a single field holds the current session.
 */
public class BasicScreenRecordService extends BaseService {

    /**
     * Taken from the app object when it has one, otherwise from the system service in onCreate;
     * every getMediaProjection call goes through it.
     */
    private MediaProjectionManager projectionManager;
    /**
     * The session being written, or null. It is set by the two start paths and cleared only by
     * releaseRecorder, and a non-null muxer on it is what isRecording and postStatus count as
     * recording.
     */
    private static RecordSession activeRecorder;

    private VirtualDisplay virtualDisplay;
    private boolean idle;
    /**
     * Static, so that start, restart, finish and stop take turns with projection and recorder
     * setup and teardown across instances.
     */
    private static Object lock = new Object();
    /**
     * Elapsed-realtime millis of the last progress event posted by updateProgress, used to
     * throttle those posts.
     */
    private long lastProgressTime;
    /**
     * Absolute path of the file being written. It is static so that the shake listener, the
     * session callback and scanRecordedFile all read the same value, and it keeps the last path
     * after a stop.
     */
    private static String currentFilePath = "";
    /**
     * True from a static start call until onStartCommand runs; shutdown reads it to choose how to
     * stop the service.
     */
    private static boolean starting;

    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            final RecordSession recorder = activeRecorder;
        }
    };

    /**
     * On the STOP broadcast, scans the current file and releases the session, as the tail of the
     * stop paths does, but leaves the display and projection untouched.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welrolin.mountain.screenrecorder.action.STOP".equals(intent.getAction())) {
                BasicScreenRecordService.this.scanRecordedFile(context);
            }
        }
    };

    /**
     * Marks a start as pending, then delivers the action to onStartCommand. Any exception from
     * startService is printed and logged as a fixed message rather than thrown, and starting then
     * stays true.
     */
    public static void startAction(Context context, String action) {
        starting = true;
        Intent intent = new Intent(context, BasicScreenRecordService.class);
        intent.setAction(action);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(new Exception("IllegalStateException: BasicScreenRecordService"));
        }
    }

    /**
     * Same as startAction, but it carries RecordErrorCode for ACTION_STOP_DUE_TO_ERROR. When
     * startService throws, the command is not delivered, so AppSettings is reset here instead.
     */
    public static void startWithErrorCode(Context context, String action, int errorCode) {
        starting = true;
        Intent intent = new Intent(context, BasicScreenRecordService.class);
        intent.setAction(action);
        intent.putExtra("RecordErrorCode", errorCode);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(new Exception("IllegalStateException: BasicScreenRecordService"));
            AppSettings.getInstance().reset();
        }
    }

    /**
     * With no context it does nothing. On Android O and later, while a start is pending, it sends
     * a killSelf start command instead of calling stopService, so the stop is handled in
     * onStartCommand after the queued start; otherwise it stops the service directly.
     */
    public static void shutdown(Context context) {
        if (context == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && starting) {
            context.startService(new Intent(context, BasicScreenRecordService.class).putExtra("killSelf", 1));
        } else {
            context.stopService(new Intent(context, BasicScreenRecordService.class));
        }
    }

    private ScreenListener screenListener;

    @Override
    public void onCreate() {
        idle = true;
        super.onCreate();

        // Prefers the manager cached in the app object. The null check below covers both a missing
        // app instance and a cached null, which the start paths store after a projection failure.
        if (ScreenRecorderApp.getInstance()!=null) projectionManager = ScreenRecorderApp.getInstance().getProjectionManager();
        if (projectionManager == null)
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Installs a state listener on the ScreenListener singleton. It is called on every command, so
     * each call replaces the earlier listener. Screen-off stores the file path and a fullscreen
     * flag, and the next unlock reads them to open the result screen.
     */
    private void setupScreenListener() {
        screenListener = ScreenListener.getInstance();
        screenListener.setStateListener(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOff() {
                // When the user chose to keep recording with the screen off, neither callback
                // acts.
                if (ScreenRecorderApp.getInstance().isKeepRecordWhenScreenOff()) {
                    return;
                }

                // Only a live muxer triggers the stop. The path is saved through setResolution and
                // read back in onUserPresent via getResolution.
                if (isRecording()) {
                    ScreenRecorderApp.getInstance().setResolution(currentFilePath);
                    ScreenRecorderApp.getInstance().setFullscreen(true);
                    FloatingService.startAction(ScreenRecorderApp.getInstance(), "ACTION_RECYCLE_FLOAT_VIEW");
                    try {
                        // The stop goes through a start command to this service rather than a
                        // direct call, so it runs in onStartCommand with its usual status post.
                        BasicScreenRecordService.startAction(ScreenRecorderApp.getInstance(),
                                "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            }

            @Override
            public void onScreenOn() {

            }

            @Override
            public void onUserPresent() {
                if (ScreenRecorderApp.getInstance().isKeepRecordWhenScreenOff()) {
                    return;
                }

                // Both must hold: the screen-off stop set the flag, and the file it saved still
                // exists. The flag is cleared either way, so the result shows at most once per
                // screen-off.
                if (ScreenRecorderApp.getInstance().isFullscreen()
                        && StorageUtils.fileExists(ScreenRecorderApp.getInstance().getResolution())) {
                    RecordResultActivity.start(BasicScreenRecordService.this, ScreenRecorderApp.getInstance().getResolution(), 1);
                }

                ScreenRecorderApp.getInstance().setFullscreen(false);
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, or the killSelf extra from shutdown, stops the service without touching
        // the recorder; the pending-start flag is cleared here too.
        if (intent == null || intent.hasExtra("killSelf")) {
            starting = false;
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        // Every other command first reinstalls the screen listener, clears the pending-start flag
        // and marks the service active, then dispatches on the action.
        idle = false;
        setupScreenListener();
        starting = false;

        setServiceActive(BasicScreenRecordService.this, true);

        final String action = intent.getAction();
        // finishRecording ends this file without telling FloatingService to stop.
        // postFileSizeLimit then reports recording and not paused, so the UI stays in recording
        // state; the continuation itself is handled in the pro-mode branch of onError.
        if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_FILE_SIZE_TO_BIG".equals(action)) {
            finishRecording();
            postFileSizeLimit();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_START".equals(action)) {
            // A fresh start clears settings, pro mode and the recent-files list, so
            // restartRecording later sees only files from this session.
            AppSettings.getInstance().reset();
            ScreenRecorderApp.getInstance().setProModeEnabled(false);
            ScreenRecorderApp.getInstance().getRecentFiles().clear();

            // Without enough free space no recording starts and a warning opens instead; status is
            // posted either way.
            if (hasEnoughSpace()) {
                AppSettings.getInstance().setFloatingEnabledFlag(false);
                startNewRecording(intent);
            } else {
                SpaceWarningActivity.start(BasicScreenRecordService.this);
            }
            postStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP".equals(action)) {
            stopRecording();
            postStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_ERROR".equals(action)) {
            // -1 is stored when the sender gave no code, and onError's error branch treats -1 as
            // the toast-only case.
            final int errorCode = intent.getIntExtra("RecordErrorCode", -1);
            AppSettings.getInstance().setErrorCode(errorCode);
            stopRecording();
            postStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS".equals(action)) {
            postStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE".equals(action)) {
            pauseRecording();
            postStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME".equals(action)) {
            // Resuming re-checks free space. If it is low, the recording is stopped instead and
            // the floating flag is set.
            if (hasEnoughSpace()) {
                resumeRecording();
            } else {
                AppSettings.getInstance().setFloatingEnabledFlag(true);
                stopRecording();
            }
            postStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_OUT_OF_LIMIT".equals(action)) {
            // The screen listener is dropped first, so a later screen-off cannot send a second
            // stop.
            AppSettings.getInstance().setFloatingEnabledFlag(true);
            if (screenListener != null) {
                screenListener.unregister();
                screenListener = null;
            }
            stopRecording();
            postStatus();
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only when a session remains, so destroying an idle service posts no status and
        // logs no stop events.
        if (activeRecorder != null) {
            stopRecording();
            postStatus();
        }
    }

    // requires more than 70 MB of free storage
    public static boolean hasEnoughSpace() {
        // The argument is the app's floating-window flag, which the start paths set from the
        // default-storage or ad decision.
        return FileUtils.getAvailableStorage(ScreenRecorderApp.getInstance().isShowFloatingWindow())
                > 7.340032E07F;
    }

    /**
     * A session without a muxer counts as not recording.
     */
    private boolean isRecording() {
        return activeRecorder != null && activeRecorder.muxer != null;
    }

    /**
     * Static, so the session callback and the setup failure paths can publish. paused can only be
     * true while recording, and the same FlagSet goes both to the app object and to EventBus
     * subscribers.
     */
    private static void postStatus() {
        final boolean recording = (activeRecorder != null && activeRecorder.muxer != null);
        final boolean paused = recording && activeRecorder.isPaused();
        FlagSet flagSet = new FlagSet(recording, paused);
        ScreenRecorderApp.getInstance().setSettings(flagSet);
        EventBus.getDefault().post(flagSet);
    }

    /**
     * Resets the shared fileLength to zero and publishes recording, not paused, whatever the
     * session state.
     */
    private void postFileSizeLimit() {
        FloatingService.fileLength = 0;
        FlagSet flagSet = new FlagSet(true, false);
        ScreenRecorderApp.getInstance().setSettings(flagSet);
        EventBus.getDefault().post(flagSet);
    }

    /**
     * Stops and forgets the projection kept in the app object before a new one is taken. A failing
     * stop is printed, and the reference is still cleared.
     */
    private void releaseProjection() {
        try {
            final MediaProjection projection = ScreenRecorderApp.getInstance().getMediaProjection();
            if (projection != null) projection.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ScreenRecorderApp.getInstance().setMediaProjection(null);
    }

    /**
     * Continues recording after a size-limit finish, with the same steps as startNewRecording. It
     * skips checkAudioPermission and the FloatingService start, reuses flags stored by the first
     * start (isAdEnabled, isCaptureAllowed, isHideStatusBar), and targets the path of the last
     * recent-files entry instead of a new file.
     */
    private void restartRecording() {

        AppSettings.getInstance().reset();
        Analytics.trackEvent("RecordState", "PerformancePrepareStartRecord");
        ResultCardAdFactory.getInstance().preload();

        final boolean useAd = ScreenRecorderApp.getInstance().isAdEnabled();
        ScreenRecorderApp.getInstance().setShowFloatingWindow(useAd);
        ScreenRecorderApp.getInstance().setSoundEnabled(useAd);

        synchronized (lock) {
            final int screenDensity = ScreenRecorderApp.getInstance().getScreenDensity();

            releaseProjection();
            MediaProjection mediaProjection = null;
            try {
                // Any failure here clears the cached manager and the projection in the app object
                // and posts status; mediaProjection stays null, and the check below returns.
                mediaProjection = projectionManager.getMediaProjection(screenDensity, ScreenRecorderApp.getInstance().getProjectionIntent());
                ScreenRecorderApp.getInstance().setMediaProjection(mediaProjection);
                if (AppSettings.getInstance().isCaptureAllowed()) {
                    setupAudioCapture(mediaProjection);
                }
            } catch (Exception e) {
                ScreenRecorderApp.getInstance().setProjectionManager(null);
                ScreenRecorderApp.getInstance().setMediaProjection(null);
                postStatus();
                e.printStackTrace();
            }

            if (mediaProjection == null) {
                ScreenRecorderApp.getInstance().setMediaProjection(null);
                return;
            }

            try {
                VideoEncodeConfig config = createVideoConfig();
                if (config == null) {
                    return;
                }
                // continue into the file of the current recording session
                List<String> recentFiles = ScreenRecorderApp.getInstance().getRecentFiles();
                // An empty list makes get(-1) throw, which the catch below handles like any other
                // start failure.
                currentFilePath = recentFiles.get(recentFiles.size() - 1);

                EncoderConfig.prepare();
                // isHideStatusBar holds the audio decision from the first start, because
                // checkAudioPermission sets that flag to the same value it returns.
                AudioEncoderConfig audio = ScreenRecorderApp.getInstance().isHideStatusBar() ? createAudioConfig() : null;

                activeRecorder = createRecorder(mediaProjection, config, audio,
                        new File(currentFilePath));
                activeRecorder.startRecording();
                startRecorder();
                ScreenRecorderApp.getInstance().setSaveDirectory(currentFilePath);
                Analytics.trackEvent("RecordState", "PerformanceStartRecord");
                setupShakeToStop();
                final Point displaySize = DisplayUtils.getDisplaySize(BasicScreenRecordService.this);
                logRecordData(displaySize);
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.logException(e);
                ScreenRecorderApp.getInstance().setProModeEnabled(false);
                releaseRecorderIfSet();
                releaseResources();
                postStatus();
                showRecordErrorToast();
            }
        }

    }

    /**
     * Shows the generic recording-error toast through the app object's post method; both start
     * paths use it on failure.
     */
    private void showRecordErrorToast() {
        ScreenRecorderApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastById(R.string.recording_error_tip);
            }
        });
    }

    /**
     * Resets the shared length counters and per-session flags, takes a new projection, then starts
     * a session writing to a new timestamped file. The path is added to recent files before the
     * session starts and removed if the second try fails, so the list holds only started files.
     */
    private void startNewRecording(Intent intent) {
        Analytics.trackEvent("RecordState", "PerformancePrepareStartRecord");
        FloatingService.fileLength = 0;
        FloatingService.lastFileLength = 0;
        ScreenRecorderApp.getInstance().setTimerEnabled(false);
        ScreenRecorderApp.getInstance().setCutoutEnabled(false);

        ResultCardAdFactory.getInstance().preload();
        // One value drives the floating-window, sound and ad flags; restartRecording later reads
        // the ad flag back to restore the other two.
        final boolean useAd = StorageUtils.shouldUseDefault();
        ScreenRecorderApp.getInstance().setShowFloatingWindow(useAd);
        ScreenRecorderApp.getInstance().setSoundEnabled(useAd);
        ScreenRecorderApp.getInstance().setAdEnabled(useAd);
        AppSettings.getInstance().setRecordingFlag(false);


        synchronized (lock) {
            final int screenDensity = ScreenRecorderApp.getInstance().getScreenDensity();

            releaseProjection();

            MediaProjection mediaProjection = null;
            // Decided before the projection is taken. It also sets the auto-stop, status-bar and
            // internal-audio flags read below and by logRecordData.
            final boolean withAudio = checkAudioPermission();
            try {
                mediaProjection = projectionManager.getMediaProjection(screenDensity, ScreenRecorderApp.getInstance().getProjectionIntent());
                ScreenRecorderApp.getInstance().setMediaProjection(mediaProjection);
                // Playback capture is set up only when the flag was requested and internal audio
                // is off. captureAudio is saved for logRecordData's Refuse case.
                final boolean captureAudio = AppSettings.getInstance().isFlagRequested()
                        && !AppSettings.getInstance().isInternalAudio();
                if (captureAudio) {
                    setupAudioCapture(mediaProjection);
                }
                AppSettings.getInstance().setCaptureAudio(captureAudio);
            } catch (Exception e) {
                ScreenRecorderApp.getInstance().setProjectionManager(null);
                ScreenRecorderApp.getInstance().setMediaProjection(null);
                postStatus();
                e.printStackTrace();
            }

            if (mediaProjection == null) {
                ScreenRecorderApp.getInstance().setMediaProjection(null);
                return;
            }

            try {
                VideoEncodeConfig config = createVideoConfig();
                if (config == null) {
                    return;
                }
                final File dir = getOutputDir();
                // A missing directory that cannot be created ends the start with no error toast or
                // status post.
                if (!dir.exists() && !dir.mkdirs()) {
                    releaseRecorderIfSet();
                    return;
                }

                // Names the file by local start time to the second, in a fixed US locale so the
                // digits stay ASCII whatever the device language.
                final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                File current = new File(dir, format.format(new Date()) + ".mp4");
                currentFilePath = current.toString();
                // Null means no audio track: either checkAudioPermission returned false, or no AAC
                // encoder was found.
                AudioEncoderConfig audio = withAudio ? createAudioConfig() : null;
                ScreenRecorderApp.getInstance().getRecentFiles().add(currentFilePath);

                EncoderConfig.prepare();
                activeRecorder = createRecorder(mediaProjection, config, audio, current);
                activeRecorder.startRecording();
                startRecorder();
                ScreenRecorderApp.getInstance().setSaveDirectory(current.toString());
                Analytics.trackEvent("RecordState", "PerformanceStartRecord");
                setupShakeToStop();
                // Vibration and the floating controls are switched on only for a new recording,
                // never by restartRecording.
                ScreenRecorderApp.getInstance().setVibrateEnabled(true);
                FloatingService.startAction(this, "ACTION_START_RECORD");
                final Point displaySize = DisplayUtils.getDisplaySize(BasicScreenRecordService.this);
                logRecordData(displaySize);
                // When internal audio was chosen, the stored internal-audio preference is switched
                // back off once the start succeeds.
                if (AppSettings.getInstance().isInternalAudio()) {
                    PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext())
                            .edit().putBoolean("AudioSourceSelectedInternal", false)
                            .apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.logException(e);
                ScreenRecorderApp.getInstance().getRecentFiles().remove(currentFilePath);
                releaseRecorderIfSet();
                releaseResources();
                postStatus();
                showRecordErrorToast();
            }
        }
    }


    /**
     * Ends the current file for a size-limit split. It does the same logging and teardown as
     * stopRecording but keeps pro mode, vibration and lastFileLength. Instead of telling
     * FloatingService to stop, it saves fileLength into lastCheckTime, which onError's pro-mode
     * branch adds to lastFileLength.
     */
    private void finishRecording() {

        ScreenRecorderApp.getInstance().setSaveDirectory("");
        ScreenRecorderApp.getInstance().enableShake(false, null);
        if (ScreenRecorderApp.getInstance().isShakeEnabled()) {
            Analytics.trackEvent("Save_Record", "Record_Camera");
        }

        Analytics.trackEvent("RecordState", "PerformancePrepareStopRecord");

        // The duration bucket and the other events are logged before taking the lock, from the
        // shared fileLength.
        Analytics.trackEvent("Du", buildDurationLabel());
        Analytics.trackEvent("Record_Resolution", ScreenRecorderApp.getInstance().getAudioSource());
        if (PrefsUtils.getPrefs(BasicScreenRecordService.this).getBoolean("HideRecordFloatView", false)) {
            Analytics.trackEvent("Save_Record", "NoFloating");
        }
        ScreenRecorderApp.getInstance().setMediaProjectionReady(false);
        synchronized (lock) {
            Analytics.trackEvent("RecordVideoInfo", buildVideoInfo());
            // Scanning also releases the session, so afterwards activeRecorder is null and
            // postStatus reports not recording.
            scanRecordedFile(this);
            releaseResources();

            FloatingService.lastCheckTime = FloatingService.fileLength;
        }
    }

    /**
     * Full user-facing stop: clears lastFileLength, pro mode, the save directory and vibration,
     * and logs the session. Under the lock it then scans and releases the file, display and
     * projection and tells FloatingService the recording stopped. Callers post status afterwards.
     */
    private void stopRecording() {
        FloatingService.lastFileLength = 0;
        ScreenRecorderApp.getInstance().setProModeEnabled(false);
        ScreenRecorderApp.getInstance().setSaveDirectory("");
        ScreenRecorderApp.getInstance().setVibrateEnabled(false);
        ScreenRecorderApp.getInstance().enableShake(false, null);
        if (ScreenRecorderApp.getInstance().isShakeEnabled()) {
            Analytics.trackEvent("Save_Record", "Record_Camera");
        }

        Analytics.trackEvent("RecordState", "PerformancePrepareStopRecord");

        Analytics.trackEvent("Du", buildDurationLabel());
        Analytics.trackEvent("Record_Resolution", ScreenRecorderApp.getInstance().getAudioSource());
        if (PrefsUtils.getPrefs(BasicScreenRecordService.this).getBoolean("HideRecordFloatView", false)) {
            Analytics.trackEvent("Save_Record", "NoFloating");
        }
        ScreenRecorderApp.getInstance().setMediaProjectionReady(false);
        synchronized (lock) {
            Analytics.trackEvent("RecordVideoInfo", buildVideoInfo());
            scanRecordedFile(this);
            releaseResources();

            FloatingService.startAction(this, "ACTION_STOP_RECORD");
        }
    }

    /**
     * Detaches the surface before releasing the virtual display, and unregisters the projection
     * callback before stopping the projection. Errors are printed and each reference is still
     * cleared; the stored capture config is dropped last. Parts already null are skipped, so a
     * repeated call only clears the capture config again.
     */
    private void releaseResources() {
        if (virtualDisplay != null) {
            try {
                virtualDisplay.setSurface(null);
                virtualDisplay.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            virtualDisplay = null;
        }
        if (ScreenRecorderApp.getInstance().getMediaProjection() != null) {
            try {
                ScreenRecorderApp.getInstance().getMediaProjection().unregisterCallback(projectionCallback);
                ScreenRecorderApp.getInstance().getMediaProjection().stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ScreenRecorderApp.getInstance().setMediaProjection(null);
        }
        AppSettings.getInstance().setCaptureConfig(null);
    }

    //记录录制时的分辨率、帧率、码率等
    private void logRecordData(Point point) {
        // The labels come from AppSettings; the point is used only when the orientation setting is
        // Auto.
        Analytics.trackEvent("RecordDataResolution", AppSettings.getInstance().getResolutionLabel());
        Analytics.trackEvent("RecordDataFPS", AppSettings.getInstance().getFpsLabel());
        Analytics.trackEvent("RecordDataQuality", AppSettings.getInstance().getQualityLabel());
        // Audio is reported as Refuse when capture was off, otherwise by the auto-stop flag.
        // checkAudioPermission sets that flag true only with the permission, the RecordWithAudio
        // preference and the detected source all in place.
        if (!AppSettings.getInstance().isCaptureAudio()) {
            Analytics.trackEvent("RecordDataAudio", "Refuse");
        } else {
            if (ScreenRecorderApp.getInstance().isAutoStop()) {
                Analytics.trackEvent("RecordDataAudio", "Yes");
                if (AppSettings.getInstance().isCaptureAllowed()) {//allow internal audio
                    Analytics.trackEvent("RecordDataAudio", "AllowInternalAudio");
                }
            } else {
                Analytics.trackEvent("RecordDataAudio", "No");
            }
        }
        final String orientation = ScreenRecorderApp.getInstance().getFileName();
        if ("Auto".equals(orientation)) {
            // Wider than tall counts as landscape: a 2400 by 1080 size gives AutoLandscape, while
            // a square size gives AutoPortrait.
            Analytics.trackEvent("RecordDataOrientation", point.x > point.y ? "AutoLandscape" : "AutoPortrait");
        } else {
            Analytics.trackEvent("RecordDataOrientation", orientation);
        }
    }

    /**
     * Concatenates key=value pairs with no separator between them. For example, a fileLength of
     * 12500 starts the string with Du=12.5Re= followed by the next value.
     */
    private static String buildVideoInfo() {
        return "Du" + "=" + (FloatingService.fileLength * 1.0f / 1E3f)
                + "Re" + "=" + ScreenRecorderApp.getInstance().getLastPath()
                + "Fps" + "=" + ScreenRecorderApp.getInstance().getOutputPath()
                + "Bit" + "=" + ScreenRecorderApp.getInstance().getTempPath()
                + "Orientation" + "=" + ScreenRecorderApp.getInstance().getFileName()
                + "Audio" + "=" + (ScreenRecorderApp.getInstance().isAutoStop() ? "Yes" : "No")
                + "Camera" + "=" + (ScreenRecorderApp.getInstance().isShakeEnabled() ? "On" : "Off");
    }

    /**
     * fileLength divided by 1000 is bucketed: up to 30 gives 0.5min, up to 60 gives 1min, and
     * beyond that whole sixties plus one. For 125000, 125 / 60 truncates to 2, and the int
     * addition runs before the string join, giving 3min.
     */
    private static String buildDurationLabel() {
        final float duration = FloatingService.fileLength * 1.0f / 1E3f;
        final String label;
        if (duration <= 30) {
            label = 0.5 + "min";
        } else if (duration <= 60) {
            label = 1 + "min";
        } else {
            label = ((int) (duration / 60)) + 1 + "min";
        }
        return label;
    }

    /**
     * Acts only on Android Q and later, where playback capture exists. It builds a config from the
     * given projection matching media, game and unknown usages and stores it in AppSettings. A
     * failed build stores null; on older versions nothing is stored.
     */
    private void setupAudioCapture(MediaProjection projection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AudioPlaybackCaptureConfiguration config = null;
            try {
                config = new AudioPlaybackCaptureConfiguration.Builder(projection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.logException(e);
            }
            AppSettings.getInstance().setCaptureConfig(config);
        }
    }

    /**
     * Registers a shake listener only when the ShakeToStopRecord preference is on. The preference
     * is checked again on each shake, so turning it off mid-recording stops shakes from acting.
     */
    private void setupShakeToStop() {
        if (!PrefsUtils.getPrefs(BasicScreenRecordService.this).getBoolean("ShakeToStopRecord", false)) {
            return;
        }
        ScreenRecorderApp.getInstance().enableShake(true, new ShakeDetector.ShakeListener() {
            @Override
            public void onShake(Vibrator vibrator) {
                // A shake stops only a started session whose fileLength is above
                // FloatingService.maxFileLength; any other shake is ignored.
                if (activeRecorder == null || !activeRecorder.isStarted() || FloatingService.fileLength <= FloatingService.maxFileLength ||
                        !PrefsUtils.getPrefs(BasicScreenRecordService.this).getBoolean("ShakeToStopRecord", false))
                    return;
                if (vibrator != null) {
                    // A 100 ms vibration as feedback before the stop.
                    vibrator.vibrate(100);
                }

                Analytics.trackEvent("Save_Record", "ShakeStop");
                ScreenRecorderApp.getInstance().setTimerEnabled(true);
                stopRecording();
                postStatus();

                // The explanation screen opens, with the path of the file just stopped, until the
                // HaveShowShakeToStopRecordActivity preference becomes true.
                if (!PrefsUtils.getPrefs(BasicScreenRecordService.this).getBoolean("HaveShowShakeToStopRecordActivity", false)) {
                    ShakeStopRecordActivity.launch(BasicScreenRecordService.this, currentFilePath);
                }
            }
        });
    }

    /**
     * Returns whether to record audio and sets related flags. Without RECORD_AUDIO it returns
     * false and clears the status-bar and internal-audio flags. With it, the result is whether
     * detectAudioSource returns 3, and internal audio is set only when that holds and
     * RecordWithAudio is off. For example, granted, source 3 and preference true give true,
     * auto-stop true and internal audio false.
     */
    private boolean checkAudioPermission() {
        final boolean withAudio = PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext())
                .getBoolean("RecordWithAudio", true);
        final boolean granted = PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(),
                Manifest.permission.RECORD_AUDIO);
        AppSettings.getInstance().setPermissionGranted(granted);
        final boolean systemControlled = ScreenRecorderService.detectAudioSource() == 3;
        if (!granted || !withAudio) {
            ScreenRecorderApp.getInstance().setAutoStop(false);
        } else {
            ScreenRecorderApp.getInstance().setAutoStop(systemControlled);
        }

        if (!granted) {
            ScreenRecorderApp.getInstance().setHideStatusBar(false);
            AppSettings.getInstance().setInternalAudio(false);
            return false;
        }

        AppSettings.getInstance().setInternalAudio(
                systemControlled && !withAudio);
        // hideStatusBar mirrors the return value in both branches, which restartRecording relies
        // on.
        ScreenRecorderApp.getInstance().setHideStatusBar(systemControlled);
        return systemControlled;
    }

    /**
     * Builds a session over the virtual display, reused if one exists, and attaches the callback
     * that tracks frame progress and handles the end of the session. The callback's show and start
     * fields are per session.
     */
    private RecordSession createRecorder(MediaProjection projection, VideoEncodeConfig video,
                                         AudioEncoderConfig audio, File output) {
        final VirtualDisplay display = createVirtualDisplay(projection, video);
        final RecordSession stub = new RecordSession(video, audio, display, output.getAbsolutePath());

        stub.setListener(new RecordSession.RecordCallback() {

            boolean show = true;
            long start = 0;

            @Override
            public void onStarted() {

            }

            // End-of-session handler; cause null marks a normal end. Three branches pick the
            // outcome: an error flagged in AppSettings, a normal end outside pro mode, or a
            // pro-mode end that continues recording. Each then registers and renames the file at
            // the chosen path and posts EnabledFlag, and the service stops itself unless pro mode
            // is still on.
            @Override
            public void onError(Throwable cause) {
                String path;
                boolean proModeEnabled = ScreenRecorderApp.getInstance().isProModeEnabled();
                if (AppSettings.getInstance().hasError()) {
                    //有错误
                    path = currentFilePath;
                    // -1 shows only a toast. Any other code logs LackVideoFrameBasic for -2, or
                    // EncodeStateErrorBasic otherwise, and opens the error screen with the path.
                    if (AppSettings.getInstance().getErrorCode() == -1) {
                        Analytics.trackEvent("RecordError", "BlockBasic");
                        ScreenRecorderApp.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastById(R.string.recording_error_tip);
                            }
                        });

                    } else {
                        if (AppSettings.getInstance().getErrorCode() == -2) {//数据帧丢失
                            Analytics.trackEvent("RecordError", "LackVideoFrameBasic");
                        } else {
                            Analytics.trackEvent("RecordError", "EncodeStateErrorBasic");
                        }
                        RecordErrorActivity.start(BasicScreenRecordService.this, path);
                    }
                    AppSettings.getInstance().setFloatingEnabledFlag(false);
                    ScreenRecorderService.trimOldRecords(true);
                    ScreenRecorderApp.getInstance().getRecentFiles().clear();
                    // Clearing the local flag means the error branch always reaches stopSelf.
                    proModeEnabled = false;
                } else if (!proModeEnabled) {
                    path = currentFilePath;
                    RecordResultActivity.onSaveSucceeded();
                    // A low-space warning raised earlier replaces the result screen with the space
                    // warning for this file.
                    if (!AppSettings.getInstance().isLowSpaceWarned()) {
                        RecordResultActivity.start(BasicScreenRecordService.this, currentFilePath, 1);
                    } else {
                        AppSettings.getInstance().setFloatingEnabledFlag(false);
                        SpaceWarningActivity.start(BasicScreenRecordService.this, currentFilePath);
                    }
                    ScreenRecorderService.trimOldRecords(true);

                    ScreenRecorderApp.getInstance().getRecentFiles().clear();
                } else {
                    path = currentFilePath;
                    // Adds the length saved by finishRecording, so the total covers earlier parts:
                    // splits at 60000 and then 45000 leave lastFileLength at 105000.
                    FloatingService.lastFileLength += FloatingService.lastCheckTime;
                    if (hasEnoughSpace()) {
                        restartRecording();
                    } else {
                        AppSettings.getInstance().setFloatingEnabledFlag(true);
                        SpaceWarningActivity.start(BasicScreenRecordService.this);
                    }
                    // Posts recording, not paused and zeroes fileLength for the next part.
                    // trimOldRecords gets false here and true in the other two branches.
                    postFileSizeLimit();
                    ScreenRecorderService.trimOldRecords(false);
                }
                ScreenRecorderService.addRecordEntry(path);
                ScreenRecorderService.renameRecordedFile(path);
                EventBus.getDefault().post(new EnabledFlag());
                if (cause != null) {
                    Analytics.logException(cause);
                    cause.printStackTrace();
                } else {
                    Analytics.trackEvent("RecordState", "PerformanceSucceed");
                }
                // Uses the local copy, which the error branch cleared.
                if (!proModeEnabled) {
                    stopSelf();
                }
            }

            @Override
            public void onFrameWritten(long timeUs) {
                // The first frame's timestamp becomes the reference. A timestamp of zero leaves
                // start at zero, so the next frame becomes the reference instead. On that first
                // frame FloatingService is synced and status posted, once per session.
                if (start <= 0) {
                    start = timeUs;
                    if (show) {
                        FloatingService.syncRecordState();
                        postStatus();

                        show = false;
                    }
                }

                // Microseconds to milliseconds since the first frame: start 2000000 and timeUs
                // 5500000 give 3500.
                final long duration = (timeUs - start) / 1000;
                updateProgress(duration);
            }
        });

        return stub;
    }

    /**
     * Throttles progress events. The window is 100 ms when the floating flag is off and
     * FloatingService.flagFromAction is set, or when the watermark is off, and 1000 ms otherwise.
     * With a 1000 ms window, a frame 400 ms after the last post is dropped.
     */
    private void updateProgress(long duration) {
        final int delta = (!ScreenRecorderApp.getInstance().isFloatingEnabled()
                && FloatingService.flagFromAction)
                || !ScreenRecorderApp.getInstance().isWatermarkEnabled()
                ? 100 : 1000;
        if (SystemClock.elapsedRealtime() - lastProgressTime < delta) return;
        lastProgressTime = SystemClock.elapsedRealtime();

        ScreenRecorderApp.getInstance().setAudioMuted(true);
        EventBus.getDefault().post(new TimestampHolder(duration));
    }

    /**
     * Reuses the display until releaseResources clears it, resizing only when its size differs
     * from the encoder config. A new one is created with density 1, the public flag and no
     * surface.
     */
    private VirtualDisplay createVirtualDisplay(MediaProjection projection, VideoEncodeConfig video) {
        if (virtualDisplay == null) {
            // the projection's callback is registered first, as the platform requires of a capture
            projection.registerCallback(projectionCallback, null);
            virtualDisplay = projection.createVirtualDisplay("ScreenRecorder-display0",
                    video.width, video.height, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, null, null, null);
        } else {
            Point size = new Point();
            virtualDisplay.getDisplay().getSize(size);
            if (size.x != video.width || size.y != video.height) {
                virtualDisplay.resize(video.width, video.height, 1);
            }
        }

        return virtualDisplay;
    }

    /**
     * Returns null when no encoder handles audio/mp4a-latm, which callers treat as recording
     * without sound.
     */
    private AudioEncoderConfig createAudioConfig() {
        final String codec = "audio/mp4a-latm";
        if (AudioEncoderConfig.findEncoder(codec) == null) {
            return null;
        }

        return new AudioEncoderConfig(
                "OMX.google.aac.encoder", codec,
                124000, 44100, 1);
    }

    /**
     * Sizes the video to the current display size from DisplayUtils, with a fixed AVC encoder name
     * and a null last argument.
     */
    private VideoEncodeConfig createVideoConfig() {
        final Point size = DisplayUtils.getDisplaySize(this);
        final int width = size.x;
        final int height = size.y;
        final String codec = "OMX.qcom.video.encoder.avc";
        return new VideoEncodeConfig(width, height,
                codec, "video/avc", null);
    }

    /**
     * The directory comes from StorageUtils; startNewRecording creates it if it is missing.
     */
    private static File getOutputDir() {
        return new File(StorageUtils.getScreenCaptureDir());
    }

    /**
     * Does nothing without a session; otherwise it pauses the session and tells FloatingService.
     */
    private void pauseRecording() {
        if (activeRecorder != null) {
            activeRecorder.pause();
            FloatingService.startAction(this, "ACTION_PAUSE_RECORD");
        }

    }

    private void resumeRecording() {
        if (activeRecorder != null) {
            activeRecorder.resume();
            FloatingService.startAction(this, "ACTION_RESUME_RECORD");
        }
    }

    /**
     * Called right after startRecording in both start paths; does nothing without a session.
     */
    private void startRecorder() {
        if (activeRecorder == null) return;

        activeRecorder.initTracker();
    }

    /**
     * Clears activeRecorder even when it was already null.
     */
    private void releaseRecorder() {
        if (activeRecorder != null) {
            // stop() ends the streams and closes the file on the session's thread, then tells the
            // callback (the result screen); a session not started yet is released at once
            activeRecorder.stop();
        }

        activeRecorder = null;
    }

    /**
     * Guard used on failure paths. releaseRecorder already copes with null, so the outcome is the
     * same either way.
     */
    private void releaseRecorderIfSet() {
        if (activeRecorder != null) {
            releaseRecorder();
        }
    }

    /**
     * Scans the path in currentFilePath, then releases the session. Both stop paths and the STOP
     * broadcast use it, so all of them end with activeRecorder null.
     */
    private void scanRecordedFile(Context context) {
        File file = new File(currentFilePath);
        MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), file.toString());
        releaseRecorder();
    }

}
