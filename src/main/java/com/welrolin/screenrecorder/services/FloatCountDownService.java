/*
 * Shows a centered overlay with a counting-down number, then launches a recording service and
 * stops itself. start() stores the stereo-audio choice and starts this service with the capture
 * result code and data. onStartCommand saves that intent and shows the overlay. A main-looper
 * handler ticks every 1000 ms, decrementing remainingSeconds, updating the text and replaying the
 * animation. At zero it removes the overlay and starts BasicScreenRecordService or
 * ScreenRecorderService with the saved extras. Recording-state events received through EventBus
 * set isRecording, which blocks the overlay while a recording runs.
 */
package com.welrolin.screenrecorder.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.recorder.basicmode.BasicScreenRecordService;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.FlagSet;
import unnamed.OverlayPermissionHelper;
import unnamed.Analytics;

public class FloatCountDownService extends Service {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TextView countDownText;
    FrameLayout floatView;
    private Animation countDownAnimation;
    private boolean isViewAdded;
    private Handler handler;
    private int remainingSeconds;
    private Intent startIntent;
    private static boolean isStartRequested;
    private boolean isRecording;

    /**
     * The stereo-audio flag is read from the "BasicScreenRecorderMode" preference, falling back to
     * the HD mode setting, and later decides which recording service startRecording launches. A
     * failure to start the service is logged, not thrown.
     */
    public static void start(final Context context, int resultCode, Intent data) {
        ScreenRecorderApp.getInstance().setStereoAudio(
                PrefsUtils.getPreferences(context).getBoolean("BasicScreenRecorderMode", ScreenRecorderApp.getInstance().isHdMode()));

        isStartRequested = true;
        Intent intent = new Intent(context, FloatCountDownService.class);
        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
        intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
        intent.putExtras(data);
        try {
            context.startService(intent);
        } catch (final Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    private void startRecording(Intent intent) {
        if (!PrefsUtils.getPreferences(this).getBoolean("HideRecordFloatView", false))
            FloatingService.startAction(this, "ACTION_NORMAL");
        Intent intent2;
        // True launches BasicScreenRecordService, false launches ScreenRecorderService.
        if (ScreenRecorderApp.getInstance().isStereoAudio()) {
            intent2 = new Intent(this, BasicScreenRecordService.class);
        } else {
            intent2 = new Intent(this, ScreenRecorderService.class);
        }
        try {
            intent2.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
            // Copies every extra of the saved start intent, including the projection data, and
            // then replaces the result code with RESULT_OK.
            intent2.putExtras(intent);
            intent2.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", Activity.RESULT_OK);
            startService(intent2);
        } catch (final Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingState(FlagSet message) {
        // A null event counts as not recording.
        isRecording = message != null && message.getFirst();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // Android 8.0 and above requires TYPE_APPLICATION_OVERLAY for app overlays, so older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        // The overlay takes neither focus nor touches, so input goes to the windows below it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        countDownAnimation = AnimationUtils.loadAnimation(this, R.anim.count_down);
        // Keep the final animation state after the animation ends
        countDownAnimation.setFillAfter(true);
        loadCountdownSeconds();
        // Ticks run on the main looper, so they can update the overlay view directly. callback is
        // a field initializer, so it already exists when onCreate runs.
        handler = new Handler(getMainLooper(), callback);
    }

    private void loadCountdownSeconds() {
        // Preference values 1, 2 and 3 map to 3, 5 and 10 seconds. Any other value gives 0, which
        // still shows "0" for one tick: that tick makes it -1 and ends the countdown.
        int selectedMode = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt("CountdownBeforeStart", 1);
        if (selectedMode == 1) {
            remainingSeconds = 3;
        } else if (selectedMode == 2) {
            remainingSeconds = 5;
        } else if (selectedMode == 3) {
            remainingSeconds = 10;
        } else {
            remainingSeconds = 0;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startIntent = intent;
        isStartRequested = false;
        showFloatView();

        // The overlay is shown before this check. stopSelf then leads to onDestroy, which removes
        // the overlay and drops pending ticks.
        if (intent != null && intent.hasExtra("killSelf")) {
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimations();
        try {
            if (isViewAdded) {
                windowManager.removeViewImmediate(floatView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        floatView = null;
        isViewAdded = false;
        // Dropping queued ticks keeps a tick from running after the view and handler are released.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // Runs on every destroy, whether the countdown finished or was cut short.
        FloatingService.notifyRecordingStarted();
    }

    private void showFloatView() {
        if (OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
            // Without overlay permission, with a view already shown, or while recording, no tick
            // is queued, so startRecording is never reached from this call.
            if (!isViewAdded && !isRecording) {
                ScreenRecorderApp.getInstance().setMediaProjectionReady(true);
                floatView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.layout_float_menu_countdown, null);
                countDownText = floatView.findViewById(R.id.count_down_tv);
                countDownText.setText("" + remainingSeconds);
                countDownText.setTextColor(0xFF0091EA);
                windowManager.addView(floatView, layoutParams);
                isViewAdded = true;
                startCountDownAnimation();
                // Example with 3 seconds: "3" shows now, the ticks at 1 s and 2 s show "2" and
                // "1", and the tick at 3 s reaches 0 and starts recording.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    private void startCountDownAnimation() {
        if (countDownText != null) {
            // Clearing first restarts the animation from its beginning on each tick.
            countDownText.clearAnimation();
            countDownText.startAnimation(countDownAnimation);
        }
    }

    private void stopAnimations() {
        if (countDownText != null)
            countDownText.clearAnimation();
        if (countDownAnimation != null)
            countDownAnimation.cancel();
        countDownAnimation = null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                remainingSeconds--;
                if (remainingSeconds <= 0) {
                    handler.removeCallbacksAndMessages(null);
                    try {
                        if (isViewAdded) {
                            windowManager.removeViewImmediate(floatView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Because these steps sit in finally, recording starts and the service
                        // stops even if removing the view throws. The count is reloaded for any
                        // later start.
                        isViewAdded = false;
                        loadCountdownSeconds();
                        startRecording(startIntent);
                        stopSelf();
                    }
                } else {
                    if (countDownText != null) {
                        countDownText.setText(remainingSeconds + "");
                        startCountDownAnimation();
                    }
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which a plain
            // Handler leaves empty.
            return false;
        }
    };
}
