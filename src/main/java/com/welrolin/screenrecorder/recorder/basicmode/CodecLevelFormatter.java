/*
 * Turns a codec profile and level into text made of a profile name, a hyphen and a level name,
 * taken from the constant names of MediaCodecInfo.CodecProfileLevel. The name tables are filled by
 * reflection on demand, keyed by each constant's int value, and describe falls back to the raw
 * number for any value that has no name.
 */
package com.welrolin.screenrecorder.recorder.basicmode;

import android.media.MediaCodecInfo;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Describes codec profile and level values by their constant names.
 */
class CodecLevelFormatter {
    static SparseArray<String> aacObjectNames = new SparseArray<String>();
    static SparseArray<String> avcProfileNames = new SparseArray<String>();
    static SparseArray<String> avcLevelNames = new SparseArray<String>();
    static SparseArray<String> extraNames = new SparseArray<String>();

    static String describe(MediaCodecInfo.CodecProfileLevel info) {
        if (avcProfileNames.size() ==0 || avcLevelNames.size() ==0)
            initNames();
        int index = avcProfileNames.indexOfKey(info.profile);
        String profileName = index >= 0 ? avcProfileNames.valueAt(index) : null;

        index = avcLevelNames.indexOfKey(info.level);
        String levelName = index >= 0 ? avcLevelNames.valueAt(index): null;

        // Each half falls back on its own, so a profile with no name prints its decimal value
        // beside a named level.
        return (profileName != null ? profileName : String.valueOf(info.profile))
                + "-" + (levelName != null ? levelName : String.valueOf(info.level));
    }

    private static void initNames() {
        for (Field field : MediaCodecInfo.CodecProfileLevel.class.getFields()) {
            // Only fields that are neither static nor final are skipped.
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0)
                continue;
            String name = field.getName();
            SparseArray<String> table = null;
            if (name.startsWith("AVCProfile")) {
                table = avcProfileNames;
            } else if (name.startsWith("AVCLevel")) {
                table = avcLevelNames;
            } else if (name.startsWith("AACObject"))
                table = aacObjectNames;
            else {
                continue;
            }
            try {
                // getInt(null) reads the static value; a repeated value keeps the last name seen.
                table.put(field.getInt(null), name);
            } catch (IllegalAccessException e) {
            }
        }
    }
}
