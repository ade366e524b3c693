/*
 * Robolectric tests drive the rating dialog in two ways: directly through RateManager on a plain
 * Activity, and through the app's own flow, where a finished recording opens a result card whose
 * close starts RateActivity. Star clicks are checked against the title, tip and button texts they
 * set. The rate button's outcome is read either from the intents the application started or from a
 * second dialog that replaces the first. A shared callback writes each event into events as a
 * string, so the assertions can check which callbacks fired. Tests that need the app's own setup
 * replace the plain Application with XRecorderApplication.
 */
package com.obrobex.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.RateActivity;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.ScreenRecorderService;
import com.welrolin.screenrecorder.utils.RateHelper;
import com.welrolin.screenrecorder.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.RateCallback;
import unnamed.RateConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GuidesRateDialogTest {
    /**
     * JUnit makes a new instance of the test class for each test method, so this list starts empty
     * in every test.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * logEvent stores the action and the label joined by a colon, for example Feedback:Show. The
     * other callbacks store a fixed word, and onDismiss appends the dialog type to its word.
     */
    private final RateCallback callback = new RateCallback() {
        public void logEvent(String category, String action, String label) { events.add(action + ":" + label); }
        public void onCancel(int dialogType) { events.add("cancel"); }
        public void onDismiss(int dialogType) { events.add("dismiss" + dialogType); }
        public void onReview() { events.add("review"); }
        public void onFeedback() { events.add("feedback"); }
        // Throwing here, instead of recording the event, makes any error reported through the
        // callback fail the running test at once.
        public void onError(Exception e) { throw new AssertionError(e); }
    };

    /**
     * Sets an AppCompat light theme on the activity, then shows the dialog with a default
     * RateConfig. It returns the newest dialog Robolectric has recorded, which is the one just
     * shown.
     */
    private Dialog show(Activity activity) {
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        RateManager.getInstance().showRateDialog(activity, new RateConfig(), callback);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The id must name a TextView inside the dialog, or the lookup or the cast fails the test.
     */
    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    @Config(application = com.welrolin.screenrecorder.application.XRecorderApplication.class)
    public void rateActivityShowsTheRateDialog() {
        // The test only checks that the activity shows a dialog under type 2 and that five stars
        // enable the rate button.
        Intent intent = new Intent().putExtra("rateDialogType", 2);
        Robolectric.buildActivity(com.welrolin.screenrecorder.activities.RateActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_star_5).performClick();
        assertTrue(dialog.findViewById(R.id.lib_rate_button).isEnabled());
    }

    @Test
    @Config(application = com.welrolin.screenrecorder.application.XRecorderApplication.class)
    public void afterASaveClosingTheResultAsksForARatingAndFiveStarsOpenTheStoreOnce() throws Exception {
        // Saves a recording and closes its result card; the close must make RateActivity the next
        // activity the application started.
        MainActivity main = StartLaunchTest.launch();
        ActivityController<RecordResultDialogActivity> result = resultCardOfASave(main, "Rec_rate.mp4");
        result.get().findViewById(com.welrolin.screenrecorder.R.id.close_iv).performClick();
        result.pause().stop().destroy();

        Intent rate = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
        RateActivity rateScreen = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_star_5).performClick();
        dialog.findViewById(R.id.lib_rate_button).performClick();
        // Runs any work the rate button posted to the main looper before the started activities
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> opened = new ArrayList<>();
        Intent next;
        // Drains every started intent, so the assertion below proves exactly one was opened: the
        // market page for this package.
        while ((next = shadowOf(main.getApplication()).getNextStartedActivity()) != null) {
            opened.add(next.getDataString());
        }
        assertEquals(java.util.Collections.singletonList("market://details?id=" + main.getPackageName()), opened);
        assertTrue(rateScreen.isFinishing());
        // rated: no prompt after the next save
        assertEquals(-1, RateHelper.decideRatePrompt(main, true, false));
    }

    @Test
    @Config(application = com.welrolin.screenrecorder.application.XRecorderApplication.class)
    public void aTurnOfThePhoneAfterASaveKeepsTheResultAndItsRatingDue() throws Exception {
        // not rated yet (the app state keeps the preferences of the run's first application)
        PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).edit()
                .remove("hasRated").remove("showRateCount").remove("saveSucsCountForRate").apply();
        // The preferences were cleared just above, so the prompt checked at the end is due from a
        // fresh state and not left over from the earlier test.
        MainActivity main = StartLaunchTest.launch();
        ActivityController<RecordResultDialogActivity> result = resultCardOfASave(main, "Rec_turn.mp4");

        // the phone turns: the card is made again, nothing opens over it, and its close still asks
        result.recreate();
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
        assertTrue(StartLaunchTest.insideWindow(result.get().findViewById(com.welrolin.screenrecorder.R.id.close_iv)));
        // decideRatePrompt returns -1 when no prompt is due, as the earlier test shows after
        // rating, so a positive value means a prompt would still be shown.
        assertTrue(RateHelper.decideRatePrompt(result.get(), false, false) > 0);
    }

    /** A recording named {@code name} is saved; the result card that the service opens. */
    private static ActivityController<RecordResultDialogActivity> resultCardOfASave(MainActivity main, String name) throws Exception {
        // Creates an empty file in the capture directory, so the service is given a path that
        // exists. mkdirs also covers a directory that is not there yet.
        File video = new File(StorageUtils.getScreenCaptureDir(), name);
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        // onRecordFinished is called on a service that has only been created. The result card's
        // intent is then the next activity the application started.
        Robolectric.buildService(ScreenRecorderService.class).create().get().onRecordFinished(video.getPath());
        Intent resultIntent = shadowOf(main.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(RecordResultDialogActivity.class, resultIntent).setup();
    }

    @Test
    public void fiveStarsOpenTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = show(activity);
        assertTrue(dialog.isShowing());
        // Showing the dialog logs a Show event through logEvent before any star is clicked.
        assertTrue(events.contains("Show:"));
        dialog.findViewById(R.id.rate_star_5).performClick();
        // Five stars set the liked title and turn the button into the go-to-market button.
        // Clicking it starts the market link for this package and fires onReview.
        assertEquals(activity.getString(R.string.lib_rate_like_you), text(dialog, R.id.rate_result_title));
        assertEquals(activity.getString(R.string.lib_rate_btn_go_market), text(dialog, R.id.lib_rate_button));
        dialog.findViewById(R.id.lib_rate_button).performClick();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(events.contains("review"));
    }

    @Test
    public void lowRatingStepsDownOnReclickAndLeadsToFeedback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = show(activity);
        dialog.findViewById(R.id.rate_star_3).performClick();
        // Three stars give the oh-no title and the leave-feedback tip.
        assertEquals(activity.getString(R.string.lib_rate_oh_no), text(dialog, R.id.rate_result_title));
        assertEquals(activity.getString(R.string.lib_rate_leave_feedback), text(dialog, R.id.rate_result_tip));
        // the highest star clicked again steps the rating down: 3 -> 2 -> 1 -> 0 disables the button
        dialog.findViewById(R.id.rate_star_3).performClick();
        dialog.findViewById(R.id.rate_star_2).performClick();
        dialog.findViewById(R.id.rate_star_1).performClick();
        assertTrue(!dialog.findViewById(R.id.lib_rate_button).isEnabled());
        // four stars: thanks, but still the feedback path
        dialog.findViewById(R.id.rate_star_4).performClick();
        assertEquals(activity.getString(R.string.lib_rate_thanks_feedback), text(dialog, R.id.rate_result_tip));
        dialog.findViewById(R.id.lib_rate_button).performClick();
        // The feedback button opens a second, different dialog. After that, getType reports 2 and
        // a Feedback:Show event has been logged.
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, feedback);
        assertTrue(feedback.isShowing());
        assertEquals(2, RateManager.getInstance().getType());
        assertTrue(events.contains("Feedback:Show"));
    }
}
