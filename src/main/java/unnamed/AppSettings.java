/*
 * Keeps a single process-wide session record, with every accessor synchronized on that one
 * instance so callers on different threads see consistent values. A session clears the previous
 * outcome with reset, sets audio and source flags, and loads the parameters with applySettings.
 * After the stop, callers read the error code, output path and rename target. Many setters are
 * alternative names for the same field; for example, setFloatingEnabledFlag and setRecordingFlag
 * both write resumePending.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioPlaybackCaptureConfiguration;

import com.welrolin.screenrecorder.utils.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-memory state of the current recording session: its error code, audio choices, the
 * output file and its rename, where the recording was started from, and screenshots waiting to be
 * shown. Nothing here is persisted; settings stay in PrefsUtils.
 */
public class AppSettings {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /** 0 = no error; -1 = blocked, -2 = lost video frames, -103 = live server info refused. */
    private int errorCode;
    /**
     * Written by setLowMemory; isLowSpace and isLowSpaceWarned both read it.
     */
    private boolean lowSpace;
    /** The recording should resume (or restart) once the current stop is handled. */
    private boolean resumePending;
    /**
     * applySettings also overwrites this with its refreshAgain argument.
     */
    private boolean pendingRefresh;

    private boolean audioPermitted;
    private boolean captureAudio;
    private boolean internalAudio;
    private boolean muted;
    private Object captureConfig;

    private String outputPath;
    private String renameTarget;

    private boolean recordFromNotification;
    private boolean recordFromFloating;
    private boolean shotFromNotification;
    private boolean quickRecordRequested;
    private boolean startClicked;

    private boolean portrait = true;
    private int resolution;
    private int fps;
    private int quality;

    /**
     * Keyed by file path. Putting the same path again replaces the earlier bitmap, and a stored
     * null reads the same as a missing entry.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    /** Clears the outcome of the previous recording before a new one starts. */
    public synchronized void reset() {
        // Clears the error, low-space and rename results only. The output path and audio flags
        // survive, so getLastVideoPath still returns the previous file.
        errorCode = 0;
        lowSpace = false;
        renameTarget = null;
    }

    // ---- errors ----

    public synchronized void setErrorCode(int code) {
        errorCode = code;
    }

    public synchronized int getErrorCode() {
        return errorCode;
    }

    public synchronized void resetErrorCode() {
        errorCode = 0;
    }

    public synchronized boolean hasError() {
        // Any nonzero code counts here, including the block, lost-frame and server codes.
        return errorCode != 0;
    }

    public synchronized boolean isServerInfoInvalid() {
        return errorCode == -103;
    }

    /** Any error other than a block, lost frames or a refused server is an encoder state error. */
    public synchronized boolean isEncodeError() {
        // For example, 1 or -5 count as encode errors, while -1, -2, -103 and 0 do not.
        return errorCode != 0 && errorCode != -1 && errorCode != -2 && errorCode != -103;
    }

    public synchronized void setLowMemory(boolean low) {
        lowSpace = low;
    }

    public synchronized boolean isLowSpace() {
        return lowSpace;
    }

    public synchronized boolean isLowSpaceWarned() {
        // Reads the same field as isLowSpace; no separate warned state is kept.
        return lowSpace;
    }

    // ---- resume after a stop ----

    public synchronized void setResumePending(boolean pending) {
        resumePending = pending;
    }

    public synchronized boolean isResumePending() {
        return resumePending;
    }

    /**
     * Another name for setResumePending; it writes the same flag.
     */
    public synchronized void setFloatingEnabledFlag(boolean pending) {
        resumePending = pending;
    }

    /**
     * Returns resumePending, the same value isResumePending returns.
     */
    public synchronized boolean isFlagRequested() {
        return resumePending;
    }

    /**
     * This setter and the two below also write resumePending, so whichever of these setters ran
     * last decides the flag.
     */
    public synchronized void setCaptureFlag(boolean pending) {
        resumePending = pending;
    }

    public synchronized void setRecordingFlag(boolean pending) {
        resumePending = pending;
    }

    public synchronized void updateFlag(boolean pending) {
        resumePending = pending;
    }

    public synchronized void setPendingRefresh(boolean refresh) {
        pendingRefresh = refresh;
    }

    public synchronized boolean isPendingRefresh() {
        return pendingRefresh;
    }

    // ---- audio ----

    public synchronized void setAudioPermitted(boolean permitted) {
        audioPermitted = permitted;
    }

    /**
     * Writes the same field as setAudioPermitted.
     */
    public synchronized void setPermissionGranted(boolean permitted) {
        audioPermitted = permitted;
    }

    public synchronized boolean isAudioPermitted() {
        return audioPermitted;
    }

    /** Audio is recorded when the microphone permission is granted and sound is not muted. */
    public synchronized boolean isAudioEnabled() {
        // For example, permitted and unmuted gives true; muted, or not permitted, gives false.
        return audioPermitted && !muted;
    }

    public synchronized void setCaptureAudio(boolean capture) {
        captureAudio = capture;
    }

    /**
     * Writes the same field as setCaptureAudio.
     */
    public synchronized void setAudioActive(boolean capture) {
        captureAudio = capture;
    }

    /** Whether the last start set up audio capture; the log reads the permission and mute. */
    public synchronized boolean isCaptureAudio() {
        // Returns the permission-and-mute result; the stored captureAudio flag is not consulted.
        return isAudioEnabled();
    }

    public synchronized void setInternalAudio(boolean internal) {
        internalAudio = internal;
    }

    /**
     * This setter and the three below all write internalAudio, so the last call wins.
     */
    public synchronized void setInternalAudioEnabled(boolean internal) {
        internalAudio = internal;
    }

    public synchronized void setInternalEnabled(boolean internal) {
        internalAudio = internal;
    }

    public synchronized void setInternalAudioSelected(boolean internal) {
        internalAudio = internal;
    }

    public synchronized void setInternalAudioRecording(boolean internal) {
        internalAudio = internal;
    }

    public synchronized boolean isInternalAudio() {
        return internalAudio;
    }

    /** Internal (playback) audio may be captured. */
    public synchronized boolean isCaptureAllowed() {
        // Reads the same field as isInternalAudio.
        return internalAudio;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    /**
     * setMute, setAudioMuted and setAudioRecording all store their argument directly in muted, so
     * true means silent in each case.
     */
    public synchronized void setAudioMuted(boolean mute) {
        muted = mute;
    }

    public synchronized void setAudioRecording(boolean mute) {
        muted = mute;
    }

    public synchronized void setMicrophoneEnabled(boolean microphone) {
        // Inverted: passing true clears muted, and passing false sets it.
        muted = !microphone;
    }

    /** An AudioPlaybackCaptureConfiguration (API 29+), or null. */
    public synchronized void setCaptureConfig(AudioPlaybackCaptureConfiguration config) {
        captureConfig = config;
    }

    // ---- output file ----

    public synchronized void setOutputPath(String path) {
        outputPath = path;
    }

    public synchronized String getRecordedVideoPath() {
        return outputPath;
    }

    public synchronized boolean hasRecordedVideoPath() {
        // A null path and an empty path both count as having no video.
        return outputPath != null && !outputPath.isEmpty();
    }

    public synchronized String getLastVideoPath() {
        // Same value as getRecordedVideoPath; reset does not clear it.
        return outputPath;
    }

    public synchronized boolean hasLastVideo() {
        return hasRecordedVideoPath();
    }

    /** A name typed while recording; the finished file is renamed to it. */
    public synchronized void recordRenameName(String name) {
        renameTarget = name;
    }

    public synchronized String getRenameTarget() {
        return renameTarget;
    }

    public synchronized boolean hasRenameTarget() {
        // An empty name counts as none, in which case the file keeps its own name.
        return renameTarget != null && !renameTarget.isEmpty();
    }

    // ---- where the recording came from ----

    public synchronized void setRecordFromNotification(boolean b) {
        // Each source flag is set on its own; none of these setters clears the others.
        recordFromNotification = b;
    }

    public synchronized void setRecordFromFloating(boolean b) {
        recordFromFloating = b;
    }

    public synchronized void setShotFromNotification(boolean b) {
        shotFromNotification = b;
    }

    public synchronized void setQuickRecordRequested(boolean b) {
        quickRecordRequested = b;
    }

    public synchronized void setStartClicked(boolean b) {
        startClicked = b;
    }

    // ---- recording parameters, as chosen in the settings ----

    /** Resets the session's audio choices to their defaults. */
    public synchronized void applyDefaults() {
        // Leaves audioPermitted alone, so afterwards isAudioEnabled depends only on the
        // permission.
        internalAudio = false;
        muted = false;
        captureAudio = false;
    }

    /** Reads the recording parameters from the settings and the screen orientation. */
    public synchronized void applySettings(Context context, boolean refreshAgain) {
        SharedPreferences prefs = PrefsUtils.getPreferences(context);
        // Missing keys read as 0, so before anything is saved, the labels below read "0".
        resolution = prefs.getInt("Resolution", 0);
        fps = prefs.getInt("Fps", 0);
        quality = prefs.getInt("Quality", 0);
        // Any orientation other than landscape, including undefined, counts as portrait.
        portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // Replaces any value set earlier through setPendingRefresh.
        pendingRefresh = refreshAgain;
    }

    public synchronized boolean isPortrait() {
        return portrait;
    }

    public synchronized String getResolutionLabel() {
        // The stored int as text; for example, a stored 2 reads as "2", with no lookup to a pixel
        // size.
        return String.valueOf(resolution);
    }

    public synchronized String getFrameRate() {
        return String.valueOf(fps);
    }

    public synchronized String getFpsLabel() {
        return getFrameRate();
    }

    public synchronized String getQuality() {
        return String.valueOf(quality);
    }

    public synchronized String getQualityLabel() {
        return getQuality();
    }

    // ---- screenshots waiting to be shown ----

    public synchronized void putBitmap(String path, Bitmap bitmap) {
        bitmaps.put(path, bitmap);
    }

    public synchronized Bitmap getBitmap(String path) {
        // Returns null both when the path was never put and when it was put with null.
        return bitmaps.get(path);
    }

    public synchronized boolean hasCachedBitmap(String path) {
        // A path stored with a null bitmap reads as not cached.
        return bitmaps.get(path) != null;
    }

    public synchronized Bitmap getCachedBitmap(String path) {
        return bitmaps.get(path);
    }
}
