/*
 * Converts between timeline time in microseconds and pixels at 20 dp per second, and edits and
 * lays out VideoClip positions on a scrolling timeline padded by half the screen width. Sizes are
 * read once in the static block from the app context's display metrics. Clip edits change
 * startTime, cutStart and cutEnd in place and clamp them to a minimum length. Layout writes each
 * clip's padding to its neighbours into a Rect, and locateClipAtPosition sums widths plus padding
 * to map a scroll position to a clip index.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;

import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.videoengine.AudioClipInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.utils.MediaUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ClipTimelineUtils {
    private static float halfScreenWidth, tinyGap, negativeOffset, itemHeight;
    private static int margin, frameWidth, pixelsPerSecond;
    /**
     * Fixed 100 ms floor used by splitTimeRange, unlike minDuration, which depends on screen
     * density.
     */
    public static final long MIN_SPLIT_DURATION = TimeUnit.MILLISECONDS.toMicros(100);
    /**
     * Shortest clip length: the time covered by tinyGap pixels. At 3x density tinyGap is 3 px and
     * pixelsPerSecond is 60, giving 50,000 µs.
     */
    private static long minDuration;
    private static float thumbnailHeight;

    static {
        Context context = AppContext.getContext();
        halfScreenWidth = MediaUtils.getDisplayMetrics(context).widthPixels / 2.0f;
        tinyGap = MediaUtils.dpToPx(context, 1.0f);
        negativeOffset = MediaUtils.dpToPx(context, -4.0f);
        itemHeight = MediaUtils.dpToPx(context, 35.0f);
        frameWidth = MediaUtils.dpToPx(context, 32.0f);
        margin = MediaUtils.dpToPx(context, 8.0f);
        pixelsPerSecond = MediaUtils.dpToPx(context, 20.0f);
        thumbnailHeight = MediaUtils.dpToPx(context, 30.0f);
        // needs pixelsPerSecond, so it is computed after it
        minDuration = pixelsToMicros(tinyGap);
    }

    public static long getDefaultDuration() {
        return TimeUnit.SECONDS.toMicros(3L);
    }

    public static float getTinyGap() {
        return tinyGap;
    }

    public static float getNegativeOffset() {
        return negativeOffset;
    }

    public static float getItemHeight() {
        return itemHeight;
    }

    public static float getThumbnailHeight() {
        return thumbnailHeight;
    }

    public static int getMargin() {
        return margin;
    }

    public static int getFrameWidth() {
        return frameWidth;
    }

    public static float getHalfScreenWidth() {
        return halfScreenWidth;
    }

    public static float getScreenHalfWidthOffset() {
        return halfScreenWidth;
    }

    public static long getMinDuration() {
        return minDuration;
    }

    /**
     * At 60 px per second, 3,000,000 µs is 3 s and maps to 180 px, with no rounding.
     */
    public static float microsToPixels(long micros) {
        return micros / 1000.0f / 1000.0f * pixelsPerSecond;
    }

    /**
     * Inverse of microsToPixels, truncated toward zero: 90 px at 60 px/s gives 1,500,000 µs.
     */
    public static long pixelsToMicros(float pixels) {
        return (long) (pixels * 1000.0f * 1000.0f / pixelsPerSecond);
    }

    /**
     * Returns 0 for a clip that starts more than half a screen of time past the given time, and
     * the clip's full pixel width otherwise.
     */
    public static int getClipOffsetInRange(VideoClip item, long time) {
        if (item.getStartTime() > time + pixelsToMicros(getScreenHalfWidthOffset())) {
            return 0;
        }
        return getClipWidth(item);
    }

    /**
     * Each end is truncated to whole pixels before subtracting, so adjacent clips share a pixel
     * edge without drift. For example, 1.5 s to 3.2 s at 60 px/s gives 192 - 90 = 102.
     */
    public static int getClipWidth(VideoClip item) {
        return (int) microsToPixels(item.getEndTime()) - ((int) microsToPixels(item.getStartTime()));
    }

    public static int getDefaultFrameWidth() {
        return getFrameWidth();
    }

    /**
     * Writes the padding around a clip, not its bounds. A minStart of 0 or less marks the first
     * clip, whose left padding is its start plus half a screen; otherwise left is the gap from
     * minStart. Right is set only for a positive maxEnd, as maxEnd plus half a screen minus the
     * clip's end; otherwise it keeps its passed-in value.
     */
    public static void layoutClipRect(VideoClip item, Rect rect, long minStart, long maxEnd) {
        int startPixels = (int) microsToPixels(item.getStartTime());
        int endPixels = (int) microsToPixels(item.getEndTime());
        if (minStart <= 0) {
            rect.left = (int) (startPixels + getHalfScreenWidth());
        } else {
            rect.left = startPixels - ((int) microsToPixels(minStart));
        }
        if (maxEnd > 0) {
            rect.right = (int) (((int) microsToPixels(maxEnd)) + getScreenHalfWidthOffset() - endPixels);
        }
        rect.bottom = rect.top = getMargin() / 2;
    }

    public static void setClipTimes(VideoClip item, long time, long start, long end) {
        item.startTime = time;
        item.cutStart = start;
        item.cutEnd = end;
    }

    public static void trimClipStart(VideoClip item, long newStart) {
        long delta = Math.max(0, item.startTime - newStart);
        item.cutEnd += delta;
        item.startTime = newStart;
    }

    /**
     * Shifts cutEnd by the distance from the current end to newEnd, then raises it to at least
     * minDuration.
     */
    public static void trimClipEnd(VideoClip item, long newEnd) {
        long minDuration = getMinDuration();
        long metaDuration = newEnd - item.getEndTime();
        item.cutEnd += metaDuration;
        if (item.cutEnd < minDuration) {
            item.cutEnd = minDuration;
        }
    }

    /**
     * Converts the pixel drag to time; the start never goes below 0.
     */
    public static void moveClip(VideoClip item, float deltaPixels) {
        long deltaMicros = pixelsToMicros(deltaPixels);
        item.startTime = Math.max(0, item.startTime + deltaMicros);
    }

    /**
     * Moves the clip to prev's end if they overlap, then, if it overlaps next, moves it to end
     * exactly at next's start. The second check runs last, so it wins when both apply.
     */
    public static void clampClipToNeighbors(VideoClip prev, VideoClip current, VideoClip next) {
        if (prev != null && current.getStartTime() < prev.getEndTime()) {
            current.startTime = prev.getEndTime();
        }
        if (next != null && current.getEndTime() > next.getStartTime()) {
            current.startTime = next.getStartTime() - current.getDuration();
        }
    }

    /**
     * Dragging left moves the start earlier, stopping at 0; dragging right is capped at cutEnd -
     * minDuration. cutEnd then changes by the opposite of the start's shift. With minDuration
     * 50,000, start 2,000,000, cutEnd 1,000,000 and a +2,000,000 µs drag, the result is start
     * 2,950,000 and cutEnd 50,000.
     */
    public static void resizeClipStart(VideoClip item, float deltaPixels) {
        long minDuration = getMinDuration();
        long oldStart = item.startTime;
        long deltaTime = pixelsToMicros(deltaPixels);
        if (deltaTime < 0) {
            item.startTime = Math.max(0, item.startTime + deltaTime);
        } else {
            long maxStart = Math.min(item.cutEnd - minDuration, deltaTime);
            item.startTime += maxStart;
        }
        item.cutEnd += oldStart - item.startTime;
    }

    public static void resizeClipEnd(VideoClip item, float deltaPixels) {
        long minDuration = getMinDuration();
        long deltaTime = pixelsToMicros(deltaPixels);
        item.cutEnd = Math.max(minDuration, item.cutEnd + deltaTime);
    }

    /**
     * The offset from first's start is at least MIN_SPLIT_DURATION. With first starting at
     * 1,000,000 and splitTime 1,050,000, the offset is 100,000, so second starts at 1,100,000.
     * second copies first's cutEnd before that field is overwritten.
     */
    public static void splitTimeRange(VideoClip first, VideoClip second, long splitTime) {
        long min = Math.max(MIN_SPLIT_DURATION, splitTime - first.startTime);
        second.startTime = first.startTime + min;
        second.cutStart = first.cutStart + min;
        second.cutEnd = first.cutEnd;
        first.cutEnd = Math.max(MIN_SPLIT_DURATION, second.cutStart);
    }

    /**
     * Same scheme as splitTimeRange but with minDuration as the floor. to.cutEnd is derived from
     * item.cutEnd before item's value is replaced.
     */
    public static void adjustBoundary(VideoClip item, VideoClip to, long newValue) {
        long minValue = getMinDuration();
        long delta = Math.max(minValue, newValue - item.startTime);
        to.startTime = item.startTime + delta;
        to.cutEnd = Math.max(minValue, item.cutEnd - delta);
        item.cutEnd = Math.max(minValue, item.cutStart + delta);
    }

    public static void linkClipStart(VideoClip prev, VideoClip item) {
        item.startTime = prev.getEndTime();
    }

    public static boolean isClipBeyondEnd(VideoClip item, long maxTime) {
        if (item == null || item.getStartTime() <= maxTime + pixelsToMicros(getScreenHalfWidthOffset())) {
            return false;
        }
        return true;
    }

    /**
     * maxEnd is maxTime for the last clip or when the next clip lies past the visible end, and -1
     * otherwise, which leaves rect.right untouched. Null clips and clips past the end return early
     * with rect unchanged.
     */
    public static void layoutClipWithNeighbors(VideoClip prev, VideoClip item, VideoClip next, Rect rect, int index, int count, long maxTime) {
        long maxEnd = (index == count - 1) ? maxTime : -1;
        if (item == null) {
            return;
        }
        if (isClipBeyondEnd(item, maxTime)) {
            return;
        }
        if (next != null && next.getStartTime() > pixelsToMicros(getScreenHalfWidthOffset()) + maxTime) {
            maxEnd = maxTime;
        }
        long minStart = (prev != null) ? prev.getEndTime() : -1;
        layoutClipRect(item, rect, minStart, maxEnd);
    }

    /**
     * Returns null for an index of -1 or past the end, so the first and last clips get null
     * neighbours.
     */
    private static VideoClip getClipAt(List<VideoClip> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Matches position minus half a screen against a running sum of each clip's width plus its
     * left and right padding. It returns the first index whose box reaches the target, with the
     * distance from that box's start to the target. Boxes of 100 and 150 px and a target of 180
     * give {1, 250 - 150 - 180 = -80}. Past all boxes, or for an empty list, the result is {0, 0}.
     */
    public static float[] locateClipAtPosition(Context context, List<VideoClip> list, float position, int count, long maxTime) {
        // Recomputed from this context if the static block produced 0 or less.
        if (halfScreenWidth <= 0.0f) {
            halfScreenWidth = MediaUtils.getDisplayMetrics(context).widthPixels / 2.0f;
        }
        float offset = position - halfScreenWidth;
        float previous = 0f;
        int index = 0;
        while (true) {
            if (index < list.size()) {
                // previous, current and next clip
                VideoClip prev = getClipAt(list, index - 1);
                VideoClip current = getClipAt(list, index);
                VideoClip next = getClipAt(list, index + 1);
                Rect rect = new Rect(0, 0, 0, 0);
                // compute the rect
                layoutClipWithNeighbors(prev, current, next, rect, index, count, maxTime);
                float itemWidth = getClipWidth(current) + rect.left + rect.right; // clip width + left + right
                previous += itemWidth;
                if (previous >= offset) {
                    return new float[]{index, previous - itemWidth - offset};
                }
                index++;
            } else {
                break;
            }
        }
        return new float[]{0.0f, 0.0f};
    }
}
