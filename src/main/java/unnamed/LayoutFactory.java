package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

/**
 * Layouts for the emoji list that are not category rows.
 */
public class LayoutFactory {

    /** Items that each take a whole row, such as a category's title. */
    public static LayoutHelper spacer(int itemCount) {
        LayoutHelper helper = new SingleLayoutHelper();
        // How many adapter items this helper lays out.
        helper.setItemCount(itemCount);
        return helper;
    }
}
