/*
 * Turns notification button clicks, delivered as broadcasts with fixed action strings, into app
 * commands: go home, open the tools window, start, pause, resume or stop a recording, take a
 * screenshot, or shut the app down. onReceive dispatches on the action, and most branches log an
 * analytics click, collapse the status bar panel and forward a command. Each recording helper
 * picks its target service the same way: isBitrateAuto() first, then isStereoAudio(), with
 * ScreenRecorderService as the fallback. That way a status query goes to the same service that
 * just got the command. register() adds one runtime registration per process for the same eight
 * actions.
 */
package com.welrolin.screenrecorder.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.RequestPermissionActivity;
import com.welrolin.screenrecorder.activities.SplashActivity;
import com.welrolin.screenrecorder.activities.StartRecordActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;
import com.welrolin.screenrecorder.recorder.basicmode.BasicScreenRecordService;
import com.welrolin.screenrecorder.services.FloatingFaceCamService;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.services.ScreenRecorderService;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.widget.ActivityStack;
import com.welrolin.screenrecorder.widget.CancelWindowView;
import com.welrolin.screenrecorder.widget.ToolsWindow;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

import unnamed.GoHomeEvent;
import unnamed.AppSettings;
import unnamed.Analytics;

/**
 * 私有广播接受器：用于从Notification接受点击事件
 */
public class SelfReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action would make the equals calls below throw, so such a broadcast is dropped at
        // once; every branch also needs the context.
        if (intent == null || intent.getAction() == null || context == null) {
            return;
        }
        // The home and tools actions are handled before the switch and return directly; an action
        // matching no case in the switch is ignored.
        if (intent.getAction().equals("Action83fZWwoB")) {
            goHome(context);
            return;
        }
        if (intent.getAction().equals("ActionGoTools")) {
            openTools(context);
            return;
        }
        switch (intent.getAction()) {
            //开始录制
            case "ActionRecorderStart":
                Analytics.trackClick("NotificationBarPage","StartRecord");
                collapseStatusBar(context);
                // Recording is only started when isMediaProjectionReady() returns false; otherwise
                // the click is logged and the panel collapsed but nothing else happens.
                if (!ScreenRecorderApp.getInstance().isMediaProjectionReady()){
                    startRecording(context);
                    queryRecorderStatus(context);
                }
                break;
            //继续录制
            case "ActionRecorderResume":
                Analytics.trackClick("NotificationBarPage","ResumeRecord");
                // The service command goes out first, then FloatingService is told about the
                // change, and the status query is sent last so it follows the command.
                resumeRecording(context);
                collapseStatusBar(context);
                FloatingService.startAction(context,"ACTION_RESUME_RECORD");
                queryRecorderStatus(context);
                break;
            //暂停录制
            case "ActionRecorderPause":
                Analytics.trackClick("NotificationBarPage","PauseRecord");
                pauseRecording(context);
                collapseStatusBar(context);
                FloatingService.startAction(context,"ACTION_PAUSE_RECORD");
                queryRecorderStatus(context);
                break;
            //结束录制
            case "ActionRecorderStop":
                Analytics.trackClick("NotificationBarPage","StopRecord");
                // When isBitrateAuto() is true, stopRecording only shows CancelWindowView and
                // sends no stop command, while FloatingService still gets ACTION_STOP_RECORD here.
                stopRecording(context);
                collapseStatusBar(context);
                FloatingService.startAction(context,"ACTION_STOP_RECORD");
                queryRecorderStatus(context);
                break;
            //截屏
            case "ActionScreenShot":
                Analytics.trackClick("NotificationBarPage","StartScreenShot");
                collapseStatusBar(context);
                startScreenShot(context);
                break;
            //关闭屏幕录制后台服务
            case "ActionCloseBackgroundRecorder":
                // Shutdown order: close the brush window if one exists, stop the face-cam service,
                // on Android 11 (R) and later also shut down the basic and live record services,
                // then stop the floating service and finally exit the app.
                ScreenRecorderApp.getInstance().setNightMode(true);
                Analytics.trackClick("NotificationBarPage","Exit");
                if (ScreenRecorderApp.getInstance().getBrushWindow() != null){
                    ScreenRecorderApp.getInstance().getBrushWindow().close();
                }
                FloatingFaceCamService.stopService(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    BasicScreenRecordService.shutdown(context);
                    LiveScreenRecordService.stopRecording(context);
                }
                FloatingService.stopFloatingService(context);
                exitApp(context);
                break;
        }
    }

    private void openTools(Context context) {
        // The tools window is shown before the panel collapse is requested, and the click is
        // logged last.
        ToolsWindow.showTools(context);
        collapseStatusBar(context);
        Analytics.trackClick("NotificationBarPage","Tools");
    }

    private void goHome(Context context) {
        // In landscape the request is only posted as a GoHomeEvent on the default EventBus, and no
        // activity is started here.
        if (ScreenRecorderApp.getInstance().isLandscape()){
            EventBus.getDefault().post(new GoHomeEvent());
        } else {
            // With no MainActivity on the stack the app is relaunched through SplashActivity;
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no task of its own.
            // Otherwise MainActivity is opened on tab 0.
            if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                Intent intent = new Intent(context, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                MainActivity.startWithTab(context, 0);
            }
        }
        collapseStatusBar(context);
        Analytics.trackClick("NotificationBarPage","Home");
    }

    /**
     * 开始截屏：延时后交给悬浮窗服务执行
     *
     * @param context Application
     */
    private void startScreenShot(final Context context) {
        if (context == null) {
            return;
        }
        // new Handler() binds to the looper of the calling thread, which is the main thread inside
        // onReceive; the action reaches FloatingService 500 ms after the panel collapse was
        // requested in onReceive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FloatingService.startAction(context,"ACTION_START_SHOT_FROM_NOTIFICATION");
            }
        },500);
    }

    /**
     * 退出APP
     *
     * @param context Application
     */
    private void exitApp(Context context) {
        //记录没有打开过相机
        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenCamera", false).apply();
        //记录没有打开过麦克
        ScreenRecorderApp.getInstance().setMicEnabled(false);

        // The camera and mic flags are reset before any activity work, so they hold on the early
        // return too. With no MainActivity alive only finishMainActivity runs; otherwise
        // MainActivity is first started with the "exit" extra and a new-task flag.
        if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
            finishMainActivity();
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        //设置参数、标识位
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("exit", true);
        context.startActivity(intent);
        finishMainActivity();
    }

    private void finishMainActivity() {
        ActivityStack.getInstance().finishOtherActivities(MainActivity.class);
    }

    /**
     * 查询录制状态
     *
     * @param context Application
     */
    private void queryRecorderStatus(Context context) {
        try {
            // Starting a service from a receiver can throw, for instance an IllegalStateException
            // when the system refuses a background start, so errors are logged rather than allowed
            // to crash the broadcast.
            if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
                LiveScreenRecordService.sendAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            } else if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            } else {
                ScreenRecorderService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }

    /**
     * 开始录制（检测权限），缺少权限时跳转 {@link RequestPermissionActivity}
     *
     * @param context Application
     */
    private void startRecording(Context context) {
        AppSettings.getInstance().setRecordFromNotification(true);
        // Both storage write and audio record permissions are required; missing either one opens
        // RequestPermissionActivity with 1 instead of starting. The notification-origin flag is
        // set before the check, so it holds on both paths.
        if (!PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ||!PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
            RequestPermissionActivity.start(context, 1);
        } else {
            if (context != null) {
                // After the record activity is started, FloatingService is told to recycle its
                // float view.
                StartRecordActivity.startRecording(context, 1);
                FloatingService.startAction(context,"ACTION_RECYCLE_FLOAT_VIEW");
            }
        }
    }

    private void pauseRecording(Context context) {
        try {
            // Same three-way routing as queryRecorderStatus, so the pause reaches the service that
            // the following status query will ask.
            if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
                LiveScreenRecordService.sendAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
            } else if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
            } else {
                ScreenRecorderService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }

    private void resumeRecording(Context context) {
        try {
            // Routed exactly like pauseRecording, only with the resume action.
            if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
                LiveScreenRecordService.sendAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
            } else if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
            } else {
                ScreenRecorderService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }

    private void stopRecording(Context context) {
        try {
            // Unlike pause and resume, the isBitrateAuto() branch sends no action to
            // LiveScreenRecordService and shows the cancel window instead.
            if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
                CancelWindowView.show(context);
            } else if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            } else {
                ScreenRecorderService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }

    /**
     * 收起通知栏面板；发送广播失败时通过反射调用StatusBarManager
     *
     * @param context Application
     */
    private static SelfReceiver registered;

    /**
     * Also listens at runtime for the notification's actions (besides the manifest entry), once per
     * process.
     */
    public static synchronized void register(Context context) {
        // The static field stops a second registration, and synchronized keeps two concurrent
        // callers from both passing the null check.
        if (registered != null) {
            return;
        }
        registered = new SelfReceiver();
        android.content.IntentFilter filter = new android.content.IntentFilter();
        for (String action : new String[]{"Action83fZWwoB", "ActionGoTools", "ActionRecorderStart", "ActionRecorderResume",
                "ActionRecorderPause", "ActionRecorderStop", "ActionScreenShot", "ActionCloseBackgroundRecorder"}) {
            filter.addAction(action);
        }
        // Context.RECEIVER_NOT_EXPORTED exists only from Android 13 (TIRAMISU), where it keeps
        // other apps from delivering these actions; older versions use the two-argument overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(registered, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(registered, filter);
        }
    }

    /**
     * First tries the ACTION_CLOSE_SYSTEM_DIALOGS broadcast, which can throw a SecurityException
     * on newer Android versions. Only then does it fall back to reflection on the "statusbar"
     * system service. Errors from the fallback are printed and swallowed.
     */
    public static void collapseStatusBar(Context context) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            Analytics.logException(e);
            Object service = context.getSystemService("statusbar");
            if (service == null) {
                return;
            }
            Class<?> statusbarManager = null;
            try {
                statusbarManager = Class.forName("android.app.StatusBarManager");
                Method collapse;
                // JELLY_BEAN is API 16: at or below it StatusBarManager offers collapse(), above
                // it collapsePanels().
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    collapse = statusbarManager.getMethod("collapse");
                } else {
                    collapse = statusbarManager.getMethod("collapsePanels");
                }
                collapse.setAccessible(true);
                collapse.invoke(service);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
