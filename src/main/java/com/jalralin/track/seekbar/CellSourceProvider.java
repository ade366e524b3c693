/*
 * Turns the clips held by the MediaClipManager singleton into the flat list of CellInfo cells the
 * timeline shows, and serves thumbnail loading and scroll math for those cells. getCellClipInfos
 * builds a head cell, the cells of each clip in order and a tail cell, then numbers them all. Each
 * clip's cells take the clip's list index as layer, which loadThumbnail later uses to look the
 * clip up again. Listeners are attached to and removed from that same manager, while thumbnail
 * binding, scroll offsets and release are handed to the CellItemHelper given to the constructor.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.common.ClipChangeListener;
import com.jalralin.instashot.common.ClipTimeMapper;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class CellSourceProvider {
    private final String TAG = "CellSourceProvider";
    private CellItemHelper timelineMetrics;
    private MediaClipManager clipManager;

    public CellSourceProvider(Context context, CellItemHelper timelineMetrics) {
        this.timelineMetrics = timelineMetrics;
        this.clipManager = MediaClipManager.getInstance(context);
    }

    /**
     * Every cell of a clip stores the clip's start time as timestamp, and as duration how far past
     * that start the time at fraction index / cellCount lies. Example: cellCount 3.5 and index 2
     * ask ClipTimeMapper for the time at about 0.571 of the clip. Only index 0 keeps the clip
     * volume; the other cells get -1, which CellAdapterDelegate treats as having no volume.
     */
    private CellInfo createClipInfo(MediaClip clip, int clipPositionIndex, int index, float cellCount) {
        long end = ClipTimeMapper.progressToTime(clip.getStartTime(), clip.getEndTime(), index / cellCount);
        CellInfo cellInfo = new CellInfo();
        cellInfo.path = clip.getPath();
        cellInfo.layer = clipPositionIndex;
        cellInfo.timestamp = clip.getStartTime();
        cellInfo.duration = end - clip.getStartTime();
        cellInfo.rotation = clip.getRotation();
        // The width is cast to float first so this is a real ratio: 1920 by 1080 gives about 1.78
        // rather than 1.
        cellInfo.scale = (float) clip.getSize().getWidth() / clip.getSize().getHeight();
        cellInfo.speed = clip.getSpeed();
        cellInfo.width = CellItemHelper.calcPartialCellWidth(cellCount, index);
        cellInfo.height = CellItemHelper.getTrackHeight();
        cellInfo.volume = index == 0 ? clip.getVolume() : -1.0F;
        cellInfo.fastSeek = clip.isFastSeek();
        return cellInfo;
    }

    private List<CellInfo> buildClipInfos(MediaClip clip, int clipPositionIndex, int clipCount) {
        List<CellInfo> values = new ArrayList<>();
        // The count may be fractional. A count of zero or less, or an invalid index, yields an
        // empty list, so the clip adds no cells.
        float cellCount = CellItemHelper.usToCellCount(clip.getDuration());
        if (cellCount <= 0.0F) {
            Logger.i(TAG, "getCellClipInfos failed: thumbnail videoTotalCount <= 0");
            return values;
        } else if (clipPositionIndex == -1 || clipCount <= 0) {
            Logger.i(TAG, "getCellClipInfos failed: index == -1");
            return values;
        } else {
            // Makes one cell per started unit, so a count of 3.5 gives four cells with indexes 0
            // to 3.
            for(int i = 0; (float)i < cellCount; ++i) {
                values.add(this.createClipInfo(clip, clipPositionIndex, i, cellCount));
            }

            // Only a clip followed by another clip gets a trim at its end. A single clip, or the
            // last clip, keeps its full width.
            if (clipCount > 1 && clipPositionIndex < clipCount - 1) {
                int valuesSize = values.size();
                float dividerWidth = CellItemHelper.getDividerWidth();
                CellInfo lastCell = null;
                if (valuesSize > 0) {
                    lastCell = values.get(valuesSize - 1);
                }

                CellInfo secondLast = null;
                if (valuesSize > 1) {
                    secondLast = values.get(valuesSize - 2);
                }

                if (lastCell != null) {
                    // A last cell at least as wide as the divider, or a clip with only one cell,
                    // takes the whole divider width as its trim.
                    if (secondLast == null || lastCell.width >= dividerWidth) {
                        lastCell.trimOffset = dividerWidth;
                    }

                    // When the last cell is narrower than the divider, the remainder is trimmed
                    // from the cell before it. Example: divider 4, last width 1 gives trimOffset
                    // values of 1 and 3.
                    if (lastCell.width < dividerWidth && secondLast != null) {
                        lastCell.trimOffset = lastCell.width;
                        secondLast.trimOffset = dividerWidth - lastCell.width;
                    }
                }
            }

            return values;
        }
    }

    /**
     * The context sets the head and tail widths from the screen size. With no clips the list holds
     * just the head and the tail.
     */
    public List<CellInfo> getCellClipInfos(Context context) {
        List<CellInfo> cellInfoList = new ArrayList<>();
        List<MediaClip> clipList = this.clipManager.getMediaClips();
        CellInfo headCell = this.createHeadCell(context);
        cellInfoList.add(headCell);
        int clipSize = clipList.size();

        for(int i = 0; i < clipSize; ++i) {
            List<CellInfo> clipInfos = this.buildClipInfos(clipList.get(i), i, clipSize);
            cellInfoList.addAll(clipInfos);
        }

        CellInfo tailCell = this.createTailCell(context, clipList);
        cellInfoList.add(tailCell);
        this.assignIndexes(cellInfoList);
        return cellInfoList;
    }

    /**
     * Each cell gets its position in the full list, head cell included, as its identity, and its
     * clip's index (its layer) as clipIndex, which the seek bar and the frame extractor read.
     */
    private void assignIndexes(List<CellInfo> cellInfoList) {
        for(int i = 0; i < cellInfoList.size(); ++i) {
            cellInfoList.get(i).id = i;
            cellInfoList.get(i).clipIndex = cellInfoList.get(i).layer;
        }

    }

    private CellInfo createTailCell(Context context, List<MediaClip> clipList) {
        int clipSize = clipList.size();
        // With no clips the end time is 0 and the layer below becomes -1.
        long endTime = clipSize > 0 ? clipList.get(clipSize - 1).getEndTime() : 0;
        CellInfo cell = new CellInfo();
        cell.width = CellItemHelper.getScreenHalfWidth(context);
        cell.height = CellItemHelper.getIconSize();
        cell.duration = endTime;
        cell.layer = clipSize - 1;
        return cell;
    }

    /**
     * The head cell has duration 0 and layer 0, so it shares the first clip's layer.
     */
    private CellInfo createHeadCell(Context context) {
        CellInfo cell = new CellInfo();
        cell.width = CellItemHelper.getHalfScreenWidth(context);
        cell.height = CellItemHelper.getIconSize();
        cell.duration = 0;
        cell.layer = 0;
        return cell;
    }

    /**
     * The listener goes to the shared manager. Call unregisterCallback with the same instance to
     * detach it.
     */
    public void registerCallback(ClipChangeListener clipChangeListener) {
        Logger.i(TAG, "register callback");
        this.clipManager.attachListener(clipChangeListener);
    }

    public void unregisterCallback(ClipChangeListener clipChangeListener) {
        Logger.i(TAG, "unregister callback");
        this.clipManager.removeListener(clipChangeListener);
    }

    /**
     * Returns without touching the view when the manager has no clip for the cell's layer.
     */
    public void loadThumbnail(ImageView thumbView, CellInfo cellInfo) {
        MediaClip clip = this.clipManager.getClip(cellInfo.layer);
        if (clip == null) {
            return;
        }

        this.timelineMetrics.bindThumbnail(cellInfo, clip, thumbView);
    }

    /**
     * Passes index and time on with the current clip list, so the result follows the clips as they
     * are now.
     */
    public float getProgressAt(int index, long time) {
        return this.timelineMetrics.calcScrollTargetOffset(this.clipManager.getMediaClips(), index, time);
    }

    public void release() {
        this.timelineMetrics.release();
    }
}
