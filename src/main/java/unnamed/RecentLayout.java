package unnamed;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;

/**
 * The row of recently used emoji: seven columns, like the category rows.
 */
public class RecentLayout extends GridLayoutHelper {

    public RecentLayout() {
        // Seven columns, the same span as the category rows.
        super(7);
    }
}
