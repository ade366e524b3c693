package unnamed;

import android.graphics.Point;

import com.jalralin.graphicproc.graphicsitems.BaseItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where an edited photo is saved and at which size: the longer side is tried at each of sizes in
 * turn, largest first, so a save that runs out of memory can go on smaller.
 */
public class ImageSaveUtils {
    /**
     * Each is a long-side length in pixels; keep the order descending.
     */
    public static final int[] sizes = {3072, 2048, 1600, 1080, 720};

    public static String buildImagePath(String basePath, String prefix, boolean png) {
        // Locale.US keeps the digits ASCII; two saves in the same millisecond with one prefix get
        // one name.
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date())
                + (png ? ".png" : ".jpg");
        return new File(basePath, name).getAbsolutePath();
    }

    /**
     * The output size for the canvas of the given item, its longer side maxSize; null for an
     * item without a size.
     */
    public static Point computeSize(BaseItem container, int maxSize) {
        if (container == null || container.getLayoutWidth() <= 0 || container.getLayoutHeight() <= 0) {
            return null;
        }
        float ratio = (float) container.getLayoutWidth() / container.getLayoutHeight();
        if (ratio >= 1f) {
            // 1200x800 with maxSize 2048: ratio 1.5 gives a height of 1365.
            return new Point(maxSize, Math.max(1, Math.round(maxSize / ratio)));
        }
        // Portrait: the width shrinks, never below 1 pixel.
        return new Point(Math.max(1, Math.round(maxSize * ratio)), maxSize);
    }
}
