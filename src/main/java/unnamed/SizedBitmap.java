/*
 * Pairs a possibly null Bitmap with a width and height passed separately, so the sizes are kept as
 * given and never read from the bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public class SizedBitmap {
    private Bitmap bitmap;
    private int width;
    private int height;

    public SizedBitmap(@Nullable Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
