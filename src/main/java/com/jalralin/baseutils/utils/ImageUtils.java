/*
 * Decodes, resizes, rotates, crops, converts, blurs, pixelates and saves Android bitmaps through
 * static helpers. Decoding takes two passes. A bounds-only decode through decodeUri fills the
 * options with the image size, and a sample size comes from calcSampleSize. A retry wrapper then
 * decodes the pixels, doubling the sample size after each OutOfMemoryError. The file and
 * rotated-URI decoders then read the EXIF orientation and turn the result with rotateBitmap, which
 * draws into a new bitmap through drawMatrixBitmap. Failures caught in decodeUri and decodeBytes
 * write a code to the shared DecodeErrorState.errorCode. scaleBitmapWithMatrix recycles the source
 * it is given.
 */
package com.jalralin.baseutils.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.jalralin.stackblur.BlurHelper;
import unnamed.DecodeErrorState;
import unnamed.ImageSize;

public class ImageUtils {

    /**
     * Null bytes throw at bytes.length before decoding, and the NullPointerException branch
     * catches that. Each caught error writes a code to DecodeErrorState.errorCode and the method
     * returns null. Other exceptions propagate to the caller.
     */
    public static Bitmap decodeBytes(byte[] bytes, BitmapFactory.Options outDecodeOpts) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, outDecodeOpts);
        } catch (OutOfMemoryError e) {
            Logger.w("ImageUtils", StackTraceUtils.getStackTraceString(e));
            DecodeErrorState.errorCode.set(777);
            e.printStackTrace();
        } catch (NullPointerException e) {
            DecodeErrorState.errorCode.set(770);
            Logger.w("ImageUtils", StackTraceUtils.getStackTraceString(e));
            e.printStackTrace();
        } catch (SecurityException e) {
            DecodeErrorState.errorCode.set(771);
            Logger.w("ImageUtils", StackTraceUtils.getStackTraceString(e));
            e.printStackTrace();
        }
        return bitmap;

    }


    /**
     * Both sides are bounded by the larger requested side, so a 300x800 request samples as if it
     * were 800x800. Because the decode goes through decodeUriWithRetry, the sample size in opts
     * may grow after an OutOfMemoryError. That wrapper's own thrown OutOfMemoryError is caught
     * here and turned into null.
     */
    public static Bitmap decodeSampledUri(Context context, int reqWidth, int reqHeight, Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            decodeUri(context, uri, opts); // opts.outWidth
            final int photoHeight = opts.outHeight;
            final int photoWidth = opts.outWidth;
            // After a failed bounds decode, BitmapFactory reports a size of -1, so negative values
            // end the method before any pixel decode.
            if (photoWidth < 0 || photoHeight < 0) {
                return null;
            }

            int maxRequest = Math.round(Math.max(reqWidth, reqHeight));
            opts.inSampleSize = calcSampleSizeWithContext(context, maxRequest,
                    maxRequest, photoWidth, photoHeight);
            // This must be cleared before the second pass, or the retry wrapper would get null
            // back and return it.
            opts.inJustDecodeBounds = false;

            Bitmap bitmap = ImageUtils.decodeUriWithRetry(context, uri, opts, 2);
            if (bitmap == null) {
                return null;
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The config is set before both passes, so the pixel decode uses it too. The orientation is
     * read from the path that PathUtils.uriToPath gives for the URI. If rotation fails, the
     * unrotated bitmap is returned rather than null.
     */
    public static Bitmap decodeRotatedUri(Context context, int reqWidth, int reqHeight, Uri uri, Bitmap.Config config) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = config; // fix png with transparen color render
            decodeUri(context, uri, opts); // opts.outWidth

            final int photoHeight = opts.outHeight;
            final int photoWidth = opts.outWidth;
            if (photoWidth < 0 || photoHeight < 0) {
                return null;
            }

            int maxRequest = Math.round(Math.max(reqWidth, reqHeight));
            opts.inSampleSize = calcSampleSize(maxRequest, maxRequest, photoWidth, photoHeight);
            opts.inJustDecodeBounds = false;

            Bitmap bitmap = ImageUtils.decodeUriWithRetry(context, uri, opts, 2);
            if (bitmap == null) {
                return null;
            }
            Bitmap resultBitmap = bitmap;
            final int exifRotation = ImageUtils.getExifRotation(PathUtils.uriToPath(uri));
            if (exifRotation != 0) {
                // 使用rotate进行旋转后，bitmap会发生变化
                resultBitmap = ImageUtils.rotateBitmap(bitmap, exifRotation);
                if (resultBitmap != null) {
                    // Bitmap release recycle method
                    bitmap.recycle();
                    bitmap = null;
                } else {
                    return bitmap;
                }
            }
            return resultBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeSampledFile(Context context, int reqWidth, int reqHeight, String filePath) {
        return decodeScaledFile(context, reqWidth, reqHeight, filePath, true);
    }

    /**
     * decode sample size file，可选按EXIF方向旋转
     */
    public static Bitmap decodeScaledFile(Context context, int reqWidth, int reqHeight, String filePath, boolean autoRotate) {
        // Unlike the URI variants, this method tries to keep the decoded image at least as large
        // as the request. It halves the sample size when the computed one would undershoot, for
        // example a 4000x3000 photo with a 1000x1000 request. calcSampleSize gives 4, which would
        // make it 1000x750. The height falls below 1000, so the sample size becomes 2 and the
        // result is 2000x1500.
        try {
            final File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888; // fix png with transparen color render
            try {
                // Errors here are only logged. A failed bounds pass is caught by the negative-size
                // check below.
                decodeUri(context, Uri.fromFile(file), opts); // opts.outWidth
            } catch (Exception e) {
                Logger.w("ImageUtils", StackTraceUtils.getStackTraceString(e));
                e.printStackTrace();
            }
            final int photoHeight = opts.outHeight;
            final int photoWidth = opts.outWidth;
            if (photoWidth < 0 || photoHeight < 0) {
                return null;
            }

            int sampleSize = calcSampleSizeWithContext(context, reqWidth, reqHeight, photoWidth, photoHeight);
            if (Float.compare((photoHeight / (float) sampleSize), reqHeight) < 0 || Float.compare((photoWidth / (float) sampleSize), reqWidth) < 0) {
                // Halving only happens from 2 upward, so a sample size of 1 is never reduced to 0.
                sampleSize = sampleSize >= 2 ? sampleSize / 2 : sampleSize;
            }

            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;

            Bitmap bitmap = ImageUtils.decodeFileWithRetry(context, filePath, opts, 2);
            if (bitmap == null) {
                return null;
            }
            if (autoRotate) {
                // The orientation is read from the file path, and 0 means no rotation.
                final int exifRotation = ImageUtils.getExifRotation(filePath);
                if (exifRotation != 0) {
                    // 使用rotate进行旋转后，bitmap会发生变化
                    Bitmap rotatedBitmap = ImageUtils.rotateBitmap(bitmap, exifRotation);
                    if (rotatedBitmap != null) {
                        // Bitmap release recycle method
                        bitmap.recycle();
                        bitmap = rotatedBitmap;
                    }
                }
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decodeUriWithRetry, with the path wrapped as a file URI.
     */
    public static final Bitmap decodeFileWithRetry(Context context, String filePath, BitmapFactory.Options opts, int retryCount) {

        Bitmap bitmap = null;
        do {
            try {
                // A null result, for example a missing file, ends at once without a retry. Only an
                // OutOfMemoryError leads to another attempt.
                bitmap = decodeUri(context, Uri.fromFile(new File(filePath)), opts);
                if (bitmap == null) {
                    return null;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
                // The shift changes the caller's options object, so after a retry the caller sees
                // the larger sample size that was finally used.
                opts.inSampleSize = opts.inSampleSize << 1;
                retryCount--;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (SecurityException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (bitmap != null) {
                break;
            }
        } while (retryCount >= 0);

        if (bitmap == null) {
            // Repeated OutOfMemoryErrors surface as a new OutOfMemoryError, which the
            // decodeSampled and decodeScaled callers catch and turn into null.
            throw new OutOfMemoryError();
        }
        return bitmap;
    }


    public static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options opts) {
        Bitmap bitmap;
        InputStream photoInputStream = null;
        try {
            photoInputStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(photoInputStream, null, opts);
            photoInputStream.close();
        } catch (FileNotFoundException e) {
            Logger.w("ImageUtils", StackTraceUtils.getStackTraceString(e));
            // FileNotFoundException and IOException record the same code. NullPointerException and
            // SecurityException record the same codes as in decodeBytes.
            DecodeErrorState.errorCode.set(768);
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            DecodeErrorState.errorCode.set(768);
            Logger.w("ImageUtils", StackTraceUtils.getStackTraceString(e));
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            DecodeErrorState.errorCode.set(770);
            Logger.w("ImageUtils", StackTraceUtils.getStackTraceString(e));
            e.printStackTrace();
            return null;
        } catch (SecurityException e) {
            DecodeErrorState.errorCode.set(771);
            Logger.w("ImageUtils", StackTraceUtils.getStackTraceString(e));
            e.printStackTrace();
            return null;
        } finally {
            if (photoInputStream != null) {
                try {
                    photoInputStream.close();
                } catch (Exception e) {
                    Logger.w("ImageUtils", StackTraceUtils.getStackTraceString(e));
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * The loop ends when a bitmap is produced, when decodeUri returns null, or when a non-OOM
     * exception occurs. Only OutOfMemoryError consumes a retry and doubles opts.inSampleSize. With
     * retryCount 2 the attempts run at counts 2, 1 and 0, and after the third failure the count is
     * -1 and the loop stops.
     */
    public static Bitmap decodeUriWithRetry(Context context, Uri uri, BitmapFactory.Options opts, int retryCount) {
        Bitmap bitmap = null;
        do {
            try {
                bitmap = decodeUri(context, uri, opts);
                if (bitmap == null) {
                    return null;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
                opts.inSampleSize = opts.inSampleSize << 1;
                retryCount--;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (SecurityException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (bitmap != null) {
                break;
            }
        } while (retryCount >= 0);

        if (bitmap == null) {
            throw new OutOfMemoryError();
        }
        return bitmap;
    }

    /**
     * Catching Throwable includes OutOfMemoryError, so any failure gives null instead of an
     * exception.
     */
    public static Bitmap decodeResourceWithOptions(Resources resources, int drawableId, BitmapFactory.Options opts) {
        try {
            return BitmapFactory.decodeResource(resources, drawableId, opts);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeResourceDefault(Resources resources, int drawableId) {
        try {
            return BitmapFactory.decodeResource(resources, drawableId);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Doubles the sample size while half of either image side, divided by it, is still at least
     * the requested side. For 4000x3000 against 1000x1000 the halves are 2000 and 1500. Size 1
     * passes, size 2 passes because 1000 >= 1000, and size 4 fails both, so the result is 4. A
     * request with a side of zero or less gives 1.
     */
    public static int calcSampleSize(int reqWidth, int reqHeight, int imgWidth, int imgHeight) {
        if (reqWidth > 0 && reqHeight > 0) {
            int inSampleSize = 1;
            if (imgHeight > reqHeight || imgWidth > reqWidth) {
                final int halfHeight = imgHeight / 2;
                final int halfWidth = imgWidth / 2;

                while (((halfHeight / inSampleSize) >= reqHeight) || ((halfWidth / inSampleSize) >= reqWidth)) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }
        return 1;
    }

    /**
     * The context is not used, and the result is always that of calcSampleSize.
     */
    public static int calcSampleSizeWithContext(Context context, int reqWidth, int reqHeight, int imgWidth, int imgHeight) {
        return calcSampleSize(reqWidth, reqHeight, imgWidth, imgHeight);
    }

    /**
     * Compares whole sides rather than halves and doubles until both sampled sides are at most the
     * request. For 4000x3000 against 1000x1000 this also gives 4, which makes it 1000x750. For
     * 2500x1000 it gives 4, while calcSampleSize gives 2.
     */
    public static int calcSampleSizeLoose(int reqWidth, int reqHeight, int imgWidth, int imgHeight) {
        if (reqWidth > 0 && reqHeight > 0) {
            int inSampleSize = 1;
            if (imgHeight > reqHeight || imgWidth > reqWidth) {

                while ((imgHeight / inSampleSize) > reqHeight || (imgWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }
        return 1;
    }

    /**
     * Only the three pure rotation tags map to degrees. Normal, mirrored and transposed
     * orientations, a missing tag, and any Throwable while reading all give 0.
     */
    public static int getExifRotation(String filePath) {

        try {
            ExifInterface exif = new ExifInterface(filePath);
            final int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.e("ImageUtils", "get image exit degree occur exception", t);
        }

        return 0;
    }

    /**
     * Same mapping as getExifRotation, but the EXIF data is read from a stream opened through the
     * ContentResolver, so content URIs without a file path work. The stream is closed in the
     * finally block whether reading succeeds or fails.
     */
    public static int getExifRotationUri(Context context, Uri uri) {
        InputStream in = null;
        try {
            final ContentResolver cr = context.getContentResolver();
            in = cr.openInputStream(uri);
            ExifInterface exif = new ExifInterface(in);
            final int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.e("ImageUtils", "get image exit degree occur exception", t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    // Creates a bitmap, retrying after garbage collection if allocation fails
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
        // At most three allocations are made, with two System.gc() calls before the second and
        // third. If every attempt throws, null is returned, so callers must check for it.
        Bitmap bitmap = null;
        boolean oom = false;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Throwable e) {
            oom = true;
            e.printStackTrace();
        }

        // The oom flag is cleared only when the second attempt succeeds, so a third attempt runs
        // only after two failures.
        if (bitmap == null || oom) {
            oom = true;
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
                oom = false;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (bitmap == null || oom) {
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * A null bitmap or an angle that is not a multiple of 90 gives null. The source is never
     * recycled here. The matrix moves the centre to the origin, rotates, and then moves it to the
     * centre of the new frame. For a 400x300 bitmap at 90 degrees, that is a shift of (-200,-150),
     * a rotation, and then a shift of (150,200), inside a 300x400 output.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (bitmap == null || rotate % 90 != 0) {
            return null;
        }

        int newWidth;
        int newHeight;
        if (rotate % 180 != 0) {
            newWidth = bitmap.getHeight();
            newHeight = bitmap.getWidth();
        } else {
            newWidth = bitmap.getWidth();
            newHeight = bitmap.getHeight();
        }

        Matrix m = new Matrix();
        m.postTranslate(-bitmap.getWidth() / 2.0f, -bitmap.getHeight() / 2.0f);
        m.postRotate(rotate);
        m.postTranslate(newWidth / 2.0f, newHeight / 2.0f);

        return drawMatrixBitmap(bitmap, m);
    }

    /**
     * 对位图进行矩阵变换，如缩放，平移，旋转等操作，类似于Canvas中矩阵的变换
     */
    public static Bitmap applyMatrix(Bitmap bitmap, Matrix mat) {
        // Same as drawMatrixBitmap, including its return of the input bitmap when allocation
        // fails.
        return drawMatrixBitmap(bitmap, mat);
    }

    /**
     * 绘制矩阵变换之后的图片
     */
    public static Bitmap drawMatrixBitmap(Bitmap bitmap, Matrix mat) {
        // A null config, as getConfig can return, falls back to RGB_565, so such bitmaps lose
        // their alpha here.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect src = new Rect(0, 0, width, height);
        RectF dstF = new RectF(0, 0, width, height);
        Bitmap resizedBitmap = null;
        Bitmap.Config config = bitmap.getConfig();
        if (null == config) {
            config = Bitmap.Config.RGB_565;
        }

        // With no transform, a same-size copy is drawn. This allocation does not go through
        // createBitmapSafe, so an OutOfMemoryError reaches the caller.
        if (mat == null || mat.isIdentity()) {
            resizedBitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(resizedBitmap);
            canvas.drawBitmap(bitmap, src, dstF, null);
            return resizedBitmap;
        } else {
            RectF rect = new RectF();
            // The output size is the bounding box of the transformed source rectangle. Translating
            // the canvas by its negative corner keeps content that the matrix moves to negative
            // coordinates, such as after a rotation.
            mat.mapRect(rect, dstF);
            resizedBitmap = createBitmapSafe(Math.round(rect.width()), Math.round(rect.height()), config);
            if (resizedBitmap == null) {
                Logger.w("ImageUtils", "Create new bitmap failed when matrix is not identity");
                // Returning the input itself tells the caller that no new bitmap was made, and
                // callers that recycle must compare identity first.
                return bitmap;
            }
            Canvas canvas = new Canvas(resizedBitmap);
            canvas.translate(-rect.left, -rect.top);
            canvas.concat(mat);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, src, dstF, paint);
            return resizedBitmap;
        }
    }

    /**
     * Returns true only when this call did the recycling. It returns false for null or an already
     * recycled bitmap.
     */
    public static boolean recycleBitmap(Bitmap bitmap) {
        boolean result = false;
        if (!(bitmap == null || bitmap.isRecycled())) {
            bitmap.recycle();
            result = bitmap.isRecycled();
        }
        return result;
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }


    /**
     * 对给定的Drawable对象进行可用性有效性判断
     */
    public static boolean isBitmapDrawableValid(Drawable drawable) {
        // Only a BitmapDrawable can pass, and its bitmap must meet isBitmapValid. Other Drawable
        // types always give false.
        if (drawable != null && (drawable instanceof BitmapDrawable)) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return ImageUtils.isBitmapValid(bitmap);
        }
        return false;
    }


    /**
     * Any Exception thrown by BlurHelper.blur gives null. What blurRatio means is left to
     * BlurHelper.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int blurRatio) {
        BlurHelper processor = new BlurHelper(bitmap);
        try {
            return processor.blur(blurRatio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 保存位图为指定质量(JPEG格式的时候有用)的文件
     */
    public static boolean saveBitmapWithQuality(Bitmap bitmap,
                                                Bitmap.CompressFormat format, String filePath, int quality) {
        // Any existing file at the path is deleted before writing. The result is false for null
        // arguments, for stream errors, or when compress reports failure.
        if (filePath == null || bitmap == null) {
            return false;
        }

        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }

        boolean result = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            result = bitmap.compress(format, quality, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        if (!result) {
            return false;
        }

        return true;
    }

    /**
     * Always uses quality 100.
     */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String filePath) {
        return saveBitmapWithQuality(bitmap, format, filePath, 100);
    }


    public static Bitmap scaleBitmapWithMatrix(Bitmap src, Matrix matrix, int width, int height) {
        // A no-op matrix at the target size returns the same object, so the recycle step below
        // leaves it alone.
        if (matrix.isIdentity() && src.getWidth() == width && src.getHeight() == height) {
            return src;
        }
        Matrix newMatrix = new Matrix(matrix);
        float scale = MatrixUtils.getScale(newMatrix);
        float wscale = (float) src.getWidth() * scale;
        float hscale = (float) src.getHeight() * scale;

        // The scale makes the longer transformed side match the longer target side. For a
        // 2000x1000 source with matrix scale 1 and a target of 800x600, the factor is 800/2000 =
        // 0.4.
        float scalex = (float) Math.max(width, height) / Math.max(wscale, hscale);
        newMatrix.postScale(scalex, scalex);
        Bitmap newBitmap = null;
        int reSize = 1;
        do {
            try {
                // 先尝试按完全分辨率生成图片
                newBitmap = applyMatrix(src, newMatrix);
                if (newBitmap != null || reSize >= 4) {
                    break;
                }
                reSize *= 2;
                // Each failure doubles reSize and post-scales by its reciprocal. The reductions
                // compound, first 1/2 and then another 1/4.
                newMatrix.postScale(1f / (float) reSize, 1f / (float) reSize);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                reSize *= 2;
                newMatrix.postScale(1f / (float) reSize, 1f / (float) reSize);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                newBitmap = null;
                break;
            } catch (Exception e) {
                e.printStackTrace();
                reSize *= 2;
                newMatrix.postScale(1f / (float) reSize, 1f / (float) reSize);
            }

        } while (true);

        // The source is treated as consumed and recycled whenever a different bitmap, or null, is
        // returned. When applyMatrix returns the source itself, it is kept.
        if (src != newBitmap) {
            Logger.w("ImageUtils", "Recycle bitmap in createBitmap(bitmap, matrix, width,height)");
            src.recycle();
        }

        return newBitmap;
    }

    /**
     * Only the header is decoded. A decode error leaves -1 sizes, and an unknown format leaves
     * outMimeType null, so either gives false.
     */
    public static boolean isImageFile(String filePath) {
        if (!FileUtils.isFileValid(filePath)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return !(-1 == options.outHeight
                || -1 == options.outWidth || null == options.outMimeType);
    }

    public static ImageSize getImageSize(String filePath) {
        if (!FileUtils.isFileValid(filePath)) {
            return null;
        }
        ImageSize imageSize = null;
        // For 90 or 270 degrees, width and height are swapped so that the size matches the image
        // as displayed. A 4000x3000 photo tagged 90 is reported as 3000x4000.
        final int exifRotation = ImageUtils.getExifRotation(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (-1 != options.outHeight && -1 != options.outWidth && null != options.outMimeType) {
            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            if (exifRotation % 180 != 0) {
                originalWidth = options.outHeight;
                originalHeight = options.outWidth;
            }
            imageSize = new ImageSize(originalWidth, originalHeight);
        }

        return imageSize;
    }

    /**
     * For example, 1920x1080 gives about 1.78. A null size, or a height of zero or less, gives 1.0
     * instead of dividing by zero.
     */
    public static float getAspectRatio(ImageSize imageSize) {
        if (imageSize != null && imageSize.getHeight() > 0) {
            return (float) imageSize.getWidth() / (float) imageSize.getHeight();
        } else {
            return 1.0f;
        }
    }


    public static Bitmap cropCenterBitmap(Bitmap originBitmap, int width, int height, Bitmap.Config config) {
        if (!ImageUtils.isBitmapValid(originBitmap)) {
            return null;
        }
        // The larger of the two ratios is used, so the scaled source covers the whole target and
        // the overflow is cut off equally on both sides. For a 400x200 source into 100x100, the
        // ratios are 0.25 and 0.5. With scale 0.5, the x offset is (200-400)/2 = -100, which
        // becomes -50 after scaling, so the 200-wide image spans -50 to 150.
        final float widthRatio = (float) width / (float) originBitmap.getWidth();
        final float heightRatio = (float) height / (float) originBitmap.getHeight();

        Bitmap resultBitmap = null;
        try {
            resultBitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(resultBitmap);
            Matrix matrix = new Matrix();
            // The offset is given in source units, so once the scale below is applied it centres
            // the scaled source in the target.
            matrix.postTranslate((width / Math.max(widthRatio, heightRatio) - originBitmap.getWidth()) / 2f, (height / Math.max(widthRatio, heightRatio) - originBitmap.getHeight()) / 2f);
            matrix.postScale(Math.max(widthRatio, heightRatio), Math.max(widthRatio, heightRatio));
            canvas.drawBitmap(originBitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        } catch (Throwable t) {
            // If allocation throws, null is returned. If drawing throws, the allocated bitmap is
            // returned even though it may be incomplete.
            t.printStackTrace();
        }

        return resultBitmap;
    }

    /**
     * Invalid input, ARGB_8888 and RGB_565 are returned unchanged, since both already use formats
     * this code accepts. Any other config is redrawn into a new ARGB_8888 bitmap. If that
     * allocation fails, the source comes back. The source is not recycled in either case.
     */
    public static Bitmap toArgb8888(Bitmap srcBitmap) {
        if (!isBitmapValid(srcBitmap)) {
            return srcBitmap;
        }

        Bitmap.Config config = srcBitmap.getConfig();
        if (config != null && (TextUtils.equals(Bitmap.Config.ARGB_8888.name(), config.name()) || TextUtils.equals(Bitmap.Config.RGB_565.name(), config.name()))) {
            // it is color format waht we want
            return srcBitmap;
        }

        final int width = srcBitmap.getWidth();
        final int height = srcBitmap.getHeight();
        Bitmap pixerlToBitmap = null;
        RectF rectF = new RectF(0, 0, width, height);
        pixerlToBitmap = createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
        if (pixerlToBitmap != null) {
            Canvas canvas = new Canvas(pixerlToBitmap);
            canvas.drawBitmap(srcBitmap, null, rectF, null);
            return pixerlToBitmap;
        }

        return srcBitmap;
    }

    /**
     * The size is swapped for 90 or 270 degree EXIF rotation, as in getImageSize. No failure check
     * is made, so a failed bounds decode gives whatever values remain in opt.
     */
    public static ImageSize getImageSizeUri(Context context, Uri uri) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        decodeUri(context, uri, opt);
        if (getExifRotationUri(context, uri) % 180 != 0) {
            return new ImageSize(opt.outHeight, opt.outWidth);
        } else {
            return new ImageSize(opt.outWidth, opt.outHeight);
        }
    }

    // 根据指定马赛克大小生成马赛克图
    public static Bitmap createMosaicBitmap(Bitmap bitmap, int mosaicSize) {
        // mosaicSize is the number of square cells along the longer side. Each cell is filled with
        // the colour of its top-left source pixel. The source bitmap is read but not recycled. If
        // allocation runs out of memory, null is returned.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap rst;
        try {
            rst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            Log.e("ImageUtils", "createMosaicBitmap OOM");
            return null;
        }
        Canvas canvas = new Canvas(rst);

        int cellWidth, cellHeight;
        int rows, cols;
        // For 1000x650 with mosaicSize 10, there are 10 columns of width 100 and ceil(6.5) = 7
        // rows. The last row starts at 600, and its bottom is clamped to 650.
        if (width > height) {
            cols = mosaicSize;
            cellWidth = (int) Math.ceil((float) width / (float) cols);
            rows = (int) Math.ceil((float) height / (float) cellWidth);
            cellHeight = cellWidth;
        } else {
            rows = mosaicSize;
            cellHeight = (int) Math.ceil((float) height / (float) rows);
            cols = (int) Math.ceil((float) width / (float) cellHeight);
            cellWidth = cellHeight;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect();
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                int left = col * cellWidth;
                int top = row * cellHeight;
                int right = left + cellWidth;
                // Rounding up can make the last cells start beyond the image. Clamping left and
                // top to the last pixel keeps getPixel within bounds.
                if (left >= width) {
                    left = width - 1;
                }
                if (right > width) {
                    right = width;
                }

                int bottom = top + cellHeight;
                if (top >= height) {
                    top = height - 1;
                }

                if (bottom > height) {
                    bottom = height;
                }
                int color = bitmap.getPixel(left, top);
                rect.set(left, top, right, bottom);
                paint.setColor(color);
                canvas.drawRect(rect, paint);
            }
        }
        canvas.save();

        return rst;
    }
}
