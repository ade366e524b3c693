/*
 * Produces an edited copy of an image on a background thread and reports a file path.
 * exportCroppedBitmap decodes the source, retrying at smaller sizes, and passes it to cropBitmap.
 * cropBitmap transforms the bitmap by the crop matrix, paints mosaic and brush edits into the crop
 * region, and transforms it back with the inverse matrix. The result is written as PNG into a temp
 * folder under the save directory, and the path, or null on failure, is posted to the callback.
 * The crop values are copied from the filter once, at construction.
 */
package com.jalralin.instashot.xrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.filter.ISCropFilter;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.edit.BrushRegistry;
import com.welrolin.screenrecorder.edit.EditCache;
import com.welrolin.screenrecorder.edit.ToolManager;
import com.welrolin.screenrecorder.edit.brush.BrushLayer;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.widget.MosaicView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImageUtils;

import unnamed.ImageSize;

public class MosaicExporter {
    private final static String TAG = "a";

    /**
     * Transform applied to the decoded bitmap before cropping and undone by its inverse
     * afterwards.
     */
    private final Matrix cropMatrix;
    /**
     * The crop rectangle is kept as fractions of the transformed bitmap's width and height, which
     * cropBitmap turns into pixels.
     */
    private final float cropXRatio;
    private final float cropYRatio;
    private final float cropWidthRatio;
    private final float cropHeightRatio;
    private final float cropScale;

    public interface PathCallback {
        void onResult(String path);
    }

    /**
     * Removes the whole temp folder, including the output of earlier exports.
     */
    static void cleanupTemp() {
        deleteTempFile();
    }

    public MosaicExporter(ISCropFilter cropFilter) {
        cropMatrix = cropFilter.getCropMatrix();
        cropXRatio = cropFilter.getCropX();
        cropYRatio = cropFilter.getCropY();
        cropWidthRatio = cropFilter.getCropWidth();
        cropHeightRatio = cropFilter.getCropHeight();
        cropScale = cropFilter.getCropScale();
    }

    public void exportCroppedBitmap(final Context context, final Uri srcUri,
                                    final MosaicView mosaicView,
                                    final PathCallback callback) {
        // Decoding, editing and saving run on a new thread. Only the callback is posted back
        // through the application instance.
        new Thread() {
            @Override
            public void run() {
                ImageSize imageSize = ImageUtils.getImageSizeUri(context, srcUri);
                // The first attempt requests the larger side of the image as both target width and
                // height, and each failed attempt halves it. A 4000x3000 image is tried at 4000,
                // 2000 and 1000 before giving up with a null bitmap.
                int sampleSize = Math.max(imageSize.getWidth(), imageSize.getHeight());
                Bitmap bitmap = null;
                for (int i = 0; i < 3; i++) {
                    try {
                        // An image size of zero or less stops the loop at once with no bitmap.
                        if (sampleSize <= 0) {
                            ImageUtils.recycleBitmap(bitmap);
                            bitmap = null;
                            break;
                        }

                        bitmap = ImageUtils.decodeSampledUri(context, sampleSize, sampleSize, srcUri);
                        bitmap = cropBitmap(bitmap, mosaicView);
                        if (bitmap != null) {
                            break;
                        }
                    } catch (OutOfMemoryError ignored) {
                    }
                    // Reached only after an OutOfMemoryError or a null crop result. The partial
                    // bitmap is released before the smaller retry.
                    ImageUtils.recycleBitmap(bitmap);
                    sampleSize /= 2;
                }

                // The temp folder is cleared before saving, except when the source itself lies
                // inside it, since clearing would delete the source.
                if (!srcUri.toString().contains(getTempDir())) {
                    cleanupTemp();
                }

                String path = null;
                if (ImageUtils.isBitmapValid(bitmap)) {
                    String tempPath = createTempFilePath();
                    boolean res = ImageUtils.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, tempPath);
                    // A failed save removes whatever partial file was written and leaves the path
                    // null.
                    if (!res) {
                        EditCache.deletePath(tempPath);
                    } else {
                        path = tempPath;
                    }
                }
                notifyResult(callback, path);
            }
        }.start();
    }

    private void notifyResult(final PathCallback callback, final String path) {
        ScreenRecorderApp.getInstance().post(() -> deliverResult(callback, path));
    }

    private static void deliverResult(final PathCallback callback, final String path) {
        callback.onResult(path);
    }

    /**
     * The name is built from the current time to the second plus a fixed suffix, inside a temp
     * folder created on demand.
     */
    private static String createTempFilePath() {
        final File tempDir = new File(getTempDir());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        final File tempFile = new File(tempDir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_temp.jpg");
        return tempFile.toString();
    }

    private static void deleteTempFile() {
        File tempDir = new File(getTempDir());
        if (!tempDir.exists()) {
            return;
        }
        EditCache.deleteDirectory(tempDir.getPath());
    }

    private static String getTempDir() {
        final StringBuilder temp = new StringBuilder();
        temp.append(StorageUtils.getSaveDir());
        temp.append("/.tmp");
        return temp.toString();
    }

    /**
     * Returns the input unchanged when it is invalid or the crop is empty. Returns null when the
     * pixel crop rounds to nothing or a mutable copy fails. Otherwise returns the edited bitmap
     * mapped back through the inverse crop matrix.
     */
    private Bitmap cropBitmap(Bitmap bitmap, final MosaicView mosaicView) {
        if (!ImageUtils.isBitmapValid(bitmap)) {
            return bitmap;
        }

        if (cropWidthRatio <= 0 || cropHeightRatio <= 0) {
            return bitmap;
        }

        bitmap = ImageUtils.scaleBitmapWithMatrix(bitmap, cropMatrix, bitmap.getWidth(), bitmap.getHeight());
        // Pixels are truncated fractions of the transformed size. A 1000-pixel-wide bitmap with
        // cropXRatio 0.25 and cropWidthRatio 0.5 gives cropX 250 and cropWidth 500.
        int cropX = (int) (bitmap.getWidth() * cropXRatio);
        int cropY = (int) (bitmap.getHeight() * cropYRatio);
        int cropWidth = (int) (bitmap.getWidth() * cropWidthRatio);
        int cropHeight = (int) (bitmap.getHeight() * cropHeightRatio);
        // When GPUImageUtils.isWidthAlignedTo8() is true, the width is rounded down to a multiple of 8, e.g. 1085 becomes
        // 1080.
        if (GPUImageUtils.isWidthAlignedTo8()) {
            cropWidth -= (cropWidth % 8);
        }
        Logger.info(TAG, "cropX = " + cropX + ", cropY=" + cropY + ",cropWidth=" + cropWidth + ",cropHeight=" + cropHeight);
        if (cropWidth <= 0 || cropHeight <= 0) {
            return null;
        }

        // Canvas needs a mutable bitmap, so an immutable one is copied, and the original is
        // recycled only when the copy is a different object.
        if (!bitmap.isMutable()) {
            Bitmap temp = bitmap.copy(bitmap.getConfig(), true);
            if (ImageUtils.isBitmapValid(temp)) {
                if (temp != bitmap) {
                    ImageUtils.recycleBitmap(bitmap);
                }
                bitmap = temp;
            } else {
                return null;
            }
        }

        // && binds tighter than ||, so edits run when there is mosaic, or when there is an active
        // brush and the current tool, cast to BrushLayer, has strokes.
        if (mosaicView.hasMosaic() || BrushRegistry.getActiveBrush() != null
                && ((BrushLayer) ToolManager.getInstance().getCurrentTool()).canUndo()) {
            // srcRect locates the crop region in the full bitmap, and dstRect is the same size at
            // the origin, so copying between them is one to one.
            Rect srcRect = new Rect(cropX, cropY, cropX + cropWidth, cropY + cropHeight);
            Rect dstRect = new Rect(0, 0, cropWidth, cropHeight);
            Bitmap mosaicBitmap;
            if (mosaicView.hasMosaic()) {
                Bitmap tempBitmap = renderRegion(srcRect, dstRect, cropWidth, cropHeight, bitmap);
                mosaicBitmap = mosaicView.applyMosaic(tempBitmap);
                if (tempBitmap != mosaicBitmap) {
                    ImageUtils.recycleBitmap(tempBitmap);
                }
            } else {
                // With no mosaic, a blank transparent layer of the crop size is used, so only
                // brush strokes cover the region when it is drawn back.
                mosaicBitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
            }
            // Brush strokes go on top of the cropped region before it is drawn back
            if (BrushRegistry.getActiveBrush() != null) {
                BrushRegistry.getActiveBrush().drawToBitmap(mosaicBitmap);
            }
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // Drawing from dstRect into srcRect puts the edited region back in place on the full
            // bitmap.
            canvas.drawBitmap(mosaicBitmap, dstRect, srcRect, paint);
            ImageUtils.recycleBitmap(mosaicBitmap);
        }

        // Applying the inverse of cropMatrix returns the edited bitmap to the geometry of the
        // decoded source.
        Matrix matrix = new Matrix();
        cropMatrix.invert(matrix);
        return ImageUtils.scaleBitmapWithMatrix(bitmap, matrix, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Copies the srcRect region of bitmap into a new ARGB_8888 bitmap of cropWidth by cropHeight,
     * which the caller recycles once it is no longer needed.
     */
    private Bitmap renderRegion(Rect srcRect, Rect dstRect, int cropWidth, int cropHeight, Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        return result;
    }
}
