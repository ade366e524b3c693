/*
 * Drives the app under Robolectric from its launcher activity to the main screen and checks the
 * recordings tab against files placed in the save folder. Each launch walks the started-activity
 * queue. The first screen starts the splash, six simulated seconds on the main looper let the
 * splash start the main screen, and that intent is built into a fresh activity. The static launch,
 * layout and recording helpers are shared with the live test classes, so the preference writes and
 * waits here apply there too. Recordings are small placeholder files whose duration is registered
 * with the shadow metadata retriever.
 */
package com.welrolin.screenrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.ScreenRecorderService;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The launcher path: SplashBeforeActivity, SplashActivity, then the main screen's tabs, its recordings
 * tab read from the save folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLaunchTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting on the test's Application lets storage and audio permission checks pass with no
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // the app state keeps the first Application of a test run
        shadowOf((Application) ScreenRecorderApp.getAppContext()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Follows the activity that the given one started last, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the newest start from the shadow's queue; if the activity started nothing this is
        // null, and the next line throws before the class is compared.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views are laid out for the layout checks below.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    public static MainActivity launch() {
        return mainScreen().setup().get();
    }

    /** From the launcher to the main screen that the splash opens, before it is created. */
    static ActivityController<MainActivity> mainScreen() {
        // a repeat launch: the float-view guide was turned off before
        PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit()
                .putBoolean("DoNotShowFloatViewGuide", true).apply();
        // Unlike the line above, this goes to the current test's Application; both writes happen
        // before any screen is built, so the first screens already see them.
        PrefsUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("FirstShowMainGuide", false).apply();
        SplashBeforeActivity before = Robolectric.buildActivity(SplashBeforeActivity.class).setup().get();
        SplashActivity splash = follow(before, SplashActivity.class);
        // idleFor advances the paused main looper's clock and runs every task that falls due in
        // that window; the splash's start of the main screen must fall inside it or next is null.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Returned uncreated so a caller can change state before calling setup() itself.
        return Robolectric.buildActivity(MainActivity.class, next);
    }

    /**
     * The view shows with its whole rectangle inside its window, with a size and not cut by a
     * parent: a control the user can see and tap (a height above 0 alone passes a control laid
     * out below the screen or in a row of 0 px).
     */
    public static boolean insideWindow(View view) {
        // A hidden view, or one with zero width or height, fails before its position is read.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        android.graphics.Rect seen = new android.graphics.Rect();
        // Example: a 100 px tall button at y 1900 in a 1920 px root fails because 1900 + 100 >
        // 1920; the visible-rectangle check then catches clipping by a parent, which makes the
        // seen rectangle smaller than the view.
        return at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth()
                && at[1] + view.getHeight() <= root.getHeight() && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    /** Each view of these ids under the root lies inside its window; a failure names the id. */
    public static void assertInsideWindow(View root, int... ids) {
        for (int id : ids) {
            // The id's resource entry name is the failure message; an id not found under the root
            // gives null, and insideWindow throws on it.
            assertTrue(root.getResources().getResourceEntryName(id), insideWindow(root.findViewById(id)));
        }
    }

    /** Runs the main looper until the recordings list has loaded from storage. */
    private static View waitForList(MainActivity main) throws InterruptedException {
        // The page is read once, so the list checked is the one of the tab current at call time.
        View page = main.getCurrentPage().getView();
        // Up to 100 rounds of idle plus a real 50 ms sleep, about five seconds, let work on other
        // threads progress; if the bar never hides, the loop gives up without failing and the
        // caller's assertions decide.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (page.findViewById(R.id.loading_bar).getVisibility() != View.VISIBLE) break;
            Thread.sleep(50);
        }
        // One more idle runs whatever the load posted after the loading bar hid.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static boolean showsText(View view, String text) {
        // Substring match, so the name also matches inside a longer row title.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Depth-first over the children, returning on the first hit.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A 5 s recording in the save folder, as the platform's retriever reads it. */
    static File recording(String name) throws Exception {
        // The folder the app reads recordings from; it is created when absent, and the assert
        // fails if it can't be.
        File dir = new File(StorageUtils.getScreenCaptureDir());
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File video = new File(dir, name + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 1024 zero bytes: the content is never decoded, only the file's presence and its
            // registered metadata count.
            out.write(new byte[1024]);
        }
        // For this path the shadow retriever answers a duration of 5000 ms, so the app reads a 5 s
        // clip.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        return video;
    }

    @Test
    public void launcherReachesRecordingsOfTheSaveFolder() throws Exception {
        // Written before launch so the first scan of the folder finds it.
        recording("Rec_20260101");

        MainActivity main = launch();
        // A fresh launch opens on tab 0, the recordings tab.
        assertEquals(0, main.getCurrentTab());
        assertTrue(showsText(waitForList(main), "Rec_20260101"));
        // the other tabs show their pages
        for (int tab : new int[]{1, 3, 4}) {
            main.selectTab(tab);
            assertEquals(tab, main.getCurrentTab());
            assertNotNull(main.getCurrentPage().getView());
        }
    }

    @Test
    public void theRecordButtonStartsARecording() {
        MainActivity main = launch();
        // no capture running from an earlier test of the run (the app state is shared); clicks
        // closer than 1 s are dropped
        ScreenRecorderApp.getInstance().setMediaProjectionReady(false);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        main.getStartRecordImage().performClick();
        // Only the start of the record activity is checked; its own flow is not run.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartRecordActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFinishedRecordingShowsInTheVideosTab() throws Exception {
        MainActivity main = launch();
        // Baseline: the name is absent before its file exists, so the later match can only come
        // from the refresh.
        assertFalse(showsText(waitForList(main), "Rec_20260202"));

        File video = recording("Rec_20260202");
        // A freshly created service reports the finished file by its path, and a second of looper
        // time runs whatever that callback posted.
        Robolectric.buildService(ScreenRecorderService.class).create().get().onRecordFinished(video.getPath());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(showsText(waitForList(main), "Rec_20260202"));
    }

    @Test
    public void emptySaveFolderShowsTheEmptyList() throws Exception {
        MainActivity main = launch();
        View page = waitForList(main);
        // No file is written in this test, so the list shows its empty layout.
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_layout).getVisibility());
    }
}
