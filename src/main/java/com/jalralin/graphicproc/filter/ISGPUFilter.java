package com.jalralin.graphicproc.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The colour adjustment of one image: brightness (-1..1, 0 keeps), contrast and saturation
 * (0..2, 1 keeps). Applied on the pixels, so it gives the same result with or without a GPU.
 */
public class ISGPUFilter implements Parcelable, Cloneable {

    private float brightness = 0f;
    private float contrast = 1f;
    private float saturation = 1f;

    public ISGPUFilter() {
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = Math.max(-1f, Math.min(1f, brightness));
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = Math.max(0f, Math.min(2f, contrast));
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = Math.max(0f, Math.min(2f, saturation));
    }

    public boolean hasEffect() {
        return brightness != 0f || contrast != 1f || saturation != 1f;
    }

    /**
     * Returns a new bitmap with the adjustment, or the input when there is none.
     */
    public Bitmap apply(Context context, Bitmap bitmap) {
        if (!hasEffect() || bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = adjust(pixels[i]);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Saturation mixes each channel with the pixel's luma (Rec. 601 weights), contrast spreads the
     * channel around mid grey, brightness adds a share of full scale.
     */
    int adjust(int color) {
        int a = color >>> 24;
        float r = (color >> 16) & 0xff;
        float g = (color >> 8) & 0xff;
        float b = color & 0xff;
        float luma = 0.299f * r + 0.587f * g + 0.114f * b;
        r = luma + (r - luma) * saturation;
        g = luma + (g - luma) * saturation;
        b = luma + (b - luma) * saturation;
        r = (r - 127.5f) * contrast + 127.5f + brightness * 255f;
        g = (g - 127.5f) * contrast + 127.5f + brightness * 255f;
        b = (b - 127.5f) * contrast + 127.5f + brightness * 255f;
        return (a << 24) | (channel(r) << 16) | (channel(g) << 8) | channel(b);
    }

    private static int channel(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(brightness);
        dest.writeFloat(contrast);
        dest.writeFloat(saturation);
    }

    protected ISGPUFilter(Parcel in) {
        brightness = in.readFloat();
        contrast = in.readFloat();
        saturation = in.readFloat();
    }

    public static final Creator<ISGPUFilter> CREATOR = new Creator<ISGPUFilter>() {
        @Override
        public ISGPUFilter createFromParcel(Parcel in) {
            return new ISGPUFilter(in);
        }

        @Override
        public ISGPUFilter[] newArray(int size) {
            return new ISGPUFilter[size];
        }
    };
}
