/*
 * Checks that the image preview fragment shows the picture whose path it is given and closes when
 * tapped. A 40×20 green PNG is written to the activity's cache folder, and its absolute path goes
 * into the fragment's arguments. The fragment is added over the content view and onto the back
 * stack, with its class name as the tag, which is also how the test finds it again before and
 * after the tap.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalralin.instashot.fragment.image.ImagePreviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GraphicsPreviewFragmentTest {

    @Test
    public void pictureIsShownAndATapClosesThePreview() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        File file = new File(activity.getCacheDir(), "preview.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle args = new Bundle();
        args.putString("Key.Image.Preview.Path", file.getAbsolutePath());
        FragmentManager fm = activity.getSupportFragmentManager();
        // Fragment.instantiate builds the fragment from its class name and sets the bundle as its
        // arguments, the same way the system recreates a fragment.
        Fragment fragment = Fragment.instantiate(activity, ImagePreviewFragment.class.getName(), args);
        fm.beginTransaction().add(android.R.id.content, fragment, ImagePreviewFragment.class.getName())
                .addToBackStack(ImagePreviewFragment.class.getName()).commit();
        // Runs the commit at once, so getView() below is not null.
        fm.executePendingTransactions();

        ImageView view = (ImageView) fragment.getView();
        // The width 40 is checked rather than the height 20, so a decode that swapped width and
        // height would fail.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertNotNull(fm.findFragmentByTag(ImagePreviewFragment.class.getName()));

        view.performClick();
        fm.executePendingTransactions();
        // Runs the work the click posted to the main thread, so a close that is posted rather than
        // done at once still shows in the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag(ImagePreviewFragment.class.getName()));
    }
}
