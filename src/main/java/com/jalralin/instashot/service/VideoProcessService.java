package com.jalralin.instashot.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The save process (":videoprocess"): runs the save whose parameters the editor stored, also on
 * after the editor's screens are gone, and reports to the screen that binds to it.
 */
public class VideoProcessService extends Service {
    private BaseVideoServiceHandler handler;
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Messenger hands every bound screen's messages to this handler.
        handler = new HardwareVideoServiceHandler(this);
        messenger = new Messenger(handler);
        handler.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Once the screen unbinds, the progress goes to the notification.
        handler.onClientGone();
        // false: a screen binding again gets no onRebind, so it becomes the client only through
        // its next start message.
        return false;
    }

    @Override
    public void onDestroy() {
        handler.onStop();
        super.onDestroy();
    }
}
