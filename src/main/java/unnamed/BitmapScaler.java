/*
 * Builds a small, centred crop of a bitmap. It swaps width and height for quarter-turn rotations,
 * crops to the requested aspect ratio, and scales so the shorter side matches a target set by
 * type. It then draws the source through a copy of the caller's matrix and blurs the result for
 * every type except 0. The source is recycled only when asked and when a different bitmap is
 * returned.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;

public class BitmapScaler {

    public static Bitmap scaleBitmap(Bitmap src, int type, int rotation, Matrix matrix, float ratio,
            boolean recycleSrc) {
        // Type -1 or an invalid source yields null before anything is allocated.
        if (type == -1 || !ImageUtils.isBitmapValid(src)) {
            return null;
        }
        Logger.log("BitmapUtils", "ratio=" + ratio);

        // size of the shorter output side and blur radius for each type
        int radius = 4;
        float maxSize = 32;
        // Types 3 and 4 keep the 32 target, and types 1 and 2 keep radius 4. Type 0 falls into
        // default, but its 64 and 25 are never used because type 0 skips both scaling and blur.
        switch (type) {
            case 1:
                maxSize = 256;
                break;
            case 2:
                maxSize = 64;
                break;
            case 3:
                radius = 12;
                break;
            case 4:
                radius = 25;
                break;
            default:
                maxSize = 64;
                radius = 25;
                break;
        }
        float expectedWidth = src.getWidth();
        float expectedHeight = src.getHeight();
        if (rotation % 180 != 0) {
            expectedWidth = src.getHeight();
            expectedHeight = src.getWidth();
        }
        // Trims the longer dimension to match ratio. For example, 400x300 with ratio 1 gives 1.33
        // > 1, so width becomes 300 and the crop is 300x300.
        if (expectedWidth / expectedHeight > ratio) {
            expectedWidth = expectedHeight * ratio;
        } else {
            expectedHeight = expectedWidth / ratio;
        }
        float scaleWidth = maxSize;
        float scaleRatio = 1.0f;
        // For type 1 that crop gives 256/300 ≈ 0.853 and a 256x256 output. Type 0 keeps the crop
        // at full size.
        if (type != 0) {
            scaleRatio = scaleWidth / Math.min(expectedWidth, expectedHeight);
        }
        int outW = Math.round(expectedWidth * scaleRatio);
        int outH = Math.round(expectedHeight * scaleRatio);
        Bitmap scaledSrc = ImageUtils.createBitmapSafe(outW, outH, Bitmap.Config.ARGB_8888);
        if (scaledSrc == null) {
            outW /= 2;
            outH /= 2;
            scaledSrc = ImageUtils.createBitmapSafe(outW, outH, Bitmap.Config.ARGB_8888);
        }
        if (scaledSrc == null) {
            return null;
        }
        // Recomputed from the size actually allocated, so the drawing still fills a halved
        // fallback bitmap.
        scaleRatio = Math.min(outW, outH) / Math.min(expectedWidth, expectedHeight);
        Canvas canvas = new Canvas(scaledSrc);
        Matrix m = new Matrix(matrix);
        // Moves the source centre to the origin before the caller's matrix, then scales and
        // re-centres on the canvas. This way the caller's transform applies around the image
        // centre and the caller's matrix itself is left untouched.
        m.preTranslate(-src.getWidth() / 2.0f, -src.getHeight() / 2.0f);
        m.postScale(scaleRatio, scaleRatio);
        m.postTranslate(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
        canvas.drawBitmap(src, m, null);
        if (type != 0) {
            scaledSrc = ImageUtils.blurBitmap(scaledSrc, radius);
        }
        if (recycleSrc && src != scaledSrc) {
            src.recycle();
        }
        if (recycleSrc || src != scaledSrc) {
            return scaledSrc;
        }
        // Reached only when the source is kept and is also the result object, so a separate copy
        // is returned. On OutOfMemoryError it retries with RGB_565, then falls back to a half-size
        // scaled bitmap.
        try {
            Logger.log("BitmapUtils", "copy bitmap use ARGB_8888");
            return src.copy(Bitmap.Config.ARGB_8888, false);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            Logger.log("BitmapUtils", "copy bitmap occur OOM: use ARGB_565");
            try {
                return src.copy(Bitmap.Config.RGB_565, false);
            } catch (OutOfMemoryError ex2) {
                ex2.printStackTrace();
                Logger.log("BitmapUtils", "copy bitmap use ARGB_565 also occur OOM");
                return Bitmap.createScaledBitmap(src, src.getWidth() / 2, src.getHeight() / 2, true);
            }
        }
    }
}
