/*
 * Opens VideoEditActivity on a fake 4 s recording and checks the clip list after each editing job
 * done through the editor's own menu buttons, panels and seek bars. Video files are registered
 * with Robolectric's shadow extractor, so the editor reads a 1280x720 track of a chosen length
 * from an empty file. MediaClipManager and AudioClipManager are shared instances, so each test
 * clears them before the activity starts, and the activity is destroyed after it. The helpers idle
 * the main looper after each tap and move its clock on between menu taps, so the menu's tap guard
 * lets them through.
 */
package com.jalralin.instashot;

import static com.jalralin.instashot.fragment.video.EditorMediaScreens.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import androidx.fragment.app.Fragment;

import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.fragment.video.VideoSpeedFragment;
import com.jalralin.instashot.fragment.video.VideoSwapFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.track.seekbar.CellInfo;
import com.jalralin.track.seekbar.SeekBarAdapter;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.jalralin.utils.TimeFormatUtils;
import com.welrolin.screenrecorder.R;

import unnamed.FragmentRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * The editor's clip jobs, from its start on a short recording: import, trim, cut, split,
 * reorder, delete, speed and volume, through the screen's tool menu and panels.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorClipJobsTest {
    /**
     * Microseconds in one second: clip durations are in microseconds, so 4 * SECOND is a 4 s clip
     * and the 50_000 tolerances below are 50 ms.
     */
    private static final long SECOND = 1_000_000L;
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity activity;
    private MediaClipManager clips;

    @Before
    public void openEditorOnARecording() {
        // Set up before the managers and the activity are touched, since they are built on the
        // app-wide context.
        AppContext.init(RuntimeEnvironment.getApplication());
        // the clip and sound lists are the app's one lists: they start empty in each test
        MediaClipManager.getInstance(RuntimeEnvironment.getApplication()).clearClips();
        AudioClipManager.getInstance(RuntimeEnvironment.getApplication()).clearClips();
        // A 4 s recording: the drag positions in the trim and cut tests are read against this
        // length.
        String path = makeVideo("rec.mp4", 4 * SECOND);

        // The recording's path goes in under the extra key the editor reads when it starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("9DVwJxsn", path);
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        activity = controller.get();
        clips = MediaClipManager.getInstance(activity);
        // the file is read on a worker thread; the clip is added on the main thread
        for (int i = 0; i < 200 && clips.size() == 0; i++) {
            // Up to 200 rounds of idle and a 10 ms sleep, about 2 s, give the worker time to read
            // the file and post the clip; the loop stops as soon as one clip is there.
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the clip's arrival posted to the main thread.
        idle();
    }

    /** A video file the shadowed extractor reads as a 1280x720 stream of the given length. */
    private static String makeVideo(String name, long durationUs) {
        // The file goes in the app's cache dir.
        String path = RuntimeEnvironment.getApplication().getCacheDir() + "/" + name;
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        video.setLong(MediaFormat.KEY_DURATION, durationUs);
        // The shadow extractor answers for this path with one video track of the given format and
        // 64 placeholder bytes as its sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[64]);
        try {
            // An empty file is also made, so the path names a real file on disk; the track itself
            // comes from the shadow, not from these bytes.
            new java.io.File(path).getParentFile().mkdirs();
            new java.io.FileOutputStream(path).close();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return path;
    }

    /**
     * Always the full 50 rounds, about half a second, for worker steps that have no condition to
     * wait on.
     */
    private void waitForWorker() {
        for (int i = 0; i < 50; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void closeEditor() {
        if (controller != null) {
            // Destroys the activity, so the next test's editor starts alone on the cleared shared
            // lists.
            controller.pause().stop().destroy();
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu ignores taps closer than 250 ms apart: the clock moves on until the panel opens. */
    private <T extends Fragment> T openPanel(int menuId, Class<T> panel) {
        Fragment fragment = null;
        for (int i = 0; i < 40 && fragment == null; i++) {
            // Each round first moves the clock 300 ms, past the 250 ms guard, then taps and idles;
            // 40 rounds cap the wait at 12 s of fake time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            activity.findViewById(menuId).performClick();
            idle();
            // Panels are added with their class name as tag, which is how the open one is found.
            fragment = activity.getSupportFragmentManager().findFragmentByTag(panel.getName());
        }
        assertNotNull(panel.getSimpleName() + " opens", fragment);
        return panel.cast(fragment);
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
    public void aSecondClipIsImportedAfterTheFirst() {
        Bundle args = new Bundle();
        // A 2 s file becomes the selected Uri that the import panel opens on.
        args.putParcelable("Key.Selected.Uri", Uri.fromFile(new java.io.File(makeVideo("second.mp4", 2 * SECOND))));
        args.putBoolean("Key.Force.Import.Clip", true);
        // The request event opens VideoImportFragment directly, with the Uri and the force flag in
        // its arguments.
        activity.onEvent(new FragmentRequest(VideoImportFragment.class, args, true));
        waitForWorker();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(VideoImportFragment.class.getName());
        // Apply adds the clip; the worker then reads the file and appends it after the recording.
        click(panel.getView(), R.id.btn_apply);
        waitForWorker();

        assertEquals(2, clips.size());
        assertEquals(2 * SECOND, clips.getClip(1).getDuration());
        // 6 s: the 4 s recording plus the 2 s clip.
        assertEquals(6 * SECOND, clips.getTotalDuration());
    }

    @Test
    public void splitMakesTwoClipsAndTheTimelineFollows() {
        VideoTrimFragment panel = openPanel(R.id.menu_trim, VideoTrimFragment.class);
        click(panel.getView(), R.id.btn_split);
        // Position 500 on the progress bar moves the playhead into the clip, so the first part
        // comes out shorter than 4 s.
        drag(panel.getView(), R.id.seekbar_progress, 500);
        click(panel.getView(), R.id.btn_apply);

        // split at the playhead the bar set: two clips that together last as long as the one
        assertEquals(2, clips.size());
        assertTrue(clips.getClip(0).getDuration() < 4 * SECOND);
        // The two parts must add back up to the original 4 s, within 50 ms.
        assertEquals(4 * SECOND, clips.getClip(0).getDuration() + clips.getClip(1).getDuration(), 50_000);
        assertEquals(4 * SECOND, clips.getTotalDuration(), 50_000);
        TextView total = activity.findViewById(R.id.total_clips_duration);
        // The editor's total-time label must show the formatted new total, so the split has to
        // refresh it.
        assertEquals(TimeFormatUtils.formatMillisWithDecimal(clips.getTotalDuration()), total.getText().toString());
        // the clip timeline shows cells of both clips
        TimelineSeekBar timeline = activity.findViewById(R.id.timeline_seekBar);
        List<CellInfo> cells = ((SeekBarAdapter) timeline.getAdapter()).getItems();
        // The first cell belongs to clip 0 and the last to clip 1, so the timeline was rebuilt for
        // both parts.
        assertEquals(0, cells.get(0).clipIndex);
        assertEquals(1, cells.get(cells.size() - 1).clipIndex);
    }

    @Test
    public void trimKeepsThePartBetweenTheHandles() {
        VideoTrimFragment panel = openPanel(R.id.menu_trim, VideoTrimFragment.class);
        // The assert reads 250 and 750 as a quarter and three quarters of the 4 s clip: 1 s to 3 s
        // is kept, which is 2 s.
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
        // In cut mode the handles mark the part taken out: 250 to 500 is 1 s to 2 s, leaving 1 s
        // and 2 s on either side, 3 s in two clips.
        drag(panel.getView(), R.id.seekbar_start, 250);
        drag(panel.getView(), R.id.seekbar_end, 500);
        click(panel.getView(), R.id.btn_apply);

        assertEquals(2, clips.size());
        assertEquals(3 * SECOND, clips.getTotalDuration(), 50_000);
    }

    @Test
    public void cutOnAClipUnderTwoSecondsLeavesItWhole() {
        VideoTrimFragment trim = openPanel(R.id.menu_trim, VideoTrimFragment.class);
        drag(trim.getView(), R.id.seekbar_start, 250);
        // A trim to 250..700 first leaves about 1.8 s, under two seconds.
        drag(trim.getView(), R.id.seekbar_end, 700);
        click(trim.getView(), R.id.btn_apply);
        long trimmed = clips.getClip(0).getDuration();

        // the default cut would leave a second on each side: more than the clip holds
        VideoTrimFragment panel = openPanel(R.id.menu_trim, VideoTrimFragment.class);
        click(panel.getView(), R.id.btn_cut);
        // Apply with the cut's default handles: the clip count and the total must not change.
        click(panel.getView(), R.id.btn_apply);

        assertEquals(1, clips.size());
        assertEquals(trimmed, clips.getTotalDuration());
    }

    @Test
    public void clipsAreReorderedAndDeleted() {
        VideoTrimFragment trim = openPanel(R.id.menu_trim, VideoTrimFragment.class);
        click(trim.getView(), R.id.btn_split);
        // Split at 250, about 1 s in, which gives two clips of different lengths.
        drag(trim.getView(), R.id.seekbar_progress, 250);
        click(trim.getView(), R.id.btn_apply);
        MediaClip first = clips.getClip(0);

        VideoSwapFragment panel = openPanel(R.id.menu_clips, VideoSwapFragment.class);
        // Moves the first clip to the second place, as a drag in the list would.
        panel.moveClip(0, 1);
        idle();
        // Compared by identity: the clip object was moved, not copied.
        assertTrue(clips.getClip(1) == first);
        MediaClip other = clips.getClip(0);

        // the moved clip stays selected: delete takes it out
        click(panel.getView(), R.id.btn_delete);
        // One clip is left, the one that was not moved, and the total is its length alone.
        assertEquals(1, clips.size());
        assertTrue(clips.getClip(0) == other);
        assertEquals(other.getDuration(), clips.getTotalDuration());
    }

    @Test
    public void speedAndVolumeChangeTheSelectedClip() {
        VideoSpeedFragment speed = openPanel(R.id.menu_speed, VideoSpeedFragment.class);
        // The assert reads position 150 of the speed bar as speed 2.
        drag(speed.getView(), R.id.seekbar_speed, 150);
        click(speed.getView(), R.id.btn_apply);
        assertEquals(2f, clips.getClip(0).getSpeed(), 0.001f);
        // At speed 2 the 4 s clip plays in 2 s, so the total is halved.
        assertEquals(2 * SECOND, clips.getTotalDuration(), 50_000);

        VideoSwapFragment panel = openPanel(R.id.menu_clips, VideoSwapFragment.class);
        // The volume bar at 40 sets the selected clip's volume to 0.4, with no Apply tap.
        drag(panel.getView(), R.id.seekbar_volume, 40);
        assertEquals(0.4f, clips.getClip(0).getVolume(), 0.001f);
    }
}
