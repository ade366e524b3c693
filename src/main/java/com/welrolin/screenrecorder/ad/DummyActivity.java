package com.welrolin.screenrecorder.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A window-less activity that full-screen ads can be hosted by. The instance is kept while it
 * lives; launched with mode 0 it only warms up and closes at once.
 */
public class DummyActivity extends Activity {
    public static DummyActivity instance;

    public static void launch(Context context, int mode) {
        Intent intent = new Intent(context, DummyActivity.class);
        intent.putExtra("mode", mode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the mode check, so even a mode-0 launch holds the field until it is
        // destroyed.
        instance = this;
        if (getIntent().getIntExtra("mode", 0) == 0) {
            finish();
            // Suppresses the closing animation, so a warm-up launch is not seen.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already be in the field; only this one's own reference is cleared.
        if (instance == this) {
            instance = null;
        }
    }
}
