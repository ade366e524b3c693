package com.welrolin.screenrecorder.iab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
