/*
 * Presenter for the video wall. On creation it starts loading videos through the file picker, but
 * only if storage permissions are held. It then forwards picker results with id 1 to the view:
 * directories to show, and positions to redraw when a file is selected or unselected. Results with
 * any other id are ignored.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;

public class VideoWallPresenter extends BaseWallPresenter<VideoWallView> {

    public VideoWallPresenter(@NonNull VideoWallView view) {
        super(view);
    }

    @Override
    public String getTag() {
        return "VideoWallPresenter";
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onCreate(intent, savedInstanceState, bundle);
        // Without storage permissions nothing loads and only a log line is written, so the wall
        // stays empty until it is created again.
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(mContext, storagePermissions)) {
            filePicker.loadVideos(view.getActivity(), null);
        } else {
            com.jalralin.baseutils.utils.Logger.log("VideoWallPresenter", "No read and write storage permissions");
        }
    }

    @Override
    public void onDirectoriesLoaded(int id, List<com.zenvafen.filepicker.entity.Directory<com.zenvafen.filepicker.entity.MediaItem>> imageDirectories) {
        // Only results with id 1 reach the view.
        if (id == 1) {
            view.showDirectories(imageDirectories);
        }
    }

    @Override
    public void onFileSelected(int id, String path, int position) {
        if (id == 1) {
            // Selecting and unselecting both redraw the item.
            view.updateItem(position);
        }
    }

    @Override
    public void onFileUnselected(int id, String path, int position) {
        if (id == 1) {
            view.updateItem(position);
        }
    }
}
