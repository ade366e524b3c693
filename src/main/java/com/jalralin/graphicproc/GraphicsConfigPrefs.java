/*
 * Backs every graphics setting with one private SharedPreferences file, GraphicsProcConfig,
 * fetched through getPrefs on each call. Each value has its own string key. Setters go through
 * edit().apply(), which updates the in-memory copy at once and writes to disk in the background,
 * and getters pass their default to the typed get call. The text style and the two animation
 * ClipInfo objects are stored as Gson JSON strings and rebuilt on read. A setter and its getter
 * see the same value only when their key strings match exactly, case included.
 */
package com.jalralin.graphicproc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;

import com.google.gson.Gson;

import unnamed.ClipInfo;
import unnamed.TemplateDrawables;
import unnamed.TextMeasure;
import unnamed.TextStyle;

class GraphicsConfigPrefs {
    /**
     * The file is looked up on every call and not held in a field. On NullPointerException the
     * identical lookup is tried once more; if that also throws, the exception reaches the caller.
     */
    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences("GraphicsProcConfig", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            e.printStackTrace();
            prefs = context.getSharedPreferences("GraphicsProcConfig", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void setInGrainFilterBlackList(Context context, boolean support) {
        getPrefs(context).edit().putBoolean("IsInGrainFilterBlackList", support).apply();
    }

    public static boolean isInGrainFilterBlackList(Context context) {
        return getPrefs(context).getBoolean("IsInGrainFilterBlackList", false);
    }

    public static void setTextColor(Context context, int color) {
        getPrefs(context).edit().putInt("KEY_TEXT_COLOR", color).apply();
    }

    public static int getTextColor(Context context) {
        return getPrefs(context).getInt("KEY_TEXT_COLOR", Color.WHITE);
    }

    public static void setTextAlignment(Context context, Layout.Alignment alignment) {
        if (alignment == null) {
            return;
        }
        // Storing toString works with the getter's valueOf because Layout.Alignment is a plain
        // enum, and its toString is the constant name, such as ALIGN_NORMAL.
        getPrefs(context).edit().putString("KEY_TEXT_ALIGNMENT", alignment.toString()).apply();
    }

    public static Layout.Alignment getTextAlignment(Context context) {
        String string = getPrefs(context).getString("KEY_TEXT_ALIGNMENT", Layout.Alignment.ALIGN_CENTER.toString());
        // valueOf throws IllegalArgumentException if the stored string is not exactly one of the
        // Alignment constant names.
        return Layout.Alignment.valueOf(string);
    }

    public static void setTextFont(Context context, String font) {
        getPrefs(context).edit().putString("KEY_TEXT_FONT", font).apply();
    }

    public static String getTextFont(Context context) {
        return getPrefs(context).getString("KEY_TEXT_FONT", "Roboto-Medium.ttf");
    }

    public static void setCollageMode(Context context, Boolean isCollageMode) {
        getPrefs(context).edit().putBoolean("isCollageMode", isCollageMode).apply();
    }

    public static boolean isCollageMode(Context context) {
        return getPrefs(context).getBoolean("isCollageMode", false);
    }

    public static int getImageBgBlurLevel(Context context) {
        return getPrefs(context).getInt("imageBgBlurLevel", 2);
    }

    public static void setImageBgBlurLevel(Context context, int level) {
        getPrefs(context).edit().putInt("imageBgBlurLevel", level).apply();
    }

    public static void setBackgroundMode(Context context, int mode) {
        getPrefs(context).edit().putInt("BackgroundMode", mode).apply();
    }

    public static int getBackgroundMode(Context context) {
        return getPrefs(context).getInt("BackgroundMode", 2);
    }

    public static int getImageBgColor(Context context) {
        return getPrefs(context).getInt("ImageBGColor", Color.WHITE);
    }

    public static void setFullScreenApp(Context context, boolean isInFullScreenApp) {
        getPrefs(context).edit().putBoolean("FullScreenApp", isInFullScreenApp).apply();
    }

    /*
    * TopToolBar
    *
    * */
    public static void setTopToolBarHeight(Context context, int height) {
        getPrefs(context).edit().putInt("TopToolBarHeight", height).apply();
    }

    /*
    * BannerAd
    *
    * */
    public static void setBannerAdHeight(Context context, int height) {
        getPrefs(context).edit().putInt("BannerAdHeight", height).apply();
    }

    public static void setBottomBarHeight(Context context, int height) {
        getPrefs(context).edit().putInt("BottomBarHeight", height).apply();
    }

    public static void setItemBoundWidth(Context context, int width) {
        getPrefs(context).edit().putInt("ItemBoundWidth", width).apply();
    }

    public static int getBoundWidth(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt("boundWidth", 1);
    }

    public static void setFileNamePrefix(Context context, String fileNamePrefix) {
        getPrefs(context).edit().putString("FileNamePrefix", fileNamePrefix).apply();
    }

    public static boolean isEdgeAttach(Context context) {
        return getPrefs(context).getBoolean("EdgeAttach", false);
    }

    public static int getSwapBorderColor(Context context) {
        int color = Color.parseColor("#FFF14E5C");
        return getPrefs(context).getInt("SwapBorderColor", color);
    }

    public static int getSelectedBorderColor(Context context) {
        return getPrefs(context).getInt("SelectedBorderColor",
                Color.parseColor("#1DE9B6"));
    }

    public static int getNormalBorderColor(Context context) {
        return getPrefs(context).getInt("NormalBorderColor",
                Color.parseColor("#ff7428"));
    }

    public static int getTemplateDrawableId(Context context, int type) {
        // Each template type has its own key, TemplateDrawableId_ followed by the type number;
        // type 3 reads TemplateDrawableId_3, with TemplateDrawables supplying that type's default.
        return getPrefs(context).getInt("TemplateDrawableId_" + type,
                TemplateDrawables.getDefaultDrawableId(type));
    }

    public static boolean isHwAccelerateSupported(Context context) {
        return getPrefs(context).getBoolean("SupportedHWAccelerate", true);
    }

    public static void setSupportedHWAccelerate(Context context, boolean support) {
        getPrefs(context).edit().putBoolean("SupportedHWAccelerate", support).apply();
    }

    /**
     * Unlike the radius and outer border, this value is not gated on collage mode.
     */
    public static float getPercentageBorder(Context context) {
        return getPrefs(context).getFloat("PercentageBorder", 0f);
    }

    public static float getOuterBorder(Context context) {
        // Collage mode is read first, so toggling setCollageMode alone switches between the fixed
        // 1.0 and the stored OuterBorder without rewriting it.
        if (!isCollageMode(context)) {
            return 1.0f;
        }
        return getPrefs(context).getFloat("OuterBorder", 1.0f);
    }

    public static void setOuterBorder(Context context, float border) {
        getPrefs(context).edit().putFloat("OuterBorder", border).apply();
    }

    public static float getPercentageRadius(Context context) {
        if (!isCollageMode(context)) {
            return 0.0f;
        }
        return getPrefs(context).getFloat("PercentageRadius", 0f);
    }

    public static float getDashLineWidth(Context context) {
        return getPrefs(context).getFloat("DashLineWidth", 1f);
    }

    public static void setDashLineWidth(Context context, float width) {
        getPrefs(context).edit().putFloat("DashLineWidth", width).apply();
    }

    public static void setSwapLongTouchAnimation(Context context, int value) {
        getPrefs(context).edit().putInt("SwapLongTouchAnimation", value).apply();
    }

    public static void setZoomInUsed(Context context, boolean zoomInUsed) {
        getPrefs(context).edit().putBoolean("ZoomInUsed", zoomInUsed).apply();
    }

    public static void setPositionUsed(Context context, boolean positionUsed) {
        getPrefs(context).edit().putBoolean("PositionUsed", positionUsed).apply();
    }

    public static boolean isPositionUsed(Context context) {
        return getPrefs(context).getBoolean("PositionUsed", false);
    }

    /**
     * A null style is replaced by a default TextStyle, so a write still happens. An empty JSON
     * string skips the write, and any exception is printed and leaves the previously stored value
     * in place.
     */
    public static void setTextProperty(Context context, TextStyle property) {
        try {
            if (property == null) {
                property = new TextStyle();
            }

            Gson gson = new Gson();
            String json = gson.toJson(property);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            getPrefs(context).edit().putString("TextProperty", json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static TextStyle getTextProperty(Context context) {
        try {
            String json = getPrefs(context).getString("TextProperty", null);
            // getString returns null for a missing key, and isEmpty treats that as empty, so an
            // unset style, like a parse failure, falls through to a new TextStyle.
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                TextStyle property = gson.fromJson(json, TextStyle.class);
                // A stored color of 0, which is fully transparent black, comes back as white. Any
                // offset flag other than -1 replaces the offsets with TextMeasure's defaults for
                // this context.
                if (property != null && property.getTextColor() == 0) {
                    property.setTextColor(Color.WHITE);
                }
                if (property != null && property.getOffsetFlag() != -1) {
                    property.setOffsets(TextMeasure.getDefaultOffsets(context));
                }
                return property;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new TextStyle();
    }

    /**
     * Follows the same write pattern as setTextProperty under the StickerAnimationProperty key; a
     * null argument stores a default ClipInfo.
     */
    public static void setStickerAnimationProperty(Context context, ClipInfo property) {
        try {
            if (property == null) {
                property = new ClipInfo();
            }

            Gson gson = new Gson();
            String json = gson.toJson(property);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            getPrefs(context).edit().putString("StickerAnimationProperty", json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON of a default ClipInfo is the getString fallback, so an unset key parses into a
     * default instance. Only a stored empty string returns the prebuilt object directly. There is
     * no try block here, so malformed stored JSON makes fromJson throw out of this method.
     */
    public static ClipInfo getStickerAnimationProperty(Context context) {
        Gson gson = new Gson();
        ClipInfo property = new ClipInfo();
        String def = gson.toJson(new ClipInfo());
        SharedPreferences p = getPrefs(context);
        String json = p.getString("StickerAnimationProperty", def);
        if (TextUtils.isEmpty(json)) {
            return property;
        }
        property = gson.fromJson(json, ClipInfo.class);
        return property;
    }

    /**
     * Follows the same write pattern again under the TextAnimationProperty key.
     */
    public static void setTextAnimationProperty(Context context, ClipInfo property) {
        try {
            if (property == null) {
                property = new ClipInfo();
            }

            Gson gson = new Gson();
            String json = gson.toJson(property);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            getPrefs(context).edit().putString("TextAnimationProperty", json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors getStickerAnimationProperty for the TextAnimationProperty key, including the
     * uncaught parse failure.
     */
    public static ClipInfo getTextAnimationProperty(Context context) {
        Gson gson = new Gson();
        ClipInfo property = new ClipInfo();
        String def = gson.toJson(new ClipInfo());
        SharedPreferences p = getPrefs(context);
        String json = p.getString("TextAnimationProperty", def);
        if (TextUtils.isEmpty(json)) {
            return property;
        }
        property = gson.fromJson(json, ClipInfo.class);
        return property;
    }

    public static int getMaxTextureSize(Context context) {
        return getPrefs(context).getInt("MaxTextureSize", -1);
    }

}
