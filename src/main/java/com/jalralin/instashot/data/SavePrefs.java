package com.jalralin.instashot.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The state of the save under way, in the editor's preferences: whether it runs, its result
 * code, and whether the hardware muxer is used.
 */
public class SavePrefs {

    /**
     * These keys share the app's general preference file, so their names must not clash with other
     * keys stored there.
     */
    private static SharedPreferences prefs(Context context) {
        return AppPreferences.getPreferences(context);
    }

    public static boolean isHardwareMuxEnabled(Context context) {
        // Hardware muxing stays on until something stores false.
        return prefs(context).getBoolean("hardwareMux", true);
    }

    public static void setHardwareMuxEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("hardwareMux", enabled).apply();
    }

    public static void setSaving(Context context, boolean saving) {
        prefs(context).edit().putBoolean("saving", saving).apply();
    }

    public static void markSaveFinished(Context context) {
        // Both keys go into one edit, so they change together and no reader sees saving cleared
        // without saveFinished set.
        prefs(context).edit().putBoolean("saving", false).putBoolean("saveFinished", true).apply();
    }

    public static void clearSaveState(Context context) {
        // The keys are removed rather than set to false, so later reads fall back to their
        // defaults.
        prefs(context).edit().remove("saving").remove("saveFinished").apply();
    }

    /** The last save's result code; -1 when none was recorded. */
    public static int getSaveResult(Context context) {
        return prefs(context).getInt("saveVideoResult", -1);
    }

    /**
     * After removal, getSaveResult returns -1 again.
     */
    public static void resetSaveResult(Context context) {
        prefs(context).edit().remove("saveVideoResult").apply();
    }

    /** The whole percent the save had reached (kept so an interrupted save resumes from it). */
    public static int getLastProgress(Context context) {
        // -1 before any progress was written or after clearSaveProgress.
        return prefs(context).getInt("saveLastProgress", -1);
    }

    public static void setLastProgress(Context context, int progress) {
        prefs(context).edit().putInt("saveLastProgress", progress).apply();
    }

    /**
     * Writes the same key as setLastProgress.
     */
    public static void setSaveProgress(Context context, int progress) {
        setLastProgress(context, progress);
    }

    public static void clearSaveProgress(Context context) {
        prefs(context).edit().remove("saveLastProgress").apply();
    }

    /**
     * Does the same as resetSaveResult.
     */
    public static void clearSaveResult(Context context) {
        resetSaveResult(context);
    }

    public static boolean isSoftwareEncodeForced(Context context) {
        return prefs(context).getBoolean("forceSoftwareEncode", false);
    }

    public static void setFfmpegEncoderUsed(Context context, boolean used) {
        prefs(context).edit().putBoolean("ffmpegEncoderUsed", used).apply();
    }

    public static boolean isEncodeFinishReported(Context context) {
        return prefs(context).getBoolean("encodeFinishReported", false);
    }

    public static void setEncodeFinishReported(Context context, boolean reported) {
        prefs(context).edit().putBoolean("encodeFinishReported", reported).apply();
    }

    /** 0 when the save went on without a hint to show the user. */
    public static void setHintState(Context context, int state) {
        prefs(context).edit().putInt("saveHintState", state).apply();
    }

    /** How often the save was started again after the process died. */
    public static int getRetryCount(Context context) {
        // 0 before the first retry.
        return prefs(context).getInt("saveRetryCount", 0);
    }

    public static void setRetryCount(Context context, int count) {
        prefs(context).edit().putInt("saveRetryCount", count).apply();
    }

    /** The engine's last error code, 0 for none. */
    public static void setEncodeError(Context context, int code) {
        prefs(context).edit().putInt("saveEncodeError", code).apply();
    }

    public static void clearEncodeError(Context context) {
        prefs(context).edit().remove("saveEncodeError").apply();
    }

    /** Not 0 when the user stopped the save. */
    public static int getAbortState(Context context) {
        // Only a boolean is stored, so the result is always 0 or 1.
        return prefs(context).getBoolean("saveCancelled", false) ? 1 : 0;
    }

    public static void setSaveCancelled(Context context, boolean cancelled) {
        prefs(context).edit().putBoolean("saveCancelled", cancelled).apply();
    }

    public static void setSaveInterrupted(Context context, boolean interrupted) {
        prefs(context).edit().putBoolean("saveInterrupted", interrupted).apply();
    }

    public static void setSaveFinished(Context context, boolean finished) {
        prefs(context).edit().putBoolean("saveFinished", finished).apply();
    }

    /** -100 after the engine failed so that the save can't go on. */
    public static int getVideoStatus(Context context) {
        // 0 until a status is written.
        return prefs(context).getInt("saveVideoStatus", 0);
    }

    public static void setVideoStatus(Context context, int status) {
        prefs(context).edit().putInt("saveVideoStatus", status).apply();
    }

    /** A save was started and has not ended yet (it goes on when the save process starts again). */
    public static boolean isSavePending(Context context) {
        return prefs(context).getBoolean("savePending", false);
    }

    public static void setSavePending(Context context, boolean pending) {
        prefs(context).edit().putBoolean("savePending", pending).apply();
    }

    public static void setSaveCompleted(Context context, boolean completed) {
        prefs(context).edit().putBoolean("saveCompleted", completed).apply();
    }

    public static void setSavingWithHardware(Context context, boolean hardware) {
        prefs(context).edit().putBoolean("savingWithHardware", hardware).apply();
    }

    public static void setHardwareEncodingEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("hardwareEncoding", enabled).apply();
    }

    /** The result of a save that ended while no screen listened: above 0 saved, below 0 failed. */
    public static void setSaveResult(Context context, int result) {
        // Shares the key with getSaveResult and resetSaveResult.
        prefs(context).edit().putInt("saveVideoResult", result).apply();
    }

    public static void setSaveResultTime(Context context, long time) {
        prefs(context).edit().putLong("saveVideoResultTime", time).apply();
    }
}
