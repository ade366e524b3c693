package unnamed;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

import java.util.List;

/**
 * View contract for walls that list media directories and show load errors.
 */
public interface WallView<P extends BasePresenter> extends FragmentView<P> {

    void updateDirectories(List<Directory<MediaItem>> imageDirectories);

    void showLoadError(int errorCode);
}
