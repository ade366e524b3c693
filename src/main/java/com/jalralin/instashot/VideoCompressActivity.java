/*
 * Compresses one video: onCreate reads its VideoFileInfo, takes the shorter side as the base
 * resolution, and derives three bitrate levels from VideoSaveHelper.calculateBitrate. The two
 * setting rows open CompressParamDialog, whose selection writes resolution or bitrate back and
 * refreshes the labels. Compress scales both sides by resolution / baseResolution and passes the
 * result to presenter.startSave. The presenter reports back through ProgressDialogView.
 * showProgressResult starts VideoResultActivity on the output path and finishes; refreshProgress
 * also finishes. Many of those callbacks do nothing here.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.instashot.xrec.VideoSaveHelper;
import com.jalralin.mvp.presenter.VideoCompressPresenter;
import com.jalralin.mvp.view.ProgressDialogView;

import java.io.File;

import unnamed.CompressParamDialog;
import unnamed.CompressParameter;

/**
 * The compress screen: opened on one video of the library (its VideoFileInfo in "i1L7YwZA", the
 * key VideoCompressPresenter reads). The resolution and quality are picked in CompressParamDialog;
 * Compress has the presenter build the save, then the result screen follows it.
 */
public class VideoCompressActivity extends BaseActivity implements ProgressDialogView {
    private VideoCompressPresenter presenter;
    private VideoFileInfo info;
    private TextView resolutionView;
    private TextView qualityView;
    private TextView messageView;
    /**
     * baseResolution is the shorter side of the source; resolution is the chosen shorter side and
     * starts equal to it.
     */
    private int baseResolution;
    private int resolution;
    /**
     * Full, two-thirds and one-third of the calculated bitrate, using integer division: 6000 gives
     * {6000, 4000, 2000}. Its order matches the dialog's positions.
     */
    private int[] bitrates;
    private int bitrate;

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
        resolutionView = findViewById(R.id.compress_resolution);
        qualityView = findViewById(R.id.compress_quality);
        messageView = findViewById(R.id.compress_file_name);
        info = getIntent().getParcelableExtra("i1L7YwZA");
        // Without a video, the settings are left at their defaults, pick and compress return
        // early, and showSettings is never reached. showSettings runs only here, once bitrates
        // exists.
        if (info != null && info.getPath() != null) {
            messageView.setText(new File(info.getPath()).getName());
            // For a 1920x1080 video, the base resolution is 1080 (shown as 1080P).
            baseResolution = Math.min(info.getWidth(), info.getHeight());
            int high = VideoSaveHelper.calculateBitrate(info.getWidth(), info.getHeight());
            bitrates = new int[]{high, high * 2 / 3, high / 3};
            resolution = baseResolution;
            bitrate = bitrates[0];
            showSettings();
        }
        resolutionView.setOnClickListener(v -> pick(0));
        qualityView.setOnClickListener(v -> pick(1));
        findViewById(R.id.compress_start).setOnClickListener(v -> compress());
        presenter = new VideoCompressPresenter(this);
        presenter.onCreate(getIntent(), getIntent().getExtras(), savedInstanceState);
        presenter.showPromote(this, findViewById(R.id.ad_layout), "VideoCompress");
    }

    private void showSettings() {
        resolutionView.setText(getString(R.string.resolution) + ": " + resolution + "P");
        int index = 0;
        // The index of the last level equal to bitrate wins, and it falls back to 0. Levels can be
        // equal only for tiny values: a calculated 0 gives {0, 0, 0} and index 2.
        for (int i = 0; i < bitrates.length; i++) {
            if (bitrates[i] == bitrate) {
                index = i;
            }
        }
        qualityView.setText(getString(R.string.quality) + ": " + CompressParamDialog.getQualityNames()[index]);
    }

    private void pick(int mode) {
        if (info == null) {
            return;
        }
        CompressParamDialog dialog = new CompressParamDialog(this, mode, baseResolution, resolution, bitrate,
                bitrates, (long) bitrates[0] * 1000 / 8 * (long) (info.getDuration() + 1));
        dialog.setScale((float) info.getDuration());
        dialog.setOnSelectListener((CompressParameter item, CompressParameter previous, int m, int position) -> {
            // Mode 0 is the resolution row and any other mode is the quality row, matching pick(0)
            // and pick(1).
            if (m == 0) {
                resolution = CompressParamDialog.getResolutionValues()[position];
            } else {
                bitrate = bitrates[position];
            }
            showSettings();
        });
        // The listener is attached before the dialog's current choice is set.
        dialog.updateSelection(mode, resolution, bitrate);
    }

    /** The output keeps the video's shape with its shorter side at the chosen resolution. */
    private void compress() {
        if (info == null) {
            return;
        }
        // Example: a 1920x1080 source at 720 gives scale 0.6667, so the output is 1280x720; both
        // sides are rounded separately.
        float scale = resolution / (float) baseResolution;
        int width = Math.round(info.getWidth() * scale);
        int height = Math.round(info.getHeight() * scale);
        presenter.startSave(resolution, width, height, bitrate);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unlike onPause and onStop, the presenter is told before super runs here.
        presenter.onDestroy();
        super.onDestroy();
    }

    // ---- ProgressDialogView

    /** The save is set up: the result screen runs it and names the file. */
    @Override
    public void showProgressResult(boolean isMedia, MediaInfo saved) {
        Intent intent = new Intent(this, VideoResultActivity.class);
        // Only the output path is passed on to the result screen.
        intent.putExtra("Key.Save.File.Path", saved.outputPath);
        startActivity(intent);
        finish();
    }

    @Override
    public void showProgressMessage(boolean isVideo, String message, int code) {
        messageView.setText(message);
    }

    @Override
    public void showErrorDialog(int errorCode, String message) {
        messageView.setText(message);
    }

    @Override
    public void showEditMessage(int type, int id, String message) {
        messageView.setText(message);
    }

    @Override
    public void showNoSpaceDialog(long neededMb) {
        Toast.makeText(this, neededMb + " MB", Toast.LENGTH_LONG).show();
    }

    @Override
    public ViewGroup getPreviewContainer() {
        return findViewById(R.id.compress_preview_container);
    }

    @Override
    public ViewGroup getProgressContainer() {
        return getPreviewContainer();
    }

    @Override
    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams params = getPreviewContainer().getLayoutParams();
        // Only the height follows the video; the width keeps its layout value.
        params.height = height;
        getPreviewContainer().setLayoutParams(params);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        findViewById(R.id.compress_start).setEnabled(enabled);
    }

    @Override
    public void setLoadingIndicator(boolean show) {
        // While loading, the Compress button is disabled, and it is enabled again when loading
        // ends.
        setControlsEnabled(!show);
    }

    @Override
    public void setProgressTime(String value) {
    }

    @Override
    public void setProgressVisible(boolean visible) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void refreshProgress() {
        // A progress refresh closes this screen.
        finish();
    }

    @Override
    public boolean isFragmentShown(Class clazz) {
        // Fragments are looked up by their class name used as the tag.
        return getSupportFragmentManager().findFragmentByTag(clazz.getName()) != null;
    }

    @Override
    public void refreshUi(int flags) {
    }

    @Override
    public void setTouchEnabled(boolean enable) {
    }

    @Override
    public void setSaveEnabled(boolean enable) {
        setControlsEnabled(enable);
    }

    @Override
    public void setTopBarVisible(boolean visible) {
    }

    @Override
    public void setBottomBarVisible(boolean visible) {
    }

    @Override
    public boolean isSelectedFull() {
        return false;
    }

    @Override
    public int getWatermarkMode() {
        return 0;
    }

    @Override
    public boolean isRemoving() {
        return isFinishing();
    }

    @Override
    public void showFragment(Class clazz) {
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
    }

    @Override
    public void setEditEnabled(boolean enable) {
    }

    @Override
    public void setEditVisible(boolean visible) {
    }

    @Override
    public void setLoading(boolean loading) {
        setLoadingIndicator(loading);
    }

    @Override
    public void setEditTime(long time) {
    }

    @Override
    public void showEditText(int index, String text) {
    }

    @Override
    public void showEditTitle(String title) {
    }

    @Override
    public void showEditLabel(long start, String text) {
    }

    @Override
    public void showEditTime(int start, long time) {
    }

    @Override
    public int getEditIndex() {
        return 0;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public void setEditMode(int mode) {
    }

    @Override
    public void setEditSize(int width, int height) {
    }
}
