/*
 * Keeps the editor's ordered list of media clips as a process-wide singleton, along with a running
 * total duration, a source aspect ratio taken from the first inserted clip, and a canvas ratio.
 * Each insert, remove, trim and speed change adjusts totalDuration, so timeline lookups, which sum
 * clip durations in list order, stay consistent. Changes go to registered listeners through a
 * ClipChangeDispatcher. State is saved to and restored from AppPreferences as ClipManagerInfo
 * JSON. Callers obtain the manager through getInstance, which restores the saved state once on
 * creation, and the lower section re-exposes the same operations under other names.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.exception.GetClipsDurationException;
import com.jalralin.extractVideo.ExtractHelper;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.ClipManagerInfo;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaClipManager {

    private static MediaClipManager instance;
    /**
     * Sum of all clip durations, updated step by step by insert, remove and trim, recomputed in
     * full by updateClipSpeed, and overwritten by restored state.
     */
    private long totalDuration = 0;
    /**
     * Below zero means unset, and the next inserted clip sets it to width / height: for example
     * 1920x1080 gives about 1.778.
     */
    private double aspectRatio = -1.0;
    private LinkedList<MediaClip> mediaClips;
    private ClipChangeDispatcher clipChangeDispatcher;
    private Context context;

    /** The canvas (display) ratio, width / height; the presenters call it speed (getSpeed/setSpeed). */
    private double speed;
    private int selectedIndex;

    private MediaClipManager(Context context) {
        mediaClips = new LinkedList<>();
        clipChangeDispatcher = new ClipChangeDispatcher();
        this.context = context;
        speed = AppPreferences.getDefaultSpeed(context);
    }

    /**
     * Snapshots both ratios, the total and per-clip info as JSON in AppPreferences; applyState and
     * restoreFromPrefs read the same key.
     */
    public void saveState() {
        ClipManagerInfo managerInfo = new ClipManagerInfo();
        managerInfo.speed = speed;
        managerInfo.aspectRatio = aspectRatio;
        managerInfo.totalDuration = totalDuration;
        managerInfo.mediaClipInfos = getClipInfoList();

        AppPreferences.setClipManagerInfoJson(context, managerInfo.toJson());
    }

    /**
     * Rebuilds the list from saved info; a null info or a null clip list leaves the current state
     * as it is.
     */
    public void applyState(ClipManagerInfo managerInfo) {
        if (managerInfo == null || managerInfo.mediaClipInfos == null) {
            Logger.d("MediaClipManager", "createMediaClipsFromSavedState: managerInfo == null || managerInfo.mMediaClips == null");
            return;
        }

        mediaClips.clear();
        clipChangeDispatcher.clear();

        for (int i = 0; i < managerInfo.mediaClipInfos.size(); i++) {
            MediaClipInfo clipInfo = managerInfo.mediaClipInfos.get(i);
            MediaClip mediaClip = new MediaClip(clipInfo);
            // Uses insertClip rather than addClip, so no per-clip insert events fire; listeners
            // get one full dispatch at the end.
            insertClip(i, mediaClip);
        }

        Logger.d("MediaClipManager", "createMediaClipsFromSavedState: mediaClipInfoList size=" + managerInfo.mediaClipInfos.size());

        // Saved values replace what insertClip accumulated, since insertClip added each duration
        // and may have derived aspectRatio from the first clip.
        this.speed = managerInfo.speed;
        this.aspectRatio = managerInfo.aspectRatio;
        this.totalDuration = managerInfo.totalDuration;

        clipChangeDispatcher.dispatch(mediaClips);
    }

    /**
     * Reapplies saved per-clip info onto the existing clips in place, by position. Does nothing
     * when there are no clips or the saved count differs, e.g. 3 clips against 2 saved.
     */
    private void restoreFromPrefs(Context context) {
        ClipManagerInfo managerInfo = ClipManagerInfo.fromJson(AppPreferences.getClipManagerInfoJson(context));
        if (mediaClips.size() == 0 || managerInfo == null || mediaClips.size() != managerInfo.mediaClipInfos.size()) {
            return;
        }

        int index = 0;
        for (MediaClipInfo mediaClipInfo : managerInfo.mediaClipInfos) {
            getClip(index++).applyInfo(mediaClipInfo);
        }

        this.speed = managerInfo.speed;
        this.aspectRatio = managerInfo.aspectRatio;
        this.totalDuration = managerInfo.totalDuration;
    }

    public void loadState(Context context) {
        restoreFromPrefs(context);
    }

    public LinkedList<MediaClip> getMediaClips() {
        return mediaClips;
    }

    /**
     * Builds a new list with one info object per clip, in timeline order.
     */
    public List<MediaClipInfo> getClipInfoList() {
        List<MediaClipInfo> clipInfoList = new ArrayList<>();
        for (MediaClip clip : mediaClips) {
            clipInfoList.add(clip.getClipInfo());
        }
        return clipInfoList;
    }

    /**
     * Double-checked lock so the manager is created once; it holds the application context rather
     * than the caller's and is seeded from the saved JSON.
     */
    public static MediaClipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaClipManager.class) {
                if (instance == null) {
                    MediaClipManager manager = new MediaClipManager(context.getApplicationContext());
                    manager.applyState(ClipManagerInfo.fromJson(AppPreferences.getClipManagerInfoJson(context)));
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * Unlike addListener, this also runs a full dispatch of the current list right after
     * registering.
     */
    public void attachListener(ClipChangeListener listener) {
        if (listener != null) {
            clipChangeDispatcher.add(listener);
            clipChangeDispatcher.clear();
            clipChangeDispatcher.dispatch(mediaClips);
        }
    }

    public void addListener(ClipChangeListener listener) {
        if (listener != null) {
            clipChangeDispatcher.add(listener);
        }
    }

    public void removeListener(ClipChangeListener listener) {
        if (listener != null) {
            clipChangeDispatcher.remove(listener);
        }
    }


    /**
     * Stores the canvas ratio and pushes it to every clip, refreshing each one; setSpeed only
     * stores it.
     */
    public void applySpeed(double speed) {
        this.speed = speed;
        for (MediaClip clip : mediaClips) {
            clip.applySpeed(speed);
            clip.updateDisplay();
        }
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * 1 when any clip exists, otherwise 7; getRatioForType(7) returns aspectRatio and any other
     * type returns the canvas ratio.
     */
    public int getTrackType() {
        return (mediaClips.size() > 0) ? 1 : 7;
    }

    public float getRatioForType(int type) {
        return (type == 7) ? (float) aspectRatio : (float) speed;
    }

    /**
     * Shared by addClip and applyState: inserts the clip, seeds aspectRatio if unset, adds the
     * duration, then resets the ExtractHelper range at this index.
     */
    private void insertClip(int index, MediaClip clip) {
        mediaClips.add(index, clip);
        if (aspectRatio < 0.0) {
            aspectRatio = (float) clip.getWidth() / clip.getHeight();
        }
        totalDuration += clip.getDuration();

        ExtractHelper.getInstance().resetRange(index, 0L);
    }

    /**
     * An index equal to the size appends; a larger index is logged and ignored.
     */
    public void addClip(int index, MediaClip clip) {
        if (index > mediaClips.size()) {
            Logger.d("MediaClipManager", "The parameter is invalid, index=" + index + ", clipList size=" + mediaClips.size());
            return;
        }

        insertClip(index, clip);
        clipChangeDispatcher.onInserted(index, clip);
    }

    /**
     * Out-of-range indexes are ignored; the clip is released before listeners receive onRemoved.
     */
    public void removeClip(int index) {
        if (index < 0 || index >= mediaClips.size()) {
            return;
        }

        MediaClip removedClip = mediaClips.remove(index);
        totalDuration -= removedClip.getDuration();
        removedClip.release();

        clipChangeDispatcher.onRemoved(index, removedClip);
    }

    /**
     * Both indexes must lie within the current list. Because the clip is removed before it is
     * inserted, toIndex refers to the shortened list: moving 0 to 2 in [A,B,C] gives [B,C,A]. The
     * total is unchanged.
     */
    public void moveClip(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex < 0 || fromIndex > mediaClips.size() - 1 || toIndex > mediaClips.size() - 1) {
            return;
        }

        MediaClip clip = mediaClips.get(fromIndex);
        mediaClips.remove(fromIndex);
        mediaClips.add(toIndex, clip);

        clipChangeDispatcher.onMoved(clip, fromIndex, toIndex);
    }

    /**
     * @param clipIndex Index of the clip to trim
     * @param start Cut start time
     * @param end Cut end time
     */
    private boolean trimClipAt(int clipIndex, long start, long end) {
        MediaClip mediaClip = mediaClips.get(clipIndex);
        long beginDuration = mediaClip.getDuration();
        // When MediaClip.trim returns false, nothing changes and no event is sent.
        if (!mediaClip.trim(start, end)) {
            return false;
        }

        mediaClips.set(clipIndex, mediaClip);
        // Applies only the change in length: trimming a 10s clip to 4s in a 25s timeline gives 25
        // - 10 + 4 = 19s.
        totalDuration = totalDuration - beginDuration + mediaClip.getDuration();

        clipChangeDispatcher.onUpdated(clipIndex, mediaClip);

        return true;
    }

    /**
     * A clip that is not in the list returns false without being trimmed.
     */
    public boolean trimClip(MediaClip clip, long start, long end) {
        int index = mediaClips.indexOf(clip);
        if (index >= 0) {
            return trimClipAt(index, start, end);
        }
        return false;
    }

    /**
     * Recomputes the total from every clip after setSpeed, so it counts whatever duration the clip
     * now reports. If the clip is not in the list, onUpdated receives index -1.
     */
    public void updateClipSpeed(MediaClip clip, float speed) {
        clip.setSpeed(speed);
        long duration = 0;
        for (MediaClip c : mediaClips) {
            duration += c.getDuration();
        }
        totalDuration = duration;

        int index = mediaClips.indexOf(clip);
        clipChangeDispatcher.onUpdated(index, clip);
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * The start is the sum of the durations of earlier clips: with durations 3, 5, 2, clip 2
     * starts at 8. Out-of-range indexes return -1.
     */
    public long getClipStartTime(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= mediaClips.size()) {
            new GetClipsDurationException("Beginning, clipIndex=" + clipIndex + ", Size=" + mediaClips.size());
            return -1L;
        }
        long startTime = 0;
        for (int i = 0; i < clipIndex; i++) {
            startTime += mediaClips.get(i).getDuration();
        }
        return startTime;
    }

    /**
     * The end includes the clip's own duration: with durations 3, 5, 2, clip 1 ends at 8.
     */
    public long getClipEndTime(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= mediaClips.size()) {
            new GetClipsDurationException("Ending, clipIndex=" + clipIndex + ", Size=" + mediaClips.size());
            return -1L;
        }
        long endTime = 0;
        for (int i = 0; i < Math.min(clipIndex + 1, mediaClips.size()); i++) {
            endTime += mediaClips.get(i).getDuration();
        }
        return endTime;
    }

    public MediaClip getClip(int clipIndex) {
        if (clipIndex >= 0 && clipIndex < mediaClips.size()) {
            return mediaClips.get(clipIndex);
        }
        return null;
    }

    /**
     * Each clip covers [start, end), so a boundary time belongs to the next clip, and the last
     * clip also accepts its own end. With durations 3, 5, 2, times 8 and 10 both give clip 2.
     * Returns null when empty or past the end.
     */
    public MediaClip getClipAtTime(long timestamp) {
        for (int i = 0; i < mediaClips.size(); i++) {
            MediaClip clip = mediaClips.get(i);
            long clipStartTime = getClipStartTime(i);
            long clipEndTime = getClipEndTime(i);
            if (timestamp >= clipStartTime && timestamp < clipEndTime) {
                return clip;
            } else if (i == mediaClips.size() - 1 && timestamp == clipEndTime) {
                return clip;
            }
        }
        return null;
    }

    /**
     * Uses closed ranges, scanned from the last clip, so a time on a shared boundary matches the
     * later clip. Returns null past the end or when the list is empty.
     */
    public MediaClip findClipAtTimeReverse(long timestamp) {
        for (int i = mediaClips.size() - 1; i >= 0; i--) {
            MediaClip clip = mediaClips.get(i);
            long clipStartTime = getClipStartTime(i);
            long clipEndTime = getClipEndTime(i);
            if (timestamp >= clipStartTime && timestamp <= clipEndTime) {
                return clip;
            }
        }
        return null;
    }

    public int indexOfClip(MediaClip clip) {
        return mediaClips.indexOf(clip);
    }

    public int getClipCount() {
        return mediaClips.size();
    }

    public int countMarkedClips() {
        int count = 0;
        for (int i = 0; i < mediaClips.size(); i++) {
            MediaClip clip = mediaClips.get(i);
            if (clip.isImage()) count++;
        }
        return count;
    }

    /**
     * Delete all media clips
     */
    public void clearClips() {
        // Clips are released before the list is emptied, so each one is released exactly while
        // still reachable.
        releaseClips();

        mediaClips.clear();
        totalDuration = 0;
        // Reset so the next inserted clip derives the aspect ratio again.
        aspectRatio = -1.0;

        clipChangeDispatcher.clear();
        clipChangeDispatcher.onCleared();

        // Clears the saved JSON too, so stale clips are not restored later.
        AppPreferences.setClipManagerInfoJson(context, null);

        Logger.d("MediaClipManager", "cleanClips");
    }

    private void releaseClips() {
        for (int i = 0; i < mediaClips.size(); i++) {
            mediaClips.get(i).release();
        }
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Clips whose file is gone keep their place but lose their path. Clips with no media info, or
     * whose media-info file is gone, are taken off the total, released and removed. Returns true
     * when no clips remain.
     */
    public boolean removeMissingClips() {
        Logger.d("MediaClipManager", "isMissingAllRequiredVideos");
        // The iterator's remove is used so that removing during the loop does not break iteration.
        for (Iterator<MediaClip> it = mediaClips.iterator(); it.hasNext(); ) {
            MediaClip clip = it.next();
            if (clip == null) {
                continue;
            }
            if (!FileUtils.fileExists(clip.getPath())) {
                clip.setPath(null);
            }

            //The media info is invalid
            if (clip.getMediaInfo() == null || !FileUtils.fileExists(clip.getMediaInfo().getPath())) {
                // The index is taken before removal, so listeners get the clip's former position.
                int index = mediaClips.indexOf(clip);
                totalDuration -= clip.getDuration();
                clip.release();
                it.remove();

                clipChangeDispatcher.onRemoved(index, clip);
                Logger.d("MediaClipManager", "Missing required video: remove clip");
            }
        }
        return (mediaClips != null && mediaClips.size() <= 0);
    }

    /**
     * True when any clip has an index other than -1 and a media type other than 7; false for an
     * empty list.
     */
    public boolean hasVideoClips() {
        for (MediaClip clip : mediaClips) {
            if (clip.getIndex() != -1 && clip.getMediaType() != 7) {
                return true;
            }
        }
        return false;
    }


    // ---- the names the editor's screens use for the members above

    public int indexOf(MediaClip clip) {
        return indexOfClip(clip);
    }

    public int size() {
        return getClipCount();
    }

    public int getSize() {
        return getClipCount();
    }

    /**
     * Returns a copy, unlike getMediaClips, which returns the live list.
     */
    public List<MediaClip> getClips() {
        return new ArrayList<>(mediaClips);
    }

    /** The clips of one kind (see {@link MediaClip#getClipType()}). */
    /** The indexes of the clips of a type. */
    public Set<Integer> getClipsForType(int type) {
        // Collects positions rather than clips; the set is empty when none match.
        Set<Integer> result = new HashSet<>();
        for (int i = 0; i < mediaClips.size(); i++) {
            if (mediaClips.get(i).getClipType() == type) {
                result.add(i);
            }
        }
        return result;
    }

    public MediaClip getClipAt(long timestamp) {
        return getClipAtTime(timestamp);
    }

    public MediaClip findClipAt(long timestamp) {
        return getClipAtTime(timestamp);
    }

    public long getClipStart(int clipIndex) {
        return getClipStartTime(clipIndex);
    }

    public long getClipOffset(int clipIndex) {
        return getClipStartTime(clipIndex);
    }

    public long getClipStartTimeUs(int clipIndex) {
        return getClipStartTime(clipIndex);
    }

    public long getDurationUs() {
        return getTotalDuration();
    }

    public long getTotalDurationUs() {
        return getTotalDuration();
    }

    public long getPlaybackDuration() {
        return getTotalDuration();
    }

    /** No position is kept to return to: -1. */
    public long getPlaybackPosition() {
        return -1L;
    }

    public double getCanvasRatio() {
        return getSpeed();
    }

    public double getCurrentRatio() {
        return getSpeed();
    }

    public void setCanvasRatio(double ratio) {
        setSpeed(ratio);
    }

    public void setCurrentRatio(double ratio) {
        setSpeed(ratio);
    }

    public void setRatio(double ratio) {
        setAspectRatio(ratio);
    }

    public void setDefaultRatio(double ratio) {
        setAspectRatio(ratio);
    }

    public int getPositionMode() {
        return getTrackType();
    }

    public int getRatioIndex() {
        return getTrackType();
    }

    public float getRatio(int type) {
        return getRatioForType(type);
    }

    public float getRatioForIndex(int type) {
        return getRatioForType(type);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Despite the query-like name, this removes invalid clips and notifies listeners, exactly as
     * removeMissingClips does.
     */
    public boolean isMissingRequiredVideos() {
        return removeMissingClips();
    }

    public void addClipChangeListener(ClipChangeListener listener) {
        addListener(listener);
    }

    public void removeClipChangeListener(ClipChangeListener listener) {
        removeListener(listener);
    }

    /**
     * Delegates to trimClip, so the clip must already be in the list.
     */
    public boolean setClipRange(MediaClip clip, long start, long end) {
        return trimClip(clip, start, end);
    }

}
