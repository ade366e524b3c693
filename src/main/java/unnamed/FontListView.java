/*
 * Screen contract that the font list presenter drives. It addresses rows by their position in the
 * list passed to setElements.
 */
package unnamed;

import android.os.Bundle;

import com.jalralin.instashot.store.element.StoreElement;

import java.util.List;

public interface FontListView extends FragmentView<FontListPresenter> {

    void showCopyrightConfirm(Bundle arguments);

    void setSelectedFont(String fontId);

    void setSelected(int position);

    void showUnlockItem(int position);

    /**
     * Takes the progress value first, then the row position.
     */
    void updateProgress(int progress, int position);

    void showDownloadButton(int position);

    void showProgressItem(int position);

    void setElements(List<StoreElement> elements);

    void setEmptyVisible(boolean visible);
}
