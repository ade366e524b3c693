/*
 * Callbacks that MaterialStorage fires with the full path list when materials load, are added,
 * removed or inserted, and with path and index on selection changes.
 */
package unnamed;

import java.util.List;

public interface MaterialListener {
    void onMaterialsLoaded(List<String> dataList);

    void onMaterialAdded(List<String> dataList, String path);

    void onMaterialsRemoved(List<String> dataList, List<String> removePaths);

    void onMaterialsInserted(List<String> dataList, List<String> insertPaths);

    void onMaterialSelected(String path, int index);

    void onMaterialDeselected(String path, int index);

    void onSelectionCleared();
}
