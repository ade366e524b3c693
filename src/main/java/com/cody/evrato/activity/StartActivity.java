package com.cody.evrato.activity;

import android.app.Activity;
import android.content.Intent;

/** The start screen of the ads' start-up: when its setup has run, it enters the app. */
public class StartActivity extends Activity {
    /** Opens the app's own start screen and closes this one. */
    public void enterApp() {
        // Null when the package has no launcher activity. This screen is finished either way.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }

    /** Runs once the account is synced: enters the app if the start screen has not done so yet. */
    public static class AccountCallback implements Runnable {
        private final StartActivity startActivity;
        private final Activity activity;

        public AccountCallback(StartActivity startActivity, Activity activity) {
            this.startActivity = startActivity;
            this.activity = activity;
        }

        @Override
        public void run() {
            // If either screen is already finishing, nothing is started, so a late sync can't open
            // the app again.
            if (!startActivity.isFinishing() && !activity.isFinishing()) {
                startActivity.enterApp();
            }
        }
    }
}
