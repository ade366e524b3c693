/*
 * Border item helpers: a time-slot calculation, a pass that sets a maximum time on each border in
 * a list, and a keyed size and bitmap provider interface.
 */
package unnamed;

import android.graphics.Bitmap;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;

import java.util.List;

public class BorderItemUtils {
    public static final ImageSize DEFAULT_SIZE = new ImageSize(250, 250);

    /**
     * Counts whole 70000 steps from timeUs up to definition, wrapped by slotCount; e.g. 350000 and
     * 0 with 3 slots give 5 % 3 = 2.
     */
    public static long getTimeSlot(long timeUs, long definition, long slotCount) {
        return (definition - timeUs) / 70000 % slotCount;
    }

    public static void updateBorderItems(List<BaseItem> itemList, long currentTime) {
        if (itemList != null) {
            for (BaseItem border : itemList) {
                if (com.jalralin.graphicproc.graphicsitems.ItemUtils.isBorder(border)) {
                    ((BorderItem) border).setMaxTime(currentTime);
                }
            }
        }
    }

    public interface ResourceProvider {
        ImageSize getSize(String key);

        Bitmap getBitmap(String key);
    }
}
