package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.VideoEditListener;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.AudioClipManagerInfo;
import com.jalralin.instashot.videoengine.AudioClipInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ClipSource;
import unnamed.TimelineClipProvider;

/**
 * The project's sounds (music, effects, recordings, extracted audio), ordered by their start on
 * the timeline. Each sound lies on one of {@link #MAX_ROWS} audio tracks, where it overlaps no
 * other sound.
 */
public class AudioClipManager {
    public static final int MAX_ROWS = 3;
    private static final String STATE_KEY = "audioClipManagerInfo";
    private static AudioClipManager instance;

    private final List<AudioClip> clips = new ArrayList<>();
    private final List<VideoEditListener> listeners = new ArrayList<>();
    private AudioClip selectedClip;
    private ClipSource supplementProvider;
    private TimelineClipProvider<AudioClip> dataSource;

    /**
     * Created on first call and kept for the process. The context is not used.
     */
    public static AudioClipManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioClipManager();
        }
        return instance;
    }

    // ---- listeners and the video track

    public void addListener(VideoEditListener listener) {
        // Null and already registered listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VideoEditListener listener) {
        listeners.remove(listener);
    }

    /** The video track the sounds are laid against. */
    public void setSupplementProvider(ClipSource provider) {
        supplementProvider = provider;
    }

    public void addSupplement(ClipSource provider) {
        setSupplementProvider(provider);
    }

    public ClipSource getSupplementProvider() {
        return supplementProvider;
    }

    /** The sounds laid out in rows for the track panel, against the video track. */
    public TimelineClipProvider<AudioClip> getDataSource() {
        if (dataSource == null) {
            // Built once, then refilled on every call from a copy of the sounds, so the provider
            // never holds this list itself.
            dataSource = new TimelineClipProvider<>(50000L, MAX_ROWS);
        }
        dataSource.setDataSource(supplementProvider);
        dataSource.clearPrimary();
        dataSource.addClips(new ArrayList<>(clips));
        return dataSource;
    }

    // ---- adding and removing

    /**
     * Adds {@code clip} on the first audio track where it overlaps no sound; a clip that fits
     * on none is still added, on the last track.
     */
    public void addAudio(AudioClip clip) {
        // A null clip or one already in the list is ignored.
        if (clip == null || clips.contains(clip)) {
            return;
        }
        // The row is chosen before the clip joins, against the sounds already placed.
        clip.row = findFreeRow(clip);
        clips.add(clip);
        // Sorting also renumbers the columns.
        sort();
        // Listeners are called over a copy, so one may add or remove listeners from its callback.
        for (VideoEditListener l : new ArrayList<>(listeners)) {
            l.onClipAdded(clip);
        }
    }

    public void addClip(AudioClip clip) {
        addAudio(clip);
    }

    public void insertAudio(AudioClip clip) {
        addAudio(clip);
    }

    public void appendClip(AudioClip clip) {
        addAudio(clip);
    }

    private int findFreeRow(AudioClip clip) {
        for (int row = 0; row < MAX_ROWS; row++) {
            boolean free = true;
            for (AudioClip c : clips) {
                // Overlap is half-open, so a sound ending exactly where another starts can share
                // its row.
                if (c != clip && c.row == row && c.getStartTime() < clip.getEndTime()
                        && clip.getStartTime() < c.getEndTime()) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return row;
            }
        }
        // When every row is taken, the last row is used even though the clip overlaps there.
        return MAX_ROWS - 1;
    }

    public void removeClip(AudioClip clip) {
        if (clip != null && clips.remove(clip)) {
            if (selectedClip == clip) {
                selectedClip = null;
            }
            // Removal keeps the order, so only the columns need renumbering.
            updateColumns();
            for (VideoEditListener l : new ArrayList<>(listeners)) {
                l.onClipRemoved(clip);
            }
        }
    }

    public void removeAudio(int index) {
        removeClip(getAudio(index));
    }

    public void removeClipAt(int index) {
        removeAudio(index);
    }

    /** Takes the values of {@code info} into the sound at {@code index}. */
    public void update(AudioClipInfo info, int index) {
        AudioClip clip = getAudio(index);
        if (clip != null && info != null) {
            clip.copyFrom(info);
            // The start may have changed, so the list is re-sorted. The row is kept as is, not
            // chosen again.
            sort();
            for (VideoEditListener l : new ArrayList<>(listeners)) {
                l.onClipUpdated(clip);
            }
        }
    }

    public void clearClips() {
        clips.clear();
        selectedClip = null;
        for (VideoEditListener l : new ArrayList<>(listeners)) {
            l.onReset();
        }
    }

    private void sort() {
        Collections.sort(clips, (a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
        updateColumns();
    }

    /** Numbers each sound within its track. */
    private void updateColumns() {
        // Rows are clamped to 0..MAX_ROWS, hence MAX_ROWS + 1 counters. Columns count in start
        // order per row; for example, row 0 sounds starting at 0, 5 and 9 get columns 0, 1 and 2.
        int[] next = new int[MAX_ROWS + 1];
        for (AudioClip c : clips) {
            int row = Math.max(0, Math.min(MAX_ROWS, c.row));
            c.column = next[row]++;
        }
    }

    // ---- queries

    public List<AudioClip> getAudioClips() {
        return new ArrayList<>(clips);
    }

    public List<AudioClip> getClips() {
        return getAudioClips();
    }

    public AudioClip getAudio(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public AudioClip getClip(int index) {
        return getAudio(index);
    }

    public AudioClip getClipAt(int index) {
        return getAudio(index);
    }

    public int indexOf(AudioClip clip) {
        return clips.indexOf(clip);
    }

    public int getAudioCount() {
        return clips.size();
    }

    public int getClipCount() {
        return clips.size();
    }

    public int getCount() {
        return clips.size();
    }

    public int getSize() {
        return clips.size();
    }

    public boolean hasAudioClips() {
        return !clips.isEmpty();
    }

    public boolean containsClip(AudioClip clip) {
        return clips.contains(clip);
    }

    /** The sounds playing at {@code timeUs} of the timeline. */
    public List<AudioClip> getClipsAt(long timeUs) {
        List<AudioClip> result = new ArrayList<>();
        for (AudioClip c : clips) {
            // The start is inclusive and the end exclusive, so a sound is not playing at its own
            // end time.
            if (c.getStartTime() <= timeUs && timeUs < c.getEndTime()) {
                result.add(c);
            }
        }
        return result;
    }

    // ---- selection

    public void selectClip(AudioClip clip) {
        // A clip not in the list clears the selection, and listeners are then told null.
        selectedClip = clips.contains(clip) ? clip : null;
        for (VideoEditListener l : new ArrayList<>(listeners)) {
            l.onClipSelected(selectedClip);
        }
    }

    public void selectAudio(AudioClip clip) {
        selectClip(clip);
    }

    public void selectAt(int index) {
        selectClip(getAudio(index));
    }

    public void clearSelection() {
        selectClip(null);
    }

    public AudioClip getSelectedClip() {
        return selectedClip;
    }

    public int getSelectedIndex() {
        // Returns -1 when nothing is selected.
        return clips.indexOf(selectedClip);
    }

    // ---- saved state

    public void saveState(Context context) {
        AudioClipManagerInfo info = new AudioClipManagerInfo();
        // apply() writes the preferences in the background and returns at once.
        info.audioClips = new ArrayList<>(clips);
        AppPreferences.getPreferences(context).edit().putString(STATE_KEY, info.toJson()).apply();
    }

    /** Replaces the sounds by those of {@code info}; a null info leaves none. */
    public void applyState(AudioClipManagerInfo info) {
        clips.clear();
        selectedClip = null;
        if (info != null && info.audioClips != null) {
            for (com.jalralin.instashot.videoengine.AudioClip c : info.audioClips) {
                // Each saved sound is wrapped in a new editing AudioClip.
                clips.add(new AudioClip(c));
            }
        }
        // Rows are taken as saved, not chosen again; only order and columns are rebuilt.
        sort();
        for (VideoEditListener l : new ArrayList<>(listeners)) {
            l.onReset();
        }
    }

    /** Drops the sounds whose file is gone; true when one was. */
    public boolean hasMissingClips() {
        // Besides answering, this removes the missing sounds, and listeners are not told. A null
        // path counts as missing.
        boolean missing = false;
        for (AudioClip c : new ArrayList<>(clips)) {
            if (c.path == null || !new File(c.path).exists()) {
                clips.remove(c);
                missing = true;
            }
        }
        if (missing) {
            updateColumns();
        }
        return missing;
    }
}
