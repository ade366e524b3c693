/*
 * Counts live instances of every subclass; the counter rises before the base onCreate runs and
 * falls only after the base onDestroy completes, and lockOrientation pins portrait.
 */
package com.welrolin.screenrecorder.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public abstract class AppActivity extends BaseActivity2 {
    // Number of AppActivity instances currently alive
    public static int activityCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityCount++;

        super.onCreate(savedInstanceState);
    }

    protected void lockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        activityCount--;
    }
}
