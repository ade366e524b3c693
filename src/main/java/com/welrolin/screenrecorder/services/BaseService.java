/*
 * Tracks, in process-wide static flags, whether each of four service kinds is running. The
 * lifecycle callbacks set the flag for the current instance's runtime type to true on create and
 * on every start, and to false on destroy. Subclasses read the flags through isServiceActive.
 */
package com.welrolin.screenrecorder.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;
import com.welrolin.screenrecorder.recorder.basicmode.BasicScreenRecordService;

public class BaseService extends Service {
    private static boolean screenRecorderActive, basicRecorderActive, liveRecorderActive, floatingActive;

    // 11: screen recorder, 12: basic recorder, 13: live recorder, 10: floating window
    protected static boolean isServiceActive(int flag) {
        // Any flag outside the four listed values falls through and reports false.
        boolean ret = false;

        if (flag == 11)
            ret = screenRecorderActive;
        else if (flag == 12)
            ret = basicRecorderActive;
        else if (flag == 13)
            ret = liveRecorderActive;
        else if (flag == 10)
            ret = floatingActive;

        return ret;
    }

    protected static void setServiceActive(Context context, boolean active) {
        // The flag is chosen by the runtime type of the context, so a context of none of these
        // four types changes nothing.
        if (context instanceof ScreenRecorderService)
            screenRecorderActive = active;
        else if (context instanceof BasicScreenRecordService)
            basicRecorderActive = active;
        else if (context instanceof LiveScreenRecordService)
            liveRecorderActive = active;
        else if (context instanceof FloatingService)
            floatingActive = active;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setServiceActive(this, true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setServiceActive(this, true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setServiceActive(this, false);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only through start requests.
        return null;
    }
}
