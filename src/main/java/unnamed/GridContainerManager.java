/*
 * Binds a context to the ItemManager instance for it and to that manager's grid container, all
 * captured once when create builds the object.
 */
package unnamed;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;

public class GridContainerManager {
    private Context context;
    private ItemManager itemsManager;
    private GridContainerItem containerItem;

    public static GridContainerManager create(Context context) {
        return new GridContainerManager(context);
    }

    private GridContainerManager(Context context) {
        // A null context is rejected before ItemManager.getInstance is reached.
        if(context == null) {
            throw new IllegalArgumentException("mContext may not be null");
        } else {
            this.context = context;
            this.itemsManager = ItemManager.getInstance(this.context);
            this.containerItem = this.itemsManager.getGridContainer();
        }
    }
}
