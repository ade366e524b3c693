/*
 * Sits between a request and the capture. startRecording stores the action type in the intent, and
 * onCreate launches the system screen-capture consent. onActivityResult stores the projection
 * manager, the grant intent and the result code in ScreenRecorderApp, then starts either the
 * countdown service or the floating service's shot action. The activity finishes after any result.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.FloatCountDownService;
import com.welrolin.screenrecorder.services.FloatingService;

/**
 * Asks the system for the screen-capture grant, keeps it in the application, then starts the
 * countdown of a recording (action 1) or takes a screenshot (action 2).
 */
public class StartRecordActivity extends Activity {
    private static final String EXTRA_ACTION_TYPE = "StartRecordActivityActionType";
    private static final int REQUEST_CAPTURE = 1001;

    private int actionType;

    public static void startRecording(Context context, int actionType) {
        Intent intent = new Intent(context, StartRecordActivity.class);
        intent.putExtra(EXTRA_ACTION_TYPE, actionType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as 1. Any value other than 2 leads to a recording countdown.
        actionType = getIntent().getIntExtra(EXTRA_ACTION_TYPE, 1);
        // After a recreation the consent request is not launched again, so only one consent dialog
        // is opened for this screen.
        if (savedInstanceState == null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused or cancelled consent, or null data, skips all of this and the screen just
        // closes.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null) {
            ScreenRecorderApp app = ScreenRecorderApp.getInstance();
            app.setProjectionManager((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE));
            app.setProjectionIntent(data);
            // The application keeps the grant's result code under this name.
            app.setScreenDensity(resultCode);
            // The ready flag is set last, after the manager, intent and code are stored.
            app.setMediaProjectionReady(true);
            if (actionType == 2) {
                FloatingService.startAction(this, "ACTION_START_SHOT");
            } else {
                // The countdown service gets the result code and grant intent directly as well as
                // through the application.
                FloatCountDownService.start(this, resultCode, data);
            }
        }
        finish();
    }
}
