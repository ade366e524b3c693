/*
 * An end-to-end Robolectric run of the editor's picker. Two empty files get durations through
 * ShadowMediaExtractor and rows in a fake media store. The editor's add menu opens
 * VideoSelectionFragment, and the test polls until its wall page shows both cells. It then taps
 * the cells, confirms, and polls the clip manager. The clip managers are singletons and
 * FakeMediaStore.VIDEOS is static, so all of them are cleared first.
 */
package com.jalralin.appwall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.welrolin.screenrecorder.R;
import com.zenvafen.filepicker.StoreMediaPickerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.FragmentHelper;

/** In the editor's media picker two videos are tapped, then confirmed: both join the clip list, in the order tapped. */
@RunWith(RobolectricTestRunner.class)
public class StorePickerMultiSelectTest {
    /**
     * Durations are in microseconds, the unit of MediaFormat.KEY_DURATION.
     */
    private static final long SECOND = 1_000_000L;

    @Test
    public void twoPickedVideosReachTheEditorInTheOrderPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // The singletons may still hold clips from an earlier test in the same JVM.
        MediaClipManager.getInstance(app).clearClips();
        AudioClipManager.getInstance(app).clearClips();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String a = makeVideo(app, "a.mp4", 2 * SECOND);
        String b = makeVideo(app, "b.mp4", 3 * SECOND);
        StoreMediaPickerTest.FakeMediaStore.VIDEOS.clear();
        StoreMediaPickerTest.FakeMediaStore.VIDEOS.add(new Object[]{1L, a, 200L}); // newest first: a, then b
        StoreMediaPickerTest.FakeMediaStore.VIDEOS.add(new Object[]{2L, b, 100L});
        // Picker queries on the MediaStore authority now reach the fake provider and its VIDEOS
        // list.
        Robolectric.setupContentProvider(StoreMediaPickerTest.FakeMediaStore.class, MediaStore.AUTHORITY);

        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        // Runs the work that activity setup posted to the main looper before the menu is tapped.
        idle();
        activity.findViewById(R.id.menu_add).performClick();

        RecyclerView wall = null;
        // Polls for up to 300 rounds of 10 ms. The picker and its wall page are added later, and
        // the page's view may not exist yet, so both are looked up again on every round.
        for (int i = 0; i < 300 && (wall == null || wall.getChildCount() < 2); i++) {
            sleepAndIdle();
            VideoSelectionFragment picker = (VideoSelectionFragment) FragmentHelper.findFragment(activity, VideoSelectionFragment.class);
            VideoWallFragment page = picker == null ? null : (VideoWallFragment) picker.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof VideoWallFragment).findFirst().orElse(null);
            wall = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.wallRecyclerView);
        }
        assertNotNull(wall);
        assertEquals(2, wall.getChildCount());

        // b is tapped first, then a
        tap(wall, wall.getChildAt(1));
        // Roughly 500 ms of sleep and idle after each tap lets the selection finish its background
        // work.
        waitForWorker();
        tap(wall, wall.getChildAt(0));
        waitForWorker();
        // Confirms the picked videos and hands them to the editor.
        activity.findViewById(R.id.applySelectVideo).performClick();
        MediaClipManager clips = MediaClipManager.getInstance(activity);
        // Clips are added later, so the test polls until both have arrived.
        for (int i = 0; i < 300 && clips.size() < 2; i++) {
            sleepAndIdle();
        }

        assertEquals(2, clips.size());
        // Clip order follows the taps (b first), not the wall order (a first).
        assertEquals(b, clips.getClip(0).getVideoClip().getPath());
        assertEquals(a, clips.getClip(1).getVideoClip().getPath());
        // 2 s + 3 s = 5 s, in microseconds.
        assertEquals(5 * SECOND, clips.getTotalDuration());
    }

    /**
     * Creates an empty file so the path exists, then registers a track for it with the shadow
     * extractor. The track gives the picker and the editor a 1280×720 format with the given
     * duration.
     */
    private static String makeVideo(Application app, String name, long durationUs) throws Exception {
        File file = new File(app.getExternalFilesDir(null), "Movies/" + name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        video.setLong(MediaFormat.KEY_DURATION, durationUs);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), video, new byte[64]);
        return file.getAbsolutePath();
    }

    /** A finger down and up on the cell, as the wall's touch listener reads a tap. */
    private static void tap(RecyclerView wall, View cell) {
        // A cell's left and top are relative to the wall, so the centre is already in the wall's
        // coordinates, as dispatchTouchEvent needs.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share down time t, and the up follows 50 ms later at the same spot.
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void waitForWorker() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            sleepAndIdle();
        }
    }

    private static void sleepAndIdle() throws InterruptedException {
        // The real sleep gives background threads time to run. idle then drains what they posted
        // to the main looper.
        Thread.sleep(10);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
