/*
 * Public entry point to the graphics-processing settings. Each method forwards one-for-one to the
 * package-private GraphicsConfigPrefs, which keeps them all in one SharedPreferences file. Setters
 * write through apply, and getters fall back to fixed defaults when a key was never written.
 * Several values have getters here but no setters. The outer border and corner radius depend on
 * the collage-mode flag and ignore their stored values while it is off.
 */
package com.jalralin.graphicproc;

import android.content.Context;
import android.text.Layout;

import unnamed.ClipInfo;
import unnamed.TextStyle;

public class GraphicsConfigFacade {

    /**
     * Reads true until setSupportedHWAccelerate stores false, so hardware acceleration counts as
     * supported by default.
     */
    public static boolean isHwAccelerateSupported(Context context) {
        return GraphicsConfigPrefs.isHwAccelerateSupported(context);
    }

    public static void setSupportedHWAccelerate(Context context, boolean support) {
        GraphicsConfigPrefs.setSupportedHWAccelerate(context, support);
    }

    public static void setInGrainFilterBlackList(Context context, boolean support) {
        GraphicsConfigPrefs.setInGrainFilterBlackList(context, support);
    }

    /**
     * Reads false until setInGrainFilterBlackList stores true.
     */
    public static boolean isInGrainFilterBlackList(Context context) {
        return GraphicsConfigPrefs.isInGrainFilterBlackList(context);
    }

    public static void setTextColor(Context context, int color) {
        GraphicsConfigPrefs.setTextColor(context, color);
    }

    /**
     * Returns opaque white when no color was stored.
     */
    public static int getTextColor(Context context) {
        return GraphicsConfigPrefs.getTextColor(context);
    }

    /**
     * A null alignment is ignored and the previous value kept; if nothing was stored, the getter
     * returns ALIGN_CENTER.
     */
    public static void setTextAlignment(Context context, Layout.Alignment alignment) {
        GraphicsConfigPrefs.setTextAlignment(context, alignment);
    }

    public static Layout.Alignment getTextAlignment(Context context) {
        return GraphicsConfigPrefs.getTextAlignment(context);
    }

    public static void setTextFont(Context context, String font) {
        GraphicsConfigPrefs.setTextFont(context, font);
    }

    /**
     * Returns the file name Roboto-Medium.ttf when no font was stored.
     */
    public static String getTextFont(Context context) {
        return GraphicsConfigPrefs.getTextFont(context);
    }

    /**
     * The boxed Boolean must not be null: it is unboxed for storage, and a null would throw
     * NullPointerException.
     */
    public static void setCollageMode(Context context, Boolean isCollageMode) {
        GraphicsConfigPrefs.setCollageMode(context, isCollageMode);
    }

    /**
     * Also gates getOuterBorder and getPercentageRadius, which ignore their stored values while
     * this reads false.
     */
    public static boolean isCollageMode(Context context) {
        return GraphicsConfigPrefs.isCollageMode(context);
    }

    /**
     * Returns 2 when no level was stored.
     */
    public static int getImageBgBlurLevel(Context context) {
        return GraphicsConfigPrefs.getImageBgBlurLevel(context);
    }

    public static void setImageBgBlurLevel(Context context, int level) {
        GraphicsConfigPrefs.setImageBgBlurLevel(context, level);
    }

    public static void setBackgroundMode(Context context, int mode) {
        GraphicsConfigPrefs.setBackgroundMode(context, mode);
    }

    /**
     * Returns 2 when no mode was stored.
     */
    public static int getBackgroundMode(Context context) {
        return GraphicsConfigPrefs.getBackgroundMode(context);
    }

    /**
     * No setter exists here for this value; it reads opaque white unless the ImageBGColor key
     * holds a value.
     */
    public static int getImageBgColor(Context context) {
        return GraphicsConfigPrefs.getImageBgColor(context);
    }

    public static void setFullScreenApp(Context context, boolean isInFullScreenApp) {
        GraphicsConfigPrefs.setFullScreenApp(context, isInFullScreenApp);
    }

    /*
    * TopToolBar
    *
    * */
    public static void setTopToolBarHeight(Context context, int height) {
        GraphicsConfigPrefs.setTopToolBarHeight(context, height);
    }

    /*
    * BannerAd
    *
    * */
    public static void setBannerAdHeight(Context context, int height) {
        GraphicsConfigPrefs.setBannerAdHeight(context, height);
    }

    public static void setBottomBarHeight(Context context, int height) {
        GraphicsConfigPrefs.setBottomBarHeight(context, height);
    }

    public static void setItemBoundWidth(Context context, int width) {
        GraphicsConfigPrefs.setItemBoundWidth(context, width);
    }

    /**
     * Returns 1 when the boundWidth key holds no value.
     */
    public static int getBoundWidth(Context context) {
        return GraphicsConfigPrefs.getBoundWidth(context);
    }

    public static void setFileNamePrefix(Context context, String fileNamePrefix) {
        GraphicsConfigPrefs.setFileNamePrefix(context, fileNamePrefix);
    }

    /**
     * Getter only; reads false unless the EdgeAttach key holds a value.
     */
    public static boolean isEdgeAttach(Context context) {
        return GraphicsConfigPrefs.isEdgeAttach(context);
    }

    /**
     * The three border colors have getters only and fall back to fixed colors parsed from hex
     * strings.
     */
    public static int getSwapBorderColor(Context context) {
        return GraphicsConfigPrefs.getSwapBorderColor(context);
    }

    public static int getSelectedBorderColor(Context context) {
        return GraphicsConfigPrefs.getSelectedBorderColor(context);
    }

    public static int getNormalBorderColor(Context context) {
        return GraphicsConfigPrefs.getNormalBorderColor(context);
    }

    public static int getTemplateDrawableId(Context context, int type) {
        return GraphicsConfigPrefs.getTemplateDrawableId(context, type);
    }

    public static float getPercentageBorder(Context context) {
        return GraphicsConfigPrefs.getPercentageBorder(context);
    }

    /**
     * Returns 1.0 whenever collage mode is off, whatever setOuterBorder stored; in collage mode it
     * returns the stored value, default 1.0.
     */
    public static float getOuterBorder(Context context) {
        return GraphicsConfigPrefs.getOuterBorder(context);
    }

    public static void setOuterBorder(Context context, float border) {
        GraphicsConfigPrefs.setOuterBorder(context, border);
    }

    /**
     * Returns 0 outside collage mode, and the stored radius, default 0, inside it.
     */
    public static float getPercentageRadius(Context context) {
        return GraphicsConfigPrefs.getPercentageRadius(context);
    }

    /**
     * Returns 1 when no width was stored.
     */
    public static float getDashLineWidth(Context context) {
        return GraphicsConfigPrefs.getDashLineWidth(context);
    }

    public static void setDashLineWidth(Context context, float width) {
        GraphicsConfigPrefs.setDashLineWidth(context, width);
    }

    public static void setSwapLongTouchAnimation(Context context, int value) {
        GraphicsConfigPrefs.setSwapLongTouchAnimation(context, value);
    }

    /**
     * No getter exists here for this flag; GraphicsConfigReset clears it together with
     * PositionUsed.
     */
    public static void setZoomInUsed(Context context, boolean zoomInUsed) {
        GraphicsConfigPrefs.setZoomInUsed(context, zoomInUsed);
    }

    public static void setPositionUsed(Context context, boolean positionUsed) {
        GraphicsConfigPrefs.setPositionUsed(context, positionUsed);
    }

    /**
     * Reads false until setPositionUsed stores true.
     */
    public static boolean isPositionUsed(Context context) {
        return GraphicsConfigPrefs.isPositionUsed(context);
    }

    public static void setTextProperty(Context context, TextStyle property) {
        GraphicsConfigPrefs.setTextProperty(context, property);
    }

    public static TextStyle getTextProperty(Context context) {
        return GraphicsConfigPrefs.getTextProperty(context);
    }

    /**
     * Sticker and text animation settings are kept under separate keys, so setting one leaves the
     * other unchanged.
     */
    public static void setStickerAnimationProperty(Context context, ClipInfo property) {
        GraphicsConfigPrefs.setStickerAnimationProperty(context, property);
    }

    public static ClipInfo getStickerAnimationProperty(Context context) {
        return GraphicsConfigPrefs.getStickerAnimationProperty(context);
    }

    public static void setTextAnimationProperty(Context context, ClipInfo property) {
        GraphicsConfigPrefs.setTextAnimationProperty(context, property);
    }

    public static ClipInfo getTextAnimationProperty(Context context) {
        return GraphicsConfigPrefs.getTextAnimationProperty(context);
    }

    /**
     * Returns -1 when no size was stored.
     */
    public static int getMaxTextureSize(Context context) {
        return GraphicsConfigPrefs.getMaxTextureSize(context);
    }
}
