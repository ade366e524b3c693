/*
 * View contract for a filter list with a mode, spacing, progress value and items.
 */
package unnamed;

import java.util.List;

public interface ItemSelectView extends FragmentView<FilterManagePresenter> {

    void setMode(int mode);

    void setSpacing(int spacing);

    void setProgress(int progress);

    void setItems(List<FilterListItem> items);

}
