package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import java.time.Duration;

import androidx.fragment.app.Fragment;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.video.VideoSpeedFragment;
import com.jalralin.instashot.fragment.video.VideoSwapFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.welrolin.screenrecorder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The editor's clip jobs, from its start on a short recording: import, trim, cut, split,
 * reorder, delete, speed and volume, through the screen's tool menu and panels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorClipJobsTest {
    private static final long SECOND = 1_000_000L;
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity activity;
    private MediaClipManager clips;

    @Before
    public void openEditorOnARecording() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // the clip list is the app's one list: it starts empty in each test
        MediaClipManager.getInstance(RuntimeEnvironment.getApplication()).clearClips();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        String path = RuntimeEnvironment.getApplication().getCacheDir() + "/rec.mp4";
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        video.setLong(MediaFormat.KEY_DURATION, 4 * SECOND);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[64]);
        new java.io.File(path).getParentFile().mkdirs();
        try {
            new java.io.FileOutputStream(path).close();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("9DVwJxsn", path);
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        activity = controller.get();
        idle();
        clips = MediaClipManager.getInstance(activity);
    }

    @After
    public void closeEditor() {
        controller.pause().stop().destroy();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu ignores taps closer than 250 ms apart: the clock moves on until the panel opens. */
    private <T extends Fragment> T openPanel(int menuId, Class<T> panel) {
        Fragment fragment = null;
        for (int i = 0; i < 40 && fragment == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            activity.findViewById(menuId).performClick();
            idle();
            fragment = activity.getSupportFragmentManager().findFragmentByTag(panel.getName());
        }
        assertNotNull(panel.getSimpleName() + " opens", fragment);
        return panel.cast(fragment);
    }

    private static void drag(View root, int seekBarId, int value) {
        SeekBar bar = root.findViewById(seekBarId);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onProgressChanged(bar, value, true);
        listener.onStopTrackingTouch(bar);
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    @Test
    public void theRecordingIsImportedAsOneClip() {
        assertEquals(1, clips.size());
        assertEquals(4 * SECOND, clips.getClip(0).getDuration());
        assertEquals(4 * SECOND, clips.getTotalDuration());
    }

    @Test
    public void splitMakesTwoClipsAndTheTimelineFollows() {
        VideoTrimFragment panel = openPanel(R.id.menu_trim, VideoTrimFragment.class);
        click(panel.getView(), R.id.btn_split);
        drag(panel.getView(), R.id.seekbar_progress, 500);
        click(panel.getView(), R.id.btn_apply);

        assertEquals(2, clips.size());
        assertEquals(2 * SECOND, clips.getClip(0).getDuration(), 50_000);
        assertEquals(4 * SECOND, clips.getTotalDuration(), 50_000);
    }

    @Test
    public void trimKeepsThePartBetweenTheHandles() {
        VideoTrimFragment panel = openPanel(R.id.menu_trim, VideoTrimFragment.class);
        drag(panel.getView(), R.id.seekbar_start, 250);
        drag(panel.getView(), R.id.seekbar_end, 750);
        click(panel.getView(), R.id.btn_apply);

        assertEquals(1, clips.size());
        assertEquals(2 * SECOND, clips.getClip(0).getDuration(), 50_000);
    }

    @Test
    public void cutTakesOutThePartBetweenTheHandles() {
        VideoTrimFragment panel = openPanel(R.id.menu_trim, VideoTrimFragment.class);
        click(panel.getView(), R.id.btn_cut);
        drag(panel.getView(), R.id.seekbar_start, 250);
        drag(panel.getView(), R.id.seekbar_end, 500);
        click(panel.getView(), R.id.btn_apply);

        assertEquals(2, clips.size());
        assertEquals(3 * SECOND, clips.getTotalDuration(), 50_000);
    }

    @Test
    public void clipsAreReorderedAndDeleted() {
        VideoTrimFragment trim = openPanel(R.id.menu_trim, VideoTrimFragment.class);
        click(trim.getView(), R.id.btn_split);
        drag(trim.getView(), R.id.seekbar_progress, 250);
        click(trim.getView(), R.id.btn_apply);
        MediaClip first = clips.getClip(0);

        VideoSwapFragment panel = openPanel(R.id.menu_clips, VideoSwapFragment.class);
        panel.moveClip(0, 1);
        idle();
        assertTrue(clips.getClip(1) == first);

        click(panel.getView(), R.id.btn_delete);
        assertEquals(1, clips.size());
        assertEquals(first.getDuration(), clips.getTotalDuration());
    }

    @Test
    public void speedAndVolumeChangeTheSelectedClip() {
        VideoSpeedFragment speed = openPanel(R.id.menu_speed, VideoSpeedFragment.class);
        drag(speed.getView(), R.id.seekbar_speed, 150);
        click(speed.getView(), R.id.btn_apply);
        assertEquals(2f, clips.getClip(0).getSpeed(), 0.001f);
        assertEquals(2 * SECOND, clips.getTotalDuration(), 50_000);

        VideoSwapFragment panel = openPanel(R.id.menu_clips, VideoSwapFragment.class);
        drag(panel.getView(), R.id.seekbar_volume, 40);
        assertEquals(0.4f, clips.getClip(0).getVolume(), 0.001f);
    }
}
