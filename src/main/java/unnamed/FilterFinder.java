/*
 * Linear lookup of a FilterInfo by id in a list, returning the first match or null.
 */
package unnamed;

import java.util.List;

import com.jalralin.baseutils.utils.Logger;

public class FilterFinder {
    public static FilterInfo findFilterById(List<FilterInfo> filterInfo, int filterId) {
        // A null or empty list or a negative id returns null and is logged; a plain miss returns
        // null silently.
        if (filterInfo != null && filterInfo.size() > 0 && filterId >= 0) {

            for (int i = 0; i < filterInfo.size(); i++) {
                FilterInfo item = filterInfo.get(i);
                if (item != null && item.getId() == filterId) {
                    return item;
                }
            }
        } else {
            Logger.log("getFilterInfoPosition", "getFilterInfoPosition failed, filterId=" + filterId);
        }

        return null;
    }
}
