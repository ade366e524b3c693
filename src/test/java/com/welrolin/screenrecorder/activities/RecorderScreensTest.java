/*
 * Walks recorder screens from a launched main activity under Robolectric. Each screen is reached
 * by clicking views, and the test then asserts on the activity, dialog or popup that appears.
 * Before each test, setUp empties FileProvider's cached roots through reflection and grants
 * storage permissions on both application objects. The idle helper mixes looper time with real
 * sleeps because some work, such as reading the save folder, runs off the main thread; waitUntil
 * polls for those results. Tests prepare the device first with files, package manager entries for
 * other apps or storage state, and then launch on the tab they need.
 */
package com.welrolin.screenrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.live.LiveTestSupport;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;
import com.welrolin.screenrecorder.utils.StorageUtils;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Recorder screens reached from the launcher: permission dialog, screenshots tab, share, settings screens and guide. */
@RunWith(RobolectricTestRunner.class)
public class RecorderScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // as in a fresh process: FileProvider keeps the storage roots of the run's first test
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection and read with get(null).
        // Clearing the map drops the roots saved by an earlier test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        for (Application a : new Application[]{app, (Application) ScreenRecorderApp.getAppContext()}) {
            shadowOf(a).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private static void idle(long ms) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            // ms / 20 + 1 makes each of the 20 steps at least 1 ms. For 1000 that is 51 ms a step,
            // 1020 ms in all, plus 200 ms of real sleep for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(ms / 20 + 1, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Launcher, splash, then the main screen on the given tab. */
    private MainActivity launch(int tab) throws InterruptedException {
        MainActivity main = StartLaunchTest.launch();
        // Tab indexes as the tests use them: 0 holds the recordings list, 1 the screenshots, 4 the
        // settings.
        main.selectTab(tab);
        idle(1000);
        return main;
    }

    @Test
    public void screenshotsTabHidesTheEmptyViewOnceShotsLoad() throws Exception {
        File dir = new File(StorageUtils.getImageCaptureDir());
        // Passes whether the folder already existed or is created now.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Shot_20260101.png"))) {
            out.write(new byte[256]);
        }
        View page = launch(1).getCurrentPage().getView();
        // The shots load later, so the test waits for the empty view to hide instead of checking
        // once.
        assertTrue(LiveTestSupport.waitUntil(() -> page.findViewById(R.id.empty_layout).getVisibility() == View.GONE));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void microphoneAskedAgainAfterADenialShowsThePermissionDialog() throws Exception {
        MainActivity main = launch(4);
        View settings = main.getCurrentPage().getView();
        // first choice of a sound source: the system asks, and the user denies
        settings.findViewById(R.id.record_audio).performClick();
        // A short idle lets the sound source chooser appear before it is read.
        idle(100);
        View sources = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // All five rows of the chooser must lie inside the dialog's window.
        StartLaunchTest.assertInsideWindow(sources, R.id.mute_ll, R.id.microphone_ll, R.id.internal_ll, R.id.support_app_list_rl, R.id.cancel_view);
        sources.findViewById(R.id.microphone_ll).performClick();
        RequestPermissionActivity ask = StartLaunchTest.follow(main, RequestPermissionActivity.class);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with request code 5 and a denial, as the system would
        // after a refusal.
        ask.onRequestPermissionsResult(5, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ask.isFinishing());

        // asked again: the app's own dialog explains and offers the settings
        settings.findViewById(R.id.record_audio).performClick();
        // This time mute is chosen, and it still leads to RequestPermissionActivity, as follow
        // checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.mute_ll).performClick();
        StartLaunchTest.follow(main, RequestPermissionActivity.class);
        idle(500);
        // The explanation is a PopupWindow, not a Dialog, so it is found through the application's
        // shadow.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        View dialog = popup.getContentView();
        assertEquals(app.getString(R.string.request_audio_permission_tip), ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.desc2).getVisibility());
        assertEquals(app.getString(R.string.open_setting), ((TextView) dialog.findViewById(R.id.btn)).getText().toString());
    }

    @Test
    public void aRecordingSharedFromItsShareIconReachesTheChosenApp() throws Exception {
        // the phone's shared storage holds the public folders (the save folder is in Download)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File dir = new File(StorageUtils.getScreenCaptureDir());
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File video = new File(dir, "Rec_20260303.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        // A duration of 5000 ms is registered for the file, so the retriever reports a length for
        // its row.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // another app on the phone that takes videos
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.SendActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, new IntentFilter(Intent.ACTION_SEND, "video/*"));

        MainActivity main = launch(0);
        RecyclerView list = main.getCurrentPage().getView().findViewById(R.id.recycler_view);
        View[] row = new View[1];
        // the list is read from the save folder in the background
        assertTrue(LiveTestSupport.waitUntil(() -> {
            for (int i = 0; row[0] == null && i < list.getChildCount(); i++) {
                View share = list.getChildAt(i).findViewById(R.id.share_iv);
                // Only a visible share icon counts; rows without one are skipped.
                if (share != null && share.getVisibility() == View.VISIBLE) row[0] = share;
            }
            return row[0] != null;
        }));
        row[0].performClick();
        SceneShareActivity sheet = StartLaunchTest.follow(main, SceneShareActivity.class);
        idle(1500);
        // The share sheet shows a dialog whose content view's first child is the target list.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        RecyclerView targets = (RecyclerView) content.getChildAt(0);
        assertEquals(1, targets.getChildCount());
        targets.getChildAt(0).performClick();
        Intent sent = shadowOf(sheet).getNextStartedActivity();
        assertEquals(mail, sent.getComponent());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opening the EXTRA_STREAM uri through the content resolver reads the file back; 1024
        // bytes available means it points at the recording written above.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(1024, in.available());
        }
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void aLogRecordedFromSettingsIsMailedToSupport() throws Exception {
        MainActivity main = launch(4);
        main.getCurrentPage().getView().findViewById(R.id.debug_log_rl).performClick();
        LogReportActivity report = StartLaunchTest.follow(main, LogReportActivity.class);
        report.findViewById(R.id.start_tv).performClick();
        idle(600);
        report.findViewById(R.id.stop_rl).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, so the recipient and
        // attachment are read from the inner one.
        Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri log = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        try (InputStream in = app.getContentResolver().openInputStream(log)) {
            // The attached log must begin with the package name followed by " log".
            assertTrue(new String(in.readAllBytes(), "UTF-8").startsWith(app.getPackageName() + " log"));
        }
        idle(600);
        // After the second wait the start button is enabled again, so a new log can be recorded.
        assertTrue(report.findViewById(R.id.start_tv).isEnabled());
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given string.
     * For a view that is not a group, the loop ends at once because the instanceof test fails.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void settingsRowsOpenThePolicyTheSoundAppsTheShowTapsGuideAndTheSaveLocation() throws Exception {
        // the phone: its storage mounted, and a game that lets its sound be recorded
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory("").getParentFile(), Environment.MEDIA_MOUNTED);
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN plus LAUNCHER filter makes the game a launchable app, which the sound apps list
        // is then checked to name.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

        MainActivity main = launch(4);
        View settings = main.getCurrentPage().getView();
        settings.findViewById(R.id.policy_tv).performClick();
        assertTrue(showsText(StartLaunchTest.follow(main, SettingWebViewActivity.class).getWindow().getDecorView(), app.getString(R.string.policy)));

        settings.findViewById(R.id.enable_capture_audio_list_rl).performClick();
        InternalAudioListActivity apps = StartLaunchTest.follow(main, InternalAudioListActivity.class);
        idle(500);
        // The list is searched for the game's package name shown as text.
        assertTrue(showsText(apps.getWindow().getDecorView(), "com.example.game"));

        // the show-taps guide: its part on turning developer options on unfolds from its header
        settings.findViewById(R.id.show_touch_rl).performClick();
        ShowTouchGuideActivity guide = StartLaunchTest.follow(main, ShowTouchGuideActivity.class);
        assertTrue(StartLaunchTest.insideWindow(guide.findViewById(R.id.yes_unfold_ll)));
        assertTrue(StartLaunchTest.insideWindow(guide.findViewById(R.id.no_unfold_ll)));
        // Clicking the "no" header unfolds the part whose example text must then be shown and
        // mention the build number string.
        guide.findViewById(R.id.no_unfold_ll).performClick();
        assertTrue(guide.findViewById(R.id.general_example_tv).isShown());
        assertTrue(((TextView) guide.findViewById(R.id.general_example_tv)).getText().toString().contains(app.getString(R.string.build_number)));

        // A custom folder that does not exist on the device; the save location dialog must still
        // list the internal option first.
        StorageUtils.setCustomDir("/storage/gone");
        settings.findViewById(R.id.save_location_rl).performClick();
        AlertDialog saveTo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.internal), saveTo.getListView().getAdapter().getItem(0));
        // Choosing internal clears the custom folder, so getCustomDir returns null.
        shadowOf(saveTo.getListView()).performItemClick(0);
        assertNull(StorageUtils.getCustomDir());
    }
}
