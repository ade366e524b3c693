/*
 * Drives the screen recorder's video editor the way a user would, under Robolectric with native
 * graphics, checking what each job leaves in the clip, audio and item managers, in the preferences
 * and in saved files. Every activity is reached through follow, which polls for the intent the
 * previous screen started, builds that activity and records its controller in screens so that
 * tearDown can close them in start order. setUp grants storage and microphone permissions, fills a
 * fake media store with a 4 s video, a photo and a 4 s WAV, and installs an animation frame
 * provider and a bound media service. The helpers tap, allTab, tapCell, swipe and music build on
 * one another into the steps each test takes. Two shadows, Mp4Muxer and TimedExtractor, take
 * effect only in the tests that name them in @Config; there they let a save write a file whose
 * tracks a MediaExtractor can read back.
 */
package com.jalralin.instashot.fragment.video;

import static com.jalralin.instashot.fragment.video.EditorMediaScreens.idle;
import static com.jalralin.instashot.fragment.video.EditorMediaScreens.await;
import static com.jalralin.instashot.fragment.video.EditorMediaScreens.drag;
import static com.jalralin.instashot.fragment.video.EditorMediaScreens.layOut;
import static com.jalralin.instashot.fragment.video.EditorMediaScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.AnimationHandler;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;
import com.jalralin.appwall.fragment.AllWallFragment;
import com.jalralin.appwall.fragment.VideoSelectionFragment;
import com.jalralin.appwall.fragment.VideoWallFragment;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.VideoCompressActivity;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.VideoResultActivity;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.AllowStorageAccessFragment;
import com.jalralin.instashot.fragment.StickerFragment;
import com.jalralin.instashot.service.VideoProcessService;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.OverlayItemInfo;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.jalralin.playback.MediaPlaybackService;
import com.jalralin.stickerutils.TwitterDownloadHelper;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.jalralin.utils.TimeFormatUtils;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.SplashActivity;
import com.welrolin.screenrecorder.activities.SplashBeforeActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.videoglitch.picker.PickerActivity;
import com.zenvafen.filepicker.StoreMediaPickerTest.FakeMediaStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import storeserver.StoreContentServer;
import unnamed.FragmentHelper;
import unnamed.StoreManager;

/**
 * The editor's jobs as a user does them: the main screen's edit tab, the picker it opens, then the
 * editor's own buttons, on a 4 s video, a photo and a 4 s song of the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorEditTabJobsTest {
    /**
     * One second in microseconds, the unit of MediaFormat.KEY_DURATION and of the clip, item and
     * player times checked here, so 4 * SECOND is a 4 s clip.
     */
    private static final long SECOND = 1_000_000L;
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so the device files
     * written by file(...) never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Absolute paths of the device's three media files, set anew in setUp and compared against the
     * paths the editor's clips and sounds end up with.
     */
    private String video;
    private String photo;
    private String song;
    /**
     * Activity controllers in the order they were built; tearDown walks this list, so the launcher
     * closes first and the last screen opened closes last.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The Robolectric application is handed to AppContext.init and also serves as the context
        // for the clip managers and the save folder.
        Application app = RuntimeEnvironment.getApplication();
        // The grant covers both the Robolectric application and the object
        // ScreenRecorderApp.getAppContext returns, cast to Application, because the two need not
        // be the same instance and each keeps its own permission state.
        for (Application a : new Application[]{app, (Application) ScreenRecorderApp.getAppContext()}) {
            shadowOf(a).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        }
        AppContext.init(app);
        // editors that earlier test classes left open still hear the event bus: they are closed
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The key set is copied into a new list before the loop, because unregister removes
        // entries from the same map, and iterating the live view while it changes would throw
        // ConcurrentModificationException.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (subscriber instanceof VideoEditActivity) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // Both clip managers are singletons that outlive a test; clearing them lets openEditor
        // wait for exactly one clip and lets theSound expect exactly one sound.
        MediaClipManager.getInstance(app).clearClips();
        AudioClipManager.getInstance(app).clearClips();
        // the device: a video, a photo and a song in its media store
        video = file("Movies/trip.mp4", new byte[]{1});
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // 4 * SECOND is 4,000,000 µs, the duration the merge test later expects back from the clip
        // taken from this video.
        format.setLong(MediaFormat.KEY_DURATION, 4 * SECOND);
        // 64 zero bytes stand in as the sample data of the one video track that an extractor
        // opened on this path will list.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), format, new byte[64]);
        photo = tmp.newFolder("DCIM").getPath() + "/cat.jpg";
        // A real 64x48 JPEG is written so that anything that decodes the photo finds a valid image
        // with real dimensions.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo));
        // Registering the jpg extension lets MimeTypeMap answer image/jpeg for the photo.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        // wav(8000, 4) yields a 44-byte header plus 8000 × 2 × 4 = 64,000 bytes of silence, so
        // song.wav is 64,044 bytes.
        song = file("Music/song.wav", wav(8000, 4));
        // FakeMediaStore's lists are static and shared with other test classes, so they are
        // cleared before this test's rows go in.
        FakeMediaStore.VIDEOS.clear();
        FakeMediaStore.IMAGES.clear();
        FakeMediaStore.AUDIO.clear();
        // Each row is an id, a path and a third value. The merge test's note that the All tab
        // lists newest first fits the video's 200 sorting ahead of the photo's 100.
        FakeMediaStore.VIDEOS.add(new Object[]{1L, video, 200L});
        FakeMediaStore.IMAGES.add(new Object[]{2L, photo, 100L});
        FakeMediaStore.AUDIO.add(new Object[]{3L, song, 100L});
        // The fake provider is registered under MediaStore.AUTHORITY, so the app's queries on
        // MediaStore URIs reach these rows.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // With external storage reported as mounted, code that checks
        // Environment.getExternalStorageState sees usable storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File saveFolder = new File(AppPreferences.getSaveFolder(app));
        saveFolder.mkdirs();
        // StatFs on the save folder reports fixed block counts (100,000 total, 50,000 free, 50,000
        // available), so any free-space query against that folder gets a stable answer.
        ShadowStatFs.registerStats(saveFolder, 100000, 50000, 50000);
        // Robolectric 4.18.1 can't answer Choreographer.getFrameDelay() (its shadow's is a Duration):
        // the animation clock of the main thread answers a 10 ms frame delay itself
        Choreographer frames = Choreographer.getInstance();
        // The provider sends every animation frame and commit callback to the main thread's
        // Choreographer; only the frame delay is answered here rather than asked of Robolectric.
        AnimationHandler.getInstance().setProvider(new AnimationHandler.AnimationFrameCallbackProvider() {
            public void postFrameCallback(Choreographer.FrameCallback callback) {
                frames.postFrameCallback(callback);
            }

            public void postCommitCallback(Runnable runnable) {
                frames.postCallback(Choreographer.CALLBACK_COMMIT, runnable, null);
            }

            public long getFrameTime() {
                return frames.getFrameTime();
            }

            public long getFrameDelay() {
                // A constant 10 ms; this value is what AnimationHandler's users see as the frame
                // delay.
                return 10;
            }

            // Left empty so that nothing can change the 10 ms delay that getFrameDelay reports.
            public void setFrameDelay(long delay) {
            }
        });
        // the sound panels preview through the app's media service, bound as the system would
        MediaPlaybackService player = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                player.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    @After
    public void tearDown() {
        // the screens close, as the user leaves them: the editor stops taking sounds
        for (ActivityController<?> screen : screens) {
            // Controllers move through pause, stop and destroy in that order, the lifecycle order
            // Android uses when a screen is left.
            screen.pause().stop().destroy();
        }
        // Goes with the grantForTest call in the canvas save test, whose Pro purchase the unpaid
        // tests must not inherit.
        BillingClient.resetForTest();
        // Drops the microphone source that speakInRealTime installs, so a later test does not
        // inherit its real-time sleeps.
        ShadowAudioRecord.clearSource();
        // Removes the frame provider installed in setUp, whose Choreographer belongs to this
        // test's main thread.
        AnimationHandler.getInstance().setProvider(null);
    }

    /**
     * Creates name's parent folders under the temporary root, writes content and returns the
     * absolute path; for example, "Movies/trip.mp4" becomes <tmp>/Movies/trip.mp4.
     */
    private String file(String name, byte[] content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f.getPath();
    }

    /** Seconds of 16-bit mono silence as a WAV file. */
    private static byte[] wav(int rate, int seconds) {
        // Each mono 16-bit sample takes 2 bytes, so the data size is rate × 2 × seconds, e.g. 8000
        // × 2 × 4 = 64,000.
        int bytes = rate * 2 * seconds;
        // WAV stores its integer fields little-endian. ByteBuffer.allocate zero-fills the buffer,
        // which is the silence of the data area.
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The field order is RIFF, size minus 8, WAVE, the fmt chunk of 16 bytes (format,
        // channels, rate, byte rate, block align, bits), then the data chunk id and its length.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
        // Only the header is written explicitly; the array returned is the whole buffer, and
        // everything after byte 44 is still zero.
        return b.array();
    }

    /** The screen the given one started (the worker threads may still be on their way to it). */
    private <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent[] next = new Intent[1];
        for (int i = 0; i < 300 && next[0] == null; i++) {
            Thread.sleep(10);
            idle();
            next[0] = shadowOf(from).getNextStartedActivity();
        }
        // If nothing started within the 300 rounds, the failure message names the screen that was
        // expected to open.
        assertNotNull(expected.getSimpleName() + " opens", next[0]);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // Building from the captured intent hands the new screen the same extras its caller set,
        // such as the save path that VideoResultActivity reads later.
        ActivityController<T> screen = Robolectric.buildActivity(expected, next[0]);
        screens.add(screen);
        return screen.setup().get();
    }

    /** From the launcher to the main screen's edit tab. */
    private MainActivity editTab() throws Exception {
        // Both preferences are written before the launcher is built, so every screen that follows
        // starts with them already set.
        PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit().putBoolean("DoNotShowFloatViewGuide", true).apply();
        PrefsUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("FirstShowMainGuide", false).apply();
        ActivityController<SplashBeforeActivity> launcher = Robolectric.buildActivity(SplashBeforeActivity.class);
        screens.add(launcher);
        SplashActivity splash = follow(launcher.setup().get(), SplashActivity.class);
        // follow sleeps in real time and only idles what is already due; the 6 s jump of the main
        // looper's clock is what lets delayed work posted by the splash screen run before the next
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        MainActivity main = follow(splash, MainActivity.class);
        main.findViewById(R.id.tab_edit).performClick();
        idle();
        return main;
    }

    /** Taps the edit tab's button, then the picked file in the picker it opens. */
    private PickerActivity pick(MainActivity main, int button, String path, int listed) throws Exception {
        main.findViewById(button).performClick();
        return picked(main, path, listed);
    }

    /** Taps the picked file in the picker that the main screen opened. */
    private PickerActivity picked(MainActivity main, String path, int listed) throws Exception {
        // The picker's list is taken to be the first child of its content view; the cast fails if
        // the layout ever puts something else there.
        PickerActivity picker = follow(main, PickerActivity.class);
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // listed is the row count expected once the media query has loaded, so the row scan below
        // only starts on a filled list.
        await(() -> list.getCount() == listed);
        int row = 0;
        // The list's items are compared with the bare file name, so row ends at the first position
        // whose item equals, for example, "trip.mp4".
        while (!new File(path).getName().equals(list.getItemAtPosition(row))) {
            row++;
        }
        // A null view is passed, with the row as both position and id, which is enough for an
        // item-click listener that reads only the position.
        list.performItemClick(null, row, row);
        return picker;
    }

    /** Edit video, the file in the picker (which lists the device's videos and photos), the editor on it. */
    private VideoEditActivity openEditor(String path) throws Exception {
        // The picker lists videos and photos together, so the expected count follows whatever rows
        // a test has added to FakeMediaStore, e.g. 2 after setUp and 3 once a third video is
        // added.
        int listed = FakeMediaStore.VIDEOS.size() + FakeMediaStore.IMAGES.size();
        VideoEditActivity editor = follow(pick(editTab(), R.id.edit_video_rl, path, listed), VideoEditActivity.class);
        await(() -> MediaClipManager.getInstance(editor).size() == 1);
        return editor;
    }

    /** The editor's menu ignores taps closer than 250 ms apart: the clock moves on until the panel opens. */
    private static <T extends Fragment> T tap(AppCompatActivity activity, int button, Class<T> panel) {
        Fragment fragment = null;
        for (int i = 0; i < 40 && fragment == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            activity.findViewById(button).performClick();
            idle();
            fragment = FragmentHelper.findFragment(activity, panel);
        }
        assertNotNull(panel.getSimpleName() + " opens", fragment);
        return panel.cast(fragment);
    }

    /** The editor's add button, then the picker's All tab, laid out once it lists the video and the photo. */
    private static RecyclerView allTab(VideoEditActivity editor) throws Exception {
        VideoSelectionFragment picker = tap(editor, R.id.menu_add, VideoSelectionFragment.class);
        ((TabLayout) picker.getView().findViewById(R.id.wallTabLayout)).getTabAt(2).select();
        // A one-slot array lets the lambda given to await store the wall it found, which a plain
        // local could not, since lambdas may only read effectively final locals.
        RecyclerView[] wall = new RecyclerView[1];
        await(() -> {
            Fragment page = picker.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof AllWallFragment).findFirst().orElse(null);
            // The page may exist before its view does, so both null cases count as not ready and
            // leave the slot empty.
            wall[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.wallRecyclerView);
            return wall[0] != null && wall[0].getChildCount() == 2;
        });
        layOut(wall[0]);
        return wall[0];
    }

    /** A finger down and up on the cell, as the wall's touch listener reads a tap. */
    private static void tapCell(RecyclerView wall, int index) throws Exception {
        View cell = wall.getChildAt(index);
        // The centre is computed in the wall's coordinates from the child's left, top, width and
        // height, which is where dispatchTouchEvent on the wall expects them.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The sound panel's Music button: the music browser it opens. */
    private static MusicBrowserFragment music(VideoEditActivity editor) {
        tap(editor, R.id.menu_track, VideoTrackFragment.class).getView().findViewById(R.id.btn_music).performClick();
        idle();
        return (MusicBrowserFragment) FragmentHelper.findFragment(editor, MusicBrowserFragment.class);
    }

    /**
     * Waits for any sound, then requires exactly one, so a job that added a second sound fails
     * here rather than passing on the first.
     */
    private static AudioClip theSound(AppCompatActivity editor) throws Exception {
        await(() -> AudioClipManager.getInstance(editor).getClipCount() > 0);
        assertEquals(1, AudioClipManager.getInstance(editor).getClipCount());
        return AudioClipManager.getInstance(editor).getClips().get(0);
    }

    /**
     * The phone's muxer: the MP4 it writes is read back by the phone's extractor, each track with
     * its format and the length its samples cover (the last one lasting as long as the one before).
     */
    @Implements(MediaMuxer.class)
    public static class Mp4Muxer {
        /**
         * Set by the constructor shadow; stop writes every track's bytes to this path and
         * registers them with ShadowMediaExtractor under it.
         */
        private String path;
        /**
         * formats, samples and lastTimes are parallel lists indexed by the track number that
         * addTrack returns.
         */
        private final List<MediaFormat> formats = new ArrayList<>();
        private final List<ByteArrayOutputStream> samples = new ArrayList<>();
        /**
         * Per track, {previous, latest} presentation times in µs, both -1 until samples arrive.
         */
        private final List<long[]> lastTimes = new ArrayList<>();

        @Implementation
        protected void __constructor__(String path, int format) {
            this.path = path;
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            formats.add(format);
            samples.add(new ByteArrayOutputStream());
            lastTimes.add(new long[]{-1, -1});
            // Track numbers count up from 0 in the order addTrack is called, the same order stop
            // writes and registers them.
            return formats.size() - 1;
        }

        @Implementation
        protected void start() {
        }

        @Implementation
        protected void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
            // A duplicate has its own position, so moving it to info.offset and reading info.size
            // bytes leaves the caller's buffer position untouched.
            ByteBuffer sample = data.duplicate();
            sample.position(info.offset);
            byte[] bytes = new byte[info.size];
            sample.get(bytes);
            samples.get(track).write(bytes, 0, bytes.length);
            long[] times = lastTimes.get(track);
            // The latest time moves to the previous slot before the new one is stored; after
            // samples at 0, 33,333 and 66,667 µs the pair is {33,333, 66,667}.
            times[0] = times[1];
            times[1] = info.presentationTimeUs;
        }

        @Implementation
        protected void stop() {
            try (FileOutputStream out = new FileOutputStream(path)) {
                for (int i = 0; i < formats.size(); i++) {
                    long[] times = lastTimes.get(i);
                    // The duration is the last sample's time plus the gap before it, 2 × latest −
                    // previous; with times 6,933,333 and 6,966,667 µs that gives 7,000,001 µs.
                    // With one sample the latest time alone is used, and with none both slots are
                    // still -1, so the duration is -1.
                    formats.get(i).setLong(MediaFormat.KEY_DURATION, times[0] < 0 ? times[1] : 2 * times[1] - times[0]);
                    // The file is the tracks' raw sample bytes written one after another with no
                    // container structure; readers of the file get their track layout from the
                    // registration below instead.
                    out.write(samples.get(i).toByteArray());
                    // Registering each track under the output path means a MediaExtractor set to
                    // that path lists these formats, durations included, and serves these bytes,
                    // in addTrack order.
                    ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), formats.get(i), samples.get(i).toByteArray());
                }
            } catch (IOException e) {
                // A write failure surfaces as an unchecked exception, since stop overrides a
                // method that declares no checked exceptions.
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void release() {
        }
    }

    @Test
    public void anUnpaidUserWatchesAnAdThenCompressesThePickedVideoAndSavesIt() throws Exception {
        // editTab adds the launcher, splash and main controllers in that order, so the last entry
        // of screens is the main screen's.
        MainActivity main = editTab();
        ActivityController<?> mainScreen = screens.get(screens.size() - 1);
        main.findViewById(R.id.video_compress_rl).performClick();
        // the purchase dialog offers Pro or an ad: the ad is watched to its end, over the main screen
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad_ll).performClick();
        // Eight seconds of main-looper time let the ad's delayed steps run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Pausing then resuming the main screen plays the lifecycle it goes through when another
        // window has covered it and gone away.
        mainScreen.pause().resume();
        // photos are not offered for compression
        VideoCompressActivity screen = follow(picked(main, video, 1), VideoCompressActivity.class);
        // the resolution dialog: 480P (its sixth row) for the 1280x720 video
        screen.findViewById(R.id.compress_resolution).performClick();
        Dialog resolutions = ShadowDialog.getLatestDialog();
        // Idling lets the dialog's RecyclerView lay out its rows; findViewHolderForAdapterPosition
        // finds only bound, laid-out holders.
        shadowOf(Looper.getMainLooper()).idle();
        // Adapter position 5 is the sixth row, the 480P entry for a 1280x720 source.
        View row = ((RecyclerView) resolutions.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(5).itemView;
        assertTrue(StartLaunchTest.insideWindow(row));
        row.performClick();
        // Choosing a row closes the resolution dialog by itself, with no separate confirm.
        assertFalse(resolutions.isShowing());
        screen.findViewById(R.id.compress_start).performClick();
        VideoResultActivity result = follow(screen, VideoResultActivity.class);
        // The result screen reads the saved path from the intent extra "Key.Save.File.Path"; the
        // compress job names its output with the Compressed_ prefix.
        assertTrue(new File(result.getIntent().getStringExtra("Key.Save.File.Path")).getName().startsWith("Compressed_"));
        // The last media info handed to the engine keeps the picked video as its first clip and a
        // height of 480, matching the chosen row.
        assertEquals(video, AppPreferences.getLastMediaInfo(screen).clipList.get(0).getPath());
        assertEquals(480, AppPreferences.getLastMediaInfo(screen).height);
    }

    @Test
    public void mergeTakesAVideoThenAPhotoFromTheAllTab() throws Exception {
        // unpaid: merge is no Pro feature
        VideoEditActivity editor = follow(pick(editTab(), R.id.merge_video_photo_rl, video, 2), VideoEditActivity.class);
        MediaClipManager clips = MediaClipManager.getInstance(editor);
        await(() -> clips.size() == 1);

        // the All tab lists the video and the photo, newest first, each taken as what it is: the
        // photo, then the video are tapped
        RecyclerView wall = allTab(editor);
        // Cell 1 is the photo and cell 0 the video; tapping in this order adds them in this order,
        // after the clip already in the editor.
        tapCell(wall, 1);
        tapCell(wall, 0);
        editor.findViewById(R.id.applySelectVideo).performClick();
        // Three clips: the first pick, then the photo at index 1 and the video at index 2.
        await(() -> clips.size() == 3);
        assertEquals(photo, clips.getClip(1).getVideoClip().getPath());
        assertTrue(clips.getClip(1).isImage());
        assertEquals(video, clips.getClip(2).getVideoClip().getPath());
        // The video's clip duration comes from the 4 s KEY_DURATION registered for its track in
        // setUp.
        assertEquals(4 * SECOND, clips.getClip(2).getDuration());
    }

    @Test
    public void withoutStorageThePickerAsksFirstAndItsCloseLeadsToTheSystemPrompt() throws Exception {
        // the device: storage not allowed yet
        for (Application a : new Application[]{RuntimeEnvironment.getApplication(), (Application) ScreenRecorderApp.getAppContext()}) {
            // Only the two storage permissions are taken back; the microphone grant from setUp
            // stays.
            shadowOf(a).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        VideoEditActivity editor = openEditor(video);
        // With storage denied, the add button brings up both the picker and the storage dialog
        // found next.
        VideoSelectionFragment picker = tap(editor, R.id.menu_add, VideoSelectionFragment.class);
        AllowStorageAccessFragment dialog = (AllowStorageAccessFragment) FragmentHelper.findFragment(editor, AllowStorageAccessFragment.class);
        View close = dialog.getView().findViewById(R.id.btn_close);
        // Both the allow and close buttons must lie inside the window, so a user could reach
        // either.
        StartLaunchTest.assertInsideWindow(dialog.getView(), R.id.btn_allow_storage_access, R.id.btn_close);
        // Close, as Allow, leaves the dialog for the system's storage prompt; allowed there, the picker lists
        close.performClick();
        idle();
        assertFalse(dialog.isAdded());
        // The last permission request the editor made holds the permissions and request code
        // needed to answer it as the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // the system prompt: allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        await(() -> {
            // The picker's video page must show exactly one cell, the video, once storage has been
            // granted.
            Fragment page = picker.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof VideoWallFragment).findFirst().orElse(null);
            return page != null && page.getView() != null && ((RecyclerView) page.getView().findViewById(R.id.wallRecyclerView)).getChildCount() == 1;
        });
    }

    /** A portrait screen recording: its preview stands in the middle, a new text inside it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aNewTextFitsInsideThePortraitPreviewInItsMiddle() throws Exception {
        // A portrait 1080x1920 video with its own 4 s track, added with a third value of 300 so
        // that it sorts ahead of the other two; openEditor then expects 3 rows.
        String portrait = file("Movies/screen.mp4", new byte[]{1});
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1080, 1920);
        format.setLong(MediaFormat.KEY_DURATION, 4 * SECOND);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(portrait), format, new byte[64]);
        FakeMediaStore.VIDEOS.add(new Object[]{4L, portrait, 300L});
        VideoEditActivity editor = openEditor(portrait);
        tap(editor, R.id.menu_text, VideoTextFragment.class);
        ((EditText) editor.findViewById(R.id.edittext_input)).setText("Beach day");
        idle();
        View preview = editor.findViewById(R.id.video_player);
        View items = editor.findViewById(R.id.item_view);
        // The qualifiers give a 360 dp wide screen at xxhdpi, 1080 px; room is the width of the
        // preview's parent, the space the preview is centred in.
        int room = ((View) preview.getParent()).getWidth();
        // A 9:16 video fitted to the available height is much narrower than it is tall, so the
        // preview takes less than two thirds of room.
        assertTrue(preview.getWidth() < room * 2 / 3);
        // Centred means equal margins: the left edge is (room − width) / 2, within 1 px of
        // rounding.
        assertEquals((room - preview.getWidth()) / 2f, preview.getLeft(), 1);
        // the text is drawn over the video: the item view lies on the preview
        assertEquals(new Rect(preview.getLeft(), preview.getTop(), preview.getRight(), preview.getBottom()),
                new Rect(items.getLeft(), items.getTop(), items.getRight(), items.getBottom()));
        // The selected text item's bounds are in the item view's own coordinates, which is why
        // they are checked against a rectangle starting at 0, 0 with the preview's size.
        RectF drawn = ItemManager.getInstance(editor).getSelectedTextItem().getBoundsRect();
        assertTrue(drawn.toString(), new RectF(0, 0, preview.getWidth(), preview.getHeight()).contains(drawn));
    }

    /** A tap on the clear mark at the text field's right edge empties the field and the text. */
    @Test
    public void theClearMarkOfTheTextFieldEmptiesIt() throws Exception {
        VideoEditActivity editor = openEditor(video);
        tap(editor, R.id.menu_text, VideoTextFragment.class);
        // The text panel's input field is looked up on the editor, since it lives in the editor's
        // view tree.
        EditText field = editor.findViewById(R.id.edittext_input);
        field.setText("Hello");
        idle();
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.edittext_input);
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // clear mark; x is the centre of that drawable measured back from the field's right edge.
        float x = field.getWidth() - field.getCompoundDrawables()[2].getIntrinsicWidth() / 2f;
        float y = field.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, which reads as a tap on the
        // mark rather than a drag.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // After the tap both the field and the selected item are empty; the item then shows
        // TextItem's empty-text placeholder rather than "".
        assertEquals("", field.getText().toString());
        assertEquals(TextItem.getEmptyText(editor), ItemManager.getInstance(editor).getSelectedTextItem().getText());
    }

    /** A drag of the clip strip under the preview moves the playhead; a new text starts there. */
    @Test
    public void aDragOfTheClipStripMovesThePlayheadWhereANewTextStarts() throws Exception {
        VideoEditActivity editor = openEditor(video);
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.timeline_seekBar);
        TimelineSeekBar strip = editor.findViewById(R.id.timeline_seekBar);
        TextView position = editor.findViewById(R.id.current_position);
        // The strip's scale is in pixels per second, so a drag of 2 × second pixels moves the
        // playhead 2 s.
        int second = CellItemHelper.getPixelsPerSecond();
        // to the middle of the 4 s video
        swipe(strip, -2 * second);
        // the preview keeps its items (the watermark) and the time row reads the playhead
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.item_view, R.id.video_ctrl_layout);
        assertEquals("0:02.0", position.getText().toString());
        assertEquals(2 * SECOND, VideoPlayerManager.getInstance().getCurrentPosition());
        // the photo after it (the playhead goes to its start), then a drag one second into it
        int cells = strip.getAdapter().getItemCount();
        tapCell(allTab(editor), 1);
        editor.findViewById(R.id.applySelectVideo).performClick();
        await(() -> strip.getAdapter().getItemCount() > cells);
        idle();
        // Once the photo is in, the time row must show the player's position, formatted the same
        // way by TimeFormatUtils.
        assertEquals(TimeFormatUtils.formatMillisWithDecimal(VideoPlayerManager.getInstance().getCurrentPosition()),
                position.getText().toString());
        // One more second to the left, into the photo: 4 s of video plus 1 s gives 0:05.0 and
        // 5,000,000 µs.
        swipe(strip, -second);
        assertEquals("0:05.0", position.getText().toString());
        assertEquals(5 * SECOND, VideoPlayerManager.getInstance().getCurrentPosition());
        tap(editor, R.id.menu_text, VideoTextFragment.class);
        ((EditText) editor.findViewById(R.id.edittext_input)).setText("Hello");
        editor.findViewById(R.id.btn_apply).performClick();
        idle();
        BaseItem text = ItemManager.getInstance(editor).getTextItems().get(0);
        // The new text starts at the playhead, 5 s, where the drag left it.
        assertEquals(5 * SECOND, text.getStartTime());
        // the preview's item layer stands at the player's time, where the text shows
        ItemView layer = editor.findViewById(R.id.item_view);
        // The item layer's timestamp is the player's position, so whether an item shows is decided
        // against the same time the player is at.
        assertEquals(VideoPlayerManager.getInstance().getCurrentPosition(), layer.getCurrentTimestampUs());
        assertTrue(text.isActiveAt(layer.getCurrentTimestampUs()));
        // the strip stands at the playhead: one second into the photo
        assertEquals(1, strip.getCurrentClipIndex());
        // The strip reports position as a clip index plus an offset into that clip: clip 1, the
        // photo, at 1,000,000 µs.
        assertEquals(SECOND, strip.getCurrentTimeUsOffset());
        // back to the start
        swipe(strip, 5 * second);
        assertEquals("0:00.0", position.getText().toString());
        assertEquals(0, VideoPlayerManager.getInstance().getCurrentPosition());
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.item_view, R.id.video_ctrl_layout);
        assertEquals(0, strip.getCurrentClipIndex());
        assertEquals(0, strip.getCurrentTimeUsOffset());
        // before its start the text is gone from the preview
        assertFalse(text.isActiveAt(layer.getCurrentTimestampUs()));
    }

    /** A finger on the strip's middle moved by dx past the touch slop, held still, then lifted. */
    private static void swipe(View strip, int dx) {
        int slop = android.view.ViewConfiguration.get(strip.getContext()).getScaledTouchSlop();
        float x = strip.getWidth() / 2f;
        float y = strip.getHeight() / 2f;
        // The slop is added because a drag only starts counting once the finger has passed it;
        // with dx of −300 and a slop of 24 the finger moves to x − 324 and the strip scrolls 300.
        float to = x + dx + Integer.signum(dx) * slop;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, 20 ms apart, each covering a tenth of the path, so the strip sees a
            // steady drag over 200 ms.
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, x + (to - x) * step / 10, y, 0));
        }
        // A last move at the same point 300 ms after the previous one leaves the finger's measured
        // speed near zero when it lifts 100 ms later.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, to, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, to, y, 0));
        // One second of main-looper time lets the strip settle and the player seek before the
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aPhotoLastsTheSecondsTyped() throws Exception {
        VideoEditActivity editor = openEditor(photo);
        // For a photo, the trim button opens the photo duration panel instead of a trim panel.
        ImageDurationFragment panel = tap(editor, R.id.menu_trim, ImageDurationFragment.class);
        panel.getView().findViewById(R.id.btn_edit_duration).performClick();
        idle();
        ImageInputDurationFragment dialog = (ImageInputDurationFragment) FragmentHelper.findFragment(editor, ImageInputDurationFragment.class);
        EditText field = dialog.getView().findViewById(R.id.durationEditText);
        // The text is cleared and appended through the field's Editable, so its listeners see the
        // change as typing.
        field.getText().clear();
        field.getText().append("5.5");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        idle();
        panel.getView().findViewById(R.id.btn_apply).performClick();
        idle();
        // 5.5 s typed becomes 5,500,000 µs on the photo clip once the panel applies it.
        assertEquals(5_500_000L, MediaClipManager.getInstance(editor).getClip(0).getDuration());
    }

    @Test
    public void anUnpaidEditShowsTheWatermarkAndItsTapOffersPro() throws Exception {
        VideoEditActivity editor = openEditor(video);
        // For an unpaid edit, the item manager's front item is the watermark.
        WatermarkItem watermark = ItemManager.getInstance(editor).getFrontItem();
        assertNotNull("an unpaid edit has the watermark", watermark);
        assertTrue(watermark.isShown());
        // a tap on the logo's top-left corner, where its remove badge sits
        RectF logo = watermark.getBoundsRect();
        View items = editor.findViewById(R.id.item_view);
        long t = SystemClock.uptimeMillis();
        // The tap lands 2 px inside the logo's top-left corner, in the item view's coordinates,
        // which getBoundsRect uses too.
        items.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, logo.left + 2, logo.top + 2, 0));
        items.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, logo.left + 2, logo.top + 2, 0));
        idle();
        // The watermark tap opens the remove-ads panel, found on the editor.
        assertNotNull("the Go Pro panel opens", FragmentHelper.findFragment(editor, RemoveAdsFragment.class));
    }

    @Test
    public void aSongOfTheDeviceIsPutOnTheVideoAndCut() throws Exception {
        VideoEditActivity editor = openEditor(video);
        // the editor's banner is shown
        await(() -> ((ViewGroup) editor.findViewById(R.id.ad_layout)).getChildCount() > 0);

        // The song list is found by its class name as tag on the music browser's child fragment
        // manager.
        LocalAudioFragment songs = (LocalAudioFragment) music(editor).getChildFragmentManager()
                .findFragmentByTag(LocalAudioFragment.class.getName());
        // The device has one song, so the list is filled once it holds one item; layOut then lets
        // the row's view holder be found.
        await(() -> songs.mRecyclerView.getAdapter().getItemCount() == 1);
        layOut(songs.mRecyclerView);
        songs.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_use).performClick();
        AudioClip sound = theSound(editor);
        assertEquals(song, sound.path);
        // A sound taken from the list starts at 0 on the video and keeps its whole 4 s.
        assertEquals(0L, sound.startTime);
        assertEquals(4 * SECOND, sound.cutEnd - sound.cutStart);

        // the sound is cut to 0.8 - 2.8 s in its editor
        VideoTrackFragment track = tap(editor, R.id.menu_track, VideoTrackFragment.class);
        track.getView().findViewById(R.id.btn_edit).performClick();
        idle();
        AudioEditFragment cut = (AudioEditFragment) FragmentHelper.findFragment(editor, AudioEditFragment.class);
        // The expected cut fits bar positions in thousandths of the 4 s sound: 200 gives 0.8 s and
        // 700 gives 2.8 s.
        drag(cut.getView(), R.id.audio_edit_start_seekbar, 200);
        drag(cut.getView(), R.id.audio_edit_end_seekbar, 700);
        cut.getView().findViewById(R.id.btn_apply).performClick();
        idle();
        // The clip is fetched again after Apply rather than reusing the earlier reference, so the
        // check reads the cut the manager now holds.
        sound = AudioClipManager.getInstance(editor).getClips().get(0);
        assertEquals(800_000L, sound.cutStart);
        assertEquals(2_800_000L, sound.cutEnd);
    }

    /**
     * Test side: the device's extractor reads each sample's time from the file, Robolectric's
     * hands out a track's bytes untimed. A track that names its bit rate comes here in samples
     * of its KEY_MAX_INPUT_SIZE bytes, each timed by its place in the track.
     */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * Non-null only while the selected track names a bit rate; for any other track every
         * method below keeps ShadowMediaExtractor's behaviour.
         */
        private MediaFormat format;
        /**
         * Bytes of the selected track advanced over so far; getSampleTime turns it into µs.
         */
        private long position;
        /**
         * Byte count of the latest read, added to position when advance moves on; a negative value
         * marks the end.
         */
        private int size;

        @Implementation
        protected void selectTrack(int index) {
            super.selectTrack(index);
            // The audio track in the sound extraction test has KEY_BIT_RATE and KEY_MAX_INPUT_SIZE
            // set; every track registered in setUp lacks a bit rate and stays untimed.
            format = getTrackFormat(index).containsKey(MediaFormat.KEY_BIT_RATE) ? getTrackFormat(index) : null;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (format == null) {
                return super.readSampleData(buffer, offset);
            }
            // A buffer of KEY_MAX_INPUT_SIZE bytes caps how much of the track one read takes: 800
            // bytes, a tenth of a second, in the sound test.
            ByteBuffer sample = ByteBuffer.allocate(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            size = super.readSampleData(sample, 0);
            // Math.max keeps a negative result, the end of the track, from turning into a negative
            // copy length, while the negative size is still returned.
            buffer.put(sample.array(), 0, Math.max(size, 0));
            return size;
        }

        @Implementation
        protected boolean advance() {
            boolean more = super.advance();
            // position grows by the latest read only when advance moves on; at the end it stays
            // where it was.
            position += more ? size : 0;
            return more;
        }

        @Implementation
        protected long getSampleTime() {
            // Time in µs is bytes × 8 bits × 1,000,000 / bit rate. At 64,000 bit/s, 8,000 bytes
            // in, after ten 800-byte samples, gives 1,000,000 µs; untimed tracks always report 0.
            return format == null ? 0 : position * 8_000_000L / format.getInteger(MediaFormat.KEY_BIT_RATE);
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Seeking only moves forward from the current position, reading and advancing until
            // the sample time reaches timeUs or the data runs out; from the start, seekTo(1 s) on
            // the sound track takes ten rounds. Untimed tracks leave this loop at once.
            while (format != null && getSampleTime() < timeUs && readSampleData(ByteBuffer.allocate(1 << 16), 0) > 0) {
                advance();
            }
        }
    }

    @Test
    @Config(shadows = TimedExtractor.class)
    public void theSoundOfAVideoIsExtractedCutAndSaved() throws Exception {
        // another video of the device, with a sound: 4 s of 8000 bytes a second, in samples of a
        // tenth of a second
        String other = file("Movies/other.mp4", new byte[]{1});
        // The other video gets a 1280x720 video track, then a sound track, both under the same
        // path, so an extractor on it lists the video first.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setLong(MediaFormat.KEY_DURATION, 4 * SECOND);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(other), format, new byte[64]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 4 * SECOND);
        // 64,000 bit/s is 8,000 bytes a second, so the 32,000 bytes below last 4 s, and 800-byte
        // samples are 0.1 s each.
        audio.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 800);
        byte[] sound = new byte[32000];
        // Every sound byte is 7, so the saved file's sound can be counted by value.
        Arrays.fill(sound, (byte) 7);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(other), audio, sound);
        // The third value 300 places this video ahead of the others; the editor is still opened on
        // the first video, so the picker shows 3 rows.
        FakeMediaStore.VIDEOS.add(new Object[]{4L, other, 300L});
        VideoEditActivity editor = openEditor(video);

        // Music, Extract, and a tap on the video: one panel cuts its sound
        MusicBrowserFragment music = music(editor);
        music.getView().findViewById(R.id.music_video_btn).performClick();
        idle();
        RecyclerView wall = ((VideoPickerFragment) music.getChildFragmentManager()
                .findFragmentByTag(VideoPickerFragment.class.getName())).mWallRecyclerView;
        // The extract page lists both device videos, the one being edited and the one with the
        // sound.
        await(() -> wall.getAdapter().getItemCount() == 2);
        layOut(wall);
        // The first cell is the newest video, the one with the sound, as the path check after
        // Apply confirms.
        wall.getChildAt(0).performClick();
        idle();
        // Exactly one cut panel must be attached; a second would mean the tap opened it twice.
        assertEquals(1, editor.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoAudioCutFragment).count());

        // its bars cut it to 1 - 4 s, and the video is saved
        View cut = FragmentHelper.findFragment(editor, VideoAudioCutFragment.class).getView();
        // The start bar stays disabled until the panel is ready, so dragging before then would not
        // register.
        await(() -> cut.findViewById(R.id.audio_cut_start_seekbar).isEnabled());
        // In thousandths of the 4 s sound, 250 is 1 s and 1000 is 4 s, a 3 s cut.
        drag(cut, R.id.audio_cut_start_seekbar, 250);
        drag(cut, R.id.audio_cut_end_seekbar, 1000);
        cut.findViewById(R.id.btn_apply).performClick();
        assertEquals(other, theSound(editor).path);
        // The save binds VideoProcessService; registering this instance's binder makes the bind
        // land in this process.
        VideoProcessService service = Robolectric.buildService(VideoProcessService.class).create().get();
        shadowOf(editor.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(editor, VideoProcessService.class), service.onBind(new Intent()));
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.btn_save);
        editor.findViewById(R.id.btn_save).performClick();
        VideoResultActivity result = follow(editor, VideoResultActivity.class);
        TextView name = result.findViewById(R.id.result_file_name);
        // A non-empty file name on the result screen is the signal waited on before the saved file
        // is read.
        await(() -> name.getText().length() > 0);
        // the saved file holds 3 s of the sound
        byte[] saved = Files.readAllBytes(new File(result.getIntent().getStringExtra("Key.Save.File.Path")).toPath());
        // Counts bytes equal to 7 in the whole saved file; 3 s at 8,000 bytes a second should
        // leave 24,000 of them.
        int soundBytes = 0;
        for (byte b : saved) {
            soundBytes += b == 7 ? 1 : 0;
        }
        assertEquals(3 * 8000, soundBytes);
    }

    /** The microphone delivers 44.1 kHz 16-bit mono as it is spoken, in real time. */
    private static void speakInRealTime() {
        // The source fills nothing and returns every byte asked for, sleeping as long as that much
        // audio takes to speak.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // 44,100 samples a second at 2 bytes each is 88,200 bytes a second, so a
                    // 4,410-byte read sleeps 50 ms.
                    Thread.sleep(sizeInBytes * 1000L / 88200);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the recording thread can still see that
                    // it was asked to stop.
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
    }

    @Test
    public void aVoiceIsRecordedOnTheVideo() throws Exception {
        speakInRealTime();
        VideoEditActivity editor = openEditor(video);
        VideoTrackFragment track = tap(editor, R.id.menu_track, VideoTrackFragment.class);
        track.getView().findViewById(R.id.btn_voice).performClick();
        idle();
        // The time is taken just before the first record tap and read again right after the
        // second, so the measurement spans the whole take.
        long spoken = System.nanoTime();
        editor.findViewById(R.id.btn_record).performClick();
        idle();
        // 1.4 s of real time, not looper time, because the source sleeps on the recording thread.
        Thread.sleep(1400);
        editor.findViewById(R.id.btn_record).performClick();
        // Nanoseconds divided by 1,000 give microseconds, the unit of the clip's cut times.
        spoken = (System.nanoTime() - spoken) / 1000;
        await(() -> editor.findViewById(R.id.record_done_layout).getVisibility() == View.VISIBLE);
        editor.findViewById(R.id.btn_apply).performClick();
        AudioClip voice = theSound(editor);
        assertTrue(voice.path.endsWith(".wav"));
        // the voice lasts as long as it was spoken
        assertEquals(spoken, voice.cutEnd - voice.cutStart, 0.3 * SECOND);
    }

    /** A take dropped with Cancel leaves neither its sound on the video nor its file. */
    @Test
    public void aVoiceTakeDroppedWithCancelLeavesNoFile() throws Exception {
        speakInRealTime();
        VideoEditActivity editor = openEditor(video);
        tap(editor, R.id.menu_track, VideoTrackFragment.class).getView().findViewById(R.id.btn_voice).performClick();
        idle();
        editor.findViewById(R.id.btn_record).performClick();
        idle();
        // A 600 ms take is long enough to leave a file behind before Cancel is tapped.
        Thread.sleep(600);
        editor.findViewById(R.id.btn_record).performClick();
        await(() -> editor.findViewById(R.id.record_done_layout).getVisibility() == View.VISIBLE);
        // The take is already on the video as a sound when the done row shows, so its path is
        // taken before the cancel.
        File take = new File(theSound(editor).path);
        assertTrue(take.exists());
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.btn_record_cancel);
        editor.findViewById(R.id.btn_record_cancel).performClick();
        idle();
        assertEquals(0, AudioClipManager.getInstance(editor).getClipCount());
        assertFalse(take.exists());
    }

    @Test
    public void aStoreSoundEffectIsDownloadedAndPutOnTheVideo() throws Exception {
        // A local store server; the finally block stops it even when an assertion fails.
        StoreContentServer server = new StoreContentServer();
        try {
            // A 1 s WAV of 16,044 bytes that the server hands out as the effect's file.
            byte[] pop = wav(8000, 1);
            // The config names version 2, one effect category with one item, and that item's
            // source URL on this server.
            server.put("/store/store_config.json", "{\"version\": 2, \"category\": {\"effect\": ["
                    + "{\"id\": \"cartoon\", \"title\": \"Cartoon\", \"items\": ["
                    + "{\"id\": \"pop\", \"title\": \"Pop\", \"duration\": \"00:01\","
                    + " \"sourceURL\": \"" + server.url() + "/effects/pop.wav\"}]}]}}")
                    .put("/effects/pop.wav", pop);
            // The store's save path, its base URL and a stored server version of 2, matching the
            // config, are committed synchronously before the editor starts.
            AppPreferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("savePath", tmp.newFolder("store").getPath())
                    .putString("cloudBaseUrl", server.url() + "/")
                    .putInt("serverStoreVersion", 2)
                    .commit();
            VideoEditActivity editor = openEditor(video);
            // The wait holds until StoreManager's getElements(8) returns exactly one element,
            // after the config has been read from the server.
            await(() -> StoreManager.getInstance().getElements(8).size() == 1);

            MusicBrowserFragment music = music(editor);
            music.getView().findViewById(R.id.music_effect_btn).performClick();
            idle();
            SoundEffectWallFragment wall = (SoundEffectWallFragment) music.getChildFragmentManager()
                    .findFragmentByTag(SoundEffectWallFragment.class.getName());
            // Row 0 is the one category, whose details panel lists its sounds.
            tapRow(wall.mEffectRecyclerView, 0);
            RecyclerView sounds = FragmentHelper.findFragment(editor, SoundEffectDetailsFragment.class).getView()
                    .findViewById(R.id.recyclerView);
            // a tap downloads the sound, its Use button puts it on the video
            tapRow(sounds, 0);
            // The tap must reach the server for the WAV before the Use button is tried.
            await(() -> server.requests.contains("/effects/pop.wav"));
            await(() -> {
                // The list is laid out on every check because its row changes while the download
                // runs; Use is clicked only once it has a listener.
                layOut(sounds);
                View use = sounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_use);
                if (use.hasOnClickListeners()) {
                    use.performClick();
                }
                return AudioClipManager.getInstance(editor).getClipCount() > 0;
            });
            AudioClip effect = theSound(editor);
            // The stored effect file must be byte for byte the length the server sent.
            assertEquals(pop.length, new File(effect.path).length());
            // A 1 s effect is put on the video with its full second, 1,000,000 µs.
            assertEquals(SECOND, effect.cutEnd - effect.cutStart);
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(shadows = Mp4Muxer.class)
    public void aSaveHasTheCanvasShapeThePhotoAndTheTextAndStickerInTheirTime() throws Exception {
        // With the lifetime purchase granted, the handed overlays below are only the text and the
        // sticker.
        BillingClient.grantForTest(BillingClient.SkuType.INAPP, BillingManager.SKU_LIFETIME);
        // the downloaded emoji set: one picture a folder, and the first smiley
        String emojis = TwitterDownloadHelper.getTwitterEmojiDir(RuntimeEnvironment.getApplication());
        // Each emoji folder gets one 72x72 PNG and an info.json listing it, so every sticker tab
        // has an entry to show.
        for (String folder : TwitterDownloadHelper.emojiFolders) {
            new File(emojis, folder).mkdirs();
            ImageIO.write(new BufferedImage(72, 72, BufferedImage.TYPE_INT_ARGB), "png", new File(emojis, folder + "/a.png"));
            Files.write(new File(emojis, folder + "/info.json").toPath(), ("[\"" + folder + "/a.png\"]").getBytes(StandardCharsets.UTF_8));
        }
        // The smileys folder also gets emoji_smileys_0001.png, the sticker the second overlay's
        // path is checked against.
        new File(emojis, "emoji_smileys").mkdirs();
        ImageIO.write(new BufferedImage(72, 72, BufferedImage.TYPE_INT_ARGB), "png", new File(emojis, "emoji_smileys/emoji_smileys_0001.png"));
        VideoEditActivity editor = openEditor(video);
        // a 1:1 canvas
        VideoRatioFragment canvas = tap(editor, R.id.menu_canvas, VideoRatioFragment.class);
        RecyclerView ratios = canvas.getView().findViewById(R.id.ratio_recycler_view);
        layOut(ratios);
        // Position 1 of the ratio list is the 1:1 canvas.
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        canvas.getView().findViewById(R.id.btn_apply).performClick();
        idle();
        // the clip strip and the time row show again once the panel is done
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.timeline_seekBar, R.id.video_ctrl_layout);
        // a text and an emoji sticker at the start
        tap(editor, R.id.menu_text, VideoTextFragment.class);
        ((EditText) editor.findViewById(R.id.edittext_input)).setText("Hello");
        editor.findViewById(R.id.btn_apply).performClick();
        idle();
        StickerFragment stickers = tap(editor, R.id.menu_sticker, StickerFragment.class);
        RecyclerView[] emoji = new RecyclerView[1];
        await(() -> (emoji[0] = editor.findViewById(R.id.emoji_list_view)) != null && emoji[0].getAdapter() != null);
        layOut(emoji[0]);
        // Child 1 of the emoji list is tapped as the sticker.
        tapCell(emoji[0], 1);
        stickers.getView().findViewById(R.id.btn_apply).performClick();
        idle();
        // the photo after the video
        tapCell(allTab(editor), 1);
        editor.findViewById(R.id.applySelectVideo).performClick();
        await(() -> MediaClipManager.getInstance(editor).size() == 2);

        // the save: what the editor hands the engine, then the file the save process writes
        VideoProcessService service = Robolectric.buildService(VideoProcessService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VideoProcessService.class), service.onBind(new Intent()));
        // Back and Save are there after the text's DONE
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.btn_back, R.id.btn_save);
        editor.findViewById(R.id.btn_save).performClick();
        // The wait ends as soon as a started activity is pending, before follow takes it, so the
        // last media info can be read while the save still has it.
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        MediaInfo handed = AppPreferences.getLastMediaInfo(editor);
        // Two overlays, the text and the sticker, both running from 0 to 3,000,000 µs.
        assertEquals(2, handed.overlayItems.size());
        for (OverlayItemInfo item : handed.overlayItems) {
            assertEquals(0L, item.startTime);
            assertEquals(3 * SECOND, item.endTime);
        }
        assertTrue(handed.overlayItems.get(1).path.endsWith("emoji_smileys_0001.png"));
        // The sticker overlay carries clip info with a positive width, read from its PNG.
        assertTrue(handed.overlayItems.get(1).clipInfo.width > 0);
        File saved = new File(follow(editor, VideoResultActivity.class).getIntent().getStringExtra("Key.Save.File.Path"));
        // The save is taken as finished once the last media info is cleared, and only then is the
        // output read.
        await(() -> AppPreferences.getLastMediaInfo(editor) == null);
        MediaExtractor file = new MediaExtractor();
        // The extractor reads the tracks Mp4Muxer registered under this path when the save stopped
        // it.
        file.setDataSource(saved.getPath());
        MediaFormat track = file.getTrackFormat(0);
        // The 1:1 canvas on a 1280x720 source gives a 720x720 output track.
        assertEquals(720, track.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(720, track.getInteger(MediaFormat.KEY_HEIGHT));
        // 4 s of video, then 3 s of the photo
        assertEquals(7 * SECOND, track.getLong(MediaFormat.KEY_DURATION), SECOND / 30);
    }
}
