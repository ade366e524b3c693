/*
 * Checks how MainActivity reacts to the intents that open it. startWithTab, called from the
 * application rather than an activity, must add FLAG_ACTIVITY_NEW_TASK and land on the requested
 * tab, and a later intent for tab 2 shows tab 0. An "exit" extra finishes the screen at once.
 */
package com.welrolin.screenrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen as other screens and the notification open it. */
@RunWith(RobolectricTestRunner.class)
public class StartMainScreenTest {

    /**
     * setup() drives the activity through create, start and resume with this intent already set,
     * so its extras are read as on a real launch.
     */
    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startWithTabFromOutsideAnActivityOpensThatTab() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.startWithTab(app, 4);
        // The shadow only records the start; getNextStartedActivity removes that recorded intent
        // from its queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MainActivity main = open(intent);
        assertEquals(4, main.getCurrentTab());

        // slot 2 is the record button, not a page: the recordings show instead
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("tab", 2));
        assertEquals(0, main.getCurrentTab());
    }

    @Test
    public void exitFromTheNotificationClosesTheMainScreen() {
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("exit", true));
        assertTrue(main.isFinishing());
    }
}
