package unnamed;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

import java.util.List;

/**
 * View contract for walls that list media directories and redraw an item whose selection changed.
 */
public interface WallView<P extends BasePresenter> extends FragmentView<P> {

    void showDirectories(List<Directory<MediaItem>> imageDirectories);

    /** The wall item at this position changed (selected or unselected). */
    void updateItem(int position);
}
