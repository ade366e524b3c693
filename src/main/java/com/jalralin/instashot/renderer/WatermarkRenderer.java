package com.jalralin.instashot.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The picture a save puts over every frame (a watermark file) and where: a 4x4 matrix in the
 * output's coordinates. init loads the picture; release frees it.
 */
public class WatermarkRenderer {
    private final Context context;
    private String watermarkPath;
    private float[] layout;
    private Bitmap bitmap;
    private boolean softwareEncode;
    private int outputWidth;
    private int outputHeight;

    public WatermarkRenderer(Context context) {
        this.context = context;
    }

    public void setSoftwareEncode(boolean softwareEncode) {
        this.softwareEncode = softwareEncode;
    }

    public void setWatermark(String path) {
        watermarkPath = path;
    }

    /**
     * The array is kept as given.
     */
    public void setWatermarkLayout(float[] layout) {
        this.layout = layout;
    }

    public void init() {
        // Loads only once; a second init keeps the bitmap until release. An unreadable file leaves
        // it null, so there is no watermark.
        if (bitmap == null && watermarkPath != null) {
            bitmap = BitmapFactory.decodeFile(watermarkPath);
        }
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float[] getLayout() {
        return layout;
    }

    public void release() {
        if (bitmap != null) {
            // A recycled bitmap cannot be drawn; clearing the field lets a later init load the
            // picture again.
            bitmap.recycle();
            bitmap = null;
        }
    }
}
