/*
 * View contract for a color collection list: a title, the collections shown and a loading state.
 */
package unnamed;

import com.jalralin.instashot.store.element.ColorCollection;

import java.util.List;

public interface ColorCollectionView extends FragmentView<ColorBoardPresenter> {


    void setTitle(String title);

    void setColors(List<ColorCollection> items);

    void setLoading(boolean loading);

}
