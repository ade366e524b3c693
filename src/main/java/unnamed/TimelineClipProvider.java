/*
 * Lays out video clips in numbered rows for a timeline and sends each edit to VideoEditListener
 * callbacks. Two maps from row number to clip list are kept: primaryRows for placed clips and
 * secondaryRows seeded with the source's clip at each row index. Inserting finds a row with room
 * after the clip's start and trims the clip's cut end to the free gap. Rows are kept sorted by
 * start time with each column equal to the list index, and clips that still overlap are shifted or
 * trimmed. addClip only inserts when a source is set and its canPlaceClip rejects the clip.
 */
package unnamed;

import androidx.collection.ArrayMap;

import com.jalralin.VideoEditListener;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TimelineClipProvider<E extends VideoClip> {

    /**
     * Result of a row search: row and position stay -1 until a search picks a row, and both are
     * always set together, so row -1 means no row was found.
     */
    class InsertTarget {
        int row = -1;
        long position = -1;
    }

    /**
     * Row number to placed clips; insertClipItem keeps each list sorted by start time, and every
     * edit renumbers clip.column to the list index.
     */
    private final Map<Integer, List<VideoClip>> primaryRows;
    /**
     * Row number to clips from the source, each seeded with source.getClipAt(row) by fillRows or
     * initSecondaryRow.
     */
    private final Map<Integer, List<VideoClip>> secondaryRows;
    /**
     * Smallest free gap accepted in the fallback row search once the row limit is reached; a clip
     * placed that way is trimmed to fit the gap.
     */
    private final long gapThreshold;
    /**
     * Upper bound on how many rows calculateInsertTarget may create, compared with the map size;
     * any negative value removes the limit.
     */
    private final int columnCount;
    private ClipSource source;
    /**
     * Orders clips by ascending start time; equal starts compare as 0, and because
     * Collections.sort is stable they keep their list order.
     */
    private Comparator<VideoClip> comparator = new Comparator<VideoClip>() {
        @Override
        public int compare(VideoClip o1, VideoClip o2) {
            return compareClips(o1, o2);
        }

        public int compareClips(VideoClip firstClip, VideoClip nextClip) {
            if (firstClip.getStartTime() > nextClip.getStartTime()) {
                return 1;
            }
            if (firstClip.getStartTime() < nextClip.getStartTime()) {
                return -1;
            }
            return 0;
        }
    };
    /**
     * Every notifying method walks this list newest first; iterating downward lets a listener
     * remove itself in its callback without another listener being skipped.
     */
    private List<VideoEditListener> listeners = new ArrayList<>();
    private final String tag = "DataSourceProvider";

    public TimelineClipProvider(long gapThreshold, int columnCount) {
        this.primaryRows = new ArrayMap<>();
        this.secondaryRows = new ArrayMap<>();
        this.gapThreshold = gapThreshold;
        this.columnCount = columnCount;
    }

    /**
     * Rebuilds the map with one entry per source position from 0 to getClipCount()-1. Each list
     * holds that position's clip, or stays empty when the source returns null.
     */
    private void fillRows(Map<Integer, List<VideoClip>> map) {
        map.clear();
        for (int row = 0; row < this.source.getClipCount(); row++) {
            List<VideoClip> rowClips = map.get(row);
            if (rowClips == null || rowClips.size() <= 0) {
                rowClips = new ArrayList<>();
                VideoClip firstClip = this.source.getClipAt(row);
                if (firstClip != null) {
                    rowClips.add(firstClip);
                }
                map.put(row, rowClips);
            }
        }
    }

    /**
     * Creates a row only when none exists, and stores it only if the source has a clip at that
     * index, so a missing clip leaves the row absent rather than empty.
     */
    private void initSecondaryRow(int row) {
        List<VideoClip> list = secondaryRows.get(row);
        if (list == null) {
            list = new ArrayList<>();
            VideoClip videoClip = source.getClipAt(row);
            if (videoClip != null) {
                list.add(videoClip);
                secondaryRows.put(row, list);
            }
        }
    }

    /**
     * With no source, every clip counts as placeable.
     */
    public boolean canPlace(VideoClip clip) {
        return source == null || source.canPlaceClip(clip);
    }

    public long getDuration() {
        if (source != null) {
            return source.getDuration();
        }
        return 0;
    }

    /**
     * Unlike the other source queries, this has no null check, so a source must be set first.
     */
    public int indexInSource(VideoClip clip) {
        return source.indexOf(clip);
    }

    public VideoClip getCurrentClip() {
        if (source != null) {
            return source.getCurrentClip();
        }
        return null;
    }

    public long getRowLength(int row) {
        if (source != null) {
            return source.getRowLength(row);
        }
        return 0;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Counts map entries, not the highest row number, so gaps in the row keys make this smaller
     * than the largest row index plus one.
     */
    public int getRowCount() {
        return Math.max(primaryRows.size(), secondaryRows.size());
    }

    /**
     * Primary rows take precedence; the secondary count is used only when the primary row is
     * absent or empty.
     */
    public int getCellCount(int row) {
        int primaryCount = getPrimaryCount(row);
        int secondaryCount = getSecondaryCount(row);
        return primaryCount > 0 ? primaryCount : secondaryCount;
    }

    public int getPrimaryCount(int row) {
        List<VideoClip> list = primaryRows.get(row);
        return list != null ? list.size() : 0;
    }

    public int getSecondaryCount(int row) {
        List<VideoClip> list = secondaryRows.get(row);
        return list != null ? list.size() : 0;
    }

    public VideoClip getPrimaryClip(int row, int col) {
        List<VideoClip> list = primaryRows.get(row);
        if (list != null && col >= 0 && col < list.size()) {
            return list.get(col);
        }
        return null;
    }

    public VideoClip getSecondaryClip(int row, int col) {
        List<VideoClip> list = secondaryRows.get(row);
        if (list != null && col >= 0 && col < list.size()) {
            return list.get(col);
        }
        return null;
    }

    /**
     * Returns the stored list itself, so a caller that changes it must keep the start-time order
     * and column numbers.
     */
    public List<VideoClip> getPrimaryRow(int row) {
        return primaryRows.get(row);
    }

    public List<VideoClip> getSecondaryRow(int row) {
        return secondaryRows.get(row);
    }

    private boolean isUnlimited() {
        return columnCount < 0;
    }

    private VideoClip getClipAt(List<VideoClip> row, int index) {
        if (row != null && index >= 0 && index < row.size()) {
            return row.get(index);
        }
        return null;
    }

    /**
     * Writes each clip's list position into its column field; removal and duration adjustment
     * address clips by that column.
     */
    private void updateIndices(List<VideoClip> row) {
        for (int i = 0; i < row.size(); i++) {
            VideoClip clip = row.get(i);
            clip.column = i;
        }
    }

    /**
     * Rebuilds srcClip's row from the source's full clip list, not from primaryRows. Clips sharing
     * srcClip.row are sorted and renumbered, then srcClip is shifted or trimmed against its
     * neighbours there. Does nothing when the source returns no list.
     */
    private void arrangeTrack(VideoClip srcClip) {
        List<? extends VideoClip> clips = source.getClips();
        if (clips == null) {
            return;
        }
        List<VideoClip> rows = new ArrayList<>();
        for (VideoClip clip : clips) {
            if (srcClip.row == clip.row) {
                rows.add(clip);
            }
        }
        Collections.sort(rows, comparator);
        updateIndices(rows);
        resolveOverlap(rows, srcClip);
    }

    /**
     * Processes clips in list order, so a start moved for one clip is already in place when the
     * next clip compares against it.
     */
    private void resolveAllOverlaps(List<VideoClip> row) {
        for (VideoClip clip : row) {
            resolveOverlap(row, clip);
        }
    }

    /**
     * A clip starting before the previous clip ends moves to that end: a previous end of 5000 and
     * a start of 4000 give a start of 5000. A clip ending after the next one starts loses the
     * overlap from cutEnd: an end of 9000 against a next start of 8000 cuts 1000. The end check
     * runs after the start shift, and clips not in the list are ignored.
     */
    private void resolveOverlap(List<VideoClip> row, VideoClip clip) {
        int index = row.indexOf(clip);
        if (index == -1) {
            return;
        }
        VideoClip prev = getClipAt(row, index - 1);
        VideoClip next = getClipAt(row, index + 1);
        if (prev != null && clip.getStartTime() < prev.getEndTime()) {
            clip.startTime = prev.getEndTime();
        }
        if (next != null && clip.getEndTime() > next.getStartTime()) {
            clip.cutEnd -= (clip.getEndTime() - next.getStartTime());
        }
    }

    // Returns -1 if start lies inside a clip, otherwise the start of the following clip or Long.MAX_VALUE.
    private long findNextStart(List<VideoClip> row, long start) {
        // Relies on the row being sorted by start time, so the first clip starting after start is
        // the nearest one. With clips [0,1000) and [3000,4000), start 500 gives -1, 1500 gives
        // 3000 and 5000 gives Long.MAX_VALUE.
        long nextStart = Long.MAX_VALUE;
        for (int i = 0; i < row.size(); i++) {
            VideoClip clip = row.get(i);
            if (start >= clip.getStartTime() && start < clip.getEndTime()) {
                return -1;
            }
            if (start < clip.getStartTime()) {
                nextStart = clip.getStartTime();
                break;
            }
        }
        return nextStart;
    }

    /**
     * Scans rows by key from 0 to map.size()-1, so it assumes contiguous row numbers. It picks the
     * first row that is absent or empty, or whose free time from the clip's start to the next
     * clip's start is at least bestSpace; a -1 from findNextStart makes that gap negative. With
     * start 1500, next start 3000 and bestSpace 1000, the gap of 1500 fits and the position is
     * 3000.
     */
    private InsertTarget findInsertPosition(Map<Integer, List<VideoClip>> map, VideoClip insertClip, long bestSpace) {
        InsertTarget target = new InsertTarget();
        for (int j = 0; j < map.size(); j++) {
            List<VideoClip> row = map.get(j);
            if (row != null && row.size() > 0) {
                long nextStart = findNextStart(row, insertClip.getStartTime());
                if ((nextStart - insertClip.getStartTime()) >= bestSpace) {
                    target.row = j;
                    target.position = nextStart;
                    break;
                }
            } else {
                // An absent or empty row takes the whole clip, so the position is the clip's own
                // end time.
                target.row = j;
                target.position = insertClip.getEndTime();
                break;
            }
        }
        return target;
    }

    /**
     * Targets a new row numbered map.size(), just after the last contiguous key, with the clip's
     * own end time as the position.
     */
    private InsertTarget findAppendPosition(Map<Integer, List<VideoClip>> map, VideoClip insertClip) {
        InsertTarget target = new InsertTarget();
        target.row = map.size();
        target.position = insertClip.getEndTime();
        return target;
    }

    /**
     * First looks for a row with room for the whole clip duration, and without a row limit a
     * failed search appends a new row. With a limit, a new row is appended while fewer than
     * columnCount rows exist. Otherwise rows are searched again requiring only gapThreshold, and
     * if that also fails the target stays at row -1. Null arguments return null.
     */
    private InsertTarget calculateInsertTarget(Map<Integer, List<VideoClip>> map, VideoClip clip) {
        if (map == null || clip == null) {
            Logger.error(tag, "calculateTargetInsertCellInfo failed, listMap == null || info == null");
            return null;
        }
        InsertTarget target = findInsertPosition(map, clip, clip.getDuration());
        if (isUnlimited()) {
            if (target.row == -1) {
                target = findAppendPosition(map, clip);
            }
        } else {
            if (target.row == -1 && target.position == -1) {
                if (map.size() < columnCount) {
                    target = findAppendPosition(map, clip);
                } else {
                    target = findInsertPosition(map, clip, gapThreshold);
                }
            }
        }
        return target;
    }

    /**
     * Needs clip.column to match the clip's index in its row. cutEnd becomes cutStart plus the
     * smaller of the duration and the time up to the next clip's start: start 1000, next start
     * 2500 and duration 2000 give cutStart + 1500. With no following clip, nothing changes.
     */
    private void adjustClipDuration(Map<Integer, List<VideoClip>> listMap, VideoClip clip) {
        if (clip == null) {
            Logger.error(tag, "changeClipItem failed, args invalid");
            return;
        }
        List<VideoClip> list = listMap.get(clip.row);
        VideoClip nextClipItem = null;
        if (list != null && clip.column + 1 >= 0 && clip.column + 1 < list.size()) {
            nextClipItem = list.get(clip.column + 1);
        }
        if (nextClipItem != null) {
            clip.cutEnd = clip.cutStart + Math.min(clip.getDuration(),
                    nextClipItem.getStartTime() - clip.startTime);
        }
    }

    /**
     * Moves, rather than swaps, the clip at (fromRow, fromColumn) into toRow at toColumn, creating
     * that row if absent and seeding both rows' secondary entries first. Removal happens before
     * insertion, so within one row toColumn counts positions after removal: moving column 0 of
     * [A,B,C] to 2 gives [B,C,A]. toColumn must not exceed the target list size, and rows are not
     * re-sorted by start time.
     */
    public void exchangeClip(int fromRow, int fromColumn, int toRow, int toColumn) {
        if (fromRow < 0 || fromColumn < 0 || toRow < 0 || toColumn < 0) {
            Logger.error(tag, "exchanged clipItem failed, fromRow=" + fromRow + ", fromColumn="
                    + fromColumn + ", toRow=" + toRow + ", toColumn=" + toColumn);
            return;
        }
        List<VideoClip> fromList = primaryRows.get(fromRow);
        List<VideoClip> toList = primaryRows.get(toRow);
        if (fromColumn > fromList.size() - 1) {
            Logger.error(tag, "exchanged clipItem failed, fromColumn="
                    + fromColumn + ", toColumn=" + toColumn);
            return;
        }
        if (toList == null) {
            toList = new ArrayList<>();
            primaryRows.put(toRow, toList);
        }
        initSecondaryRow(fromRow);
        initSecondaryRow(toRow);
        VideoClip removedItem = fromList.get(fromColumn);
        if (removedItem != null) {
            removedItem.row = toRow;
            removedItem.column = toColumn;
        }
        fromList.remove(fromColumn);
        toList.add(toColumn, removedItem);
        updateIndices(fromList);
        updateIndices(toList);
    }

    /**
     * A clip that already has a row and column goes straight into that row; otherwise
     * calculateInsertTarget chooses the row. When a following clip bounds the gap, the clip is
     * trimmed: start 1500, next start 3000 and duration 2000 give cutEnd = cutStart + 1500. A
     * failed search leaves row -1 and no list, so the error is logged and nothing is added.
     */
    private void insertClipItem(Map<Integer, List<VideoClip>> listMap, VideoClip clip) {
        if (clip == null) {
            Logger.error(tag, "insertClipItem failed, args invalid");
            return;
        }
        List<VideoClip> list = null;
        if (clip.row != -1 && clip.column != -1) {
            list = listMap.get(clip.row);
        } else {
            InsertTarget target = calculateInsertTarget(listMap, clip);
            if (target != null) {
                list = listMap.get(target.row);
                clip.row = target.row;
                if (target.position != -1 && target.position != Long.MAX_VALUE) {
                    clip.cutEnd = clip.cutStart + Math.min(clip.getDuration(),
                            target.position - clip.startTime);
                }
            }
        }
        if (list == null && clip.row != -1) {
            list = new ArrayList<>();
            listMap.put(clip.row, list);
        }
        // After adding, the row is sorted and renumbered, the clip's row is rearranged from the
        // source's clip list, and overlaps are resolved across this row; arrangeTrack needs a
        // non-null source.
        if (list != null) {
            list.add(clip);
            Collections.sort(list, comparator);
            updateIndices(list);
            arrangeTrack(clip);
            resolveAllOverlaps(list);
        } else {
            Logger.error(tag, "insertClipItem failed, list == null");
        }
    }

    /**
     * Removes by the clip's stored column, not by identity, so that column must be current; a
     * missing row or an out-of-range column is logged and ignored.
     */
    private void removeClipItem(Map<Integer, List<VideoClip>> listMap, VideoClip clip) {
        if (clip == null) {
            Logger.error(tag, "removeClipItem failed, args invalid");
            return;
        }
        List<VideoClip> list = listMap.get(clip.row);
        if (list == null || clip.column < 0 || clip.column >= list.size()) {
            Logger.error(tag, "removeClipItem failed, list="
                    + list + ", removedColumn=" + clip.column);
            return;
        }
        list.remove(clip.column);
        updateIndices(list);
    }

    /**
     * Only secondaryRows are rebuilt from the new source; primaryRows stay as they are, and a null
     * source leaves both maps unchanged.
     */
    public void setDataSource(ClipSource dataSource) {
        source = dataSource;
        if (source != null) {
            fillRows(secondaryRows);
        }
    }

    /**
     * Ignores null and already registered listeners, so each listener is notified once per event.
     */
    public void addListener(VideoEditListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VideoEditListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Drops all primary rows but keeps secondary rows, then sends onReset.
     */
    public void clearPrimary() {
        primaryRows.clear();
        for (int k = listeners.size() - 1; k >= 0; k--) {
            VideoEditListener listener = listeners.get(k);
            if (listener != null) {
                listener.onReset();
            }
        }
    }

    /**
     * Trims the clip so it ends no later than the next clip in its primary row, then reports it
     * through onClipUpdated.
     */
    public void changeClip(E clip) {
        adjustClipDuration(primaryRows, clip);
        for (int k = listeners.size() - 1; k >= 0; k--) {
            VideoEditListener l = listeners.get(k);
            if (l != null) {
                l.onClipUpdated(clip);
            }
        }
    }

    /**
     * Changes no row data and calls onClipSelected on each listener.
     */
    public void notifyClipUpdated(E clip) {
        for (int k = listeners.size() - 1; k >= 0; k--) {
            VideoEditListener l = listeners.get(k);
            if (l != null) {
                l.onClipSelected(clip);
            }
        }
    }

    /**
     * WatermarkItem clips are never placed, and insertion happens only when canPlace returns
     * false, which requires a source whose canPlaceClip rejects the clip. After insertion the
     * clip's row gets a secondary entry, and onClipAdded is sent whether or not a row was found.
     */
    public void addClip(E clip) {
        if (clip instanceof WatermarkItem) {
            return;
        }
        if (canPlace(clip)) {
            return;
        }
        insertClipItem(primaryRows, clip);
        if (clip != null && clip.row != -1) {
            initSecondaryRow(clip.row);
        }
        for (int k = listeners.size() - 1; k >= 0; k--) {
            VideoEditListener l = listeners.get(k);
            if (l != null) {
                l.onClipAdded(clip);
            }
        }
    }

    /**
     * Adds clips in list order, so earlier clips shape the rows and gaps that later ones see.
     */
    public void addClips(List<E> clips) {
        for (E clip : clips) {
            addClip(clip);
        }
    }

    /**
     * onClipRemoved is sent even when removeClipItem logged a failure.
     */
    public void removeClip(E clip) {
        removeClipItem(primaryRows, clip);
        for (int k = listeners.size() - 1; k >= 0; k--) {
            VideoEditListener l = listeners.get(k);
            if (l != null) {
                l.onClipRemoved(clip);
            }
        }
    }

    /**
     * Only forwards the move to listeners; no row data changes here.
     */
    public void notifyClipMoved(VideoClip clip, int fromX, int fromY, int toX, int toY) {
        for (int k = listeners.size() - 1; k >= 0; k--) {
            VideoEditListener l = listeners.get(k);
            if (l != null) {
                l.onClipChanged(clip, fromX, fromY, toX, toY);
            }
        }
    }

    /**
     * Empties both row maps and unregisters all listeners, while the data source stays set.
     */
    public void clearAll() {
        primaryRows.clear();
        secondaryRows.clear();
        listeners.clear();
    }

}
