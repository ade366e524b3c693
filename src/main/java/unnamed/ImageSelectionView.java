/*
 * View contract for the image selection screen, which receives the loaded media directories.
 */
package unnamed;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

import java.util.List;

public interface ImageSelectionView extends FragmentView<ImageSelectionPresenter> {

    void showDirectories(List<Directory<MediaItem>> directories);
}
