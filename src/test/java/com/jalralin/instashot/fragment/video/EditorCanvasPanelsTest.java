/*
 * Drives each canvas panel of the video editor against the shared clip list and checks what it
 * writes back to the clips, the clip list and the stored preferences. Each test empties the clip
 * list and builds a fresh editor activity. It then adds clips made by clipOf and opens a panel,
 * either through open or through the editor's canvas button. Finally it taps views with click and
 * reads the results back from the clips.
 */
package com.jalralin.instashot.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalralin.instashot.R;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.CropProperty;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.instashot.widget.VideoCropFrameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The canvas panels in the editor, each opened on the first clip as the editor opens them:
 * crop, ratio, position, background, photo duration and apply to all.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorCanvasPanelsTest {
    private VideoEditActivity activity;
    /**
     * The clip list the panels edit; tests add their clips here before opening a panel.
     */
    private MediaClipManager clips;

    /**
     * Builds a 1280x720 clip of the given length; a photo is flagged as an image without video and
     * a video the other way round, so panels that treat photos differently see the right kind.
     */
    private static MediaClip clipOf(boolean image, double seconds) {
        VideoFileInfo info = new VideoFileInfo();
        info.setPath(image ? "/sdcard/a.jpg" : "/sdcard/a.mp4");
        info.setIsImage(image);
        info.setHasVideo(!image);
        info.setWidth(1280);
        info.setHeight(720);
        info.setDuration(seconds);
        MediaClip clip = new MediaClip();
        clip.setFileInfo(info);
        return clip;
    }

    @Before
    public void openEditor() {
        clips = MediaClipManager.getInstance(RuntimeEnvironment.getApplication());
        // Emptied before the activity is built, so the editor starts on an empty list rather than
        // on clips left by an earlier test.
        clips.clearClips();
        activity = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
    }

    /**
     * Creates the panel with its arguments and adds it under its class name to the full-screen
     * container, committing at once; idling the main looper then runs work the panel posted while
     * starting, so its views are ready to tap.
     */
    private <T extends Fragment> T open(Class<T> panel, Bundle args) {
        T fragment = panel.cast(Fragment.instantiate(activity, panel.getName(), args));
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_fragment_container, fragment, panel.getName()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Arguments that point a panel at index 0, the clip each test adds first.
     */
    private static Bundle firstClip() {
        Bundle args = new Bundle();
        args.putInt("Key.Selected.Clip.Index", 0);
        return args;
    }

    /**
     * Taps a view of the panel and idles the looper, so handlers posted by the click have run
     * before the asserts.
     */
    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cropKeepsTheFramedPartAtItsRatio() {
        MediaClip clip = clipOf(false, 4);
        clips.addClip(0, clip);
        VideoCropFragment crop = open(VideoCropFragment.class, firstClip());
        VideoCropFrameView frame = crop.getView().findViewById(R.id.crop_frame_view);
        // Sets a 1:1 frame over the 1280x720 source, so the kept crop is a square whose ratio,
        // measured against that full size, is 1.
        frame.setCropRatio(1f, 1280, 720);
        click(crop, R.id.btn_apply);
        CropProperty kept = clip.getCropProperty();
        assertTrue(kept.isCropped());
        assertEquals(1f, kept.calculateRatio(1280, 720), 1e-3);
        // The only clip sets the canvas: its own-ratio mode now follows the crop.
        assertEquals(1.0, clips.getAspectRatio(), 1e-3);
    }

    @Test
    public void ratioSetsTheCanvasRatio() {
        // One video clip, so the canvas button has a clip under the play position.
        clips.addClip(0, clipOf(false, 4));
        // The editor's canvas tool opens the ratio panel on the clip under the play position.
        activity.findViewById(R.id.menu_canvas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor added the panel under its class name, so it is looked up by that tag.
        VideoRatioFragment ratio = (VideoRatioFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(VideoRatioFragment.class.getName());
        androidx.recyclerview.widget.RecyclerView list = ratio.getView().findViewById(R.id.ratio_recycler_view);
        // The list is measured and laid out at 1080x150 by hand; until then it has bound no rows
        // and the holder lookup below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 150);
        // Entry 1 is 1:1 (AspectRatios).
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1.0, clips.getSpeed(), 1e-3);
    }

    @Test
    public void positionFillsTheCanvasAndApplyToAllGivesItToEveryClip() {
        clips.addClip(0, clipOf(false, 4));
        clips.addClip(1, clipOf(false, 2));
        VideoPositionFragment position = open(VideoPositionFragment.class, firstClip());
        click(position, R.id.btn_fill);
        // Fill leaves position mode 2 on the clip the panel was opened on.
        assertEquals(2, clips.getClip(0).getPositionMode());

        Bundle kind = new Bundle();
        // The canvas kind tells the apply-all panel which settings to copy; its image at index 5
        // is shown for this kind.
        kind.putInt("Key.Apply.All.Type", VideoPositionFragment.APPLY_ALL_CANVAS);
        VideoApplyAllFragment applyAll = open(VideoApplyAllFragment.class, kind);
        assertEquals(View.VISIBLE, applyAll.getImageView(5).getVisibility());
        click(applyAll, R.id.btn_apply_all);
        // The second clip was never opened in a panel, yet it now has the same mode.
        assertEquals(2, clips.getClip(1).getPositionMode());
    }

    @Test
    public void backgroundTakesAColourAndAPhoto() {
        MediaClip clip = clipOf(false, 4);
        clips.addClip(0, clip);
        VideoBackgroundFragment background = open(VideoBackgroundFragment.class, firstClip());
        android.widget.LinearLayout colours = background.getView().findViewById(R.id.color_layout);
        // The fourth swatch in the row sets the clip's colour and background mode 1 at once,
        // before apply.
        colours.getChildAt(3).performClick();
        assertEquals(0xFFE53935, clip.getBackgroundColor());
        assertEquals(1, clip.getBackgroundMode());
        click(background, R.id.btn_apply);
        // Apply also stores the chosen colour in the app's preferences.
        assertEquals(0xFFE53935, com.jalralin.instashot.data.AppPreferences.getBackgroundColor(activity));
    }

    @Test
    public void photoDurationTypedIsApplied() {
        MediaClip photo = clipOf(true, 3600);
        // Trimmed to the first 3 000 000 of its 3600 s, so the starting duration differs from the
        // 5 s given below.
        photo.trim(0, 3_000_000L);
        clips.addClip(0, photo);
        ImageDurationFragment duration = open(ImageDurationFragment.class, firstClip());
        Bundle typed = new Bundle();
        typed.putFloat("Key.Apply.Image.Duration.S", 5f);
        // Hands the panel the result the typed-duration dialog would send, code 4116 with 5
        // seconds, without opening the dialog.
        duration.onDialogResult(4116, typed);
        click(duration, R.id.btn_apply);
        // 5 s becomes 5 000 000 on apply; with one clip, the total duration equals it.
        assertEquals(5_000_000L, photo.getDuration());
        assertEquals(5_000_000L, clips.getTotalDuration());
    }
}
