/*
 * Reads and writes the editor's settings and saved state as typed values under fixed string keys
 * in one private SharedPreferences file. Every public accessor goes through the private get and
 * put helpers, which open the file by name each time and write with apply. List values are stored
 * as Gson JSON strings, and the folder getters create their folder before returning its path.
 * Several public methods are other names for the same key, so a value written through one is read
 * back through all of them.
 */
package com.jalralin.instashot.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.instashot.videoengine.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FilterListItem;

/**
 * The editor's settings and saved state, kept in one SharedPreferences file.
 */
public class AppPreferences {
    /**
     * The file name; changing it would leave every saved setting and draft behind in the old file.
     */
    private static final String NAME = "instashot_prefs";

    public static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app. Android caches the instance per name, so
        // opening it for every read or write is only a lookup after the first call.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * getInstance, get and getPrefs all return the same file as getPreferences.
     */
    public static SharedPreferences getInstance(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences get(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    private static String getString(Context context, String key, String def) {
        // The default is returned when the key is absent. A key stored with a different type makes
        // SharedPreferences throw ClassCastException.
        return getPreferences(context).getString(key, def);
    }

    private static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value, but a failed disk write is not reported. A null
        // value removes the key, so a later read returns the default.
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static int getInt(Context context, String key, int def) {
        return getPreferences(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    private static long getLong(Context context, String key, long def) {
        return getPreferences(context).getLong(key, def);
    }

    private static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    private static float getFloat(Context context, String key, float def) {
        return getPreferences(context).getFloat(key, def);
    }

    private static void putFloat(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static List<String> getStringList(Context context, String key) {
        // An absent key gives a new empty list, never null, so callers can iterate at once.
        String json = getString(context, key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        // Gson returns null for the JSON text "null"; that case also maps to an empty list.
        return list != null ? list : new ArrayList<String>();
    }

    private static void putStringList(Context context, String key, List<String> list) {
        // A null list is stored as null, which removes the key, so the next read gives an empty
        // list.
        putString(context, key, list == null ? null : new Gson().toJson(list));
    }

    // ---- folders

    /** The app's own folder; every work and cache folder lies below it. */
    public static String getSavePath(Context context) {
        // A stored savePath wins. Otherwise the app-specific external folder is used, falling back
        // to internal storage when getExternalFilesDir returns null.
        String path = getString(context, "savePath", null);
        if (path == null) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            path = dir.getAbsolutePath();
        }
        // The folder is created on every call and the mkdirs result is ignored, so the path is
        // returned whether or not the folder exists.
        new File(path).mkdirs();
        return path;
    }

    public static String getWorkFolder(Context context) {
        // These folders sit directly under the save path: for a save path P, the work folder is
        // P/.work, drafts go in P/.draft and the filter cache in P/.filterCache.
        return folder(getSavePath(context) + "/.work");
    }

    public static String getSaveFolder(Context context) {
        return getVideoSaveFolder(context);
    }

    public static String getVideoSaveFolder(Context context) {
        // The default path is built, and getSavePath run, even when a folder is stored. A stored
        // folder is created as well.
        return folder(getString(context, "videoSaveFolder", getSavePath(context) + "/Video"));
    }

    public static String getImageSaveFolder() {
        // Takes the context from AppContext instead of a parameter, so it can be called where no
        // context is at hand.
        Context context = AppContext.get();
        return folder(getString(context, "imageSaveFolder", getSavePath(context) + "/Image"));
    }

    public static String getDraftPath(Context context) {
        return folder(getSavePath(context) + "/.draft");
    }

    public static String getFilterCacheDir(Context context) {
        return folder(getSavePath(context) + "/.filterCache");
    }

    public static String getVideoFolderPath(Context context) {
        // Unlike the folder getters, this and getSelectedDirectory return null when unset and
        // create nothing.
        return getString(context, "videoFolderPath", null);
    }

    public static String getSelectedDirectory(Context context) {
        return getString(context, "selectedDirectory", null);
    }

    public static void setSelectedDirectory(Context context, String path) {
        putString(context, "selectedDirectory", path);
    }

    public static String getLocaleDir(Context context) {
        // The index is appended as is, so the default -1 gives "locale_-1" and index 3 gives
        // "locale_3".
        return "locale_" + getLanguageIndex(context);
    }

    private static String folder(String path) {
        // mkdirs also creates missing parents and leaves an existing folder alone.
        new File(path).mkdirs();
        return path;
    }

    // ---- device and language

    public static String getDeviceId(Context context) {
        return getString(context, "deviceId", null);
    }

    public static void setDeviceId(Context context, String id) {
        putString(context, "deviceId", id);
    }

    public static void setIdGenerated(Context context, boolean generated) {
        putBoolean(context, "idGenerated", generated);
    }

    public static String getGpuName(Context context) {
        return getString(context, "gpuName", "");
    }

    public static String getGpuModel(Context context) {
        return getString(context, "gpuModel", "");
    }

    public static void setLogServerUseJalraLinHost(Context context, boolean use) {
        putBoolean(context, "logServerUseHost", use);
    }

    /** -1 follows the system language. */
    public static int getLanguageIndex(Context context) {
        return getInt(context, "languageIndex", -1);
    }

    public static int getSelectedLanguage(Context context) {
        // getSelectedLanguage, getLanguage and getLanguageCode all read the same languageIndex
        // value.
        return getLanguageIndex(context);
    }

    public static int getLanguage(Context context) {
        return getLanguageIndex(context);
    }

    public static int getLanguageCode(Context context) {
        return getLanguageIndex(context);
    }

    public static boolean isChinaRegion(Context context) {
        return getBoolean(context, "chinaRegion", false);
    }

    public static boolean isAdTestMode(Context context) {
        return getBoolean(context, "adTestMode", false);
    }

    public static boolean isDefaultAdUnitEnabled(Context context) {
        return getBoolean(context, "defaultAdUnit", false);
    }

    public static void setProSource(Context context, String source) {
        putString(context, "proSource", source);
    }

    public static String getPriceCurrencyCode(Context context) {
        return getString(context, "priceCurrencyCode", null);
    }

    public static long getYearlyPriceMicros(Context context) {
        // Both prices read 0 until one is stored, and the currency code reads null.
        return getLong(context, "yearlyPriceMicros", 0);
    }

    public static long getMonthlyPriceMicros(Context context) {
        return getLong(context, "monthlyPriceMicros", 0);
    }

    // ---- editor defaults

    public static float getDefaultSpeed(Context context) {
        return getFloat(context, "defaultSpeed", 1.0f);
    }

    public static void setDefaultSpeed(Context context, float speed) {
        putFloat(context, "defaultSpeed", speed);
    }

    public static void setSpeed(Context context, float speed) {
        // Same defaultSpeed key as setDefaultSpeed.
        setDefaultSpeed(context, speed);
    }

    public static void setTrackType(Context context, int trackType) {
        putInt(context, "trackType", trackType);
    }

    public static void setOutputPath(Context context, String path) {
        putString(context, "outputPath", path);
    }

    public static void setTempPath(Context context, String path) {
        putString(context, "tempPath", path);
    }

    public static void setLastFilterName(Context context, String name) {
        putString(context, "lastFilterName", name);
    }

    public static void setEditorPage(Context context, int page) {
        putInt(context, "editorPage", page);
    }

    public static void setBackgroundPath(Context context, String path) {
        putString(context, "backgroundPath", path);
    }

    public static void setTexturePath(Context context, String path) {
        putString(context, "texturePath", path);
    }

    public static void setMinDuration(Context context, long durationUs) {
        putLong(context, "minDuration", durationUs);
    }

    public static int getBackgroundColor(Context context) {
        // Color.BLACK until a colour is stored. setLastBackgroundColor writes a separate key that
        // this getter does not read.
        return getInt(context, "backgroundColor", Color.BLACK);
    }

    public static void setBackgroundColor(Context context, int color) {
        putInt(context, "backgroundColor", color);
    }

    public static void setLastBackgroundColor(Context context, int color) {
        putInt(context, "lastBackgroundColor", color);
    }

    public static void setBackgroundMode(Context context, int mode) {
        putInt(context, "backgroundMode", mode);
    }

    public static String getBackgroundStoreKey(Context context) {
        return getString(context, "backgroundStoreKey", "background");
    }

    public static void markVideoRatioUsed(Context context) {
        putBoolean(context, "videoRatioUsed", true);
    }

    /** Duration given to an image clip, in microseconds. */
    public static long getImageDuration(Context context) {
        // 4,000,000 microseconds, so a new image clip lasts 4 seconds until saveImageDuration
        // stores another value.
        return getLong(context, "imageDuration", 4000000L);
    }

    public static void saveImageDuration(Context context, long durationUs) {
        putLong(context, "imageDuration", durationUs);
    }

    public static boolean isCropHidden(Context context) {
        return getBoolean(context, "cropHidden", false);
    }

    public static boolean isCollageMode(Context context) {
        return getBoolean(context, "collageMode", false);
    }

    public static void setCollageMode(Context context, boolean collage) {
        putBoolean(context, "collageMode", collage);
    }

    public static float getImageRatio(Context context) {
        return getFloat(context, "imageRatio", 1.0f);
    }

    public static void setImageRatio(Context context, float ratio) {
        putFloat(context, "imageRatio", ratio);
    }

    // ---- the clip being edited and the save

    public static void setCurrentClipIndex(Context context, int index) {
        // getSavedClipIndex and getAppendIndex read this key back, with -1 when nothing is saved.
        putInt(context, "currentClipIndex", index);
    }

    public static int getSavedClipIndex(Context context) {
        return getInt(context, "currentClipIndex", -1);
    }

    public static int getAppendIndex(Context context) {
        return getSavedClipIndex(context);
    }

    public static int getSavedClipTime(Context context) {
        // getFallbackIndex returns this same savedClipTime value, -1 when unset.
        return getInt(context, "savedClipTime", -1);
    }

    public static int getFallbackIndex(Context context) {
        return getSavedClipTime(context);
    }

    public static String getVideoSource(Context context) {
        return getString(context, "videoSource", "");
    }

    public static void setVideoSource(Context context, String source) {
        putString(context, "videoSource", source);
    }

    public static String getImageSource(Context context) {
        return getString(context, "imageSource", "");
    }

    public static int getSavingProcessId(Context context) {
        // -1 when no saving process id is stored.
        return getInt(context, "savingProcessId", -1);
    }

    public static void setSavingProcessId(Context context, int id) {
        putInt(context, "savingProcessId", id);
    }

    public static void setLastSaveSuccess(Context context, boolean success) {
        putBoolean(context, "lastSaveSuccess", success);
    }

    public static boolean isSoftwareMuxPreferred(Context context) {
        return getBoolean(context, "softwareMux", false);
    }

    public static boolean isHardwareMuxForced(Context context) {
        return getBoolean(context, "hardwareMuxForced", false);
    }

    /** Frame rate of a saved video. */
    public static int getSaveConfig(Context context) {
        return getInt(context, "saveFps", 30);
    }

    /** The parameters of the save under way; null when none is. */
    public static void setVideoParams(Context context, MediaInfo params) {
        // Stored as Gson JSON of the MediaInfo fields. Passing null removes the key, so
        // getLastMediaInfo then returns null.
        putString(context, "videoParams", params == null ? null : new Gson().toJson(params));
    }

    public static MediaInfo getLastMediaInfo(Context context) {
        String json = getString(context, "videoParams", null);
        return json == null ? null : new Gson().fromJson(json, MediaInfo.class);
    }

    /** Background of a new clip: colour, mode and blur as last chosen. */
    public static MediaClipInfo getClipDefaults(Context context) {
        // Built fresh on each call from stored values: colour (black by default), mode 0,
        // background path (null when none) and blur -1 when unset.
        MediaClipInfo info = new MediaClipInfo();
        info.setBackgroundColor(getBackgroundColor(context));
        info.setBackgroundMode(getInt(context, "backgroundMode", 0));
        info.setBackground(getClipBackground(context));
        info.setBackgroundBlur(getClipBackgroundBlur(context));
        return info;
    }

    public static String getClipBackground(Context context) {
        // Reads the backgroundPath key that setBackgroundPath writes.
        return getString(context, "backgroundPath", null);
    }

    public static int getClipBackgroundBlur(Context context) {
        return getInt(context, "backgroundBlur", -1);
    }

    public static void setClipCount(Context context, int count) {
        putInt(context, "clipCount", count);
    }

    /**
     * The JSON strings for clip state are stored exactly as given; this class neither parses nor
     * checks them.
     */
    public static String getClipManagerInfoJson(Context context) {
        return getString(context, "clipManagerInfo", null);
    }

    public static void setClipManagerInfoJson(Context context, String json) {
        putString(context, "clipManagerInfo", json);
    }

    public static String getSelectedClipsJson(Context context) {
        return getString(context, "selectedClips", null);
    }

    public static void setSelectedClipsJson(Context context, String json) {
        putString(context, "selectedClips", json);
    }

    public static String getDeselectedClipsJson(Context context) {
        return getString(context, "deselectedClips", null);
    }

    public static void setDeselectedClipsJson(Context context, String json) {
        putString(context, "deselectedClips", json);
    }

    // ---- drafts

    public static String getVideoDraftJson(Context context) {
        // Drafts are kept as whole JSON strings, one for video and one for image, with null when
        // none is saved.
        return getString(context, "videoDraft", null);
    }

    public static void setVideoDraftJson(Context context, String json) {
        putString(context, "videoDraft", json);
    }

    public static String getImageDraftJson(Context context) {
        return getString(context, "imageDraft", null);
    }

    public static void setImageDraftJson(Context context, String json) {
        putString(context, "imageDraft", json);
    }

    public static int getVideoGcItemCount(Context context) {
        // -1 when no count has been saved, which stays distinct from a saved 0.
        return getInt(context, "videoGcItemCount", -1);
    }

    public static void setVideoGcItemCount(Context context, int count) {
        putInt(context, "videoGcItemCount", count);
    }

    public static int getImageGcItemCount(Context context) {
        return getInt(context, "imageGcItemCount", -1);
    }

    public static void setImageGcItemCount(Context context, int count) {
        putInt(context, "imageGcItemCount", count);
    }

    // ---- materials, fonts, store

    public static String getSelectedMaterials(Context context) {
        return getString(context, "selectedMaterials", null);
    }

    public static void setSelectedMaterials(Context context, String json) {
        putString(context, "selectedMaterials", json);
    }

    public static boolean isMaterialStorageEnabled(Context context) {
        // Defaults to true, unlike the other flags here.
        return getBoolean(context, "materialStorage", true);
    }

    public static boolean isHintShown(Context context) {
        return getBoolean(context, "hintShown", false);
    }

    public static void setHintShown(Context context, boolean shown) {
        putBoolean(context, "hintShown", shown);
    }

    public static String getAppliedColorId(Context context) {
        return getString(context, "appliedColorId", null);
    }

    public static void setAppliedColorId(Context context, String id) {
        putString(context, "appliedColorId", id);
    }

    /** The filters and effects the user keeps in the list, in order. */
    public static List<FilterListItem> getFilterItems(Context context) {
        // Returns null, not an empty list, when nothing is saved, unlike the string lists further
        // down.
        return getItems(context, "filterItems");
    }

    public static void setFilterItems(Context context, List<FilterListItem> items) {
        // A null list removes the key, so getFilterItems returns null again.
        putString(context, "filterItems", items == null ? null : new Gson().toJson(items));
    }

    public static void saveFilterItems(Context context, List<FilterListItem> items) {
        setFilterItems(context, items);
    }

    public static List<FilterListItem> getEffectItems(Context context) {
        return getItems(context, "effectItems");
    }

    public static void setEffectItems(Context context, List<FilterListItem> items) {
        putString(context, "effectItems", items == null ? null : new Gson().toJson(items));
    }

    public static void saveEffectItems(Context context, List<FilterListItem> items) {
        setEffectItems(context, items);
    }

    /**
     * Shared by filters and effects, with only the key differing. Gson builds the FilterListItem
     * objects from the stored JSON.
     */
    private static List<FilterListItem> getItems(Context context, String key) {
        String json = getString(context, key, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<List<FilterListItem>>() {
        }.getType());
    }

    /** Media the user opened lately, most recent first. */
    public static List<Uri> getRecentUris(Context context) {
        List<Uri> uris = new ArrayList<>();
        for (String s : getStringList(context, "recentUris")) {
            // Each stored string is parsed back with Uri.parse; with nothing saved the list is
            // empty.
            uris.add(Uri.parse(s));
        }
        return uris;
    }

    public static List<String> getAlbumOrder(Context context) {
        // Album ids and font paths use the same JSON string-list storage and come back as an empty
        // list when unset.
        return getStringList(context, "albumOrder");
    }

    public static void saveAlbumOrder(Context context, List<String> ids) {
        putStringList(context, "albumOrder", ids);
    }

    public static List<String> getDownloadedFonts(Context context) {
        return getStringList(context, "downloadedFonts");
    }

    public static void saveDownloadedFonts(Context context, List<String> paths) {
        putStringList(context, "downloadedFonts", paths);
    }

    public static List<String> getImportedFontPaths(Context context) {
        return getStringList(context, "importedFonts");
    }

    public static void setImportedFontPaths(Context context, List<String> paths) {
        putStringList(context, "importedFonts", paths);
    }

    public static void setFontOrder(Context context, String fontId, int order) {
        // One key per font id: font "a" is stored under "fontOrder_a".
        putInt(context, "fontOrder_" + fontId, order);
    }

    public static void setFontSelectedTime(Context context, String path, long time) {
        // Keyed by the font's path, so every path ever selected keeps an entry of its own.
        putLong(context, "fontSelected_" + path, time);
    }

    public static long getLastUpdateTime(Context context, String id) {
        // Shares the downloadTime_ key with setElementDownloadTime and gives 0 when no time was
        // recorded for the id.
        return getLong(context, "downloadTime_" + id, 0);
    }

    public static void setElementDownloadTime(Context context, String id, long time) {
        putLong(context, "downloadTime_" + id, time);
    }

    public static int getServerStoreVersion(Context context) {
        return getInt(context, "serverStoreVersion", -1);
    }

    public static void setStoreConfigVersion(Context context, int version) {
        // Writes localStoreVersion, the key getLocalStoreVersion reads; the server version lives
        // under a separate key.
        putInt(context, "localStoreVersion", version);
    }

    public static int getLocalStoreVersion(Context context) {
        // -1 until setStoreConfigVersion stores a version.
        return getInt(context, "localStoreVersion", -1);
    }

    public static long getStoreConfigDownloadTime(Context context) {
        return getLong(context, "storeConfigDownloadTime", 0);
    }

    public static void setStoreConfigDownloadTime(Context context, long time) {
        putLong(context, "storeConfigDownloadTime", time);
    }

    public static boolean isUseBuiltInStoreConfig(Context context) {
        return getBoolean(context, "useBuiltInStoreConfig", false);
    }

    public static int getStickerConfigVersion(Context context) {
        // -1 until setStickerConfigVersion stores a version; effectsVersion follows the same rule.
        return getInt(context, "stickerConfigVersion", -1);
    }

    public static void setStickerConfigVersion(Context context, int version) {
        putInt(context, "stickerConfigVersion", version);
    }

    public static boolean shouldUseBundledStickers(Context context) {
        return getBoolean(context, "useBundledStickers", false);
    }

    public static int getEffectsVersion(Context context) {
        return getInt(context, "effectsVersion", -1);
    }

    public static void setEffectsVersion(Context context, int version) {
        putInt(context, "effectsVersion", version);
    }

    public static boolean isEffectsDisabled(Context context) {
        return getBoolean(context, "effectsDisabled", false);
    }

    public static int getLastWallType(Context context) {
        // 0 when no wall type has been stored.
        return getInt(context, "lastWallType", 0);
    }

    public static void setLastWallType(Context context, int type) {
        putInt(context, "lastWallType", type);
    }

    public static List<com.jalralin.stickerutils.StickerUnit> getRecentStickers(Context context) {
        String json = getString(context, "recentStickers", null);
        // An empty list when unset. A list saved as null is stored as the JSON text "null" and
        // read back as null.
        return json == null ? new java.util.ArrayList<>() : new Gson().fromJson(json,
                new TypeToken<List<com.jalralin.stickerutils.StickerUnit>>() {
                }.getType());
    }

    public static void saveRecentStickers(Context context, List<com.jalralin.stickerutils.StickerUnit> stickers) {
        // Gson serializes every StickerUnit's fields, and the result replaces the whole stored
        // list.
        putString(context, "recentStickers", new Gson().toJson(stickers));
    }
}
