/*
 * Robolectric tests of the thumbnail cache. They check that an entry survives on disk after the
 * memory level is closed, and how the sample size is chosen for a requested decode size. They also
 * check that a second load of the same key is served from memory without a second decode. Caches
 * built by params() within one test share one disk folder, which makes the reopen test possible.
 */
package com.jalralin.baseutils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every cache built here uses the thumbs folder under the test's root. The flag decides
     * whether a memory level is added on top of the 1 MB disk level.
     */
    private CacheConfig.ImageCacheParams params(boolean memory) {
        CacheConfig.ImageCacheParams params = new CacheConfig.ImageCacheParams(tmp.getRoot().getPath() + "/thumbs");
        params.memoryCacheEnabled = memory;
        params.diskCacheSize = 1024 * 1024;
        return params;
    }

    private static Bitmap solid(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    @Test
    public void bitmapsOutliveTheMemoryLevelOnDisk() {
        // The key has slashes and a space, like a path followed by a time. The round trip shows
        // such a key works on the disk level.
        String key = "/sdcard/My Clip.mp4/1500000";
        CacheConfig cache = CacheConfig.create(context, params(true));
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), solid(40, 30));
        cache.addDrawable(key, drawable);
        assertSame(drawable, cache.getDrawable(key));
        // flush and close push the entry to disk before a second cache opens the same folder.
        cache.flush();
        cache.close();

        // a cache without memory level reads the entry back from the same folder
        CacheConfig reopened = CacheConfig.create(context, params(false));
        // getDrawable reads only the memory level, which this cache lacks. get falls back to disk.
        assertNull(reopened.getDrawable(key));
        BitmapDrawable fromDisk = reopened.get(key);
        assertNotNull(fromDisk);
        assertEquals(40, fromDisk.getBitmap().getWidth());
        assertEquals(30, fromDisk.getBitmap().getHeight());

        // After clearCache the disk copy is gone too.
        reopened.clearCache();
        assertNull(reopened.get(key));
    }

    @Test
    public void decodesAreSampledDownToTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // Asking for 500×500 from 4000×3000 gives 4, so the decode comes out at 1000×750, still at
        // least 500 on each side.
        assertEquals(4, ImageResizer.calculateInSampleSize(options, 500, 500));
        assertEquals(1, ImageResizer.calculateInSampleSize(options, 4000, 3000));
        // A zero request means no sampling, a factor of 1.
        assertEquals(1, ImageResizer.calculateInSampleSize(options, 0, 0));
    }

    @Test
    public void imageViewLoadsDecodeOnceThenComeFromMemory() throws Exception {
        final List<Object> decoded = new ArrayList<>();
        // processBitmap is overridden to record each decode and return a solid bitmap of the
        // requested size. The decoded list then counts real decodes.
        ImageCache worker = new ImageCache(context) {
            @Override
            protected Bitmap processBitmap(Object data, int reqWidth, int reqHeight, ImageWorkerParams params) {
                decoded.add(data);
                return solid(reqWidth, reqHeight);
            }
        };
        // Without fade-in the view ends up holding the BitmapDrawable itself, which waitForBitmap
        // looks for.
        worker.setImageFadeIn(false);
        worker.addImageCache(context, params(true));
        ImageView view = new ImageView(context);

        worker.loadImage("clip-1", view, 20, 10);
        Drawable shown = waitForBitmap(view);
        assertEquals(20, ((BitmapDrawable) shown).getBitmap().getWidth());

        ImageView other = new ImageView(context);
        worker.loadImage("clip-1", other, 20, 10);
        assertSame("a memory hit is shown at once", shown, other.getDrawable());
        // Only the first load decoded. The second view was filled from the memory level.
        assertEquals(1, decoded.size());
    }

    /**
     * Polls the main looper for up to about 2 s until the background load has posted its drawable.
     */
    private static Drawable waitForBitmap(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() instanceof BitmapDrawable) {
                return view.getDrawable();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("image was not loaded: " + view.getDrawable());
    }
}
