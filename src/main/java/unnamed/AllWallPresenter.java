/*
 * Presenter for the all-media wall. After the base class registers with the shared loader manager,
 * it requests all media only if both storage permissions are granted; without them nothing loads
 * and only a log line is written. Directory and selection callbacks are then forwarded to the
 * view, filtered to loader id 4.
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

public class AllWallPresenter extends BaseWallPresenter<AllWallView> {
    private final String tag = "AllWallPresenter";

    public AllWallPresenter(@NonNull AllWallView allWallView) {
        super(allWallView);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle result) {
        super.onCreate(intent, bundle, result);
        // Without permission, the view never gets directories from this call.
        if (EasyPermissions.hasPermissions(appContext, storagePermissions)) {
            filePicker.loadAllMedia(view.getActivity(), null);
        } else {
            Logger.log("AllWallPresenter", "No read and write storage permissions");
        }
    }

    @Override
    public void onDirectoriesLoaded(int loaderId, List<Directory<MediaItem>> directories) {
        // The manager's listeners receive callbacks for every loader, so any id other than 4 is
        // ignored here.
        if (loaderId == 4) {
            view.showDirectories(directories);
        }
    }

    @Override
    public void onFileSelected(int loaderId, String path, int position) {
        // A selection change refreshes only the single row at the reported position.
        if (loaderId == 4) {
            view.updateItem(position);
        }
    }

    @Override
    public void onFileUnselected(int loaderId, String path, int position) {
        if (loaderId == 4) {
            view.updateItem(position);
        }
    }

    @Override
    public String getTag() {
        return "AllWallPresenter";
    }
}
