/*
 * Lists three apps by their localized names. A tap hands the matching package to the matching
 * OpenWithAdPopup method, with "GreatAppsPage" as the source.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.ad.OpenWithAdPopup;

/**
 * "More apps" from the edit tab: the maker's apps that the tab's promotion card offers (file
 * transfer, video downloader, file manager). A row opens the app, or its store page, through
 * OpenWithAdPopup.
 */
public class GreatAppsActivity extends Activity {
    /**
     * PACKAGES and NAMES are parallel arrays: index i of one belongs with index i of the other.
     * The click handler below relies on that order.
     */
    private static final String[] PACKAGES = {"sharefiles.sharemusic.shareapps.filetransfer",
            "all.video.downloader.allvideodownloader", "files.fileexplorer.filemanager"};
    private static final int[] NAMES = {R.string.file_transfer, R.string.fast_video_download, R.string.fm3};

    public static void start(Context context) {
        Intent intent = new Intent(context, GreatAppsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.more_apps);
        // Names are resolved from resources at runtime, so they follow the device language.
        String[] names = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            names[i] = getString(NAMES[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Positions 0 and 1 have their own branches; every other position, here only 2, opens
            // PACKAGES[2]. A new row therefore needs its own branch.
            if (position == 0) {
                OpenWithAdPopup.showTransferAd(this, "GreatAppsPage", PACKAGES[0]);
            } else if (position == 1) {
                OpenWithAdPopup.showVideoDownloadAd(this, "GreatAppsPage", PACKAGES[1]);
            } else {
                OpenWithAdPopup.showFileManagerAd(this, "GreatAppsPage", PACKAGES[2]);
            }
        });
        setContentView(list);
    }
}
