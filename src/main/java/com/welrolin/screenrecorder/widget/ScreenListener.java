/*
 * Passes screen-on, screen-off and user-present broadcasts to a single ScreenStateListener through
 * a process-wide singleton. The first getInstance call registers a ScreenBroadcastReceiver on the
 * application object. The receiver reads the listener from a static field it shares with the outer
 * class. unregister drops the receiver, the singleton and the listener together.
 */
package com.welrolin.screenrecorder.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

public class ScreenListener{

    public interface ScreenStateListener {
        void onScreenOn();
        void onScreenOff();
        void onUserPresent();
    }

    private Context context;
    private ScreenBroadcastReceiver screenReceiver;
    private static ScreenListener instance;
    /**
     * Static so the static nested receiver can reach it, and it holds one listener, so setting a
     * new one replaces the old one.
     */
    private static ScreenStateListener stateListener;

    public static ScreenListener getInstance() {
        if (instance == null)
            instance = new ScreenListener(ScreenRecorderApp.getInstance());
        return instance;
    }

	/**
	 * With a null context nothing is registered, and a later unregister does nothing because
	 * screenReceiver stays null.
	 */
	private ScreenListener(Context context) {

		if (context == null) return;
        this.context = context;
		screenReceiver = new ScreenBroadcastReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
		
		this.context.registerReceiver(screenReceiver, filter);
	}
	
	/**
	 * A null argument is ignored, so only unregister can clear the current listener.
	 */
	public void setStateListener(ScreenStateListener listener) {
        if (listener == null) return;
		stateListener = null;
        stateListener = listener;
	}
	
	/**
	 * This unregisters the receiver from the context and clears the static fields, so a later
	 * getInstance registers a fresh receiver.
	 */
	public void unregister() {
	    if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
            instance = null;
            stateListener = null;
        }
	}

	public static class ScreenBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		    // Broadcasts that arrive while no listener is set are dropped.
		    if (intent == null) return;

			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
			    if (stateListener != null)
			        stateListener.onScreenOn();

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			    if (stateListener != null) 
			    	stateListener.onScreenOff();

			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (stateListener != null)
                    stateListener.onUserPresent();
            }
		}
	}
}
