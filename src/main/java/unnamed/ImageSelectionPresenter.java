/*
 * Presenter for picking images by category. It keeps the shared media loader and its own thumbnail
 * fetcher, requests images on create and forwards directories from loader 0 to the view. The
 * fetcher's work flags follow the lifecycle: it is resumed in onResume and told to exit early and
 * flush in onPause. Category choice reads a saved preference and falls back to the loader's recent
 * directory name.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jalralin.appwall.FetcherWrapper;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.zenvafen.filepicker.DirectoriesListener;
import com.zenvafen.filepicker.MediaLoaderManager;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

import java.util.List;

public class ImageSelectionPresenter extends BasePresenter<ImageSelectionView> implements DirectoriesListener {

    private MediaLoaderManager filePicker;
    private FetcherWrapper fetcherWrapper;
    private final String tag = "ImageSelectionPresenter";

    public ImageSelectionPresenter(@NonNull ImageSelectionView imageSelectionView) {
        super(imageSelectionView);
        // Both are created in the constructor, so lifecycle methods can use them without a null
        // check.
        filePicker = MediaLoaderManager.getInstance();
        fetcherWrapper = new FetcherWrapper(appContext);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle result) {
        super.onCreate(intent, bundle, result);
        filePicker.addDirectoriesListener(this);
        // The listener is added before loading so the first directory callback is not missed.
        filePicker.loadImages(view.getActivity(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        fetcherWrapper.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tasks are told to exit early and the cache is flushed; onResume clears the exit flag
        // again.
        fetcherWrapper.setPauseWork(false);
        fetcherWrapper.setExitTasksEarly(true);
        fetcherWrapper.flushCache();
    }

    /**
     * The first directory whose name equals the selected name wins. Null, empty or no match
     * returns null.
     */
    public Directory<MediaItem> findSelectedCategory(List<Directory<MediaItem>> directories) {
        if (directories == null || directories.size() <= 0) {
            return null;
        }
        String categoryName = getSelectedCategoryName();
        for (Directory<MediaItem> directory : directories) {
            if (TextUtils.equals(directory.getName(), categoryName)) {
                return directory;
            }
        }
        return null;
    }

    /**
     * An empty or null saved value falls back to the recent directory name, so a preference is not
     * required.
     */
    public String getSelectedCategoryName() {
        String name = AppPreferences.getSelectedDirectory(appContext);
        if (TextUtils.isEmpty(name)) {
            name = filePicker.getRecentDirectoryName();
        }
        return name;
    }

    /**
     * Only the recent directory's name is replaced with the localized title.
     */
    public String getDisplayName(String category) {
        return TextUtils.equals(category, filePicker.getRecentDirectoryName())
                ? appContext.getString(R.string.recent) : category;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void onDirectoriesLoaded(int loaderId, List<Directory<MediaItem>> directories) {
        // Only loader 0 is forwarded; other ids are dropped.
        if (loaderId == 0) {
            view.showDirectories(directories);
        }
    }

    public void loadThumbnail(MediaItem imageItem, ImageView imageView, int width, int height) {
        fetcherWrapper.loadThumbnail(imageItem, imageView, width, height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before destroy is called, so no callback reaches this presenter
        // during teardown.
        fetcherWrapper.clearThumbnails();
        filePicker.removeDirectoriesListener(this);
        filePicker.destroy(view.getActivity());
    }
}
