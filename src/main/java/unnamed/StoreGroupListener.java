/*
 * Receives a group's code together with its loaded background elements.
 */
package unnamed;

import com.jalralin.instashot.store.element.BackgroundElement;

import java.util.List;

public interface StoreGroupListener {
    void onGroupLoaded(String code, List<BackgroundElement> storeGroupElements);
}
