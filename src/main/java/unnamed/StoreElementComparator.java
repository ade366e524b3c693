/*
 * Sorts store elements by getOrder with the larger value first: orders 3 and 5 put the element
 * with 5 ahead, and equal orders compare as 0.
 */
package unnamed;

import com.jalralin.instashot.store.element.StoreElement;

import java.util.Comparator;

public class StoreElementComparator implements Comparator<StoreElement> {
    @Override
    public int compare(StoreElement o1, StoreElement o2) {
      return compareByOrder(o1, o2);
    }

    public int compareByOrder(StoreElement a, StoreElement b) {
        if (a.getOrder() > b.getOrder()) {
            return -1;
        } else if (a.getOrder() < b.getOrder()) {
            return 1;
        }
        return 0;
    }

}
