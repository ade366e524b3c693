/*
 * View contract for a file browser that shows file and folder name lists.
 */
package unnamed;

import java.util.List;

public interface FileListView extends FragmentView<ImportFontPresenter> {

    void showFiles(List<String> files);

    void showFolders(List<String> folders);

}
