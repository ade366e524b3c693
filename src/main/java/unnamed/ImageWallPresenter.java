/*
 * Presenter for the image wall. After the base setup it loads images only when storage permissions
 * are granted, then forwards directories and per-position selection changes for loader 0 to the
 * view.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ImageWallPresenter extends BaseWallPresenter<ImageWallView> {
    public ImageWallPresenter(@NonNull ImageWallView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle result) {
        super.onCreate(intent, bundle, result);
        // If permission is missing, only a log line is written and no data reaches the view.
        if (EasyPermissions.hasPermissions(appContext, storagePermissions)) {
            filePicker.loadImages(view.getActivity(), null);
        } else {
            Logger.log("ImageWallPresenter", "No read and write storage permissions");
        }
    }

    @Override
    public void onDirectoriesLoaded(int loaderId, List<Directory<MediaItem>> directories) {
        // Callbacks from other loaders share the same listener list and are ignored.
        if (loaderId == 0) {
            view.showDirectories(directories);
        }
    }

    @Override
    public void onFileSelected(int loaderId, String path, int position) {
        // Select and unselect both refresh just the one position.
        if (loaderId == 0) {
            view.updateItem(position);
        }
    }

    @Override
    public void onFileUnselected(int loaderId, String path, int position) {
        if (loaderId == 0) {
            view.updateItem(position);
        }
    }

    @Override
    public String getTag() {
        return "ImageWallPresenter";
    }
}
