/*
 * Walks the app from SplashBeforeActivity to each screen it starts, for up to six screens. After
 * each screen has had six seconds of main-looper time, save writes its visible texts and, if it
 * has a size, a PNG. The main screen also gets a capture per tab and one with the record menu
 * open. The next screen is built from the intent the current one started. The walk ends when no
 * started intent names a component.
 */
package com.welrolin.screenrecorder.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.SplashBeforeActivity;

import com.welrolin.screenrecorder.live.LiveTestSupport;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (mvn test -Dtest=StartTour): starts the program from its launcher,
 * follows each screen it opens, and saves what each one shows under target/screens (a PNG and
 * the visible texts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {

    /** The remote config turns live on (isEnableLive), before each test's application starts. */
    @ClassRule
    public static final TestRule LIVE_ON = LiveTestSupport.liveOn();

    @Test
    public void tour() throws Exception {
        // A relative path, so the files land under the working directory of the run.
        File dir = new File("target/screens");
        dir.mkdirs();
        // the device: storage allowed (as on the permission dialog), 32 GB with 8 GB free
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // With Robolectric's 4096-byte blocks, 8 << 20 = 8,388,608 blocks is 32 GiB and 2 << 20 =
        // 2,097,152 free and available blocks is 8 GiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 << 20, 2 << 20, 2 << 20);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 2 << 20, 2 << 20);
        Activity screen = Robolectric.buildActivity(SplashBeforeActivity.class).setup().get();
        // Six steps at most; the loop also ends when a build yields no screen.
        for (int step = 1; screen != null && step <= 6; step++) {
            // Six seconds let delayed posts, such as a splash timer, run before capture.
            shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
            // The step number prefixes each name, so the files sort in visiting order.
            save(screen, new File(dir, step + "-" + screen.getClass().getSimpleName()));
            if (screen instanceof MainActivity) {
                // each tab of the main screen, then back to the one it opened on
                int opened = ((MainActivity) screen).getCurrentTab();
                // Tab 2 is left out: that slot is the record button rather than a page.
                for (int tab : new int[]{0, 1, 3, 4}) {
                    ((MainActivity) screen).selectTab(tab);
                    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                    save(screen, new File(dir, step + "-MainActivity-tab" + tab));
                }
                ((MainActivity) screen).selectTab(opened);
                // the record button's menu: record, or go live
                ((MainActivity) screen).getStartRecordImage().performClick();
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                save(screen, new File(dir, step + "-MainActivity-recordMenu"));
            }
            // This consumes the recorded start, so each intent leads to at most one build.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent without a component, such as an implicit one, cannot be built here, so the
            // tour stops.
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("tour: " + screen.getClass().getSimpleName() + " -> " + next.getComponent().getClassName());
            // The intent is passed to the new screen, so it sees the same extras its caller set.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    /**
     * The .txt is always written, but a PNG only for a laid-out window.
     */
    private static void save(Activity activity, File base) throws Exception {
        View root = activity.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter(base.getPath() + ".txt", "UTF-8")) {
            out.println(activity.getClass().getName());
            texts(root, out);
        }
        // A view not laid out has zero size, and createBitmap rejects a zero width or height.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(base.getPath() + ".png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * A depth-first walk in child order. An invisible or gone view is skipped with all its
     * children, and empty texts are not written.
     */
    private static void texts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
