/*
 * Holds the process-wide recording state and settings in one shared ContextWrapper around the
 * Application, created once through init and read through getInstance. Much of the class is plain
 * getters and setters that other code writes and reads, with no checks on the values. During
 * creation, setup makes a main-thread Handler for post, postDelayed and removeCallbacks. Then,
 * only in the main process, it registers activity lifecycle tracking, starts a video/avc codec
 * query whose callbacks fill several flags and the codec list, and calls AppInitializer.initSdks.
 * The locale methods forward to XRecorderApplication only when that class is the running
 * Application.
 */
package com.welrolin.screenrecorder.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.jalralin.instashot.AppContext;
import com.welrolin.screenrecorder.utils.CodecQuery;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.widget.ActivityLifecycleTracker;
import com.welrolin.screenrecorder.widget.BrushWindowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppConfig;
import unnamed.AppSettings;
import unnamed.Analytics;
import unnamed.BroadcastConfig;
import unnamed.CodecConfig;
import unnamed.FlagSet;
import unnamed.ShakeDetector;

public class ScreenRecorderApp extends ContextWrapper {

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //used for vector error fix
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    /**
     * Assigned by init and assigned again to the same object inside setup. getInstance returns
     * null until init has run.
     */
    private static ScreenRecorderApp instance;
    /**
     * The Application passed to init. getAppContext returns it, so it is null before init. setup
     * and the process-name lookup use it to reach system services.
     */
    private static Application app;
    /**
     * Starts as FlagSet(false,false). setSettings replaces the whole object rather than changing
     * the existing one.
     */
    private FlagSet settings = new FlagSet(false,false);
    private boolean micEnabled;
    private boolean cameraEnabled;
    private String outputPath = "";
    private String tempPath = "";
    private String fileName = "";
    private String lastPath = "";
    private boolean fullscreen;
    private String resolution = "";
    private boolean showFloatingWindow = true;
    private boolean soundEnabled = true;
    private boolean brushEnabled;
    private boolean drawingEnabled;
    private boolean cutoutEnabled;
    private boolean rewardedEnabled;
    private MediaProjection mediaProjection;
    private boolean shakeEnabled;
    private boolean vibrateEnabled;
    private boolean nightMode;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    private ShakeDetector shakeDetector;
    private boolean showCountdown = true;
    private boolean hideStatusBar;
    private boolean autoStop;
    private boolean timerEnabled;
    private BrushWindowView brushWindow;
    private boolean recordingStarted;
    /**
     * Stays null until the codec query finishes with a non-null result. A null result leaves it
     * unchanged.
     */
    private MediaCodecInfo[] mediaCodecs;
    private boolean keepRecordWhenScreenOff;
    private boolean audioMuted;
    private String saveDirectory = "";
    private boolean floatingEnabled;
    private boolean watermarkEnabled;
    private String audioSource = "";
    private boolean landscape;
    private boolean stereoAudio;
    private boolean mirrorAudio;
    private boolean hdMode;
    private boolean bitrateAuto;
    private int bitrate;
    private boolean pendingStop = false;
    private boolean guideShown;
    private List<String> recentFiles = new ArrayList<>();
    /**
     * This flag, like keepRecordWhenScreenOff and liveEnabled, is assigned only in the codec
     * query's onQueryStarted callback. Outside the main process, or before that callback runs, it
     * keeps its default.
     */
    private boolean largeScreen;
    private boolean liveEnabled = false;
    /**
     * Bound to the main looper in setup before the process check, so post, postDelayed and
     * removeCallbacks work in every process.
     */
    private Handler mainHandler;
    private int screenDensity;
    private Intent projectionIntent;
    private MediaProjectionManager projectionManager;
    private BroadcastConfig recordConfig;
    private boolean mediaProjectionReady;
    private CodecConfig floatingController;

    private boolean proModeEnabled;

    private boolean adEnabled;

    private boolean tipsEnabled = true;

    private ScreenRecorderApp(Context context) {
        super(context);
    }

    public static Context getAppContext() {
        return app;
    }

    /**
     * Only the first call does anything. Later calls return at once, including the one from
     * AppInitializer.initialize after XRecorderApplication.onCreate has run. The method is
     * package-private, so only code in this package can call it.
     */
    static void init(Application application) {
        if (instance == null) {
            AppContext.init(application);
            app = application;
            instance = new ScreenRecorderApp(application);
            instance.setup();
            // Logs an analytics event with the Application's class name when the running
            // Application is not XRecorderApplication. In that case XRecorderApplication.instance
            // stays unset, and the locale methods below do nothing.
            if (!(application instanceof XRecorderApplication)) {
                Analytics.trackEvent("ApplicationError", application == null ? "NULL" : application.getClass().getSimpleName());
            }
        }
    }

    public static ScreenRecorderApp getInstance() {
        return instance;
    }

    /**
     * Returns the shared array itself, or null while codecs are still unknown.
     */
    public MediaCodecInfo[] getMediaCodecs() {
        return mediaCodecs;
    }

    public boolean isMediaProjectionReady() {
        return mediaProjectionReady;
    }

    public void setMediaProjectionReady(boolean mediaProjectionReady) {
        this.mediaProjectionReady = mediaProjectionReady;
    }

    public int getScreenDensity() {
        return screenDensity;
    }

    public Intent getProjectionIntent() {
        return projectionIntent;
    }

    public MediaProjectionManager getProjectionManager() {
        return projectionManager;
    }

    public void setScreenDensity(int screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setProjectionIntent(Intent projectionIntent) {
        this.projectionIntent = projectionIntent;
    }

    public void setProjectionManager(MediaProjectionManager projectionManager) {
        this.projectionManager = projectionManager;
    }

    public FlagSet getSettings() {
        return settings;
    }

    public void setSettings(FlagSet settings) {
        this.settings = settings;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLastPath() {
        return lastPath;
    }

    public void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public boolean isShowFloatingWindow() {
        return showFloatingWindow;
    }

    public void setShowFloatingWindow(boolean showFloatingWindow) {
        this.showFloatingWindow = showFloatingWindow;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isBrushEnabled() {
        return brushEnabled;
    }

    public void setBrushEnabled(boolean brushEnabled) {
        this.brushEnabled = brushEnabled;
    }

    public boolean isDrawingEnabled() {
        return drawingEnabled;
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    public boolean isCutoutEnabled() {
        return cutoutEnabled;
    }

    public void setCutoutEnabled(boolean cutoutEnabled) {
        this.cutoutEnabled = cutoutEnabled;
    }

    public boolean isRewardedEnabled() {
        return rewardedEnabled;
    }

    public void setRewardedEnabled(boolean rewardedEnabled) {
        this.rewardedEnabled = rewardedEnabled;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public boolean isShakeEnabled() {
        return shakeEnabled;
    }

    public void setShakeEnabled(boolean shakeEnabled) {
        this.shakeEnabled = shakeEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isShowCountdown() {
        return showCountdown;
    }

    public void setShowCountdown(boolean showCountdown) {
        this.showCountdown = showCountdown;
    }

    public boolean isHideStatusBar() {
        return hideStatusBar;
    }

    public void setHideStatusBar(boolean hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
    }

    public boolean isAutoStop() {
        return autoStop;
    }

    public void setAutoStop(boolean autoStop) {
        this.autoStop = autoStop;
    }

    public void setMirrorAudio(boolean mirrorAudio) {
        this.mirrorAudio = mirrorAudio;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    public BrushWindowView getBrushWindow() {
        return brushWindow;
    }

    public void setBrushWindow(BrushWindowView brushWindow) {
        this.brushWindow = brushWindow;
    }

    public void setRecordingStarted(boolean recordingStarted) {
        this.recordingStarted = recordingStarted;
    }

    public boolean isKeepRecordWhenScreenOff() {
        return keepRecordWhenScreenOff;
    }

    public void setKeepRecordWhenScreenOff(boolean keepRecordWhenScreenOff) {
        this.keepRecordWhenScreenOff = keepRecordWhenScreenOff;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    public String getSaveDirectory() {
        return saveDirectory;
    }

    public void setSaveDirectory(String saveDirectory) {
        this.saveDirectory = saveDirectory;
    }

    public boolean isFloatingEnabled() {
        return floatingEnabled;
    }

    public void setFloatingEnabled(boolean floatingEnabled) {
        this.floatingEnabled = floatingEnabled;
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    public void setWatermarkEnabled(boolean watermarkEnabled) {
        this.watermarkEnabled = watermarkEnabled;
    }

    public String getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(String audioSource) {
        this.audioSource = audioSource;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isStereoAudio() {
        return stereoAudio;
    }

    public void setStereoAudio(boolean stereoAudio) {
        this.stereoAudio = stereoAudio;
    }

    public void setPendingStop(boolean pendingStop) {
        this.pendingStop = pendingStop;
    }

    public boolean isHdMode() {
        return hdMode;
    }

    public boolean isBitrateAuto() {
        return bitrateAuto;
    }

    public void setBitrateAuto(boolean bitrateAuto) {
        this.bitrateAuto = bitrateAuto;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int value) {
        this.bitrate = value;
    }

    public BroadcastConfig getRecordConfig() {
        return recordConfig;
    }

    public void setRecordConfig(BroadcastConfig recordConfig) {
        this.recordConfig = recordConfig;
    }

    public boolean isGuideShown() {
        return guideShown;
    }

    public void setGuideShown(boolean guideShown) {
        this.guideShown = guideShown;
    }

    public boolean isLiveEnabled() {
        return liveEnabled;
    }

    public boolean isLargeScreen() {
        return largeScreen;
    }

    /**
     * Recreates the list if the field is null, so callers never get null. The list returned is the
     * live field, so any change the caller makes changes the shared state.
     */
    public List<String> getRecentFiles() {
        if (recentFiles == null) {
            recentFiles = new ArrayList<>();
        }
        return recentFiles;
    }

    public CodecConfig getFloatingController() {
        return floatingController;
    }

    public void setFloatingController(CodecConfig floatingController) {
        this.floatingController = floatingController;
    }

    public boolean isProModeEnabled() {
        return proModeEnabled;
    }

    public void setProModeEnabled(boolean proModeEnabled) {
        this.proModeEnabled = proModeEnabled;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public boolean isTipsEnabled() {
        return tipsEnabled;
    }

    public void setTipsEnabled(boolean tipsEnabled) {
        this.tipsEnabled = tipsEnabled;
    }

    /**
     * Returns false when the process name cannot be found, because equals(null) is false. setup
     * then skips all of its main-process work.
     */
    private boolean isMainProcess(){
        return app.getPackageName().equals(getProcessName());
    }

    private String getProcessName() {
        // On API 28 and later the name is read directly. On older versions the running processes
        // are searched for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        // When the manager gives no process list, null is returned and the process counts as not
        // the main one.
        if (runningAppProcesses == null)
            return null;

        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Creates the handler first and returns early outside the main process. Other processes can
     * still post, but they get no codec list, no lifecycle tracker and no SDK setup.
     */
    private void setup() {
        mainHandler = new Handler(Looper.getMainLooper());
        instance = this;
        if (!isMainProcess()) {
            return;
        }
        nightMode = false;
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        // Starts the codec query through CodecQuery. onQueryStarted loads preferences and feature
        // flags, and onQueryFinished stores the codec array.
        CodecQuery.queryCodecsAsync("video/avc", new CodecQuery.CodecQueryCallback() {
            @Override
            public void onQueryStarted() {
                keepRecordWhenScreenOff = PrefsUtils.getPrefs(app).getBoolean("KeepRecordWhenScreenOff", false);
                Point size = DisplayUtils.getRealScreenSize(app);
                // A screen counts as large when its shorter side is at least 1440 px. For example,
                // 1440x3200 gives 1440 and counts; 1080x2400 gives 1080 and does not.
                largeScreen = Math.min(size.x, size.y) >= 1440;
                AppSettings appSettings = AppSettings.getInstance();
                // Defaults are applied before the saved internal-audio choice is set, so a default
                // cannot overwrite the saved choice.
                appSettings.applyDefaults();
                appSettings.setInternalAudioSelected(PrefsUtils.getPrefs(ScreenRecorderApp.this).getBoolean("AudioSourceSelectedInternal", false));
                liveEnabled = AppConfig.isFeatureEnabled("isEnableLive");
                StorageUtils.cleanUpDownloads(getAppContext());
            }

            @Override
            public void onQueryFinished(MediaCodecInfo[] codecs) {
                // A null result keeps any earlier array instead of clearing it.
                if (codecs == null) {
                    return;
                }
                mediaCodecs = codecs;
            }

        });
        // Runs after the codec query has been started. The early return above skips it in other
        // processes.
        AppInitializer.initSdks(app);
    }

    /**
     * On the main thread the runnable runs inline, before post returns. From any other thread it
     * is queued on the main looper.
     */
    public void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }

    /**
     * Unlike post, this always queues the runnable, even on the main thread. The delay is in
     * milliseconds.
     */
    public void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Removes only runnables still waiting in the queue. A runnable that post ran inline has
     * already finished.
     */
    public void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * Returns null when XRecorderApplication is not the running Application or when it has not
     * computed a locale yet.
     */
    @Nullable
    public Locale getAppLocale() {
        if (XRecorderApplication.instance != null) {
            return XRecorderApplication.instance.getLocale();
        }
        return null;
    }

    public void updateLocale(Context context) {
        if (XRecorderApplication.instance != null) {
            XRecorderApplication.instance.updateLocale(context);
        }
    }

    /**
     * Static counterpart that forwards to XRecorderApplication.applyLocale only when that
     * Application is present.
     */
    public static void applyLocale(Resources resources, @Nullable Locale locale) {
        if (XRecorderApplication.instance != null) {
            XRecorderApplication.applyLocale(resources, locale);
        }
    }

    /**
     * The first enable fetches the sensor and vibrator services and builds the detector; later
     * enables only replace the listener. Every enable registers the detector for the accelerometer
     * at normal rate.
     */
    public void enableShake(boolean enable, ShakeDetector.ShakeListener listener) {
        if (enable) {
            if (shakeDetector == null) {
                sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
                vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
                shakeDetector = new ShakeDetector(vibrator, listener);
            } else {
                shakeDetector.setListener(listener);
            }
            sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // If shake was never enabled there is nothing to unregister, so the method returns.
            if (sensorManager == null) {
                return;
            }
            sensorManager.unregisterListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
    }
}
