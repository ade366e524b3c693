package unnamed;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;

/**
 * The emoji of one category, in rows of the given number of columns.
 */
public class StickerRowLayout extends GridLayoutHelper {

    /**
     * columns goes to the grid helper as its span count.
     */
    public StickerRowLayout(int columns) {
        super(columns);
    }
}
