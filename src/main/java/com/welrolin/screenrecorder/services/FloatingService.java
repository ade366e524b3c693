/*
 * Runs as a foreground service that keeps an ongoing notification with record, screenshot, tools,
 * home and close buttons, and draws overlay windows over other apps: a floating control dialog, a
 * screenshot button and a brush window. Callers drive it by starting it with action strings
 * through startAction. onStartCommand redraws the notification layout for the action, then shows
 * or hides overlays, starts a screenshot, or asks a recorder service for its status. Recording
 * state arrives as FlagSet and TimestampHolder events on EventBus and is passed on to the floating
 * dialog and to a watchdog countdown. A screenshot runs requestCapturePermission, startScreenshot,
 * setupImageReader and startCapture, captureImage, then ScreenshotSaveTask, which turns one
 * ImageReader frame into a cropped JPEG and hands it to GlobalScreenshot, whose callback restores
 * the overlays and shows the result.
 */
package com.welrolin.screenrecorder.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.GalleryActivity;
import com.welrolin.screenrecorder.activities.RecordResultActivity;
import com.welrolin.screenrecorder.activities.RequestPermissionActivity;
import com.welrolin.screenrecorder.activities.SpaceWarningActivity;
import com.welrolin.screenrecorder.activities.StartRecordActivity;
import com.welrolin.screenrecorder.ad.ResultCardAdFactory;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;
import com.welrolin.screenrecorder.receivers.SelfReceiver;
import com.welrolin.screenrecorder.recorder.basicmode.BasicScreenRecordService;
import com.welrolin.screenrecorder.srvideoplay.FullScreenActivity;
import com.welrolin.screenrecorder.utils.GlobalScreenshot;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.MiscUtils;
import com.welrolin.screenrecorder.utils.BitmapUtils;
import com.welrolin.screenrecorder.utils.FileUtils;
import com.welrolin.screenrecorder.utils.MediaFileUtils;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.widget.ActivityStack;
import com.welrolin.screenrecorder.widget.BaseFloatDialog;
import com.welrolin.screenrecorder.widget.FloatBrushDialog;
import com.welrolin.screenrecorder.widget.MyFloatDialog;
import com.welrolin.screenrecorder.widget.ScreenShotResultPopup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ImageRecord;
import unnamed.BringViewToFrontEvent;
import unnamed.FloatViewDisplayEvent;
import unnamed.FlagSet;
import unnamed.TimestampHolder;
import unnamed.DeleteSuccessEvent;
import unnamed.AppSettings;
import unnamed.OverlayPermissionHelper;
import unnamed.Analytics;
import unnamed.XRecorderDbHelper;

/**
 * Show a floating layer on top of the current Window.
 */
public class FloatingService extends BaseService implements MyFloatDialog.MenuListener {
    /**
     * Last FlagSet received by onUpdateRecordingState. It starts with both flags false, and the
     * countdown's onFinish reads its first flag to decide whether to post a reset.
     */
    private FlagSet recordState = new FlagSet(false, false);
    /**
     * Cleared when a countdown starts. Set again by any TimestampHolder event, or by a state event
     * whose third flag is clear. If it is still false when the 3-second countdown finishes, the
     * recording state is reset.
     */
    private boolean allowFileLengthCheck = true;
    /**
     * Only the first TimestampHolder event after creation calls syncRecordState; later events
     * leave this false.
     */
    private boolean firstLengthUpdate = true;
    /**
     * Seeded in onCreate from the settings' first flag and replaced on each FlagSet event. It
     * gates startCountdown, and it keeps acquireProjection and stopProjection from replacing or
     * stopping a projection while recording.
     */
    private boolean isRecording;

    /**
     * Built once, lazily, in updateNotification and reused on every update. releaseAll nulls it
     * together with remoteViews so the next update builds both again.
     */
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * The overlay with the logo, screenshot button and delete area. It is replaced on each
     * refreshFloatView and nulled by recycleFloatViews and releaseAll.
     */
    private MyFloatDialog floatDialog;
    private FloatBrushDialog floatBrushDialog;
    /**
     * Both intents are created once and swapped onto the pause_record_rl button by the paused and
     * recording layouts.
     */
    private PendingIntent pausePendingIntent;
    private PendingIntent resumePendingIntent;

    /**
     * Set by onCreate, which has already posted the notification. The first onStartCommand then
     * skips its own notification update and clears the flag.
     */
    private boolean restartFlag;
    /**
     * Cached channel id. It stays null if the NotificationManager was unavailable, so a later call
     * tries again.
     */
    private String channelId;
    /**
     * Non-null only while a watchdog countdown is running; startCountdown refuses to start a
     * second one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created lazily by startScreenshot or captureImage and used for the 20 ms null-image retries.
     * recycleFloatViews and releaseAll remove all of its pending callbacks.
     */
    private Handler handler;

    /**
     * Updated by onConfigurationChanged to landscape or portrait; any other orientation is stored
     * as portrait.
     */
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Used both as the fileLength threshold in onUpdateRecordingFileLength and as the countdown
     * tick interval in milliseconds.
     */
    public static int maxFileLength = 500;
    /**
     * Latest value from a TimestampHolder event. It is reset to 0 whenever a state event reports
     * not recording.
     */
    public static long fileLength;
    public static long lastFileLength;
    public static long lastCheckTime;

    public static boolean flagFromAction;
    /**
     * Counts consecutive failures of getMediaProjection. The first failure re-requests the capture
     * grant; a second one falls through, and the count is reset to 0.
     */
    private static int projectionRetryCount;
    /**
     * Frames the image listener has discarded for the current shot. The 200 ms fallback sets it to
     * 5 so the listener stops discarding.
     */
    private static int captureCheckCount;
    /**
     * True from startAction until the next onStartCommand. While it is true on Android O and
     * later, stopFloatingService sends a killSelf intent instead of calling stopService.
     */
    private static boolean fromNotificationStart;

    // Screen shot variables.
    private MediaProjection mediaProjection = null;
    /**
     * Mirrors the screen into imageReader's surface for a single shot; it is released in the
     * screenshot callback or after a failure.
     */
    private VirtualDisplay virtualDisplay = null;
    private WindowManager windowManager = null;
    /**
     * Set in initDisplayMetrics; ScreenshotSaveTask formats the current time with it to build the
     * JPEG name.
     */
    private SimpleDateFormat dateFormat = null;
    /**
     * Refreshed from the real screen size by setupImageReader, so the reader and the virtual
     * display created after it use the same dimensions.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int screenDensity = 0;
    /**
     * Limits the SecurityException retry in createVirtualDisplay to one nested attempt;
     * captureImage resets it to 0.
     */
    private int virtualDisplayRetryCount = 0;
    /**
     * Consecutive null frames in captureImage; startCapture resets it to 0.
     */
    private int nullImageRetryCount;
    private DisplayMetrics displayMetrics = null;
    /**
     * savePath is written by ScreenshotSaveTask on a worker thread and read by the screenshot
     * callback and onPostExecute.
     */
    private String fileName = null;
    private String saveDir = null;
    private String savePath = null;
    /**
     * imageListener is nulled at the moment a capture is handed off. The listener and the 200 ms
     * fallback both check it, so only one of them calls captureImage for a shot.
     */
    private ImageReader imageReader = null;
    private ImageReader.OnImageAvailableListener imageListener;
    /**
     * The capture grant is kept in statics. acquireProjection reloads it from ScreenRecorderApp
     * before each use.
     */
    public static MediaProjectionManager projectionManager;
    public static long lastActionTime;
    public static int projectionResultCode;
    public static Intent projectionResultData;

    /**
     * Created once in onCreate and passed to every GlobalScreenshot.show call.
     */
    private GlobalScreenshot.Callback screenshotCallback;

    /**
     * At most one popup at a time: a newer result hides and replaces the old one.
     */
    private ScreenShotResultPopup resultPopup;

    public FloatingService() {
    }

    /**
     * Marks the start as coming from outside before the intent is sent; onStartCommand clears the
     * mark again. When BaseService reports the service active, a plain startService is used;
     * otherwise the MiscUtils compat start is used.
     */
    public static void startAction(final Context ctx, final String action) {
        fromNotificationStart = true;

        final Intent intent = new Intent(ctx, FloatingService.class);
        intent.setAction(action);
        if (isServiceActive(10)) {
            ctx.startService(intent);
        } else {
            MiscUtils.startServiceCompat(ctx, intent);
        }
    }

    /**
     * On Android O and later, after a startAction, the stop goes through onStartCommand's killSelf
     * branch. That branch re-posts the notification unless onCreate just did, then calls stopSelf.
     * In every other case stopService is called directly.
     */
    public static void stopFloatingService(final Context context) {
        if (context == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && fromNotificationStart) {
            context.startService(new Intent(context, FloatingService.class).putExtra("killSelf", 1));
        } else {
            context.stopService(new Intent(context, FloatingService.class));
        }
    }

    private void showBrushView() {
        // Because && binds tighter than ||, this returns only when the camera flag is off and the
        // top activity is FullScreenActivity or GalleryActivity.
        if ((ScreenRecorderApp.getInstance().isCameraEnabled()
                || ActivityStack.getInstance().getTopActivityClass() != FullScreenActivity.class
                && ActivityStack.getInstance().getTopActivityClass() != GalleryActivity.class) == false) return;

        // The brush window also needs the OpenBrushView pref, no brush window already held by the
        // app, and overlay permission. The dialog object is reused across calls.
        if (!PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getBoolean("OpenBrushView", false))
            return;

        if (ScreenRecorderApp.getInstance().getBrushWindow() != null)
            return;

        if (!checkOverlayPermission()) return;

        if (floatBrushDialog == null) {
            floatBrushDialog = new FloatBrushDialog(this);
        }
        floatBrushDialog.show();
    }

    private void hideBrushView() {
        if (floatBrushDialog != null) {
            floatBrushDialog.dismiss();
        }
    }

    /**
     * normalMode resets the stored screenshot-button position, hint 0 and Y at 320 dp, before any
     * check. The reset therefore happens even when the button is not shown afterwards.
     */
    private void showScreenShotView(final boolean normalMode) {
        final boolean isRewardedEnabled = ScreenRecorderApp.getInstance().isRewardedEnabled();
        // The button is always hidden first. It is shown again only when the rewarded flag and
        // overlay permission allow it.
        hideScreenShotView();

        if (normalMode) {
            BaseFloatDialog.putScreenshotPref("hintLocationForScreenShot", 0);
            BaseFloatDialog.putScreenshotPref("locationYForScreenShot", DisplayUtils.dpToPx(this, 320));
        }

        if (!isRewardedEnabled) {
            return;
        }

        if (!checkOverlayPermission()) return;

        if (floatDialog == null) {
            floatDialog = new MyFloatDialog(this);
            floatDialog.setListener(this);
        }
        floatDialog.showScreenshot();
    }

    private void hideScreenShotView() {
        if (floatDialog != null) {
            floatDialog.hideScreenshot();
        }
    }

    /**
     * A null intent or one with the killSelf extra stops the service. Any other intent redraws the
     * notification for its action and then dispatches the action. START_NOT_STICKY is returned on
     * every path.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent == null || intent.hasExtra("killSelf")) {
            // restartFlag is true only when onCreate has just posted the notification, so a fresh
            // service does not post it twice.
            if (!restartFlag) {
                updateNotification(true, "ACTION_NORMAL");
            }
            fromNotificationStart = false;
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
            stopSelf();
            // When a previous start set the countdown flag, syncRecordState posts a delayed action
            // after 400 ms. That action starts the service again with the current record state.
            if (ScreenRecorderApp.getInstance().isShowCountdown()) {
                syncRecordState();
                ScreenRecorderApp.getInstance().setShowCountdown(false);
            }
            Analytics.trackEvent("NotificationError", intent == null ? "IntentNull" : "KillSelf");

            return START_NOT_STICKY;
        }

        // The notification layout is chosen from the action before the overlays are touched, so
        // the two stay consistent for each action.
        if (!restartFlag) {
            updateNotification(true, intent.getAction());
        }
        restartFlag = false;

        fromNotificationStart = false;
        setServiceActive(this, true);

        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // Becomes true only in the final else branch, which covers ACTION_NORMAL, the record
        // actions and any other unmatched action.
        boolean callInit = false;

        // ACTION_START_SHOT is not part of the chain below, so after the shot starts it also
        // reaches the final else branch and refreshes the float view.
        if ("ACTION_START_SHOT".equals(intent.getAction())) {
            startScreenshot();
        }

        // Keeps only the notification: every overlay is dismissed and the dialog dropped, so the
        // next refresh builds a new one.
        if ("ACTION_ONLY_KEEP_NOTIFICATION_SHOW".equals(intent.getAction())) {
            if (floatDialog != null) {
                floatDialog.dismiss();
            }
            hideScreenShotView();
            hideBrushView();
            floatDialog = null;
        } else if ("ACTION_START_SHOT_FROM_NOTIFICATION".equals(intent.getAction())) {
            AppSettings.getInstance().setShotFromNotification(true);
            requestCapturePermission();
        } else if ("ACTION_SHOW_SCREEN_SHOT_VIEW".equals(intent.getAction())) {
            showScreenShotView(false);
        } else if ("ACTION_SHOW_SCREEN_SHOT_VIEW_FROM_TOOLS".equals(intent.getAction())) {
            showScreenShotView(true);
        } else if ("ACTION_CLOSE_SCREEN_SHOT_VIEW".equals(intent.getAction())) {
            hideScreenShotView();
        } else if ("ACTION_SHOW_FLOAT_BRUSH_VIEW".equals(intent.getAction())) {
            showBrushView();
        } else if ("ACTION_CLOSE_FLOAT_BRUSH_VIEW".equals(intent.getAction())) {
            hideBrushView();
        } else if ("ACTION_RECYCLE_FLOAT_VIEW".equals(intent.getAction())) {
            recycleFloatViews();
            return START_NOT_STICKY;
        } else {
            refreshFloatView();
            showBrushView();
            callInit = true;
        }

        // This action first goes through the else branch, which refreshes the float view, so the
        // docked tip is shown on the new dialog.
        if ("ACTION_NORMAL_WITH_OPTION_OPEN".equals(intent.getAction())) {
            if (floatDialog != null) {
                floatDialog.syncTouchPositionX();
                floatDialog.showDockedTip();
            }
        }

        if (callInit) {
            queryRecorderStatus();
        }

        if ("ACTION_START_RECORD".equals(intent.getAction())) {
            ScreenRecorderApp.getInstance().setVibrateEnabled(false);
        }

        // Above Android Q, without overlay permission, the overlays are torn down 300 ms after a
        // stop request.
        if ("ACTION_STOP_RECORD".equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
                new Handler().postDelayed(FloatingService.this::onDelayedRecycle, 300L);
            }
        }

        // Marks that an action was handled; the killSelf branch reads and clears it to decide
        // whether to resync the state.
        ScreenRecorderApp.getInstance().setShowCountdown(true);
        return START_NOT_STICKY;
    }

    private void onDelayedRecycle() {
        recycleFloatViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The pref is read before releaseAll and copied into the rewarded flag, so the delayed
        // sync action rebuilds the screenshot button from it.
        final boolean isRewarded = PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getBoolean("OpenScreenShotView", false);
        hideScreenShotView();
        // releaseAll also cancels the notification and unregisters from EventBus. The sync action
        // started below goes through onStartCommand, which posts the notification and registers
        // again.
        releaseAll();
        ScreenRecorderApp.getInstance().setRewardedEnabled(isRewarded);
        if (ScreenRecorderApp.getInstance().isCameraEnabled()
                || ActivityStack.getInstance().getTopActivityClass() != FullScreenActivity.class
                && ActivityStack.getInstance().getTopActivityClass() != GalleryActivity.class) {
            syncRecordState();
        }

        // Only landscape is kept as landscape; square and undefined orientations are stored as
        // portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        if (ScreenRecorderApp.getInstance().getBrushWindow() != null) {
            ScreenRecorderApp.getInstance().getBrushWindow().relayout();
        }
    }

    /**
     * Maps the app settings to an action after 400 ms. First and second flags both set give
     * ACTION_PAUSE_RECORD, only the first gives ACTION_START_RECORD, and neither gives
     * ACTION_NORMAL. Night mode skips this entirely.
     */
    public static void syncRecordState() {
        if (ScreenRecorderApp.getInstance().isNightMode()) {
            return;
        }

        // The Handler binds to the calling thread's Looper. The callers in this class call from
        // main-thread service and EventBus callbacks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ScreenRecorderApp.getInstance().getSettings().getFirst()) {
                    if (ScreenRecorderApp.getInstance().getSettings().getSecond()) {
                        FloatingService.startAction(ScreenRecorderApp.getInstance(), "ACTION_PAUSE_RECORD");
                    } else {
                        FloatingService.startAction(ScreenRecorderApp.getInstance(), "ACTION_START_RECORD");
                    }
                } else {
                    FloatingService.startAction(ScreenRecorderApp.getInstance(), "ACTION_NORMAL");
                }
            }
        }, 400L);
    }

    /**
     * The status query goes to LiveScreenRecordService when bitrate is auto, to
     * BasicScreenRecordService when stereo audio is on, and otherwise to ScreenRecorderService.
     * Failures to start it are logged, not thrown.
     */
    private void queryRecorderStatus() {
        try {
            if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
                LiveScreenRecordService.sendAction(this, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            } else if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(this, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            } else {
                ScreenRecorderService.startAction(this, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Synchronized so overlapping refreshes cannot each build a dialog. The floating-enabled flag
     * is cleared before any check, so it is false even when no view is shown.
     */
    private synchronized void refreshFloatView() {
        ScreenRecorderApp.getInstance().setFloatingEnabled(false);
        if ((ScreenRecorderApp.getInstance().isCameraEnabled()
                || ActivityStack.getInstance().getTopActivityClass() != FullScreenActivity.class
                && ActivityStack.getInstance().getTopActivityClass() != GalleryActivity.class) == false)
            return;

        if (!checkOverlayPermission()) return;

        final boolean hideFloatView = shouldHideFloatView();

        // An existing dialog is kept when it shows the logo, or must be hidden, and initSizes
        // returns false. In that case it is dismissed only if it must be hidden, and no new dialog
        // is made.
        if (floatDialog != null) {
            if (floatDialog.isLogoShown() || hideFloatView) {
                if (!floatDialog.initSizes()) {
                    if (hideFloatView) {
                        floatDialog.dismiss();
                    }
                    return;
                }
            }
        }

        hideScreenShotView();

        // Otherwise the old dialog is replaced. The screenshot button appears on the new one only
        // when the rewarded flag is set.
        final boolean isRewardedEnabled = ScreenRecorderApp.getInstance().isRewardedEnabled();

        // Any old dialog is dismissed before being replaced here.
        if (floatDialog != null) {
            floatDialog.dismiss();
        }
        floatDialog = null;
        floatDialog = new MyFloatDialog(this);

        if (isRewardedEnabled) {
            floatDialog.showScreenshot();
        }

        // With the mic flag set, the new dialog gets no logo and no page-view event.
        if (ScreenRecorderApp.getInstance().isMicEnabled()) {
            return;
        }

        if (!hideFloatView) {
            floatDialog.showLogo();
            Analytics.trackPageView("FloatingWindowView");
        }
    }

    /**
     * Returns false whenever bitrate is auto. Otherwise it needs the first settings flag or the
     * vibrate flag, and the HideRecordFloatView pref. For example, with recording flagged and the
     * pref on, the view is hidden. onStartCommand clears the vibrate flag on ACTION_START_RECORD.
     */
    public static boolean shouldHideFloatView() {
        if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
            return false;
        }
        return (ScreenRecorderApp.getInstance().getSettings().getFirst()
                || ScreenRecorderApp.getInstance().isVibrateEnabled()) &&
                PrefsUtils.getPrefs(ScreenRecorderApp.getInstance()).getBoolean("HideRecordFloatView", false);
    }

    private boolean checkOverlayPermission() {
        return OverlayPermissionHelper.getInstance().canDrawOverlays(this);
    }

    /**
     * The result dialog needs the OpenScreenShotResultDialog pref, which defaults to on, and no
     * brush window open.
     */
    private boolean shouldShowResultDialog() {
        return PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getBoolean("OpenScreenShotResultDialog", true)
                && ScreenRecorderApp.getInstance().getBrushWindow() == null;
    }

    @Override
    public void onCreate() {
        // The notification is posted in the foreground before anything else in onCreate, with a
        // layout taken from the current settings.
        isRecording = ScreenRecorderApp.getInstance().getSettings().getFirst();
        restartFlag = true;
        updateNotification(true, "ACTION_ONLY_KEEP_NOTIFICATION_SHOW");
        super.onCreate();
        initDisplayMetrics();
        if (screenshotCallback == null) {
            screenshotCallback = new GlobalScreenshot.Callback() {
                @Override
                public void onSaved(boolean needShowResultPage) {
                    if (!ScreenRecorderApp.getInstance().isMicEnabled() && !FloatingService.shouldHideFloatView()) {
                        startAction(ScreenRecorderApp.getInstance(), "ACTION_NORMAL");
                    }
                    if (floatDialog == null || !floatDialog.isScreenshotShown()) {
                        startAction(ScreenRecorderApp.getInstance(), "ACTION_SHOW_SCREEN_SHOT_VIEW");
                    }
                    if (floatBrushDialog == null || !floatBrushDialog.isShown()) {
                        startAction(ScreenRecorderApp.getInstance(), "ACTION_SHOW_FLOAT_BRUSH_VIEW");
                    }
                    releaseVirtualDisplay();

                    if (!PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getBoolean("OpenScreenShotResultDialog", true)) {
                        Analytics.trackEvent("ScreenShot", "SucceedWithOutPopup");
                    } else {
                        Analytics.trackEvent("ScreenShot", "SucceedWithPopup");
                        if (ScreenRecorderApp.getInstance().getBrushWindow() != null) {
                            if (resultPopup != null) {
                                resultPopup.hideImmediately();
                                resultPopup = null;
                            }
                            resultPopup = new ScreenShotResultPopup(FloatingService.this, savePath);
                            resultPopup.show();
                        } else {
                            RecordResultActivity.start(FloatingService.this, savePath, 2);
                        }
                    }
                    // The gallery database entry is written for every saved shot, whether or not a
                    // popup was shown.
                    saveImageToGallery(savePath);
                }

                @Override
                public void onDismissed() {

                }
            };
        }
    }

    /**
     * Runs on its own thread and stores the file name without extension plus the current time in
     * milliseconds as a string. DeleteSuccessEvent is posted even when the save throws.
     */
    private void saveImageToGallery(String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    ImageRecord image = new ImageRecord(FileUtils.getFileNameWithoutExtension(AppUtils.getFileName(path)),
                            System.currentTimeMillis() + "", 0);
                    XRecorderDbHelper.getInstance().save(image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new DeleteSuccessEvent());
            }
        }.start();
    }

    /**
     * Converts one ImageReader frame into a bitmap on a pool thread, writes it as a JPEG, and
     * hands it to GlobalScreenshot. It writes the service's fileName and savePath fields and keeps
     * its own copy of the path.
     */
    public class ScreenshotSaveTask extends AsyncTask<Image, Integer, Bitmap> {

        private String savedPath;
        private boolean showResultPopup;

        protected Bitmap doInBackground(Image... params) {
            Bitmap bmp = null;
            Image image = null;
            // getScreenshotFile returns null when the capture directory cannot be written.
            // toString then throws, which is caught here, and the task yields null.
            fileName = dateFormat.format(new Date());
            try {
                savePath = getScreenshotFile(fileName + ".jpg").toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            savedPath = savePath;
            File file = null;

            // The path is computed before the frame is checked, so savePath changes even when no
            // image was passed.
            if (params == null || params.length < 1 || params[0] == null)
                return null;

            image = params[0];
            int width = 0;
            int height = 0;
            Image.Plane[] planes;
            ByteBuffer buffer;
            try {
                width = image.getWidth();
                height = image.getHeight();
                planes = image.getPlanes();
                buffer = planes[0].getBuffer();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // RGBA rows may be padded. For example, with width 1080, pixelStride 4 and rowStride
            // 4352, rowPadding is 4352 − 4320 = 32 bytes, and the bitmap is 1080 + 8 = 1088 pixels
            // wide so the buffer copies row for row.
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            int rowPadding = rowStride - pixelStride * width;
            try {
                bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(buffer);
            } catch (OutOfMemoryError e) {
                Analytics.logException(e);
            }
            float bmpratio = 1f;
            Bitmap croppedBmp;
            // Cuts the padding columns off the frame. On OutOfMemoryError it retries at half size,
            // with bmpratio going 1, 2, 4, 8, 16, and gives up after a failure at 16, so there are
            // at most five attempts. At ratio 2 with height 2340 and padding 8 pixels, the crop is
            // 540 × (1170 − 8) = 540 × 1162.
            while (true) {
                if (bmp == null) {
                    croppedBmp = null;
                    break;
                }
                try {
                    if (bmpratio > 1) {
                        bmp = BitmapUtils.scaleToSize(bmp, (int) (Math.min(width, height) / bmpratio));
                    }
                    croppedBmp = Bitmap.createBitmap(bmp, 0, 0, (int) (width / bmpratio),
                            (int) (height / bmpratio - (bmpratio - 1) * rowPadding / pixelStride));
                    break;
                } catch (OutOfMemoryError e) {
                    Analytics.logException(e);
                    if (bmpratio <= 8) {
                        bmpratio *= 2;
                    } else {
                        croppedBmp = null;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    croppedBmp = null;
                    break;
                }
            }
            // Free the source bitmap once cropping produced another one or failed.
            if (croppedBmp != bmp) {
                // When bmp is null, croppedBmp is null too, so the two are equal and recycle is
                // never reached on null.
                bmp.recycle();
            }
            bmp = croppedBmp;
            // Returns the frame to the reader, which holds at most two images.
            image.close();
            showResultPopup = shouldShowResultDialog();

            // The bitmap is stored under the path so the main-thread runnable below can fetch it.
            AppSettings.getInstance().putBitmap(savedPath, bmp);

            // With the result dialog enabled, the preview is shown on the main thread before the
            // JPEG is written. Otherwise onPostExecute shows it after the write, with the returned
            // bitmap, which is null if the write failed.
            if (showResultPopup) {
                ScreenRecorderApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        final GlobalScreenshot screenshot = new GlobalScreenshot(ScreenRecorderApp.getInstance());
                        final Bitmap r = AppSettings.getInstance().getBitmap(savedPath);
                        screenshot.show(r, screenshotCallback, false, false);
                    }
                });
            }

            // Writes the JPEG at quality 95. Any file error leaves file null, and so does a null
            // bitmap, and either way the task returns null.
            if (bmp != null) {
                try {
                    file = new File(savePath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    file = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
            if (file != null) {
                return bmp;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // The path is scanned even when the write failed.
            MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), savePath);
            if (!showResultPopup) {
                final GlobalScreenshot screenshot = new GlobalScreenshot(ScreenRecorderApp.getInstance());
                screenshot.show(bmp, screenshotCallback, false, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The foreground notification is removed before the overlays, the EventBus registration
        // and the countdown are released.
        stopForeground(true);
        releaseAll();
    }

    /**
     * Tears down the overlays, the EventBus registration, pending handler callbacks and the
     * countdown, but leaves the notification. onStartCommand registers with EventBus again on the
     * next action.
     */
    private void recycleFloatViews() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        if (floatDialog != null) {
            floatDialog.dismiss();
        }
        hideScreenShotView();
        hideBrushView();
        floatBrushDialog = null;
        floatDialog = null;
        cancelCountdown();
    }

    /**
     * Does what recycleFloatViews does and also drops and cancels the notification, so the next
     * updateNotification rebuilds it from scratch.
     */
    private void releaseAll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        if (floatDialog != null) {
            floatDialog.dismiss();
        }
        hideScreenShotView();
        hideBrushView();
        floatBrushDialog = null;
        floatDialog = null;
        remoteViews = null;
        notification = null;
        cancelNotification(this);
        cancelCountdown();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void startCountdown() {
        // Only one timer at a time, and only while recording. It runs 3000 ms, and its ticks at
        // maxFileLength intervals do nothing.
        if (countDownTimer != null || !isRecording) return;

        allowFileLengthCheck = false;

        countDownTimer = new CountDownTimer(3000, maxFileLength) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // If no file-length update arrived within the 3 seconds and the last state still
                // shows recording, a state with both flags false is stored and posted. This
                // class's own subscriber then receives it, sets isRecording false and resets
                // fileLength.
                if (!allowFileLengthCheck) {
                    if (recordState.getFirst()) {
                        FlagSet state = new FlagSet(false, false);
                        ScreenRecorderApp.getInstance().setSettings(state);
                        EventBus.getDefault().post(state);
                    }
                }
                cancelCountdown();
            }
        };

        countDownTimer.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Posts a recording state with the third flag set. The subscriber below treats that as
     * recording plus third flag and starts the watchdog countdown.
     */
    public static void notifyRecordingStarted() {
        FlagSet state = new FlagSet(true, false);
        state.setThird(true);
        ScreenRecorderApp.getInstance().setSettings(state);
        EventBus.getDefault().post(state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingState(FlagSet state) {
        recordState = state;
        isRecording = state != null && state.getFirst();
        allowFileLengthCheck = !(state == null || state.getThird());

        if (isRecording && state.getThird()) {
            startCountdown();
        }

        if (!isRecording) {
            fileLength = 0;
        }
        if (floatDialog != null) {
            floatDialog.updateRecordState(state);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingFileLength(TimestampHolder timestamp) {
        // Any length update satisfies the watchdog. A length above maxFileLength, for example 501
        // against 500, marks the media projection as not ready.
        allowFileLengthCheck = true;
        fileLength = timestamp.getTimestamp();
        if (fileLength > maxFileLength) {
            ScreenRecorderApp.getInstance().setMediaProjectionReady(false);
        }
        if (floatDialog != null) {
            floatDialog.setRecordClock(timestamp);
        }
        if (firstLengthUpdate) {
            syncRecordState();
            firstLengthUpdate = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onControlFloatViewDisplay(FloatViewDisplayEvent event) {
        if (floatDialog != null) {
            floatDialog.showDeleteArea(event.isShow());
        }
        if (floatBrushDialog != null) {
            floatBrushDialog.showDeleteView(event.isShow());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBringViewToFront(BringViewToFrontEvent event) {
        if (floatDialog != null) {
            floatDialog.reattachViews();
        }
    }

    /**
     * Uses id 428, the same id that updateNotification passes to startForeground. Failures are
     * only printed.
     */
    public static void cancelNotification(Context ctx) {
        try {
            NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(428);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paused layout: the start, home and screenshot buttons are hidden, and the pause button
     * becomes a resume button that fires resumePendingIntent.
     */
    private void showPausedNotificationLayout() {
        remoteViews.setViewVisibility(R.id.start_record_rl, View.GONE);
        remoteViews.setViewVisibility(R.id.home_rl, View.GONE);
        remoteViews.setViewVisibility(R.id.screen_shot_rl, View.GONE);
        remoteViews.setViewVisibility(R.id.pause_record_rl, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.stop_record_rl, View.VISIBLE);
        remoteViews.setTextViewText(R.id.pause_record_tv, getString(R.string.resume));
        remoteViews.setImageViewResource(R.id.pause_record_iv, R.drawable.ic_notification_resume);
        remoteViews.setOnClickPendingIntent(R.id.pause_record_rl, resumePendingIntent);
        remoteViews.setViewVisibility(R.id.close, View.GONE);
    }

    /**
     * Recording layout: the same buttons are hidden as in the paused layout, but the pause button
     * fires pausePendingIntent.
     */
    private void showRecordingNotificationLayout() {
        remoteViews.setViewVisibility(R.id.start_record_rl, View.GONE);
        remoteViews.setViewVisibility(R.id.screen_shot_rl, View.GONE);
        remoteViews.setViewVisibility(R.id.home_rl, View.GONE);
        remoteViews.setViewVisibility(R.id.pause_record_rl, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.stop_record_rl, View.VISIBLE);
        remoteViews.setTextViewText(R.id.pause_record_tv, getString(R.string.pause));
        remoteViews.setImageViewResource(R.id.pause_record_iv, R.drawable.ic_notification_pause);
        remoteViews.setOnClickPendingIntent(R.id.pause_record_rl, pausePendingIntent);
        remoteViews.setViewVisibility(R.id.close, View.GONE);
    }

    /**
     * Idle layout: start, screenshot, home and close are shown, and pause and stop are hidden. The
     * pause button's text and target are left as they were.
     */
    private void showIdleNotificationLayout() {
        remoteViews.setViewVisibility(R.id.start_record_rl, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.screen_shot_rl, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.home_rl, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.pause_record_rl, View.GONE);
        remoteViews.setViewVisibility(R.id.stop_record_rl, View.GONE);
        remoteViews.setViewVisibility(R.id.close, View.VISIBLE);
    }

    /**
     * Each broadcast intent gets a random request code below 9999 and targets SelfReceiver with
     * its own action. ACTION_RESUME_RECORD only switches the pause button back. Actions not
     * matched below keep the layout from the previous call.
     */
    private void updateNotification(boolean loading, String action) {
        if (resumePendingIntent == null) {
            resumePendingIntent = PendingIntent.getBroadcast(this,
                    (int) (Math.random() * 9999),
                    new Intent(this, SelfReceiver.class).setAction("ActionRecorderResume"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (pausePendingIntent == null) {
            pausePendingIntent = PendingIntent.getBroadcast(this,
                    (int) (Math.random() * 9999),
                    new Intent(this, SelfReceiver.class).setAction("ActionRecorderPause"), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The button intents are attached only when the RemoteViews is first created, because the
        // views object is reused afterwards.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.layout_player_notification);

            PendingIntent mCloseIntent = PendingIntent.getBroadcast(this,
                    (int) (Math.random() * 9999),
                    new Intent(this, SelfReceiver.class).setAction("ActionCloseBackgroundRecorder"), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.close, mCloseIntent);

            PendingIntent mStartIntent = PendingIntent.getBroadcast(this,
                    (int) (Math.random() * 9999),
                    new Intent(this, SelfReceiver.class).setAction("ActionRecorderStart"), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.start_record_rl, mStartIntent);

            PendingIntent mStopIntent = PendingIntent.getBroadcast(this,
                    (int) (Math.random() * 9999),
                    new Intent(this, SelfReceiver.class).setAction("ActionRecorderStop"), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.stop_record_rl, mStopIntent);

            PendingIntent screenshotIntent = PendingIntent.getBroadcast(this,
                    (int) (Math.random() * 9999),
                    new Intent(this, SelfReceiver.class).setAction("ActionScreenShot"), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.screen_shot_rl, screenshotIntent);

            PendingIntent homeIntent = PendingIntent.getBroadcast(this,
                    (int) (Math.random() * 9999),
                    new Intent(this, SelfReceiver.class).setAction("Action83fZWwoB"), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.home_rl, homeIntent);

            PendingIntent mGotoToolboxIntent = PendingIntent.getBroadcast(this,
                    (int) (Math.random() * 9999),
                    new Intent(this, SelfReceiver.class).setAction("ActionGoTools"), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tools_rl, mGotoToolboxIntent);
        }

        remoteViews.setTextViewText(R.id.start_record_tv, getString(R.string.record));
        remoteViews.setTextViewText(R.id.screen_shot_tv, getString(R.string.screen_shot));
        remoteViews.setTextViewText(R.id.tools_tv, getString(R.string.tools));
        remoteViews.setTextViewText(R.id.home_tv, getString(R.string.home));
        remoteViews.setTextViewText(R.id.close_tv, getString(R.string.exit_before_save_dlg_confirm));
        remoteViews.setTextViewText(R.id.stop_record_tv, getString(R.string.stop));

        if ("ACTION_START_RECORD".equals(action)) {
            showRecordingNotificationLayout();
        } else if ("ACTION_PAUSE_RECORD".equals(action)) {
            showPausedNotificationLayout();
        } else if ("ACTION_RESUME_RECORD".equals(action)) {
            remoteViews.setTextViewText(R.id.pause_record_tv, getString(R.string.pause));
            remoteViews.setImageViewResource(R.id.pause_record_iv, R.drawable.ic_notification_pause);
            remoteViews.setOnClickPendingIntent(R.id.pause_record_rl, pausePendingIntent);
            remoteViews.setViewVisibility(R.id.close, View.GONE);
        } else if ("ACTION_STOP_RECORD".equals(action)) {
            remoteViews.setViewVisibility(R.id.start_record_rl, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.screen_shot_rl, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.home_rl, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.pause_record_rl, View.GONE);
            remoteViews.setViewVisibility(R.id.stop_record_rl, View.GONE);
            remoteViews.setViewVisibility(R.id.close, View.VISIBLE);
        } else if ("ACTION_NORMAL".equals(action)) {
            showIdleNotificationLayout();
        } else if ("ACTION_ONLY_KEEP_NOTIFICATION_SHOW".equals(action) || "ACTION_SHOW_SCREEN_SHOT_VIEW".equals(action)) {
            // For these two actions the layout follows the stored settings instead of the action:
            // first and second flags give paused, only the first gives recording, and neither
            // gives idle.
            if (ScreenRecorderApp.getInstance().getSettings().getFirst()) {
                if (ScreenRecorderApp.getInstance().getSettings().getSecond()) {
                    showPausedNotificationLayout();
                } else {
                    showRecordingNotificationLayout();
                }
            } else {
                showIdleNotificationLayout();
            }
        }

        // On Android O and later the builder needs a channel id; earlier versions use the compat
        // builder without one.
        if (notification == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(this, ensureNotificationChannel()).setSmallIcon(R.drawable.small_notification)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setCustomContentView(remoteViews)
                        .build();
            } else {
                notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_notification)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setContent(remoteViews)
                        .build();
            }
        }

        // Calling startForeground again with id 428 re-posts the notification with the changed
        // RemoteViews. A RuntimeException here is printed and does not stop the caller.
        try {
            startForeground(428, notification);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the channel once with low importance and no vibration or lights. When the
     * NotificationManager is missing it returns an empty id without caching it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String ensureNotificationChannel() {
        if (channelId != null)
            return channelId;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return "";
        }
        final String id = "showhpvideorecorder";
        channelId = id;

        final CharSequence name = "ShowhpVideoRecorder";
        final String description = "Display record state.";
        final int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        // Configure the notification channel.
        mChannel.setDescription(description);
        mChannel.enableVibration(false);
        mChannel.enableLights(false);
        notificationManager.createNotificationChannel(mChannel);
        return channelId;
    }

    /**
     * Creates the capture directory if needed. It returns null when the directory is not writable,
     * and callers must handle that.
     */
    public static final File getScreenshotFile(String fileName) {
        File file = new File(StorageUtils.getImageCaptureDir());
        file.mkdirs();
        if (file.canWrite()) {
            return new File(file, fileName);
        }
        return null;
    }

    /**
     * Reads the screen size and default-display metrics once at creation. setupImageReader
     * refreshes the size again before each shot.
     */
    private void initDisplayMetrics() {
        dateFormat = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss");
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        Point size = DisplayUtils.getScreenSize(ScreenRecorderApp.getInstance());
        screenWidth = size.x;
        screenHeight = size.y;
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenDensity = 1;
    }

    /**
     * Stores the system projection manager in the static field. acquireProjection later overwrites
     * it with the one held by ScreenRecorderApp.
     */
    private void initProjectionManager() {
        saveDir = StorageUtils.getImageCaptureDir();
        projectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Both branches create the virtual display; a projection is acquired first only when the app
     * holds none.
     */
    public void startCapture() {
        nullImageRetryCount = 0;
        mediaProjection = ScreenRecorderApp.getInstance().getMediaProjection();

        if (mediaProjection == null) {
            acquireProjection();
            createVirtualDisplay();
        } else {
            createVirtualDisplay();
        }
    }

    /**
     * Reloads the stored grant. When not recording, any projection held by the app is stopped and
     * a new one is made from the grant and stored. When recording, the recorder's projection is
     * reused.
     */
    public void acquireProjection() {
        projectionResultData = ScreenRecorderApp.getInstance().getProjectionIntent();
        projectionResultCode = ScreenRecorderApp.getInstance().getScreenDensity();
        projectionManager = ScreenRecorderApp.getInstance().getProjectionManager();
        try {
            if (!isRecording) {
                if (ScreenRecorderApp.getInstance().getMediaProjection() != null) {
                    mediaProjection = ScreenRecorderApp.getInstance().getMediaProjection();
                    stopProjection();
                }
                mediaProjection = projectionManager.getMediaProjection(projectionResultCode, projectionResultData);
                ScreenRecorderApp.getInstance().setMediaProjection(mediaProjection);
            } else {
                mediaProjection = ScreenRecorderApp.getInstance().getMediaProjection();
            }
        } catch (Exception e) {
            // The first consecutive failure clears the app's projection manager, so
            // requestCapturePermission goes to StartRecordActivity for a new grant. A second
            // failure falls through with no projection, and the retry count is reset.
            ScreenRecorderApp.getInstance().setProjectionManager((MediaProjectionManager) null);
            mediaProjection = null;
            e.printStackTrace();
            projectionRetryCount++;
            if (projectionRetryCount <= 1) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                requestCapturePermission();
                return;
            }
        }

        projectionRetryCount = 0;
        if (mediaProjection == null && handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private final MediaProjection.Callback mirrorCallback = new MediaProjection.Callback() {
    };

    /**
     * Needs imageReader set up first; startScreenshot calls setupImageReader before startCapture.
     * With no projection this returns without a display.
     */
    private void createVirtualDisplay() {
        if (mediaProjection == null)
            return;

        try {
            // Android 14 refuses a virtual display of a projection that has no callback registered;
            // one callback serves every shot (registering it again replaces it).
            mediaProjection.registerCallback(mirrorCallback, null);
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight, screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
        } catch (SecurityException e) {
            releaseVirtualDisplay();
            e.printStackTrace();
            // On SecurityException the shared projection is stopped, cleared and acquired again,
            // then the virtual display is retried once. virtualDisplayRetryCount is incremented
            // before the nested attempt starts.
            if (virtualDisplayRetryCount < 1) {
                if (ScreenRecorderApp.getInstance().getProjectionManager() != null) {
                    try {
                        if (ScreenRecorderApp.getInstance().getMediaProjection() != null) {
                            ScreenRecorderApp.getInstance().getMediaProjection().stop();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    ScreenRecorderApp.getInstance().setMediaProjection((MediaProjection) null);
                    virtualDisplayRetryCount++;
                    acquireProjection();
                    createVirtualDisplay();
                }
            }
        } catch (Exception e) {
            releaseVirtualDisplay();
            e.printStackTrace();
        }
    }

    /**
     * Returns when there is no projection. Otherwise the retry counter is reset and every overlay
     * is removed before the frame is read.
     */
    private void captureImage() {
        if (mediaProjection == null) {
            return;
        }
        virtualDisplayRetryCount = 0;

        recycleFloatViews();

        Image image = null;
        try {
            image = imageReader.acquireLatestImage();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // A null frame is retried every 20 ms. With the counter going 1 to 4 a retry is posted,
        // and on the fifth null the whole screenshot restarts through startScreenshot, whose
        // startCapture resets the counter.
        if (image == null) {
            nullImageRetryCount++;

            if (handler == null) {
                handler = new Handler();
            }

            if (nullImageRetryCount < 5) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        captureImage();
                    }
                }, 20);
            } else {
                startScreenshot();
            }
        } else {
            new ScreenshotSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
        }
    }

    /**
     * Leaves the projection running while recording, because the recorder uses the same object.
     */
    private void stopProjection() {
        try {
            if (mediaProjection != null) {
                if (!isRecording) {
                    mediaProjection.stop();
                    mediaProjection = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after each shot and on failures, so a new virtual display and projection are made for
     * the next shot.
     */
    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        stopProjection();
    }

    /**
     * Checks in this order: storage write permission, then free space, then the capture grant. The
     * grant check launches StartRecordActivity when the app has no projection manager, and
     * otherwise starts the shot directly.
     */
    public void requestCapturePermission() {
        if (!PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            RequestPermissionActivity.start(FloatingService.this, 2);
            return;
        }

        if (!hasEnoughStorage()) {
            SpaceWarningActivity.start(this);
            return;
        }

        initProjectionManager();

        if (ScreenRecorderApp.getInstance().getProjectionManager() == null) {
            captureCheckCount = 0;
            StartRecordActivity.startRecording(this, 2);
        } else {
            startScreenshot();
        }
    }

    private boolean hasEnoughStorage() {
        boolean hasEnough = true;

        // A value of 100 × 1024 × 1024 = 104,857,600 or less counts as not enough, and an event is
        // logged.
        float avaliableStorage = FileUtils.getAvailableStorage(ScreenRecorderApp.getInstance().isShowFloatingWindow());
        if (avaliableStorage <= 100 * 1024 * 1024) {
            hasEnough = false;
            Analytics.trackEvent("ScreenShot", "OutOfMemory");
        }

        return hasEnough;
    }

    private void startScreenshot() {
        if (!hasEnoughStorage()) {
            SpaceWarningActivity.start(this);
            return;
        }

        // Overlays are removed before the reader and display are set up. The capture counter is
        // reset so the listener starts discarding frames from zero.
        recycleFloatViews();
        ResultCardAdFactory.getInstance().preload();
        captureCheckCount = 0;
        setupImageReader();
        if (handler == null) {
            handler = new Handler();
        }

        startCapture();

        // This is a fallback on its own Handler, so recycleFloatViews clearing the handler field
        // does not cancel it. If after 200 ms the listener has counted fewer than five frames, it
        // captures at once. If the listener has already counted five, it leaves the capture to the
        // listener's next frame.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (captureCheckCount <= 4) {
                    captureCheckCount = 5;
                    if (imageListener != null && imageReader != null) {
                        imageListener = null;
                        imageReader.setOnImageAvailableListener(null, null);
                        captureImage();
                    }
                }
            }
        }, 200L);
    }

    /**
     * WrongConstant is suppressed because a PixelFormat constant is passed where ImageFormat is
     * expected. Any previous reader is closed first so each shot uses a fresh reader at the
     * current screen size.
     */
    @SuppressLint("WrongConstant")
    private void setupImageReader() {
        Point size = DisplayUtils.getScreenSize(ScreenRecorderApp.getInstance());
        screenWidth = size.x;
        screenHeight = size.y;

        if (imageReader != null) {
            try {
                imageReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageReader = null;
        }
        imageReader = ImageReader
                .newInstance(screenWidth, screenHeight,
                        PixelFormat.RGBA_8888, 2);
        imageListener = new ImageReader.OnImageAvailableListener() {

            @Override
            public void onImageAvailable(ImageReader reader) {
                // Overlays are removed again on every frame. The first five frames, with the count
                // going 0 to 4, are read and closed unused, and the next frame triggers
                // captureImage.
                recycleFloatViews();
                if (captureCheckCount <= 4) {
                    Image img = null;
                    try {
                        img = reader.acquireLatestImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (img != null) {
                        // Each discarded image is closed, because the reader holds at most two
                        // images and acquireLatestImage fails once that many are held.
                        try {
                            img.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    captureCheckCount++;
                } else {
                    // The listener is unregistered before capturing, so the fallback and later
                    // frames skip their capture.
                    if (imageListener != null && imageReader != null) {
                        imageListener = null;
                        imageReader.setOnImageAvailableListener(null, null);
                        captureImage();
                    }
                }
            }
        };
        imageReader.setOnImageAvailableListener(imageListener, null);
    }
}
