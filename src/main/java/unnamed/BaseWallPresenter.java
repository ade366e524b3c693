/*
 * Base for the wall presenters. In onCreate it takes the shared media loader singleton and
 * registers itself for directory and file-selection callbacks; onDestroy unregisters both. That
 * means onCreate must run before onDestroy. Subclasses start loading and filter callbacks by
 * loader id, and can use the helpers here for category lookup and titles.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;
import com.zenvafen.filepicker.DirectoriesListener;
import com.zenvafen.filepicker.FileSelectionListener;
import com.zenvafen.filepicker.MediaLoaderManager;
import com.zenvafen.filepicker.entity.AudioItem;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.DocumentItem;
import com.zenvafen.filepicker.entity.MediaItem;

import java.util.List;

public abstract class BaseWallPresenter<V extends WallView> extends BasePresenter<V> implements FileSelectionListener, DirectoriesListener {

    MediaLoaderManager filePicker;
    /**
     * Subclasses check both permissions before asking the loader for media.
     */
    final String[] storagePermissions = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    BaseWallPresenter(@NonNull V view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle result) {
        super.onCreate(intent, bundle, result);
        filePicker = MediaLoaderManager.getInstance();
        filePicker.addDirectoriesListener((DirectoriesListener) this);
        filePicker.addFileSelectionListener((FileSelectionListener) this);
    }

    /**
     * A DocumentItem always counts. An AudioItem counts only once its sample rate is positive, for
     * example after a duration lookup has stored one.
     */
    public boolean isVideoOrTimedItem(MediaItem item) {
        return item instanceof DocumentItem || (item instanceof AudioItem && ((AudioItem) item).getSampleRate() > 0);
    }

    public Directory<MediaItem> findCategory(List<Directory<MediaItem>> directories, String name) {
        if (directories == null || directories.size() <= 0) {
            return null;
        }
        // The probe carries only the path, so the match follows whatever Directory.equals
        // compares. Null or empty lists return null without probing.
        Directory<MediaItem> directory = new Directory<>();
        directory.setPath(name);
        int index = directories.indexOf(directory);
        return index != -1 ? directories.get(index) : null;
    }

    /**
     * Only the exact name "Recent" is localized; every other name is returned as is.
     */
    public String getCategoryTitle(Directory directory) {
        if (TextUtils.equals(directory.getName(), "Recent")) {
            return appContext.getString(R.string.recent);
        } else {
            return directory.getName();
        }
    }

    public String getLocalizedName(String path) {
        if (TextUtils.equals(path, "Recent")) {
            return appContext.getString(R.string.recent);
        } else {
            // The localized Recent title is passed as the fallback result.
            return StringUtils.getLastPathSegmentOrDefault(path, appContext.getString(R.string.recent));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        filePicker.removeDirectoriesListener((DirectoriesListener) this);
        filePicker.removeFileSelectionListener((FileSelectionListener) this);
    }
}
