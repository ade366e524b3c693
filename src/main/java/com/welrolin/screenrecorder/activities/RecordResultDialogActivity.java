/*
 * Shows a full-screen result card after a recording or screenshot is saved, with a thumbnail,
 * share, edit, delete and preview actions and an ad slot. initData reads the result type and file
 * path from saved state or the launching intent. bindViews then wires the views, waits for a
 * screenshot file to finish writing, loads the thumbnail and starts the ad. Every action reads the
 * shared fields resultType (1 means video) and filePath. Deletion runs through MediaFileProcessor,
 * whose callbacks drive the progress dialog and close the card. An ad is bound either from a
 * cached, loaded ad or later through the factory listener, which releaseAd removes in onDestroy.
 */
package com.welrolin.screenrecorder.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.jalralin.instashot.ImageEditActivity;
import com.jalralin.instashot.VideoEditActivity;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.ad.AdListener2;
import com.welrolin.screenrecorder.ad.ResultCardAd;
import com.welrolin.screenrecorder.ad.ResultCardAdFactory;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;
import com.welrolin.screenrecorder.srvideoplay.SRVideoPlayer;
import com.welrolin.screenrecorder.utils.MediaFileProcessor;
import com.welrolin.screenrecorder.utils.MediaFileUtils;
import com.welrolin.screenrecorder.utils.MediaMover;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.RateHelper;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.utils.VideoBitmapDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppSettings;
import unnamed.DeleteSuccessEvent;
import unnamed.EnabledFlag;
import unnamed.OverlayPermissionHelper;
import unnamed.Analytics;

public class RecordResultDialogActivity extends BaseActivity2 implements View.OnClickListener{

    private View containerView, closeView, shareView, editView, deleteView, playView;
    private TextView titleView;
    private AppCompatImageView thumbView;
    private FrameLayout adContainer;
    private ViewGroup adViewGroup;
    private ResultCardAd currentAd;
    /**
     * Defaults to 1, which isVideoMode treats as video, so a missing type extra yields a video
     * card.
     */
    private int resultType = 1;
    private String filePath;
    private ProgressDialog progressDialog;
    /**
     * Held only while a deletion runs, so onPermissionNeeded can ask the same processor to request
     * access; failure, completion and onDestroy set it back to null.
     */
    private MediaFileProcessor fileDeleter;
    /**
     * isWatching is set true only when the video thumbnail is tapped in video mode, and
     * showRateIfNeeded reads it to skip the rate prompt.
     */
    private boolean deleteConfirmed, isDeleting, isWatching;
    private View loadingView, editOperationView;

    /**
     * An intent carrying both a type and a path replaces this card: it finishes and starts a fresh
     * instance with the same extras, so initData reads the new values. An intent missing either
     * extra is ignored apart from the float view check.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        recycleFloatView();

        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra("4L8wCwL7", -1);
        String path = intent.getStringExtra("XWaHD5iH");
        // -1 is the default that marks an absent type, since valid types are read with other
        // defaults elsewhere.
        if (type == -1 || path == null) {
            return;
        }

        // reopen activity
        finish();
        Intent nextIntent = new Intent(this, RecordResultDialogActivity.class);
        nextIntent.putExtra("4L8wCwL7", type);
        nextIntent.putExtra("XWaHD5iH", path);
        startActivity(nextIntent);
    }

    /**
     * Videos are passed to the media scanner here. Screenshots are scanned by waitForFileWrite
     * only once the file stops growing.
     */
    @Override
    public void initViews() {
        if (isVideoMode()) {
            MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), filePath);
        }
        // One StorageUtils result sets both the floating window flag and the sound flag, so the
        // two always match after a result is shown.
        boolean isEnabled = StorageUtils.shouldUseDefault();
        ScreenRecorderApp.getInstance().setShowFloatingWindow(isEnabled);
        ScreenRecorderApp.getInstance().setSoundEnabled(isEnabled);
        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putLong("preLaunchTime", System.currentTimeMillis()).apply();
    }

    /**
     * Saved state is read before the intent, so a recreated card keeps the path it last saved,
     * including a fallback path that showVideoResult may have swapped in.
     */
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        DisplayUtils.setStatusBarColor(this, 0);

        if (savedInstanceState != null) {
            resultType = savedInstanceState.getInt("4L8wCwL7", 1);
            // Saved state yields "" when the path is missing, while the intent branch below can
            // yield null. share and edit treat these two cases differently.
            filePath = savedInstanceState.getString("XWaHD5iH", "");
        } else {
            Intent intent = getIntent();
            resultType = intent.getIntExtra("4L8wCwL7", 1);
            filePath = intent.getStringExtra("XWaHD5iH");
        }
        bindViews();

        recycleFloatView();
    }

    /**
     * Only on versions above Q and only without overlay permission does it tell FloatingService to
     * recycle its float view; otherwise it does nothing.
     */
    private void recycleFloatView() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !OverlayPermissionHelper.getInstance().hasOverlayPermission(this)) {
            FloatingService.startAction(this, "ACTION_RECYCLE_FLOAT_VIEW");
        }
    }

    /**
     * Called from initData and again after every configuration change, because the layout is
     * inflated again and each old view reference goes stale. The window is stretched to match its
     * parent in both directions so the card area fills the screen.
     */
    private void bindViews() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        containerView = findViewById(R.id.container);
        titleView = (TextView) findViewById(R.id.title_tv);
        closeView = findViewById(R.id.close_iv);
        shareView = findViewById(R.id.share_iv);
        editView = findViewById(R.id.edit_iv);
        deleteView = findViewById(R.id.delete_iv);
        thumbView = (AppCompatImageView) findViewById(R.id.video_thumb_nail_iv);
        playView = findViewById(R.id.play_iv);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        loadingView = findViewById(R.id.waiting_write_loading);
        editOperationView = findViewById(R.id.edit_operation_ll);

        closeView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        thumbView.setOnClickListener(this);
        // The container is wired to closeDialog in onClick, so a tap anywhere outside the buttons
        // and thumbnail dismisses the card. playView gets no listener; taps on the thumbnail
        // handle playback.
        containerView.setOnClickListener(this);

        // Runs before the thumbnail load so that, for screenshots, the loading view replaces the
        // edit row until the file is fully written.
        waitForFileWrite(filePath);
        if (isVideoMode()) {
            showVideoResult(getApplicationContext(), filePath);
        } else {
            showScreenshotResult(this, filePath);
        }
        loadAd();
    }

    /**
     * Returns early when views are not bound. If the given file is missing, it falls back to the
     * recorded video path in AppSettings when that file exists. It also rewrites filePath, so
     * share, edit, delete and play act on the fallback. If neither file exists, the title and
     * buttons still show but no thumbnail loads.
     */
    public void showVideoResult(Context appContext, String videoFilePath) {
        if (titleView == null || thumbView == null) {
            return;
        }

        titleView.setText(appContext.getResources().getString(R.string.video_saved));
        playView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.VISIBLE);

        if (!StorageUtils.fileExists(videoFilePath)) {
            if (!AppSettings.getInstance().hasRecordedVideoPath()) {
                return;
            }
            if (!StorageUtils.fileExists(AppSettings.getInstance().getRecordedVideoPath())) {
                return;
            }

            filePath = AppSettings.getInstance().getRecordedVideoPath();
            videoFilePath = filePath;
        }

        // load thumb of the video from file
        Glide.with(appContext)
                .load(videoFilePath)
                .asBitmap()
                .centerCrop()
                .decoder(new VideoBitmapDecoder(videoFilePath, appContext))
                .placeholder(R.drawable.ic_movie)
                .into(thumbView);
    }

    /**
     * A bitmap cached in AppSettings for this path is used before the disk. In that branch
     * lastActionTime is stamped and the method returns even if setting the bitmap threw. Otherwise
     * the file is loaded through Glide only if it exists.
     */
    public void showScreenshotResult(Context appContext, String path) {
        if (titleView == null || thumbView == null) {
            return;
        }

        titleView.setText(appContext.getResources().getString(R.string.screenshot_saved));
        playView.setVisibility(View.GONE);
        editView.setVisibility(View.VISIBLE);

        if (AppSettings.getInstance().hasCachedBitmap(path)) {
            try {
                Bitmap bitmap = AppSettings.getInstance().getCachedBitmap(path);
                thumbView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            FloatingService.lastActionTime = System.currentTimeMillis();
            return;
        }

        if (!StorageUtils.fileExists(path)) {
            return;
        }

        // load thumb from file path
        Glide.with(appContext)
                .load(path)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.ic_movie)
                .into(thumbView);
    }

    /**
     * Starts by restoring the controls, so a video or a missing screenshot never leaves them
     * disabled. For an existing screenshot, a background thread compares the file size before and
     * after a 100 ms sleep. For example, 40000 then 52000 bytes loops again, while 52000 then
     * 52000 breaks. After the loop it scans filePath and hides the loading view on the main
     * thread.
     */
    private void waitForFileWrite(final String path) {
        hideLoading();
        if (isVideoMode() || !StorageUtils.fileExists(path)) {
            return;
        }

        showLoading();

        new Thread() {
            public void run() {
                super.run();

                // poll until the screenshot file stops growing
                File file = new File(path);

                // The loop also ends when the card switches to video mode, when the file
                // disappears, or when filePath no longer equals the path being watched.
                while (!isVideoMode() && StorageUtils.fileExists(path) && path.equals(filePath)) {
                    long fileSize1 = file.length();
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long fileSize2 = file.length();
                    // Only strict growth keeps polling; a size that stays the same or shrinks
                    // counts as finished.
                    if (fileSize2 > fileSize1) {
                        continue;
                    }

                    break;
                }

                // Scans the current filePath field, not the local path, and runs however the loop
                // ended.
                MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), filePath);
                // hideLoading touches views, so it is posted to the main thread through the
                // application instead of running on this worker thread.
                ScreenRecorderApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * Only 1 means video; every other value, whether from the intent or saved state, is handled as
     * a screenshot.
     */
    private boolean isVideoMode() {
        return resultType == 1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("4L8wCwL7", resultType);
        outState.putString("XWaHD5iH", filePath);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again for the new configuration, so every view reference and
        // listener has to be bound again in bindViews.
        setContentView(R.layout.activity_record_result_dialog);

        // This also repeats the file-write wait, the thumbnail load and loadAd for the new views.
        bindViews();
    }

    private void clearThumbnail() {
        if (thumbView != null) {
            thumbView.setImageBitmap(null);
        }
    }

    /**
     * The thumbnail is cleared only when the card is really closing; a pause for another screen
     * keeps it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (isFinishing()) {
            clearThumbnail();
        }
    }

    @Override
    protected void onDestroy() {
        // The rating prompt is skipped when the card closed because the user went to watch the
        // video, and when a configuration change makes the card again.
        if (!isChangingConfigurations()) {
            showRateIfNeeded();
        }
        // The ad listener is removed before super so no onAdReady reaches this destroyed card.
        // Nulling fileDeleter stops onPermissionNeeded from forwarding a later request.
        releaseAd();
        hideProgress();
        fileDeleter = null;
        super.onDestroy();

        isWatching = false;
        clearThumbnail();
    }



    /**
     * Creates one dialog on first use and reuses it; it cannot be cancelled by the user and shows
     * no percentage. With incDoting, a message "X" becomes "X...".
     */
    public void showProgress(int titleId, boolean incDoting) {
        if (isFinishing()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }

        String msg = getString(titleId);
        if (incDoting) msg += "...";
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Besides swapping the edit row for the loading view, it disables the thumbnail so a
     * screenshot still being written cannot be opened.
     */
    private void showLoading() {
        if (isFinishing()) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        editOperationView.setVisibility(View.GONE);
        thumbView.setEnabled(false);
    }

    private void hideLoading() {
        if (isFinishing()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        editOperationView.setVisibility(View.VISIBLE);
        thumbView.setEnabled(true);
    }

    /**
     * Opens RateActivity only when RateHelper returns style 1 or 2; any other value shows nothing.
     */
    private void showRateIfNeeded() {
        if (isWatching) {
            return;
        }
        int style = RateHelper.getRatePrompt(this, false);
        if (style == 1 || style == 2) {
            RateActivity.start(this, style);
        }
    }

    /**
     * Edit and thumbnail taps launch the next screen and then close the card. Share and delete
     * leave it open; a delete closes the card itself on success or failure.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
            case R.id.container:
                closeDialog();
                break;
            case R.id.share_iv:
                share();
                break;
            case R.id.edit_iv:
                edit();
                closeDialog();
                break;
            case R.id.delete_iv:
                confirmDelete();
                break;
            case R.id.video_thumb_nail_iv:
                watchVideo();
                closeDialog();
                break;
        }
    }

    private void closeDialog() {
        finish();
    }

    public void share() {
        isWatching = false;
        if (isFinishing()) {
            return;
        }

        if (isVideoMode() && filePath != null) {
            ScreenRecorderApp.getInstance().setDrawingEnabled(true);
            Analytics.trackEvent("RecordResultPage", "Share");
            SceneShareActivity.startShare(this, "video/*", filePath);
        } else if (!isVideoMode() && !TextUtils.isEmpty(filePath)) {
            ScreenRecorderApp.getInstance().setDrawingEnabled(true);
            Analytics.trackEvent("ScreenShotResultPage", "Share");
            SceneShareActivity.startShare(this, "image/png", filePath);
        }
    }

    public void edit() {
        if (isFinishing()) {
            return;
        }

        if (isVideoMode() && filePath != null) {
            VideoEditActivity.start(this, filePath, false, true);
            Analytics.trackEvent("RecordResultPage", "EditVideo");
        } else if (!isVideoMode() && !TextUtils.isEmpty(filePath)) {
            ImageEditActivity.start(this, filePath);
            Analytics.trackEvent("ScreenShotResultPage", "EditPhoto");
        }
    }

    /**
     * Analytics and the flag resets run before the finishing check, so they happen even when no
     * dialog is shown. Only the positive button leads to performDelete; cancel just dismisses.
     */
    public void confirmDelete() {
        if (isVideoMode()) {
            Analytics.trackEvent("RecordResultPage", "Delete");
        } else {
            Analytics.trackEvent("ScreenShotResultPage", "Delete");
        }

        isWatching = false;
        isDeleting = true;
        deleteConfirmed = false;

        if (isFinishing()) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_file_dialog_title)
                .setMessage(R.string.delete_file_dialog_desc)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinishing()) {
                            return;
                        }

                        deleteConfirmed = true;
                        dialog.dismiss();
                        performDelete();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();

        // AlertDialog creates its buttons only once shown, so the accent colour can be applied
        // only after dialog.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
    }

    /**
     * In video mode it sets isWatching before the finishing check, so onDestroy skips the rate
     * prompt, then opens SRVideoPlayer titled with the file name. The flag it passes is true
     * unless RateHelper.decideRatePrompt returns 2. Screenshots open a GalleryActivity preview
     * instead.
     */
    public void watchVideo() {
        if (isVideoMode()) {
            Analytics.trackEvent("RecordResultPage", "WatchVideo");
            isWatching = true;

            if (isFinishing()) {
                return;
            }

            SRVideoPlayer.startPlay(
                    this,
                    filePath,
                    "",
                    getFileName(filePath),
                    -1,
                    RateHelper.decideRatePrompt(this, false, false) != 2,
                    true);
        } else {
            Analytics.trackEvent("ScreenShotResultPage", "PreviewImg");
            isWatching = false;
            GalleryActivity.startWithPath(this, filePath, false, 1, true);
        }
    }

    /**
     * Returns the text after the last slash: "/sdcard/Movies/a.mp4" gives "a.mp4". A path without
     * a slash, with its only slash at index 0 ("/a.mp4"), or ending in a slash returns "".
     */
    private String getFileName(String filePath) {
        if (filePath != null) {
            int pos = filePath.lastIndexOf("/");
            if (pos > 0 && (pos + 1) < filePath.length()) {
                return filePath.substring(pos + 1);
            }
        }
        return "";
    }

    /**
     * Wraps the single path in a list and hands it to MediaFileProcessor with a callback. onStart
     * shows progress. onPermissionNeeded hides it and asks the processor to request access with
     * code 52131. onFailure shows a dialog that finishes the card when dismissed. onComplete posts
     * an event, toasts and finishes.
     */
    private void performDelete() {
        if (isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        List<String> paths = new ArrayList<>();
        paths.add(filePath);
        final Runnable onDeleted = new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                hideProgress();
                ToastUtils.showToastById(R.string.delete_success);
                finish();
            }
        };
        MediaFileProcessor.ProcessCallback callback = new MediaFileProcessor.ProcessCallback() {
            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }
                showProgress(R.string.delete, true);
            }

            @Override
            public void onPermissionNeeded() {
                if (isFinishing()) {
                    return;
                }
                hideProgress();
                if (fileDeleter != null) {
                    fileDeleter.requestResult(new MediaMover.PermissionRequest(RecordResultDialogActivity.this), 52131);
                }
            }

            @Override
            public void onFailure() {
                fileDeleter = null;
                if (isFinishing()) {
                    return;
                }
                hideProgress();
                new AlertDialog.Builder(RecordResultDialogActivity.this)
                        .setTitle(R.string.delete_failed)
                        .setMessage(R.string.delete_failed_cant_write)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }

            @Override
            public void onComplete() {
                // The event goes out before onDeleted checks isFinishing, so listeners learn of
                // the deletion even if the card is already closing. Videos post EnabledFlag and
                // screenshots post DeleteSuccessEvent.
                EventBus.getDefault().post(isVideoMode() ? new EnabledFlag() : new DeleteSuccessEvent());
                fileDeleter = null;
                onDeleted.run();
            }
        };
        // Assigned before processFiles runs, so an onPermissionNeeded fired during that call
        // already finds the processor.
        fileDeleter = new MediaFileProcessor(paths, callback);
        fileDeleter.processFiles(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_result_dialog;
    }


    /**
     * Moves the ad's view into adViewGroup. If the view is already there, it is only made visible.
     * If it sits under another parent, it is removed from there first, then the container is
     * emptied and the view added.
     */
    private void bindAd(ResultCardAd resultCardAd) {
        if (adViewGroup == null) {
            return;
        }
        View adView = resultCardAd.getAdView();
        if (adView == null) {
            return;
        }

        ResultCardAdFactory.getInstance().detachAd(resultCardAd);

        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            if (parent == adViewGroup) {
                if (adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }
                ResultCardAdFactory.getInstance().detachAd(resultCardAd);
                return;
            }
            parent.removeView(adView);
        }

        adViewGroup.removeAllViews();
        adViewGroup.addView(adView, resultCardAd.isInvalidated());
        if (adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
        }

        ResultCardAdFactory.getInstance().detachAd(resultCardAd);
    }

    /**
     * When the boolean preference read through getBoolean2 is true, no ad is shown at all. The
     * listener is registered before getAd or load, so a load started here reports back through
     * onAdReady.
     */
    private void loadAd() {
        if (PrefsUtils.getBoolean2("kmgJSgyY", false)) {
            return;
        }
        adViewGroup = adContainer;
        if (adViewGroup == null) {
            return;
        }
        ResultCardAdFactory.getInstance().addListener(adListener);

        ResultCardAd cachedAd = (ResultCardAd) ResultCardAdFactory.getInstance().getAd();
        if (cachedAd != null && cachedAd.isLoaded()) {
            bindAd(cachedAd);
        } else {
            ResultCardAdFactory.getInstance().load();
        }
    }

    /**
     * The listener is removed even when no container was ever set, because loadAd may have
     * returned before registering it.
     */
    private void releaseAd() {
        ResultCardAdFactory.getInstance().removeListener(adListener);

        if (adViewGroup == null) {
            return;
        }
        adViewGroup.removeAllViews();
        currentAd = null;
    }

    /**
     * Re-checks the preference because an ad can become ready after the card opened. A different
     * ad already shown is closed before the new one replaces it.
     */
    private final AdListener2<ResultCardAd> adListener = new AdListener2<ResultCardAd>() {
        @Override
        public void onAdReady(ResultCardAd ad) {
            if (adViewGroup == null) {
                return;
            }
            if (PrefsUtils.getBoolean2("kmgJSgyY", false)) {
                return;
            }
            if (currentAd != null && currentAd != ad) {
                currentAd.close();
            }
            currentAd = ad;
            bindAd(currentAd);
        }
    };

}
