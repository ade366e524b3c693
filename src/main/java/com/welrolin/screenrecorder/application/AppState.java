package com.welrolin.screenrecorder.application;

import android.content.Context;
import android.os.CountDownTimer;

/**
 * State of the running app that the screenshot result popup leaves behind: the timer waiting to
 * show the next screen, whether the default storage is used and was applied, and whether a share
 * was launched from the popup.
 */
public class AppState {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AppState INSTANCE = new AppState();

    private CountDownTimer pendingTimer;
    private boolean useDefaultStorage;
    private boolean defaultStorageApplied;
    private boolean shareLaunched;

    public static AppState getInstance() {
        return INSTANCE;
    }

    /**
     * Static: the application context is available without the instance.
     */
    public static Context getContext() {
        return ScreenRecorderApp.getAppContext();
    }

    public CountDownTimer getPendingTimer() {
        return pendingTimer;
    }

    public void setUseDefaultStorage(boolean useDefaultStorage) {
        this.useDefaultStorage = useDefaultStorage;
    }

    public void setDefaultStorageApplied(boolean defaultStorageApplied) {
        this.defaultStorageApplied = defaultStorageApplied;
    }

    public void setShareLaunched(boolean shareLaunched) {
        this.shareLaunched = shareLaunched;
    }
}
