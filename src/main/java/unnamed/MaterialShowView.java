/*
 * View contract for the material list: images, progress and empty states, messages, player
 * position and whether stickers are enabled.
 */
package unnamed;

import java.util.List;

public interface MaterialShowView extends FragmentView<MaterialShowPresenter> {

    void setImages(List<com.zenvafen.filepicker.entity.ImageItem> images);

    void setProgressVisible(boolean visible);

    void setPosition(long position);

    void setEmptyVisible(boolean visible);

    void showMessage(String message);

    boolean isStickerEnabled();

    void hideLoading();

}
