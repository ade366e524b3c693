/*
 * Shows a recording that ended with an error, with its thumbnail and duration and buttons to play
 * it or go to the main screen. The video path comes from the intent extra, or from the saved state
 * after recreation. onNewIntent reloads the thumbnail and duration for a new path. initData binds
 * the views and loads the thumbnail, and initViews registers the file with the media scanner, sets
 * the floating-window and sound settings from StorageUtils.shouldUseDefault, and starts a
 * background thread. That thread reads the duration and posts it to the UI. loadThumbnail may
 * switch videoPath to the last saved video when the given file is missing.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.srvideoplay.SRVideoPlayer;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.MediaFileUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.utils.VideoBitmapDecoder;

import java.io.File;

import unnamed.AppSettings;

public class RecordErrorActivity extends AppActivity implements View.OnClickListener {

    /**
     * Can be replaced inside loadThumbnail by the last saved video path.
     */
    private String videoPath;
    private AppCompatImageView thumbnailIv;
    private TextView durationTv;
    private View playIv;
    private View confirmTv;
    /**
     * Written on the worker thread in loadDuration and read in the runnable posted to the UI
     * thread.
     */
    private long durationMs;

    public static void start(Context context, String videoPath) {

        Intent intent = new Intent(context, RecordErrorActivity.class);
        intent.putExtra("XWaHD5iH", videoPath);
        // Only a Service context gets FLAG_ACTIVITY_NEW_TASK and the safe starter. Every other
        // context starts the activity directly.
        if (context instanceof Service) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the new path.
        this.setIntent(intent);
        if (intent != null) {
            this.videoPath = intent.getStringExtra("XWaHD5iH");
            this.loadThumbnail(this, this.videoPath);
            this.loadDuration();
        }
    }

    @Override
    public void initViews() {

        // Runs after initData in the base lifecycle, so videoPath is already set here.
        MediaFileUtils.scanMediaFile(this, this.videoPath);

        // The same value is applied to both the floating-window and sound settings.
        boolean enable = StorageUtils.shouldUseDefault();
        ScreenRecorderApp.getInstance().setShowFloatingWindow(enable);
        ScreenRecorderApp.getInstance().setSoundEnabled(enable);
        this.loadDuration();
    }

    private void loadDuration() {

        new Thread() {

            @Override
            public void run() {
                super.run();
                File file = new File(RecordErrorActivity.this.videoPath);
                // If the file is missing, the thread ends early and the duration view keeps its
                // current state.
                if (!file.exists()) return;

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getPath());
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Empty metadata gives 0, and "65000" gives 65000 ms. A value that does not
                    // parse throws into the catch, leaving durationMs at its previous value.
                    RecordErrorActivity.this.durationMs = TextUtils.isEmpty(time) ? 0 : Long.parseLong(time);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (null == RecordErrorActivity.this.durationTv) return;

                // Views may only be touched on the UI thread, so the text update is posted to the
                // view.
                RecordErrorActivity.this.durationTv.post(() -> updateDurationText());
            }

            private void updateDurationText() {
                durationTv.setText(AppUtils.formatDuration(durationMs));
                RecordErrorActivity.this.durationTv.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        DisplayUtils.setStatusBarColor(this, Color.TRANSPARENT);
        if (null != savedInstanceState) {
            this.videoPath = savedInstanceState.getString("XWaHD5iH", "");
        } else {
            this.videoPath = this.getIntent().getStringExtra("XWaHD5iH");
        }
        this.thumbnailIv = this.findViewById(R.id.video_thumb_nail_iv);
        this.playIv = this.findViewById(R.id.play_iv);
        this.durationTv = this.findViewById(R.id.duration_tv);
        this.confirmTv = this.findViewById(R.id.confirm_tv);
        this.playIv.setOnClickListener(this);
        this.confirmTv.setOnClickListener(this);
        this.loadThumbnail(this, this.videoPath);
    }

    public void loadThumbnail(Context context, String path) {
        // Returns early when the views are not bound yet.
        if (null == this.thumbnailIv) return;

        this.playIv.setVisibility(View.VISIBLE);
        // When the path is missing, falls back to the last saved video if it exists. Otherwise it
        // returns with the play icon already shown and no image loaded.
        if (!StorageUtils.fileExists(path)) {
            if (!AppSettings.getInstance().hasLastVideo()) return;

            if (!StorageUtils.fileExists(AppSettings.getInstance().getLastVideoPath())) {
                return;
            }
            this.videoPath = AppSettings.getInstance().getLastVideoPath();
            path = this.videoPath;
        }
        // VideoBitmapDecoder produces the frame bitmap, and ic_movie shows while it loads.
        Glide.with(context).load(path).asBitmap().centerCrop().decoder(new VideoBitmapDecoder(path, context)).placeholder(R.drawable.ic_movie).into(this.thumbnailIv);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key as the intent extra, so initData reads the path the same way
        // in both cases.
        outState.putString("XWaHD5iH", this.videoPath);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Both buttons start their next screen first and then finish this one.
            case R.id.play_iv:
                this.playVideo();
                this.closeActivity();
                break;
            case R.id.confirm_tv:
                MainActivity.start(RecordErrorActivity.this);
                this.closeActivity();
                break;
        }
    }

    private void closeActivity() {
        this.finish();
    }

    public void playVideo() {
        if (this.isFinishing()) return;

        SRVideoPlayer.startPlay(this, this.videoPath, "", this.extractFileName(this.videoPath), -1,
                true, true);
    }

    /**
     * Returns the text after the last slash, so "/sdcard/rec/a.mp4" gives "a.mp4". A slash at
     * index 0 ("/a.mp4"), a trailing slash, no slash or null all give "".
     */
    private String extractFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf("/");
        String fileName = "";

        if (index > 0 && index + 1 < path.length()) {
            fileName = path.substring(index + 1);
        }
        return fileName;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_error;
    }
}
