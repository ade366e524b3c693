/*
 * Plain holder that collectRestoreInfo fills and restoreItems reads back, with no logic of its
 * own.
 */
package unnamed;

import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BackgroundItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;

import java.util.List;

/**
 * 恢复Workspace要用到的内容
 */
public class WorkspaceData {
    public List<TextItem> textItems;
    public BackgroundItem backgroundItem;
    /**
     * Filled from the manager's front item; restoreItems does not read it.
     */
    public WatermarkItem primaryItem;

    public List<StickerItem> stickerItems;
    public List<AnimationItem> animationItems;
    /**
     * The grid container's images, which are re-laid out and added back to gridContainerItem on
     * restore.
     */
    public List<GridImageItem> gridImageItems;
    public GridContainerItem gridContainerItem;
}
