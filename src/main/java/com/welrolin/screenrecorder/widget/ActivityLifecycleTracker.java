/*
 * Keeps app-wide state in step with the activity lifecycle. Each created activity is pushed into
 * the ActivityStack singleton, which the tracker later uses to finish leftover helper screens.
 * Resuming or destroying the playback and gallery screens switches the app's camera flag, resuming
 * the video editor sets landscape mode, and pausing a finishing playback screen may open the
 * rating screen. A started-activity counter tells when the last visible activity stops, and that
 * moment triggers the background cleanup.
 */
package com.welrolin.screenrecorder.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalralin.instashot.VideoEditActivity;
import com.welrolin.screenrecorder.activities.AudioOccupiedActivity;
import com.welrolin.screenrecorder.activities.GalleryActivity;
import com.welrolin.screenrecorder.activities.QuickRecordGuideActivity;
import com.welrolin.screenrecorder.activities.RateActivity;
import com.welrolin.screenrecorder.activities.RecordErrorActivity;
import com.welrolin.screenrecorder.activities.RequestPermissionActivity;
import com.welrolin.screenrecorder.activities.StartRecordActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.sdk.screen.StartYouTubeLiveScreenActivity;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.srvideoplay.FullScreenActivity;
import com.welrolin.screenrecorder.utils.RateHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private List<WeakReference<Activity>> activities = new ArrayList<>();
	/**
	 * Counts activities between onActivityStarted and onActivityStopped, so zero means none of
	 * them is visible.
	 */
	private int startedActivityCount;
	private boolean floatingServiceStarted;

    /**
     * This is the only place that feeds ActivityStack, so it holds activities in the order they
     * were created.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.getInstance().pushActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // When the playback or gallery screen is torn down, the camera flag is turned off and the
        // floating service resyncs its record state.
        if (activity != null && (activity instanceof FullScreenActivity || activity instanceof GalleryActivity)) {
            ScreenRecorderApp.getInstance().setCameraEnabled(false);
        }
        if (activity != null && (activity instanceof FullScreenActivity || activity instanceof GalleryActivity)
                && !floatingServiceStarted) {
            FloatingService.syncRecordState();
            floatingServiceStarted = true;
        }
        floatingServiceStarted = false;
    }

    /**
     * Only a FullScreenActivity that is finishing can open the rate screen, and a prompt value
     * other than 1 or 2 shows nothing.
     */
    @Override
    public void onActivityPaused(Activity activity) {

        if (activity instanceof FullScreenActivity && activity.isFinishing()) {
            int prompt = RateHelper.getRatePrompt(activity, false);
            if (prompt == 1 || prompt == 2){
                RateActivity.start(activity, prompt);
            }
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof FullScreenActivity || activity instanceof GalleryActivity) {
            ScreenRecorderApp.getInstance().setCameraEnabled(false);
        }

        // Every resume rewrites the landscape flag, so it is true only while VideoEditActivity is
        // in the foreground.
        if (activity instanceof VideoEditActivity) {
            ScreenRecorderApp.getInstance().setLandscape(true);
        } else {
            ScreenRecorderApp.getInstance().setLandscape(false);
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
		startedActivityCount += 1;
        int count = startedActivityCount;
	}

    @Override
    public void onActivityStopped(Activity activity) {
		startedActivityCount -= 1;
		
		// Example: A starts (1), B starts (2), A stops (1), B stops (0), so the cleanup runs with
		// B as the activity.
		if (startedActivityCount == 0) {

			// The camera flag comes back on only when the app went to the background from the
			// playback or gallery screen.
			if (activity instanceof FullScreenActivity || activity instanceof GalleryActivity) {
		        ScreenRecorderApp.getInstance().setCameraEnabled(true);
		        FloatingService.syncRecordState();
		    }

            // These are helper screens that should not outlive the app going to the background,
            // and the live screen is added only when live is enabled.
            List<Class<?>> classes = new ArrayList<>();
            classes.add(RequestPermissionActivity.class);
            classes.add(QuickRecordGuideActivity.class);
            classes.add(AudioOccupiedActivity.class);
            classes.add(RecordErrorActivity.class);
            if (ScreenRecorderApp.getInstance().isLiveEnabled()) {
                classes.add(StartYouTubeLiveScreenActivity.class);
            }
			ActivityStack.getInstance().finishActivities(classes);

			// If the start screen is left before media projection is ready, the floating service
			// resyncs its record state.
			if (activity instanceof StartRecordActivity && !ScreenRecorderApp.getInstance().isMediaProjectionReady()) { 
				FloatingService.syncRecordState();
			}
		}
	}

}
