/*
 * Builds output file paths for edited images, videos and item images, and renders or writes
 * bitmaps for those items. The path helpers join a save folder from AppPreferences with a name
 * from MediaUtils. The bitmap helpers report failure as null or false instead of throwing.
 * computeClipRect shrinks a crop rectangle to fit a bounded area and shifts a matrix so that the
 * crop starts at the origin.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StackTraceUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.instashot.data.AppPreferences;

import java.io.File;

public class SaveUtils {
    public static String getImageSavePath(Activity context, boolean needTempFolder) {
        // Makes sure the save folder exists before a name is built in it. needTempFolder only
        // changes the prefix passed to MediaUtils.
        MediaUtils.ensureSaveFolder(context);
        if (needTempFolder) {
            return MediaUtils.getEditedFileName(AppPreferences.getImageSaveFolder() + "/.new.",
                    ".jpg");
        }
        return MediaUtils.getEditedFileName(AppPreferences.getImageSaveFolder() + "/", ".jpg");
    }

    public static String getVideoSavePath(Context context) {
        return MediaUtils.getEditedFileName(AppPreferences.getVideoSaveFolder(context) + "/",
                ".mp4");
    }

    public static String getVideoSavePath(Context context, String deviceName) {
        // Unlike the one-argument overload, this builds a timestamped name that includes
        // deviceName.
        return MediaUtils.buildTimestampedName(AppPreferences.getVideoSaveFolder(context) + "/",
                ".mp4",
                deviceName);
    }

    public static String getItemImagePath(Context context, int id) {
        // Watermark and border items with the same id share this one path.
        return MediaUtils.getImageDir(context) + File.separator + id + ".png";
    }

    public static Bitmap createBitmapWithMatrix(Bitmap bitmap, Matrix matrix, int width, int height) {
        // Returns null for a null source, and also when creating or drawing fails, because any
        // Throwable is caught and logged. In that case the result stays null if allocation failed.
        if (bitmap == null) {
            return null;
        }
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Canvas canvas = new Canvas(result);
            // The draw filter adds filtering, dithering and anti-aliasing to every draw on this
            // canvas, on top of the paint's own flags.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                    | Paint.DITHER_FLAG
                    | Paint.ANTI_ALIAS_FLAG));
            canvas.drawBitmap(bitmap, matrix, paint);
        } catch (Throwable e) {
            Logger.log("SaveUtils", StackTraceUtils.getStackTraceString(e));
        }

        return result;
    }

    public static String saveWatermarkBitmap(Context context, WatermarkItem watermarkItem,
                                             int width,
                                             int height, int id) {
        // Returns null when storage is not mounted, when the PNG write fails, or when anything
        // throws, including running out of memory for a width x height ARGB bitmap.
        if (!StorageUtils.isExternalStorageMounted()) {
            return null;
        }

        String path = getItemImagePath(context, id);

        try {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (result != null) {
                // The watermark is drawn at the full requested size before the bitmap is written
                // as PNG.
                watermarkItem.drawToBitmap(result);
                Analytics.logEvent(context, "SaveUtils", "SaveWatermarkWithNativeAPI", "Failed");
                if (ImageUtils.saveBitmap(result, Bitmap.CompressFormat.PNG, path)) {
                    return path;
                }
                Analytics.logEvent(context, "SaveUtils", "SaveWatermarkWithJaveAPI", "Failed");
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean saveBorderItem(Context context, Bitmap bitmap, int id) {
        // Returns true only when storage is mounted, the bitmap is non-null and the PNG write
        // succeeds. A failed write is reported to analytics and to the log.
        if (!StorageUtils.isExternalStorageMounted()) {
            return false;
        }

        if (bitmap == null) {
            return false;
        }

        String path = getItemImagePath(context, id);
        if (ImageUtils.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, path)) {
            return true;
        }
        Analytics.logEvent(context, "SaveUtils", "SaveBorderItemWithJaveAPI", "Failed");
        Logger.log("prepareBmpForSave", "SaveBorderItemWithJaveAPIFailed");
        return false;
    }

    //计算剪切位置, matrix是剪切矩阵，maxW，和maxH是最大剪切范围，clipRect是需要剪切矩阵，cliped是是否检查越界
    public static boolean computeClipRect (Matrix matrix, float maxW, float maxH,
            RectF clipRect, RectF dstRect, boolean cliped){
        // l and t start at the clip rectangle's corner, and width and height at its size. With
        // cliped set, each side outside [0, maxW] x [0, maxH] is trimmed. For example, left -20
        // and right 100 with maxW 90 give width 120 - 20 - 10 = 90 and l = 0. The caller's matrix
        // is modified in place.
        float l = clipRect.left;
        float t = clipRect.top;
        float width = clipRect.width(), height = clipRect.height();
        Logger.log("SaveUtils","dstSize1=" + width + "," + height);
        //检查是否在预览画面里
        if (cliped) {
            if (clipRect.left < 0) {
                width += clipRect.left;
                Logger.log("SaveUtils","dstSize2=" + width + "," + height);
                l = 0;
            }
            if (clipRect.top < 0) {
                height += clipRect.top;
                Logger.log("SaveUtils","dstSize3=" + width + "," + height);
                t = 0;
            }
            // 如果超出右边框，那么减去超出宽度
            if (clipRect.right > maxW) {
                width -= clipRect.right - maxW;
                Logger.log("SaveUtils","dstSize4=" + width + "," + height);
            }

            if (clipRect.bottom > maxH) {    //底部的判断
                height -= clipRect.bottom - maxH;
                Logger.log("SaveUtils","dstSize5=" + width + "," + height);
            }
        }
        // 在创建新图层之前把矩阵移动设置到左上角，使得和画布左上角对齐，以避免切图的大小不对
        matrix.postTranslate(-l, -t);
        Logger.log("SaveUtils","dstSize=" + width + "," + height);

        // The matrix has already been translated even when the trimmed size is empty. In that case
        // every side of dstRect gets the same negative value and false is returned.
        if (width <= 0 || height <= 0) {
            dstRect.left = dstRect.top = dstRect.right = dstRect.bottom = -10000;
            return false;
        }
        // On success dstRect holds the trimmed rectangle in the original coordinates, while the
        // matrix now maps into a space whose origin is (l, t).
        dstRect.left = l;
        dstRect.top = t;
        dstRect.right = l + width;
        dstRect.bottom = t + height;

        return true;
    }
}
