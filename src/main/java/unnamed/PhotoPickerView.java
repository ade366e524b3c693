/*
 * View contract for a photo picker page with photos, page index, loading indicator and an empty
 * state.
 */
package unnamed;

import java.util.List;

public interface PhotoPickerView extends FragmentView<MaterialManagePresenter> {

    void setPhotos(List<com.zenvafen.filepicker.entity.ImageItem> data);

    void setPageIndex(int index);

    void setLoadingVisible(boolean visible);

    void showEmpty();

}
