/*
 * Runs a screen live stream as a started service. The static helpers sendAction,
 * sendActionWithError and stopRecording send intents, and onStartCommand handles each action. On a
 * start, prepareAndStart sizes the video, builds or reuses the static streamer, takes a new media
 * projection, then wires a new recorder to the streamer and starts streaming. The listener
 * registered on RecorderStateHolder reacts to streamer events: it shows the live widgets, ends the
 * stream, or steps the bitrate up and down within videoConfig's range. The value
 * ScreenRecorderApp.getBitrate() selects the behavior for 1 (RTMP screens and analytics) and 2
 * (YouTube screens and analytics). Every stop goes through finishLive, and record state is
 * published as a FlagSet on the default EventBus.
 */
package com.welrolin.screenrecorder.live.services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.LiveSelectPlatformActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.ApiAsyncHelper;
import com.welrolin.screenrecorder.live.sdk.screen.LiveRecordResultActivity;
import com.welrolin.screenrecorder.live.sdk.screen.StartRTMPLiveScreenActivity;
import com.welrolin.screenrecorder.live.sdk.screen.StartYouTubeLiveScreenActivity;
import com.welrolin.screenrecorder.live.widget.OptionPickerDialog;
import com.welrolin.screenrecorder.live.youtube.activity.LoginToYouTubeActivity;
import com.welrolin.screenrecorder.services.BaseService;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.services.ScreenRecorderService;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.widget.ActivityStack;
import com.welrolin.screenrecorder.widget.ScreenListener;

import org.greenrobot.eventbus.EventBus;

import unnamed.Analytics;
import unnamed.AppSettings;
import unnamed.AudioEncoder;
import unnamed.AudioSettings;
import unnamed.BroadcastConfig;
import unnamed.FlagSet;
import unnamed.Logger;
import unnamed.LiveAudienceFloat;
import unnamed.LiveCommentOverlay;
import unnamed.OverlayPermissionHelper;
import unnamed.ProgressInfo;
import unnamed.RecordParams;
import unnamed.RecordSettings;
import unnamed.Recorder;
import unnamed.RecorderEvents;
import unnamed.RecorderStateHolder;
import unnamed.ResultCallback;
import unnamed.VideoConfig;
import unnamed.VideoUtils;
import unnamed.YouTubeLiveService;

public class LiveScreenRecordService extends BaseService {

    /**
     * Set true by both send helpers just before startService and cleared when onStartCommand runs,
     * so stopRecording can tell whether a start request may still be pending.
     */
    private static boolean serviceStarting;
    /**
     * Package-level hook that republishes the recorder's state; the recorder callback's onSuccess
     * calls it once the stream is running.
     */
    static void refreshStatus() {
        postRecordStatus();
    }

    /**
     * Exceptions from startService (on Android O and later it can throw IllegalStateException for
     * a background app) are caught and reported to Analytics, so callers never see them.
     */
    public static void sendAction(Context ctx, String action) {
        serviceStarting = true;
        Intent it = new Intent(ctx, LiveScreenRecordService.class);
        it.setAction(action);
        try {
            ctx.startService(it);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(new Exception("IllegalStateException: LiveScreenRecordService"));
        }
    }


    /**
     * Same as sendAction, but carries an error code under "RecordErrorCode" for
     * ACTION_STOP_DUE_TO_ERROR. If the service cannot be started, the stored error code is reset
     * so it does not linger.
     */
    public static void sendActionWithError(Context ctx, String action, int errorCode) {
        serviceStarting = true;
        Intent it = new Intent(ctx, LiveScreenRecordService.class);
        it.setAction(action);
        it.putExtra("RecordErrorCode", errorCode);
        try {
            ctx.startService(it);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(new Exception("IllegalStateException: LiveScreenRecordService"));
            AppSettings.getInstance().resetErrorCode();
        }
    }

    public static void stopRecording(Context ctx) {
        if (ctx == null) {
            return;
        }
        // On Android O+ a service that is still being started is told to stop itself
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && serviceStarting) {
            // The "killSelf" extra makes onStartCommand call stopSelf at once instead of handling
            // an action.
            ctx.startService(new Intent(ctx, LiveScreenRecordService.class).putExtra("killSelf", 1));
        } else {
            ctx.stopService(new Intent(ctx, LiveScreenRecordService.class));
        }
    }

    /**
     * Screen size in pixels, with width >= height after computeResolution's swap; these, not the
     * video size, go into RecordParams.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Encoded stream size, derived from the chosen resolution height and the screen's aspect
     * ratio.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Bitrate last accepted by the recorder: set to videoConfig.maxBitrate in the listener's
     * onStop, then moved in steps of +50 or -100 within videoConfig's min and max.
     */
    private int currentBitrate;

    /**
     * Cleared in prepareAndStart and set in the listener's onStop; onPause reads it to tell
     * whether the stream ended before going live.
     */
    private boolean liveStarted;

    private ScreenListener screenListener;

    private MediaProjection mediaProjection;
    private MediaProjectionManager mediaProjectionManager;
    //录制实体
    private static Recorder recorder;
    private static RecorderEvents rtmpStreamer;

    private VideoConfig videoConfig;

    private String pushAddress;

    /**
     * Serializes the stop sequence in finishLive, which is reached from onStartCommand and from
     * the listener's onPause.
     */
    private static Object lock = new Object();
    private boolean started;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        started = true;
        super.onCreate();

        // The app singleton's projection manager is preferred; the system service is the fallback
        // when the app has none.
        if (ScreenRecorderApp.getInstance() != null) {
            mediaProjectionManager = ScreenRecorderApp.getInstance().getProjectionManager();
        }
        if (mediaProjectionManager == null) {
            mediaProjectionManager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
    }

    /**
     * Installs empty callbacks on the shared ScreenListener, so screen on, off and unlock events
     * are received but ignored.
     */
    private void setupScreenListener() {
        screenListener = ScreenListener.getInstance();
        screenListener.setStateListener(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
            }

            @Override
            public void onUserPresent() {
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or the killSelf request from stopRecording, ends the service without
        // touching the recorder or handling any action.
        if (intent == null || intent.hasExtra("killSelf")) {
            serviceStarting = false;
            stopSelf();
            return START_NOT_STICKY;
        }

        started = false;


        setupScreenListener();

        // Re-registering on each command points the shared holder's listener at this instance,
        // whose videoConfig and currentBitrate the callbacks read.
        registerBitrateListener();

        // Cleared here so that a later stopRecording uses stopService rather than the killSelf
        // path.
        serviceStarting = false;
        setServiceActive(this, true);

        String action = intent.getAction();
        // Both stop actions post a stopped, unpaused state directly rather than querying the
        // recorder, because finishLive stops the recorder but leaves the static reference set.
        if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP".equals(action)) {
            finishLive(this);
            postRecordState(false, false);
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_ERROR".equals(action)) {
            // Defaults to -1 when the extra is missing; the code is kept in AppSettings for later
            // checks.
            int errorCode =  intent.getIntExtra("RecordErrorCode", -1);
            AppSettings.getInstance().setErrorCode(errorCode);

            finishLive(this);
            postRecordState(false, false);
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_START".equals(action)) {
            // A fresh start clears any error code left by an earlier stop.
            AppSettings.getInstance().resetErrorCode();
            prepareAndStart(intent);
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS".equals(action)) {
            postRecordStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE".equals(action)) {
            // Pause and resume do nothing without a recorder, but the status is still posted so
            // listeners resynchronize.
            pauseRecording(this);
            postRecordStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME".equals(action)) {
            resumeRecording(this);
            postRecordStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_OUT_OF_LIMIT".equals(action)) {
            // ignored
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_FILE_SIZE_TO_BIG".equals(action)) {
            // ignored
        }

        return START_NOT_STICKY;
    }

    /**
     * createStreamer passes this same holder's callback to the streamer as its listener. onStop
     * marks the stream live, onPause ends it, and onFinish and onFail step the bitrate.
     */
    private void registerBitrateListener() {
        RecorderStateHolder.getInstance().setListener(new RecorderStateHolder.RecorderStateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                liveStarted = true;

                ToastUtils.showToastById(R.string.live_start_now);

                showLiveWidgets();

                // stopEncoding calls recorder.start(), so the recorder begins only after this
                // callback fires.
                stopEncoding();

                // Adaptive bitrate starts at the top of the range; videoConfig must already be
                // built by createRecorder.
                currentBitrate = videoConfig.maxBitrate;

                // ProgressInfo states posted by this class: 1 when an RTMP start begins, 2 here, 3
                // on resume and 4 on pause.
                postLiveEvent(2, true);
            }


            @Override
            public void onPause() {

                // -103 is stored only when the stream ends before onStop marked it live; an
                // already live stream ends with the error code left as it is.
                if (!liveStarted) {
                    AppSettings.getInstance().setErrorCode(-103);
                }

                finishLive(ScreenRecorderApp.getAppContext());
                postLiveEvent(4, true);
            }

            @Override
            public void onResume() {
                postLiveEvent(3, true);
            }

            @Override
            public void onFinish() {
                // Steps up by 50 only while the result stays within maxBitrate. With a max of
                // 2000, 1950 becomes 2000, but 1960 stays at 1960. currentBitrate changes only
                // when setBitrate succeeds.
                if (currentBitrate + 50 <= videoConfig.maxBitrate) {
                    Logger.log("LiveScreenRecordService", "BPS_CHANGE good up 50");
                    int newBitrate = currentBitrate + 50;
                    if (setBitrate(newBitrate)) {
                        currentBitrate = newBitrate;
                    }
                } else {
                    Logger.log("LiveScreenRecordService", "BPS_CHANGE good good good");
                }
                Logger.log("LiveScreenRecordService", "Current Bps: "+currentBitrate);
            }

            @Override
            public void onFail() {
                // Steps down by 100 only while the result stays at or above minBitrate. With a min
                // of 500, 600 becomes 500, but 550 stays at 550.
                if (currentBitrate - 100 >= videoConfig.minBitrate) {
                    Logger.log("LiveScreenRecordService", "BPS_CHANGE bad down 100");
                    int newBitrate = currentBitrate - 100;
                    if (setBitrate(newBitrate)) {
                        currentBitrate = newBitrate;
                    }
                } else {
                    Logger.log("LiveScreenRecordService", "BPS_CHANGE bad down 100");
                }
                Logger.log("LiveScreenRecordService", "Current Bps: "+currentBitrate);
            }

        });
    }

    private void showLiveWidgets() {
        // Overlays appear only when the mode is 2 and overlay permission is granted. The comment
        // and audience views can each be hidden separately through their own "Closed..."
        // preference.
        if(ScreenRecorderApp.getInstance().getBitrate() != 2) {
            return;
        }
        if(!OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
            return;
        }
        boolean hidden = PrefsUtils.getPrefs(this).getBoolean("ClosedLiveComment", false);
        if(!hidden) {
            LiveCommentOverlay temp = LiveCommentOverlay.getInstance(this);
            if (temp != null) {
                temp.show();
            }
        }
        hidden = PrefsUtils.getPrefs(this).getBoolean("ClosedLiveAudience", false);

        if(!hidden) {
            LiveAudienceFloat temp = LiveAudienceFloat.getInstance(this);
            if (temp != null) {
                temp.show();
            }
        }
    }


    /**
     * Wraps a state number and flag in a ProgressInfo and posts it on the default EventBus.
     */
    private void postLiveEvent(int state, boolean enabled) {
        ProgressInfo progressInfo = new ProgressInfo(state, enabled);
        EventBus.getDefault().post(progressInfo);
    }

    private void computeResolution() {
        Point size = DisplayUtils.getScreenSize(this);
        screenWidth = size.x;
        screenHeight = size.y;
        // XOR swap so screenWidth holds the longer side; afterwards landScape below is true unless
        // the screen is square.
        if (screenWidth < screenHeight) {
            screenWidth ^= screenHeight;
            screenHeight ^= screenWidth;
            screenWidth ^= screenHeight;
        }

        // Mode 1 reads its own resolution key and every other mode reads LiveResolution; the
        // default index is 2 on large screens and 1 otherwise.
        String prefReso = "LiveResolution";
        if(ScreenRecorderApp.getInstance().getBitrate() == 1) {
            prefReso = "LiveRtmpResolution";
        }
        boolean isLargeScreen = ScreenRecorderApp.getInstance().isLargeScreen();
        int selectedReso = PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getInt(prefReso, isLargeScreen ? 2 : 1);
        int realReso = 720;
        // The stored index picks a height from OptionPickerDialog's table; an out-of-range index
        // throws, the exception is swallowed, and 720 is kept.
        try {
            realReso = OptionPickerDialog.getResolutionHeights()[selectedReso];
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean landScape = screenWidth > screenHeight;

        int min = Math.min(screenWidth, screenHeight);
        int max = Math.max(screenWidth, screenHeight);

        // The requested height never exceeds the short side of the screen.
        if (realReso > min) {
            realReso = min;
        }

        // The long side scales by the aspect ratio, is truncated, then made even. A 1000x700
        // screen at height 480 gives about 685.7, truncated to 685, then 684, so the size is
        // alignSize(684) by alignSize(480).
        int temp = (int)(1.0f * max / min * realReso);
        if ((temp & 1) == 1) {
            temp -= 1;
        }

        videoWidth = VideoUtils.alignSize(landScape ? temp : realReso);
        videoHeight = VideoUtils.alignSize(landScape ? realReso : temp);
    }


    private void createStreamer() {
        // The streamer is static and reused across starts. An existing streamer is given the
        // current video size. onError clears it so that the next start builds a new one.
        if (rtmpStreamer != null) {
            rtmpStreamer.setVideoSize(videoWidth, videoHeight);
            return;
        }
        rtmpStreamer = new RecorderEvents();
        rtmpStreamer.setVideoSize(videoWidth, videoHeight);
        rtmpStreamer.setAudioFormat(16000, 16, false);
        rtmpStreamer.setListener(RecorderStateHolder.getInstance().getCallback());
    }

    /**
     * The audio encoder and videoConfig are built even when no recorder exists, so the bitrate
     * callbacks can still read videoConfig.
     */
    private void createRecorder() {
        AudioEncoder audioEncoder = new AudioEncoder();
        audioEncoder.setAudioFormat(16000, 16, false);

        videoConfig = new VideoConfig.Builder()
                .setSize(videoWidth, videoHeight)
                .build();

        if (recorder == null) {
            return;
        }

        recorder.setVideoConfig(videoConfig);
        recorder.setAudioEncoder(audioEncoder);
        // The static streamer is attached here, so createStreamer must run before this method.
        recorder.setStreamer(rtmpStreamer);

        // On success, FloatingService is told recording started and the status is republished.
        // Then the start screen for the current mode and the platform picker are closed.
        recorder.setCallback(new ResultCallback() {
            @Override
            public void onSuccess() {

                BroadcastConfig broadcastConfig = ScreenRecorderApp.getInstance().getRecordConfig();

                FloatingService.startAction(LiveScreenRecordService.this, "ACTION_START_RECORD");

                refreshStatus();
                if (ScreenRecorderApp.getInstance().getBitrate() == 1) {
                    ActivityStack.getInstance().finishActivity(StartRTMPLiveScreenActivity.class);

                    Analytics.trackEvent("RTMPLive", "StartLiveSuccess");
                    if(broadcastConfig != null) {
                        Analytics.trackEvent("RTMPLiveAddress", broadcastConfig.getIngestionAddress());
                    }

                } else if (ScreenRecorderApp.getInstance().getBitrate() == 2) {
                    ActivityStack.getInstance().finishActivity(StartYouTubeLiveScreenActivity.class);

                    if(broadcastConfig != null) {
                        Analytics.trackEvent("YouTubeLiveData", broadcastConfig.isLowLatency() ? "LowLatency" : "NormalLatency");
                    }
                }

                ActivityStack.getInstance().finishActivity(LiveSelectPlatformActivity.class);
            }

            @Override
            public void onError(Exception e) {

                // Clearing both statics makes the next prepareAndStart build a new streamer and
                // recorder; the projection is stopped and removed from the app singleton too.
                rtmpStreamer = null;
                recorder = null;

                if (mediaProjection != null) {
                    mediaProjection.stop();
                    mediaProjection = null;
                    ScreenRecorderApp.getInstance().setMediaProjection(null);
                }

                if(AppSettings.getInstance().isEncodeError()) {
                    Analytics.trackEvent("RecordError", "EncodeStateError");
                }

                // In mode 2, a non-empty broadcast id opens the result screen and ends that
                // broadcast through the YouTube API. Other modes only count the restart.
                if (ScreenRecorderApp.getInstance().getBitrate() == 2) {

                    ActivityStack.getInstance().finishActivity(StartYouTubeLiveScreenActivity.class);

                    BroadcastConfig broadcastConfig = ScreenRecorderApp.getInstance().getRecordConfig();
                    if (broadcastConfig != null) {
                        final String videoId = broadcastConfig.getBroadcastId();
                        if (!TextUtils.isEmpty(videoId)) {
                            LiveRecordResultActivity.launch(LiveScreenRecordService.this, videoId);

                            addYouTubeVideo(videoId);

                            Analytics.trackEvent("YouTubeLive", "FinishWindow");
                        }
                    }

                    Analytics.trackEvent("YouTubeLiveRestartTime", ""+incrementYouTubeCount());
                } else {
                    // SDK_INT above Q means Android 11 and later; there, without overlay
                    // permission, FloatingService is asked to recycle its float view.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        if(!OverlayPermissionHelper.getInstance().canDrawOverlays(ScreenRecorderApp.getAppContext())) {
                            FloatingService.startAction(ScreenRecorderApp.getAppContext(), "ACTION_RECYCLE_FLOAT_VIEW");
                        }
                    }
                    Analytics.trackEvent("RTMPLiveRestartTime", ""+incrementRtmpCount());
                }

                // After the mode is reset to 0, later checks for 1 or 2 fall to their default
                // branch; finishLive, for example, then logs the RTMP duration event.
                ScreenRecorderApp.getInstance().setBitrate(0);

                ScreenRecorderApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        FloatingService.syncRecordState();
                    }
                });
            }
        });
    }

    /**
     * Ends the given broadcast using the credential held on LoginToYouTubeActivity, inside an
     * ApiAsyncHelper task; the empty callback ignores the result.
     */
    private void addYouTubeVideo(final String videoId) {
        new ApiAsyncHelper(this).execute(new ApiAsyncHelper.Task() {
            @Override
            public Object run() {
                YouTubeLiveService service = YouTubeLiveService.init(LoginToYouTubeActivity.credential);

                service.endBroadcast(videoId);

                return null;
            }
        }, new ApiAsyncHelper.Callback() {
            @Override
            public void run(Object returnValue) {

            }
        });
    }

    /**
     * rtmpStreamer is dereferenced without a check, so createStreamer must have run; mode 1 first
     * posts progress state 1.
     */
    private void startLive() {
        if (ScreenRecorderApp.getInstance().getBitrate() == 1) {
            postLiveEvent(1, true);
        }
        rtmpStreamer.start();
    }

    /**
     * Returns false when no recorder exists, so the bitrate callbacks leave currentBitrate
     * unchanged.
     */
    protected boolean setBitrate(int bitrate) {
        if (null != recorder) {
            return recorder.setBitrate(bitrate);
        }
        return false;
    }


    /**
     * Static so onStartCommand can act on the shared recorder; FloatingService is notified only
     * when a recorder was actually paused.
     */
    private static void pauseRecording(Context ctx) {
        if (null != recorder) {
            recorder.pause();
            FloatingService.startAction(ctx, "ACTION_PAUSE_RECORD");
        }
    }

    private static void resumeRecording(Context ctx) {
        if (null != recorder) {
            recorder.resume();
            FloatingService.startAction(ctx, "ACTION_RESUME_RECORD");
        }
    }


    /**
     * Stops whatever projection the app singleton holds before a new one is requested; errors are
     * swallowed and the reference is cleared either way.
     */
    private void releaseProjection() {
        try {
            MediaProjection mediaProjection =
                    ScreenRecorderApp.getInstance().getMediaProjection();
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ScreenRecorderApp.getInstance().setMediaProjection(null);
    }

    /**
     * Order matters: the size comes first because the streamer and video config use it, the
     * streamer comes before the recorder that attaches it, and startLive comes last.
     */
    private void prepareAndStart(Intent intent) {
        liveStarted = false;

        // getStringExtra gives null when the extra is absent; the value goes to the streamer
        // unchanged.
        pushAddress = intent.getStringExtra("PushAddress");

        computeResolution();

        createStreamer();

        rtmpStreamer.setPushAddress(pushAddress);

        AudioSettings settings = new AudioSettings();

        // Audio is muted unless both checks in canRecordAudio pass; RecordSettings' visible flag
        // mirrors this and later appears as Audio=Yes or No.
        boolean needAudio = canRecordAudio();

        RecordSettings.getInstance().setVisible(needAudio);

        settings.setMuted(!needAudio);

        releaseProjection();
        try {
            // If this fails, the app singleton's manager and projection are cleared, and the
            // recorder is still built with a null projection.
            mediaProjection = mediaProjectionManager.getMediaProjection(
                    ScreenRecorderApp.getInstance().getScreenDensity(),
                    ScreenRecorderApp.getInstance().getProjectionIntent());
            ScreenRecorderApp.getInstance().setMediaProjection(mediaProjection);
        } catch (Exception e) {
            e.printStackTrace();
            ScreenRecorderApp.getInstance().setProjectionManager(null);
            ScreenRecorderApp.getInstance().setMediaProjection(null);
            mediaProjection = null;
        }

        RecordParams recordParams = new RecordParams(null, null, mediaProjection, screenWidth, screenHeight, 1);

        recorder = new Recorder(recordParams, settings);

        createRecorder();
        startLive();
    }

    /**
     * Calls recorder.start() when a recorder exists; the listener's onStop is its only caller
     * here.
     */
    protected void stopEncoding() {
        if (null != recorder) {
            recorder.start();
        }
    }

    /**
     * Static stop sequence used by both stop actions and the listener's onPause. Duration, toasts
     * and analytics come first; then the recorder and the service are stopped under the lock.
     */
    private static void finishLive(Context ctx) {

        BroadcastConfig broadcastConfig = ScreenRecorderApp.getInstance().getRecordConfig();
        if(broadcastConfig != null) {
            // The broadcast's duration is taken from FloatingService.fileLength, which is read
            // again by formatDuration and buildVideoInfo before being reset below.
            broadcastConfig.setDuration(Long.valueOf(FloatingService.fileLength));
        }

        if(AppSettings.getInstance().isServerInfoInvalid()) {
            ToastUtils.showToastById(R.string.invalid_server_info);

            Analytics.trackEvent("RTMPLive", "StartLiveFailed");
        } else {
            ToastUtils.showToastById(R.string.live_finish);
        }

        if (ScreenRecorderApp.getInstance().getBitrate() == 2) {
            Analytics.trackEvent("YouTubeLiveDuration", formatDuration());
        } else {
            Analytics.trackEvent("RTMPLiveDuration", formatDuration());
        }

        FloatingService.lastFileLength = 0;

        ScreenRecorderApp.getInstance().setVibrateEnabled(false);
        ScreenRecorderApp.getInstance().enableShake(false, null);

        ScreenRecorderApp.getInstance().setMediaProjectionReady(false);


        synchronized (lock) {
            Analytics.trackEvent("LiveVideoInfo", buildVideoInfo());
            // Stops the recorder but keeps the static reference, so postRecordStatus then reads
            // its state through isRecording().
            stopRecorder();


            FloatingService.startAction(ctx, "ACTION_STOP_RECORD");

            ScreenRecorderApp.getInstance().setBitrateAuto(false);


            // Finishes by stopping this service, through the killSelf path if a start is still
            // pending.
            stopRecording(ctx);
        }
    }

    protected static void stopRecorder() {
        if (null != recorder) {
            recorder.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Publishes explicit flags, unlike postRecordStatus, which derives them from the recorder;
     * both also store the FlagSet on the app singleton.
     */
    private static void postRecordState(boolean started, boolean paused) {
        FlagSet settings = new FlagSet(started, paused);
        ScreenRecorderApp.getInstance().setSettings(settings);
        EventBus.getDefault().post(settings);
    }

    private static void postRecordStatus() {
        // Paused counts only when started, so a missing or stopped recorder always yields (false,
        // false).
        boolean started = recorder != null && recorder.isRecording();
        boolean paused = started && recorder.isPaused();
        FlagSet settings = new FlagSet(started, paused);
        ScreenRecorderApp.getInstance().setSettings(settings);
        EventBus.getDefault().post(settings);
    }

    /**
     * Pairs are joined with no separator, giving text such as "Du=12.5Re=..."; Du is fileLength
     * divided by 1000, and Orientation is always written as Landscape.
     */
    private static String buildVideoInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("Du").append("=").append(FloatingService.fileLength * 1.0f / 1000 )
                .append("Re").append("=").append(RecordSettings.getInstance().getResolution())
                .append("Fps").append("=").append(RecordSettings.getInstance().getFps())
                .append("Bit").append("=").append(RecordSettings.getInstance().getBitrate())
                .append("Orientation").append("=").append("Landscape")
                .append("Audio").append("=").append(RecordSettings.getInstance().isVisible() ? "Yes" : "No")
                .append("Camera").append("=").append(ScreenRecorderApp.getInstance().isCameraEnabled() ? "On" : "Off");

        return sb.toString();
    }

    /**
     * Buckets: up to 30 gives "0.5min", up to 60 gives "1min", and anything longer gives whole
     * minutes rounded down. A fileLength of 150000 gives 150 and "2min".
     */
    private static String formatDuration() {
        float duration = FloatingService.fileLength * 1.0f / 1000;
        if(duration <= 30) {
            return 0.5 + "min";
        } else if(duration <= 60) {
            return 1 + "min";
        } else {
            return ((int)(duration / 60)) + "min";
        }
    }

    /**
     * Read, increment and write on one preference, returning the new value, so the first call
     * returns 1; apply() saves asynchronously.
     */
    private int incrementYouTubeCount() {
        int count = PrefsUtils.getPrefs(this).getInt("YouTubeLiveCount", 0);
        count++;
        PrefsUtils.getPrefs(this).edit().putInt("YouTubeLiveCount", count).apply();

        return count;
    }

    private int incrementRtmpCount() {

        int count = PrefsUtils.getPrefs(this).getInt("RTMPLiveCount", 0);

        count++;

        PrefsUtils.getPrefs(this).edit().putInt("RTMPLiveCount", count).apply();

        return count;
    }

    /**
     * Needs both the RECORD_AUDIO permission and detectAudioSource() returning 3; either failing
     * mutes the stream.
     */
    private boolean canRecordAudio() {
        //根据是否有录音权限

        return PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), Manifest.permission.RECORD_AUDIO)
                && ScreenRecorderService.detectAudioSource() == 3;
    }

}
