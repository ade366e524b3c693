/*
 * Holds the video track as two parallel lists, clip properties and their surface holders, plus a
 * separate list of audio clips, and runs a playback clock on the main looper. start posts a tick
 * every 33 ms. Each tick advances the position by the elapsed wall time times the speed and sends
 * the position with the current clip's holder to the callback. The clock stops in state 4 at the
 * end of the track, and every state change is reported to the listener. Durations and clip starts
 * are recomputed from the list on each use, so track edits count on the next tick.
 */
package com.jalralin.instashot.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the editor's native playback engine: it keeps the clips of the video track in
 * their order, plays a clock over them at each clip's speed, seeks, and reports its state and a
 * frame (the time it shows) after each step. It decodes nothing; the frames carry the clip's
 * surface holder for the renderer.
 */
public class EditablePlayer implements IPlayer {
    /**
     * About 30 ticks a second. The position advances by the measured elapsed time, not by this
     * constant, so a late tick does not slow the clock.
     */
    private static final long TICK_MS = 33;

    /**
     * Parallel to holders: every add, remove and move changes both lists at the same index, and
     * deliverFrame relies on that.
     */
    private final List<VideoClipProperty> clips = new ArrayList<>();
    private final List<SurfaceHolder> holders = new ArrayList<>();
    /**
     * Matched by the identity of each property's mData; these are not part of the duration.
     */
    private final List<VideoClipProperty> audioClips = new ArrayList<>();
    private float volume = 1.0f;
    /**
     * Ticks run on the main looper, the same thread as the UI callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private Callback callback;
    private DefaultImageLoader imageLoader;
    /**
     * Set to 0 by stop and release, 1 during a seek, 2 by pause and by a seek made while not
     * playing, 3 by start, and 4 when the clock reaches the end.
     */
    private int state;
    private long positionUs;
    private float speed = 1.0f;
    private long lastTickMs;
    private int viewportWidth;
    private int viewportHeight;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends the loop when the state has left 3 before this tick ran.
            if (state != 3) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // Example: 40 ms since the last tick at speed 2 adds 40 * 1000 * 2 = 80,000 µs.
            positionUs += (long) ((now - lastTickMs) * 1000L * speed);
            lastTickMs = now;
            long duration = getDuration();
            // At or past the end, the position is clamped to the duration, one last frame is sent
            // and state 4 is set without reposting, which ends the loop.
            if (positionUs >= duration) {
                positionUs = duration;
                deliverFrame();
                setState(4);
                return;
            }
            deliverFrame();
            handler.postDelayed(this, TICK_MS);
        }
    };

    /**
     * Neither argument is stored.
     */
    public EditablePlayer(int flags, Object context) {
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setImageLoader(DefaultImageLoader loader) {
        imageLoader = loader;
    }

    @Override
    public void addClip(int index, String path, SurfaceHolder holder, VideoClipProperty property) {
        // The index is clamped into 0..size, so -5 inserts at the front and 99 appends.
        int clampedIndex = Math.max(0, Math.min(index, clips.size()));
        // The property object itself gets the path, and only when it has none yet.
        if (property != null && property.path == null) {
            property.path = path;
        }
        clips.add(clampedIndex, property);
        holders.add(clampedIndex, holder);
    }

    @Override
    public void setClipProperty(int index, VideoClipProperty property) {
        if (index >= 0 && index < clips.size() && property != null) {
            clips.set(index, property);
            // A holder can be null, in which case only the list entry changes.
            if (holders.get(index) != null) {
                holders.get(index).setClipProperty(property);
            }
        }
    }

    /** Removes clip {@code index} from the track. */
    @Override
    public void removeClip(int index) {
        if (index >= 0 && index < clips.size()) {
            clips.remove(index);
            holders.remove(index);
            // Clamps the position into the shorter track; a position before the removed clip keeps
            // its time.
            positionUs = Math.min(positionUs, getDuration());
        }
    }

    @Override
    public void moveClip(int fromIndex, int toIndex) {
        if (fromIndex >= 0 && fromIndex < clips.size() && toIndex >= 0 && toIndex < clips.size()) {
            // Remove, then insert: moving 0 to 2 in A, B, C gives B, C, A.
            clips.add(toIndex, clips.remove(fromIndex));
            holders.add(toIndex, holders.remove(fromIndex));
        }
    }

    @Override
    public void clearClips() {
        // The tick is removed first so no frame is sent for an empty track; the state is left
        // unchanged.
        handler.removeCallbacks(tick);
        clips.clear();
        holders.clear();
        audioClips.clear();
        positionUs = 0;
    }

    public int getClipCount() {
        return clips.size();
    }

    /** Adds the sound of {@code property}, or updates it when its clip is already there. */
    @Override
    public void setAudioClip(int row, String path, VideoClipProperty property) {
        // The path is not passed on, and the overload below reads neither row nor column.
        setAudioClip(row, -1, property);
    }

    @Override
    public void setAudioClip(int row, int column, VideoClipProperty property) {
        if (property == null) {
            return;
        }
        for (int i = 0; i < audioClips.size(); i++) {
            // A match is by reference, not equals; the new property takes the old one's slot.
            if (audioClips.get(i).mData == property.mData) {
                audioClips.set(i, property);
                return;
            }
        }
        audioClips.add(property);
    }

    @Override
    public void removeAudioClip(Object clip) {
        // Walks backward so a removal does not skip the next entry; every entry with that mData is
        // removed.
        for (int i = audioClips.size() - 1; i >= 0; i--) {
            if (audioClips.get(i).mData == clip) {
                audioClips.remove(i);
            }
        }
    }

    public int getAudioClipCount() {
        return audioClips.size();
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void setAudioClipSpeed(int row, int column) {
    }

    @Override
    public void setAudioClipRange(int index, int bounds, int row, long startTime) {
    }

    @Override
    public void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    @Override
    public void setSpeed(float speed) {
        // Zero or negative speeds fall back to 1.
        this.speed = speed > 0 ? speed : 1.0f;
    }

    /** Length of clip {@code index} on the timeline. */
    private static long lengthOf(VideoClipProperty p) {
        // Trimmed length divided by the clip speed, as a double to keep fractions. Start 0 and end
        // 4,000,000 at speed 2 gives 2,000,000, and a speed of 0 or less counts as 1; a null
        // property counts as 0.
        return p == null ? 0 : (long) ((p.endTime - p.startTime) / (double) (p.speed > 0 ? p.speed : 1f));
    }

    /** Length of the whole track on the timeline. */
    public long getDuration() {
        long total = 0;
        for (VideoClipProperty p : clips) {
            total += lengthOf(p);
        }
        return total;
    }

    /** Where clip {@code index} starts on the timeline. */
    public long getClipStart(int index) {
        long start = 0;
        // An index past the end gives the whole duration, and 0 or a negative index gives 0.
        for (int i = 0; i < index && i < clips.size(); i++) {
            start += lengthOf(clips.get(i));
        }
        return start;
    }

    /** The clip shown at the current position, -1 with no clip. */
    public int getCurrentClipIndex() {
        long start = 0;
        for (int i = 0; i < clips.size(); i++) {
            long end = start + lengthOf(clips.get(i));
            // A position exactly at a clip's end belongs to the next clip. The last clip also
            // takes any position at or past the end, so -1 comes only when there are no clips.
            if (positionUs < end || i == clips.size() - 1) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    @Override
    public void start() {
        // With no clips nothing starts and no state is reported.
        if (clips.isEmpty()) {
            return;
        }
        // Starting from the end state restarts from 0.
        if (state == 4) {
            positionUs = 0;
        }
        // lastTickMs is reset so time spent paused is not added on the first tick.
        lastTickMs = SystemClock.uptimeMillis();
        setState(3);
        // Removing first keeps a single tick loop when start is called while already playing.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public void pause() {
        handler.removeCallbacks(tick);
        // Only the playing and seeking states become 2. Stopped or ended keep their state, but the
        // tick is removed either way.
        if (state == 3 || state == 1) {
            setState(2);
        }
    }

    @Override
    public void resume() {
        // Same as start, so resuming after the end restarts from 0.
        start();
    }

    @Override
    public void stop() {
        handler.removeCallbacks(tick);
        setState(0);
    }

    @Override
    public void release() {
        handler.removeCallbacks(tick);
        clips.clear();
        holders.clear();
        positionUs = 0;
        // The state is set directly, so the listener is not told; audio clips are not cleared.
        state = 0;
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    @Override
    public void seekTo(int clipIndex, long timeUs, boolean exact) {
        // Read before the state becomes 1 so playback restarts after the seek.
        boolean playing = state == 3;
        handler.removeCallbacks(tick);
        setState(1);
        // A negative clip index means timeUs is on the whole track; otherwise it is relative to
        // that clip's start. With clips of 2 s and 3 s, seekTo(1, 500000) targets 2,500,000 µs,
        // and any target is clamped to 0..duration.
        long target = clipIndex < 0 ? timeUs : getClipStart(clipIndex) + timeUs;
        positionUs = Math.max(0, Math.min(target, getDuration()));
        deliverFrame();
        // A seek while playing reports 1 and then 3 to the listener; otherwise it reports 1 and
        // then 2.
        if (playing) {
            start();
        } else {
            setState(2);
        }
    }

    @Override
    public void seekToClip(int clipIndex) {
        seekTo(clipIndex, 0, true);
    }

    @Override
    public long getCurrentPosition() {
        return positionUs;
    }

    public int getState() {
        return state;
    }

    private void deliverFrame() {
        if (callback != null) {
            int index = getCurrentClipIndex();
            // With no clips the frame carries a null holder.
            SurfaceHolder holder = index >= 0 ? holders.get(index) : null;
            callback.onFrameAvailable(new FrameInfo(positionUs, holder, null), false);
        }
    }

    private void setState(int newState) {
        state = newState;
        if (listener != null) {
            // The second argument is always 0.
            listener.onStateChanged(newState, 0);
        }
    }
}
