package com.jalralin.instashot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The video editor's screen. Opened on a recording (its path in "9DVwJxsn") or on the clips of
 * a share ("njAtLidC").
 */
public class VideoEditActivity extends BaseActivity {

    /**
     * Opens the editor on the video at {@code path}; {@code stopPlayer} closes a full-screen
     * player that shows it, {@code checkVideoState} adds the recording to the library first.
     */
    public static void start(Context context, String path, boolean stopPlayer, boolean checkVideoState) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("9DVwJxsn", path);
        intent.putExtra("2fyeVk0c", stopPlayer);
        intent.putExtra("NeedCheckVideoState", checkVideoState);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** The clip list lost a clip: the editor follows it. */
    public void onClipDeleted() {
    }

    /** Shows the editor's tool panel. */
    public void openToolbox() {
    }
}
