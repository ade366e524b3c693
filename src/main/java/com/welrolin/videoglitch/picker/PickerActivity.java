package com.welrolin.videoglitch.picker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalralin.instashot.ImageEditActivity;
import com.jalralin.instashot.VideoCompressActivity;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.PlayerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a video or photo to edit ("YilIilI" 1, "x3saYvD2" true), a video to compress ("x3saYvD2" false) or a photo
 * (2) from the device, newest first. Started for a result it returns the clip under "njAtLidC"; otherwise the pick
 * opens in the video editor, the compress screen or the photo editor.
 */
public class PickerActivity extends Activity {
    private final List<String> paths = new ArrayList<>();
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1 when not given.
        type = getIntent().getIntExtra("YilIilI", 1);
        final ListView list = new ListView(this);
        setContentView(list);
        final List<String> names = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        // paths and names are filled together, so a row position indexes both.
        list.setOnItemClickListener((parent, view, position, id) -> onPicked(paths.get(position)));
        // The query runs off the main thread; a progress dialog shows only after 500 ms.
        new ProgressTask(this, 500).execute(this::queryMedia, found -> {
            paths.addAll(found);
            for (String path : found) names.add(new File(path).getName());
            adapter.notifyDataSetChanged();
        });
    }

    /** Videos, then photos for the editor (which merges both); photos alone for type 2. */
    private List<String> queryMedia() {
        List<String> found = new ArrayList<>();
        // Videos come first, then photos, each newest first; the whole list is not in one date
        // order.
        if (type != 2) queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, found);
        // "x3saYvD2" defaults to true, so photos are left out only when it is set to false.
        if (type == 2 || getIntent().getBooleanExtra("x3saYvD2", true)) queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, found);
        return found;
    }

    private void queryMedia(Uri collection, List<String> found) {
        try (Cursor c = getContentResolver().query(collection, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // Rows without a path, or whose file is gone, are skipped.
                if (path != null && new File(path).isFile()) found.add(path);
            }
        }
    }

    private void onPicked(final String path) {
        // Started for a result: a list with the one clip and RESULT_OK, or an empty list and
        // RESULT_CANCELED when the file cannot be read.
        if (getCallingActivity() != null) {
            new ProgressTask(this, 500).execute(() -> loadClip(path), info -> {
                ArrayList<VideoFileInfo> clips = new ArrayList<>();
                if (info != null) clips.add(info);
                setResult(info != null ? RESULT_OK : RESULT_CANCELED, new Intent().putParcelableArrayListExtra("njAtLidC", clips));
                finish();
            });
            return;
        }
        if (type != 2 && !getIntent().getBooleanExtra("x3saYvD2", true)) {
            // "x3saYvD2" false: the video is compressed
            new ProgressTask(this, 500).execute(() -> loadClip(path), info -> {
                // A file that cannot be read closes the picker without opening anything.
                if (info != null) VideoCompressActivity.start(this, info);
                finish();
            });
            return;
        }
        if (type == 2) {
            ImageEditActivity.start(this, path);
        } else {
            VideoEditActivity.start(this, path, false, false);
        }
        // The picker closes once the next screen is started.
        finish();
    }

    /** The clip of the file, or null when it cannot be read. */
    private VideoFileInfo loadClip(String path) {
        try {
            return type == 2 ? PlayerHelper.createImageFileInfo(this, path) : PlayerHelper.createVideoFileInfo(this, path);
        } catch (Exception e) {
            // Any read error gives null.
            return null;
        }
    }
}
