package com.welrolin.screenrecorder.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The rewarded unlock grants the feature only once the rewarded video has played. */
@RunWith(RobolectricTestRunner.class)
public class AdsUnlockTest {
    private int unlocked;

    @Test
    public void featureUnlocksOnlyAfterTheReward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnlockAdController controller = new UnlockAdController(activity, () -> unlocked++, 0);
        controller.setPlacement("Brush");
        controller.onFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the rewarded video is loaded and playing, the feature still locked
        assertEquals(0, unlocked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, unlocked);
        controller.destroy();
    }

    @Test
    public void offlineTheUnlockShowsItsFailedDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UnlockAdController controller = new UnlockAdController(activity, () -> unlocked++, 0);
        controller.setPlacement("Brush");
        controller.onFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(activity.getString(R.string.unlock_failed_to_load_desc),
                ((TextView) failed.findViewById(R.id.middle)).getText().toString());
        assertEquals(0, unlocked);
        controller.destroy();
    }
}
