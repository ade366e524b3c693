package com.jalralin.instashot.fragment.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.videoglitch.picker.PickerActivity;
import com.zenvafen.filepicker.StoreMediaPickerTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import unnamed.FragmentHelper;

/** Opens the editor and its panels as the program does, and taps their views. */
public final class EditorMediaScreens {
    private EditorMediaScreens() {
    }

    /** An editor with no clip; the items of an earlier editor are dropped, as a new session does. */
    static AppCompatActivity openEditor() {
        // ItemManager is fetched per application, so items from an earlier editor or test stay
        // until released. Releasing first gives the new editor an empty item list.
        com.jalralin.graphicproc.graphicsitems.ItemManager.getInstance(RuntimeEnvironment.getApplication()).release();
        AppCompatActivity activity = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        // Runs the main-thread work posted during setup, so the editor's views are ready before
        // the caller taps them.
        idle();
        return activity;
    }

    /**
     * Opens the editor on a short recording, as the app does before its panels open: the clip and
     * sound lists are cleared first (as VideoEditorInitHelper does), then the clip is imported.
     */
    public static AppCompatActivity openEditorOnAClip() {
        Context app = RuntimeEnvironment.getApplication();
        MediaClipManager.getInstance(app).clearClips();
        AudioClipManager.getInstance(app).clearClips();
        // The extractor shadow serves tracks only for this exact path, so the same path is
        // registered, created on disk and passed in the intent.
        String path = new File(app.getCacheDir(), "rec.mp4").getPath();
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // KEY_DURATION is in microseconds: 4_000_000 is a 4 s clip.
        video.setLong(MediaFormat.KEY_DURATION, 4_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[64]);
        try {
            // The file is created empty so the path exists on disk; its track data comes from the
            // shadow.
            new File(path).getParentFile().mkdirs();
            new File(path).createNewFile();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Intent intent = new Intent(app, VideoEditActivity.class).putExtra("9DVwJxsn", path);
        AppCompatActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // the file is read on a worker thread; the clip is added on the main thread
        for (int i = 0; i < 200 && MediaClipManager.getInstance(app).size() == 0; i++) {
            SystemClock.sleep(10);
            idle();
        }
        // After at most 200 waits of 10 ms (about 2 s) the editor is returned even if no clip
        // arrived, so callers see an empty clip list, not an error. This last idle runs work
        // posted after the clip was added.
        idle();
        return activity;
    }

    /**
     * Opens the editor as a user does: the main screen's edit tab, its edit-video button, and a
     * recording picked in the picker (the device's media store holds that one video).
     */
    public static AppCompatActivity openEditorFromMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        MediaClipManager.getInstance(app).clearClips();
        AudioClipManager.getInstance(app).clearClips();
        File video = new File(app.getExternalFilesDir(null), "rec.mp4");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setLong(MediaFormat.KEY_DURATION, 4_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[64]);
        try {
            video.getParentFile().mkdirs();
            video.createNewFile();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Cleared first so the picker lists only this video, at row 0.
        StoreMediaPickerTest.FakeMediaStore.VIDEOS.clear();
        StoreMediaPickerTest.FakeMediaStore.VIDEOS.add(new Object[]{1L, video.getPath(), 100L});
        // Queries to the media store authority now reach the fake provider instead of the device's
        // store.
        Robolectric.setupContentProvider(StoreMediaPickerTest.FakeMediaStore.class, MediaStore.AUTHORITY);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(3);
        idle();
        main.findViewById(com.welrolin.screenrecorder.R.id.edit_video_rl).performClick();
        // The click only records the intent it starts. The picker is built by hand from that
        // intent, and the editor from the picker's intent below.
        Intent pick = shadowOf(main).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        ListView videos = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker fills its list asynchronously, so rows are awaited (about 2 s at most) before
        // row 0 is tapped.
        for (int i = 0; i < 200 && videos.getCount() == 0; i++) {
            SystemClock.sleep(10);
            idle();
        }
        // Row 0 is the only video. The view and id arguments are not needed to pick it.
        videos.performItemClick(null, 0, 0);
        Intent edit = shadowOf(picker).getNextStartedActivity();
        AppCompatActivity activity = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        // the file is read on a worker thread; the clip is added on the main thread
        for (int i = 0; i < 200 && MediaClipManager.getInstance(app).size() == 0; i++) {
            SystemClock.sleep(10);
            idle();
        }
        // As in openEditorOnAClip, this returns after about 2 s even without a clip, and a last
        // idle runs the work posted after the add.
        idle();
        return activity;
    }

    static Fragment open(AppCompatActivity activity, Class<? extends Fragment> panel, android.os.Bundle args) {
        Fragment fragment = FragmentHelper.addFragment(activity, panel, args, false);
        idle();
        return fragment;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(AppCompatActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Runs the main looper until the condition holds (at most about 3 s of waiting). */
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        org.junit.Assert.assertTrue(done.call());
    }

    /** A drag of the seek bar to the value, as its listener hears a user's. */
    public static void drag(View root, int seekBarId, int value) {
        android.widget.SeekBar bar = root.findViewById(seekBarId);
        android.widget.SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onProgressChanged(bar, value, true);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * One exact 1080 × 1920 pass over the whole window gives lists a size, so they bind rows.
     */
    public static void layOut(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Lays the list out and taps its row. */
    static void tapRow(RecyclerView list, int position) {
        // The first pass sizes the list so it can scroll. The second binds the rows at the new
        // position. Without it the holder below is null for rows off screen.
        layOut(list);
        list.scrollToPosition(position);
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View row = holder.itemView;
        // A row that wraps a single child is tapped on that child, as the colour rows in
        // EditorMediaTextPanelsTest are.
        View target = row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 1
                ? ((ViewGroup) row).getChildAt(0) : row;
        target.performClick();
        idle();
    }
}
