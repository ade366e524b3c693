/*
 * Quick Settings tile that starts or stops screen recording. Its local recordingState is refreshed
 * from the app's settings before each decision and replaced by FlagSet events posted on EventBus,
 * and its first flag chooses stop over start. Stops and status queries go to one of three
 * recording services, picked by the app's isBitrateAuto and isStereoAudio settings. A start passes
 * through a first-run splash or a permission request before StartRecordActivity.
 */
package com.welrolin.screenrecorder.services;

import android.annotation.TargetApi;
import android.preference.PreferenceManager;
import android.service.quicksettings.TileService;

import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.RequestPermissionActivity;
import com.welrolin.screenrecorder.activities.SplashBeforeActivity;
import com.welrolin.screenrecorder.activities.StartRecordActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;
import com.welrolin.screenrecorder.receivers.SelfReceiver;
import com.welrolin.screenrecorder.recorder.basicmode.BasicScreenRecordService;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.widget.ActivityStack;
import com.welrolin.screenrecorder.widget.CancelWindowView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppSettings;
import unnamed.Analytics;
import unnamed.FlagSet;

@TargetApi(android.os.Build.VERSION_CODES.N)
public class QuickScreenRecordSettingService extends TileService {

    /**
     * onUpdateRecordingState replaces the whole object, and syncRecordingState then overwrites its
     * flags in place.
     */
    private FlagSet recordingState = new FlagSet(false, false);

    /**
     * Millisecond timestamps used to debounce clicks and to ignore a stop within one second of
     * this tile starting a recording.
     */
    private long lastStartTime, lastClickTime;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private boolean isAppNotRunning() {
        return ScreenRecorderApp.getInstance() == null;
    }


    @Override
    public void onClick() {
        if (isAppNotRunning()) {
            MainActivity.startFromPage(this, "RestartApp");
            return;
        }

        ScreenRecorderApp.getInstance().setNightMode(false);
        SelfReceiver.register(ScreenRecorderApp.getInstance());

        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000L) return;

        syncRecordingState();

        // While a media projection is ready, a click can only stop recording, and only if the
        // first flag is set and more than a second has passed since the last start.
        if (ScreenRecorderApp.getInstance().isMediaProjectionReady()) {
            if (System.currentTimeMillis() - lastStartTime > 1000L && recordingState.getFirst()) {
                ScreenRecorderApp.getInstance().setMediaProjectionReady(false);
                stopRecording();
            }
            return;
        }


        if (recordingState.getFirst()) {
            stopRecording();
        } else {
            startRecording();
            lastStartTime = System.currentTimeMillis();
            // additional tracking
            Analytics.trackEvent("LaunchBar", "Record");
        }
        lastClickTime = now;
        // Written after startRecording returns, so the splash check there sees it unset until the
        // first click completes.
        PrefsUtils.getPrefs(this).edit().putBoolean("HaveClickQuickRecordBtn", true).apply();

    }

    @Override
    public void onStartListening() {
        queryRecordingStatus();
    }

    @Override
    public void onTileAdded() {
    }

    @Override
    public void onTileRemoved() {
    }

    @Override
    public void onStopListening() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingState(FlagSet recordingState1) {
        recordingState = recordingState1;
    }

    private void syncRecordingState() {
        if (ScreenRecorderApp.getInstance() == null)
            return;
        FlagSet settings = ScreenRecorderApp.getInstance().getSettings();
        if (settings == null)
            return;
        recordingState.setFirst(settings.getFirst());
        recordingState.setSecond(settings.getSecond());
    }

    private void queryRecordingStatus() {
        syncRecordingState();
        if (ScreenRecorderApp.getInstance() != null && recordingState.getFirst()) {
            // Uses the same service order as stopRecording: isBitrateAuto first, then
            // isStereoAudio, else the default ScreenRecorderService.
            if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
                LiveScreenRecordService.sendAction(this, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            } else if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(this, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            } else {
                ScreenRecorderService.startAction(this, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            }
        }
    }

    private void startRecording() {
        AppSettings.getInstance().setQuickRecordRequested(true);
        // Until the tile has been clicked once, and while saveSucsCount is not above zero, the
        // splash is shown and other activities are finished instead of recording.
        if (!PrefsUtils.getPrefs(this).getBoolean("HaveClickQuickRecordBtn", false)
                && PreferenceManager.getDefaultSharedPreferences(this).getInt("saveSucsCount", 0) <= 0) {
            SplashBeforeActivity.start(this);
            ActivityStack.getInstance().finishOtherActivities(SplashBeforeActivity.class);
            return;
        }

        // Both storage and audio permissions are required; otherwise a permission request activity
        // opens instead.
        if (!PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE")
                || !PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), "android.permission.RECORD_AUDIO")) {
            RequestPermissionActivity.start(ScreenRecorderApp.getInstance(), 1);
            return;
        }

        StartRecordActivity.startRecording(ScreenRecorderApp.getInstance(), 1);
    }

    private void stopRecording() {
        if (ScreenRecorderApp.getInstance() == null)
            return;

        // With isBitrateAuto the stop goes through CancelWindowView rather than a service action.
        if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
            CancelWindowView.show(ScreenRecorderApp.getInstance());
        } else {
            if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(ScreenRecorderApp.getInstance(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            } else {
                ScreenRecorderService.startAction(ScreenRecorderApp.getInstance(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            }
        }
    }
}
