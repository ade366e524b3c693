/*
 * Presenter for a grid of material images kept by the MaterialStorage singleton. It registers as
 * that storage's listener at construction. On each load, add, remove or insert it rebuilds
 * ImageItem rows, marked with their selection state, for the view. Selection events report the
 * changed index and whether any selection remains. Thumbnails come from a FetcherWrapper that is
 * told to exit early on pause and allowed to run on resume. The selected paths survive recreation
 * as JSON in preferences, which is cleared after each restore.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jalralin.appwall.FetcherWrapper;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.baseutils.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenvafen.filepicker.entity.ImageItem;
import com.zenvafen.filepicker.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class MaterialManagePresenter extends BasePresenter<PhotoPickerView> implements MaterialListener {

    private final String logTag = "MaterialManagePresenter";

    private FetcherWrapper fetcher;
    private MaterialStorage materialManager;

    private Gson gson;

    public MaterialManagePresenter(@NonNull PhotoPickerView view) {
        super(view);

        fetcher = new FetcherWrapper(appContext);
        materialManager = MaterialStorage.getInstance(appContext);
        // Registration happens in the constructor, before onCreate asks the storage to reload.
        materialManager.addListener(this);

        // Gson writes Uri values through UriJsonAdapter. The modifier values 16, 128 and 8 are
        // java.lang.reflect.Modifier FINAL, TRANSIENT and STATIC, so fields with those modifiers
        // are skipped.
        gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new UriJsonAdapter())
                .excludeFieldsWithModifiers(16, 128, 8)
                .create();
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle state) {
        super.onCreate(intent, args, state);

        materialManager.reloadMaterials();
    }

    private void clearSelectedItems(List<ImageItem> imageItemList) {
        // Only rows that were selected are unselected and reported to view.setPageIndex by their
        // index.
        for (int i = 0; i < imageItemList.size(); i++) {
            ImageItem item = imageItemList.get(i);

            if (item.isSelected()) {
                item.setSelected(false);
                view.setPageIndex(i);
            }
        }
    }

    private List<ImageItem> toMediaItems(List<String> filePaths) {
        List<ImageItem> items = new ArrayList<>();
        for (String path : filePaths) {
            ImageItem item = new ImageItem();
            item.setPath(path);
            // Every row gets the same fixed folder path, "image/".
            item.setFolderPath("image/");
            item.setSelected(materialManager.isSelected(path));

            items.add(item);
        }

        return items;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.info(logTag, "onSaveInstanceState");

        try {
            // Written only when something is selected, so an empty selection stores nothing.
            if (materialManager.hasSelection()) {
                AppPreferences.setSelectedMaterials(appContext, gson.toJson(materialManager.getSelectedPaths(), new TypeToken<List<String>>() {
                }.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Logger.info(logTag, "onRestoreInstanceState");

        try {
            String selectedItems = AppPreferences.getSelectedMaterials(appContext);
            // A missing or empty string leaves the storage's selection untouched.
            if (!TextUtils.isEmpty(selectedItems)) {
                materialManager.resetSelection(gson.fromJson(selectedItems, new TypeToken<List<String>>() {
                }.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether parsing succeeds or throws, so a saved selection is restored at most
            // once.
            AppPreferences.setSelectedMaterials(appContext, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables fetch work that onPause told to exit early.
        fetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause, fetch work is unpaused but told to exit early, then the cache is flushed.
        fetcher.setPauseWork(false);
        fetcher.setExitTasksEarly(true);
        fetcher.flushCache();
    }

    /**
     * Passes the current selection to removeMaterials.
     */
    public void deleteAllMaterials() {
        List<String> selection = materialManager.getSelectedPaths();
        materialManager.removeMaterials(selection);
    }

    /**
     * Passes the current selection to insertMaterials.
     */
    public void deleteSelectedMaterials() {
        List<String> selection = materialManager.getSelectedPaths();
        materialManager.insertMaterials(selection);
    }

    public void onItemRemove(List<ImageItem> imageItems, int clickPosition) {
        // Positions outside the list are ignored; for a list of 3, position 3 or -1 returns at
        // once.
        if (clickPosition > imageItems.size() - 1 || clickPosition < 0) {
            return;
        }

        ImageItem imageItem = imageItems.get(clickPosition);
        materialManager.selectMaterial(imageItems, imageItem.getPath());
    }

    public void onSelectionChanged(List<ImageItem> imageItems) {
        // With a selection, both the row flags and the storage selection are cleared. Without one,
        // the view's empty state is shown instead.
        if (materialManager.hasSelection()) {
            clearSelectedItems(imageItems);
            materialManager.clearSelection();
        } else {
            view.showEmpty();
        }
    }

    public void loadThumbnail(MediaItem item, ImageView thumb, int index, int columnCount) {
        fetcher.loadThumbnail(item, thumb, index, columnCount);
    }

    private void refreshMaterials(List<String> filePaths) {
        view.setPhotos(toMediaItems(filePaths));
        // Loading visibility tracks whether any material is selected.
        view.setLoadingVisible(materialManager.hasSelection());
    }

    @Override
    public void onMaterialsLoaded(List<String> filePaths) {
        refreshMaterials(filePaths);
    }

    @Override
    public void onMaterialAdded(List<String> filePaths, String path) {
        refreshMaterials(filePaths);
    }

    @Override
    public void onMaterialsRemoved(List<String> filePaths, List<String> removedPaths) {
        refreshMaterials(filePaths);
    }

    @Override
    public void onMaterialsInserted(List<String> filePaths, List<String> insertedPaths) {
        refreshMaterials(filePaths);
    }

    @Override
    public void onMaterialSelected(String path, int index) {
        // Reports the index given by the storage event and refreshes visibility from the remaining
        // selection.
        view.setPageIndex(index);
        view.setLoadingVisible(materialManager.hasSelection());
    }

    @Override
    public void onMaterialDeselected(String path, int index) {
        view.setPageIndex(index);
        view.setLoadingVisible(materialManager.hasSelection());
    }

    @Override
    public void onSelectionCleared() {
        view.setLoadingVisible(materialManager.hasSelection());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fetcher.clearThumbnails();
        // Clears the selection before detaching, so the shared storage keeps no selection from
        // this screen.
        materialManager.clearSelection();
        materialManager.removeListener(this);
    }

    @Override
    public String getTag() {
        return logTag;
    }
}
