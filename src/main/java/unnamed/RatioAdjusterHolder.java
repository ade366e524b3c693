/*
 * Bundles an ItemRatioAdjuster with the ItemManager instance for a context and that manager's grid
 * container, all fetched once when create builds the holder.
 */
package unnamed;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;

public class RatioAdjusterHolder {
    private Context context;
    private GridContainerItem containerItem;
    private ItemManager itemsManager;
    private ItemRatioAdjuster ratioAdjuster;

    public static RatioAdjusterHolder create(Context context, ItemRatioAdjuster.SizeCallback sizeCallback) {
        return new RatioAdjusterHolder(context, sizeCallback);
    }

    private RatioAdjusterHolder(Context context, ItemRatioAdjuster.SizeCallback sizeCallback) {
        // Rejects a null context or callback up front, so the adjuster it creates always gets
        // both.
        if(context == null || sizeCallback == null) {
            throw new IllegalArgumentException("mContext or callback may not be null");
        }
        else {
            this.context = context;
            this.itemsManager = ItemManager.getInstance(context);
            this.containerItem = this.itemsManager.getGridContainer();
            this.ratioAdjuster = ItemRatioAdjuster.create(context, sizeCallback);
        }
    }
}
