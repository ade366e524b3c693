/*
 * Walks the font import screen through mounted external storage holding a Fonts folder with one
 * .ttf file and one .txt file. After waiting for the store's cached element list to fill, the test
 * opens the folder, checks that only the font is listed, picks it and confirms. It expects three
 * results: the path saved first among the imported font paths, an element in the store's cache
 * with that path as its URL, and the screen removed.
 */
package com.jalralin.instashot.fragment.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.StoreElement;
import com.welrolin.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.StoreManager;

/** Import a font from a file: browse into a folder, pick the .ttf, confirm; the font store lists it. */
@RunWith(RobolectricTestRunner.class)
public class StoreImportFontTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays out the window so rows are bound, then taps the first attached row whose text equals
     * name and runs the posted work; rows outside the 1920-pixel window are not searched, and no
     * match fails the test.
     */
    private static void tap(RecyclerView list, String name) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row is expected to be a TextView; any other child would fail the cast.
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().equals(name)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void importsAPickedFontFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With storage marked as mounted and the permissions granted, the external storage folder
        // can be written and browsed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "Fonts");
        folder.mkdirs();
        File font = new File(folder, "Lobster.ttf");
        try (FileOutputStream out = new FileOutputStream(font)) {
            // The font file holds 256 zero bytes; the test checks only its path.
            out.write(new byte[256]);
        }
        // A file that is not a font, in the same folder, so the list has something to leave out.
        new File(folder, "notes.txt").createNewFile();

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment at once, so its list can be found on the next line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ImportFontFragment(), ImportFontFragment.class.getName())
                .commitNow();
        RecyclerView list = activity.findViewById(R.id.importFontRecyclerView);
        // the store reads its font list on a worker thread as the screen opens (a later read would
        // replace the imported font's entry)
        for (int i = 0; i < 300 && StoreManager.getInstance().getCachedElements(3).isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }

        tap(list, "Fonts");
        // only folders and .ttf/.otf files are listed
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list, "Lobster.ttf");
        activity.findViewById(R.id.importFontConfirmTextView).performClick();
        idle();

        // The picked font's absolute path is the first saved import path.
        assertEquals(font.getAbsolutePath(), AppPreferences.getImportedFontPaths(app).get(0));
        boolean listed = false;
        for (StoreElement element : StoreManager.getInstance().getCachedElements(3)) {
            // Any element whose URL equals the font's path counts; the loop does not stop at the
            // first match.
            listed |= font.getAbsolutePath().equals(element.getUrl());
        }
        assertTrue(listed);
        // Confirming also closes the import screen.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ImportFontFragment.class.getName()));
    }
}
