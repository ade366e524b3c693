package com.jalralin.instashot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jalralin.instashot.videoengine.VideoFileInfo;

import java.io.File;

/**
 * The compress screen: opened on one video of the library (its VideoFileInfo in "i1L7YwZA", the
 * key VideoCompressPresenter reads).
 */
public class VideoCompressActivity extends BaseActivity {

    public static void start(Context context, VideoFileInfo info) {
        Intent intent = new Intent(context, VideoCompressActivity.class);
        intent.putExtra("i1L7YwZA", info);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress);
        VideoFileInfo info = getIntent().getParcelableExtra("i1L7YwZA");
        if (info != null && info.getPath() != null) {
            ((TextView) findViewById(R.id.compress_file_name)).setText(new File(info.getPath()).getName());
        }
    }
}
