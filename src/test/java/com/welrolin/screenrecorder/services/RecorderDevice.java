/*
 * Builds a simulated phone for Robolectric tests of the recorder, from launch to a finished
 * recording. launch prepares permissions, storage, codecs and preferences, then walks the launch
 * screens to the main screen. Every action that can start services ends with deliver, which
 * replays each queued service intent into one controller per class kept in running. run advances
 * the main looper's clock and real time together, drawing a frame into every surface ScreenMirror
 * has collected. The nested shadows only take effect when a test lists them in its @Config.
 */
package com.welrolin.screenrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.Image;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.SplashActivity;
import com.welrolin.screenrecorder.activities.SplashBeforeActivity;
import com.welrolin.screenrecorder.activities.StartRecordActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.LiveTestSupport;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test side: the phone the recorder runs on. Robolectric records the services an app starts but runs
 * none, and leaves the system's capture prompt unanswered: here each started service gets its intent
 * (one running instance a class, as on a phone), and the prompt is allowed as a user's tap does.
 * Its shadows (given in a test's @Config) add what Robolectric's device lacks: an encoder's input
 * surface, a display mirroring the screen into a capture, and that frame's pixels.
 */
public final class RecorderDevice {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by the service's class name, so a second intent for the same class reaches the same
     * instance; entries leave only when a non-IntentService has stopped itself.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Shared by all services and only incremented, so every startCommand call gets a start id
     * larger than any before it.
     */
    private int startId;

    /**
     * Storage, microphone and overlays allowed, 8 GB free, a microphone in real time; then the
     * launcher's screen and the splash, to the main screen.
     */
    public MainActivity launch() {
        // Permissions are granted on both application objects, so a check made through either one
        // passes.
        for (Application each : new Application[]{app, (Application) ScreenRecorderApp.getAppContext()}) {
            shadowOf(each).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        }
        ShadowSettings.setCanDrawOverlays(true);
        // The arguments are 8 << 20 = 8,388,608 total blocks and 2 << 20 = 2,097,152 free and
        // available blocks, registered for both external storage and the data directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 << 20, 2 << 20, 2 << 20);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 2 << 20, 2 << 20);
        LiveTestSupport.realTimeMicrophone();
        PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit().putBoolean("DoNotShowFloatViewGuide", true).apply();
        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("FirstShowMainGuide", false).apply();
        // an AAC encoder in the device's codec list (reset: the list read at the app's start is dropped)
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.google.aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)).build())
                .build());
        SplashBeforeActivity before = Robolectric.buildActivity(SplashBeforeActivity.class).setup().get();
        SplashActivity splash = open(shadowOf(before).getNextStartedActivity(), SplashActivity.class);
        // Moves the main looper's clock 6 s ahead so that whatever the splash posted within that
        // time runs before its next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        MainActivity main = open(shadowOf(splash).getNextStartedActivity(), MainActivity.class);
        // Launching the screens may already have queued service starts; they are handed over here
        // so the returned screen sees its services running.
        deliver();
        return main;
    }

    static <T extends Activity> T open(Intent intent, Class<T> expected) {
        // Fails the test if the screen that would open is not the one expected, before that screen
        // is built.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The settings tab's switch tapped, and the floating controls it starts handed their intents. */
    public void turnOnInSettings(MainActivity main, int toggle) {
        main.selectTab(4);
        // Lets the selected tab's page be created and attached, so its view can be searched for
        // the switch.
        shadowOf(Looper.getMainLooper()).idle();
        main.getCurrentPage().getView().findViewById(toggle).performClick();
        deliver();
    }

    /** The capture prompt that StartRecordActivity opens, allowed. */
    public void allowCapture() {
        StartRecordActivity screen = open(LiveTestSupport.nextStarted(app, StartRecordActivity.class), StartRecordActivity.class);
        Intent prompt = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answers the prompt with RESULT_OK and the grant data, just as a user's Allow would, and
        // StartRecordActivity's result handling then runs.
        shadowOf(screen).receiveResult(prompt, Activity.RESULT_OK, LiveTestSupport.captureGrant());
        deliver();
    }

    /** Hands each service intent sent so far to its service, and those these send in turn. */
    public void deliver() {
        Intent next;
        // The loop ends only when the queue is empty, and idling after each start lets a service
        // queue further intents that are handled in this same call.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            // a service that stopped itself is gone (an IntentService stops after each intent
            // unless more are queued: it keeps running here)
            if (service != null && !(service.get() instanceof IntentService) && shadowOf(service.get()).isStoppedBySelf()) {
                // The stopped instance is destroyed before a new one is created, so each class has
                // only one live instance.
                running.remove(name).destroy();
                service = null;
            }
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, service);
            }
            // Robolectric does not call onStartCommand for a started service, so it is called here
            // directly with flags 0 and a fresh start id.
            service.withIntent(next).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits (the main looper held, as the result lands) for the result screen of a recording, and
     * has the device's media retriever read the finished file's length as it would from its header.
     * Robolectric's muxer writes the samples only, and its encoders pass their input through: the
     * file holds the microphone's sound as recorded (44.1 kHz, 16 bit, mono), so its length is its
     * bytes at that rate. Returns the result screen's intent.
     */
    Intent recorded(Class<? extends Activity> resultScreen) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, which gives the recording about 10 s of real time to
        // finish on its worker threads.
        for (int i = 0; i < 200; i++) {
            Intent result = LiveTestSupport.nextStarted(app, resultScreen);
            if (result != null) {
                for (File video : new File(StorageUtils.getScreenCaptureDir()).listFiles()) {
                    // Duration in milliseconds is bytes × 1000 / (44100 × 2); for example, an
                    // 88,200-byte file gives 1000 ms.
                    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                            MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(video.length() * 1000 / (44100 * 2)));
                }
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + resultScreen.getSimpleName());
    }

    /** The shown view of this id in the windows over the screen (the floating controls), or its window when root. */
    public View window(int id, boolean root) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            View found = window.findViewById(id);
            // When root is true, the window is returned even if the view found in it is not shown;
            // otherwise only a shown view counts.
            if (found != null && (root || found.isShown())) return root ? window : found;
        }
        return null;
    }

    /** Taps a button of the recorder's notification. */
    public void tapNotification(int button) {
        FloatingService floating = service(FloatingService.class);
        // Inflates the notification's remote views into a detached FrameLayout, so its buttons can
        // be found and clicked like ordinary views.
        View shown = shadowOf(floating).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        // The button must be visible before the click, so tapping a hidden button fails the test
        // instead of passing silently.
        assertEquals(View.VISIBLE, shown.findViewById(button).getVisibility());
        shown.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Hands over any service intent the click sends.
        deliver();
    }

    /** The topmost window over the screen that shows this text. */
    public View windowShowing(String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        // Searches from the end of the window list, so the most recently added window that matches
        // is returned.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (shows(views.get(i), text)) return views.get(i);
        }
        return null;
    }

    /** A finger's tap on a floating view (these follow the touches, not clicks). */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at (1, 1), 50 ms apart, reach the view's touch handling, which
        // performClick would never call.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Searches the view tree depth-first; a view that is not a ViewGroup skips the loop, and
        // only a shown TextView whose text contains the string counts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = running.get(type.getName());
        // Returns null if no intent for this class has been delivered yet, or if it stopped itself
        // and was removed.
        return service == null ? null : (T) service.get();
    }

    /**
     * Runs the phone (the main looper's clock, the worker threads, the services started meanwhile)
     * for this long, then until the condition holds; false if it does not within 10 s more.
     */
    public boolean run(long millis, BooleanSupplier until) throws InterruptedException {
        // Runs in 50 ms steps; for example, with millis = 500 the condition is first checked at t
        // = 500 and the last attempt is at t = 10,450.
        for (long t = 0; t < millis + 10000; t += 50) {
            if (t >= millis && until.getAsBoolean()) return true;
            ScreenMirror.drawFrames();
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // Real sleep lets the recorder's worker threads run at the same rate as the main
            // looper's clock.
            Thread.sleep(50);
            deliver();
        }
        return false;
    }

    /** The device's encoders give an input surface (for the screen to be drawn into), which Robolectric's do not. */
    @Implements(MediaCodec.class)
    public static class EncoderSurface extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            // Gives the encoder a real Surface over texture 0 that can be locked and drawn into,
            // so code that draws into the encoder's input works.
            return new Surface(new SurfaceTexture(0));
        }
    }

    /**
     * The phone's screen mirrored into the surface of each virtual display a capture makes, a frame
     * each time the phone runs (Robolectric's displays draw nothing).
     */
    @Implements(MediaProjection.class)
    public static class ScreenMirror {
        /**
         * Static, so it has to be cleared between tests by reset; copy-on-write, so drawFrames can
         * remove a surface while it is looping over the list.
         */
        private static final List<Surface> mirrors = new CopyOnWriteArrayList<>();
        @RealObject
        private MediaProjection real;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // Only surfaces passed in here are collected; a display created without a surface is
            // never drawn into.
            if (surface != null) mirrors.add(surface);
            // The @Direct reflector calls the real MediaProjection method, not this shadow again,
            // so the display is still created.
            return reflector(Projection.class, real).createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler);
        }

        static void drawFrames() {
            for (Surface surface : mirrors) {
                try {
                    Canvas frame = surface.lockCanvas(null);
                    frame.drawColor(Color.rgb(0, 145, 234));
                    surface.unlockCanvasAndPost(frame);
                } catch (RuntimeException released) {
                    mirrors.remove(surface);
                }
            }
        }

        @Resetter
        public static void reset() {
            mirrors.clear();
        }

        /**
         * Exposes the real createVirtualDisplay for the reflector call above.
         */
        @ForType(MediaProjection.class)
        interface Projection {
            @Direct
            VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                Surface surface, VirtualDisplay.Callback callback, Handler handler);
        }
    }

    /** A mirrored frame's pixels: the screen, one solid colour (Robolectric's frames have none). */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ScreenFrame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Image frame;

        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) throws ClassNotFoundException {
            int width = frame.getWidth();
            int height = frame.getHeight();
            // Four bytes per pixel; for example, 1080 × 1920 gives 8,294,400 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
            while (pixels.hasRemaining()) {
                pixels.putInt(0x0091EAFF);
            }
            // The fill loop leaves the position at the end, so the buffer is rewound before being
            // handed to readers.
            pixels.rewind();
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(plane, 1);
            // One plane with a row stride of width × 4 and a pixel stride of 4, built by
            // reflection because SurfacePlane is not public.
            Array.set(planes, 0, ReflectionHelpers.callConstructor(plane,
                    ClassParameter.from(Class.forName("android.media.ImageReader$SurfaceImage"), frame),
                    ClassParameter.from(int.class, width * 4), ClassParameter.from(int.class, 4),
                    ClassParameter.from(ByteBuffer.class, pixels)));
            return planes;
        }
    }
}
