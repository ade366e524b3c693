/*
 * Shows the outcome of a finished screen recording or screenshot, with a thumbnail, share targets,
 * edit, delete and an ad card. start picks either this full-screen page or a dialog variant and
 * packs the result type and path into extras. initData reads them back, or reads saved state after
 * recreation, fills the views by type and loads the ad. onClick routes taps to the share, edit,
 * preview or delete flows, most of which finish the page. onDestroy uses watchingVideo to decide
 * on a rate prompt and then unregisters the ad listener.
 */
package com.welrolin.screenrecorder.activities;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.welrolin.screenrecorder.ad.AdListener2;
import com.welrolin.screenrecorder.ad.ResultCardAdFactory;
import com.welrolin.screenrecorder.ad.ResultCardAd;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;
import com.welrolin.screenrecorder.srvideoplay.SRVideoPlayer;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.utils.MediaFileProcessor;
import com.welrolin.screenrecorder.utils.FileUtils;
import com.welrolin.screenrecorder.utils.MediaMover;
import com.welrolin.screenrecorder.utils.MediaFileUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.RateHelper;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.utils.VideoBitmapDecoder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.MediaListRefreshEvent;
import unnamed.FilesDeletedEvent;
import unnamed.Analytics;
import unnamed.AppConfig;

public class RecordResultActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Extra and saved-state key for the result type; the same key is used for intents and for
     * onSaveInstanceState, so both restore paths read it identically.
     */
    private static final String EXTRA_RESULT_TYPE = "4L8wCwL7";
    private static final String EXTRA_RESULT_PATH = "XWaHD5iH";

    private View closeButton;
    private View shareOtherButton;
    private View editButton;
    private View deleteButton;
    private TextView titleView;
    private AppCompatImageView thumbnailView;
    private View playButton;
    private View whatsappButton;
    private View youtubeButton;
    private View instagramButton;
    private View facebookButton;
    private FrameLayout adContainer;
    private ProgressDialog progressDialog;
    /**
     * Set only when the video player is opened; while true, onDestroy skips the rate prompt so it
     * does not stack on top of playback.
     */
    private boolean watchingVideo;
    /**
     * 1 means a video result (see isVideoResult); any other value is treated as a screenshot.
     */
    private int resultType = 1;
    private String filePath;
    private boolean deleted;
    /**
     * Reset to false each time the delete dialog opens and set true only from its positive button.
     */
    private boolean deleteConfirmed;
    /**
     * Held while a delete runs so onPermissionNeeded can ask it for a permission result; cleared
     * on completion, failure and destroy.
     */
    private MediaFileProcessor deleteTask;
    /**
     * The ad currently shown through the listener, kept so a newer ad can close it.
     */
    private ResultCardAd currentAd;
    /**
     * Stays null until loadAd runs, and both showAdView and the listener do nothing while it is
     * null.
     */
    private ViewGroup adSlot;
    private final AdListener2<ResultCardAd> adListener = new AdListener2<ResultCardAd>() {
        @Override
        public void onAdReady(ResultCardAd ad) {
            // An ad can become ready before loadAd has set the slot or after the page stopped
            // wanting ads; in both cases it is ignored.
            if (adSlot == null) {
                return;
            }
            if (PrefsUtils.getBoolean2("kmgJSgyY", false)) {
                return;
            }

            // Closes the previous ad only when a different instance arrives, so a repeated
            // notification for the same ad does not close what is about to be shown.
            if (currentAd != null && currentAd != ad) {
                currentAd.close();
            }

            currentAd = ad;
            showAdView(currentAd);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_result;
    }

    /**
     * With key 1, a timer flag set, the "HaveShowShakeToStopRecordActivity" preference false and
     * "ShakeToStopRecord" true, no page opens at all: the timer flag is cleared and the call
     * returns.
     */
    public static void start(Context context, String filePath, int key) {
        if (key == 1
                && ScreenRecorderApp.getInstance().isTimerEnabled()
                && !PrefsUtils.getPreferences(context).getBoolean("HaveShowShakeToStopRecordActivity", false)
                && PrefsUtils.getPreferences(context).getBoolean("ShakeToStopRecord", false)) {
            ScreenRecorderApp.getInstance().setTimerEnabled(false);
            return;
        }

        Intent intent;
        // A remote feature flag chooses between this full-screen page and the dialog activity;
        // both receive the same two extras.
        if (AppConfig.isFeatureEnabled("isFullScreenRecordResult")) {
            intent = new Intent(context, RecordResultActivity.class);
        } else {
            intent = new Intent(context, RecordResultDialogActivity.class);
        }

        intent.putExtra(EXTRA_RESULT_TYPE, key);
        intent.putExtra(EXTRA_RESULT_PATH, filePath);

        // A Service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its current task.
        if (context instanceof Service) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Bumps two independent save counters in the default preferences by one each, using a single
     * editor so both are written together.
     */
    public static void onSaveSucceeded() {
        int tempCount = PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).getInt("saveSucsCount", 0);
        int tempCount2 = PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).getInt("saveSucsCountForRate", 0);
        SharedPreferences.Editor tempEditor = PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).edit();
        tempEditor.putInt("saveSucsCount", tempCount + 1);
        tempEditor.putInt("saveSucsCountForRate", tempCount2 + 1);
        tempEditor.apply();

        // tempCount is the value before the increment, so only the very first save (0 becoming 1)
        // logs the first-record event; the second call reads 1 and logs nothing.
        if (tempCount < 1) {
            Analytics.trackEvent("RecordState", "FirstRecord");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        int resultType = intent.getIntExtra(EXTRA_RESULT_TYPE, -1);
        String filePath = intent.getStringExtra(EXTRA_RESULT_PATH);
        if (resultType == -1 || filePath == null) {
            return;
        }

        finish();

        Intent intent1 = new Intent(RecordResultActivity.this, RecordResultActivity.class);
        intent1.putExtra(EXTRA_RESULT_TYPE, resultType);
        intent1.putExtra(EXTRA_RESULT_PATH, filePath);
        startActivity(intent1);
    }

    @Override
    public void initViews() {
        // Asks the media scanner to index the result file so it shows up in other media apps.
        MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), filePath);

        // The same StorageUtils value turns both the floating window and sound on or off on the
        // application object.
        boolean isOpenFloatWindow = StorageUtils.shouldUseDefault();
        ScreenRecorderApp.getInstance().setShowFloatingWindow(isOpenFloatWindow);
        ScreenRecorderApp.getInstance().setSoundEnabled(isOpenFloatWindow);

        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putLong("preLaunchTime", System.currentTimeMillis()).apply();
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setStatusBarColor(this, -1);
        }

        titleView = (TextView) findViewById(R.id.title_tv);
        closeButton = findViewById(R.id.close_iv);
        shareOtherButton = findViewById(R.id.share_other);
        editButton = findViewById(R.id.edit_iv);
        deleteButton = findViewById(R.id.delete_iv);
        thumbnailView = (AppCompatImageView) findViewById(R.id.video_thumb_nail_iv);
        playButton = findViewById(R.id.play_iv);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        whatsappButton = findViewById(R.id.share_whatsapp);
        youtubeButton = findViewById(R.id.share_youtube);
        instagramButton = findViewById(R.id.share_instagram);
        facebookButton = findViewById(R.id.share_facebook);

        // 设置点击事件
        closeButton.setOnClickListener(this);
        shareOtherButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);

        // After recreation the saved values win over the intent; a missing saved path becomes an
        // empty string, whereas the intent path may be null.
        if (savedInstanceState != null) {
            resultType = savedInstanceState.getInt(EXTRA_RESULT_TYPE, 1);
            filePath = savedInstanceState.getString(EXTRA_RESULT_PATH, "");
        } else {
            resultType = getIntent().getIntExtra(EXTRA_RESULT_TYPE, 1);
            filePath = getIntent().getStringExtra(EXTRA_RESULT_PATH);
        }
        // Stops before filling views or loading an ad if the page is already finishing.
        if (isFinishing()) {
            return;
        }
        if (isVideoResult()) {
            showVideoResult(getApplicationContext(), filePath);
        } else {
            showScreenshotResult(RecordResultActivity.this, filePath);
        }

        loadAd();
    }

    /**
     * Sets up the video layout: play and edit and the video share target are shown, the image-only
     * share target is hidden. The thumbnail is loaded only if the file exists, with
     * VideoBitmapDecoder pulling a frame from the video for Glide.
     */
    public void showVideoResult(Context context, String videoPath) {
        if (titleView == null || thumbnailView == null) {
            return;
        }
        titleView.setText(context.getResources().getString(R.string.video_saved));
        playButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        youtubeButton.setVisibility(View.VISIBLE);
        whatsappButton.setVisibility(View.GONE);
        if (!StorageUtils.fileExists(videoPath)) {
            return;
        }
        Glide.with(context)
                .load(videoPath)
                .asBitmap()
                .centerCrop()
                .decoder(new VideoBitmapDecoder(videoPath, context))
                .placeholder(R.drawable.ic_full_movie)
                .into(thumbnailView);
    }

    /**
     * Mirror of showVideoResult for images: no play overlay, the image share target shown and the
     * video-only one hidden, and Glide decodes the file directly.
     */
    public void showScreenshotResult(Context context, String screenshotPath) {
        if (titleView == null || thumbnailView == null) {
            return;
        }
        titleView.setText(context.getResources().getString(R.string.screenshot_saved));
        playButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        youtubeButton.setVisibility(View.GONE);
        whatsappButton.setVisibility(View.VISIBLE);
        if (!StorageUtils.fileExists(screenshotPath)) {
            return;
        }
        Glide.with(context)
                .load(screenshotPath)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.ic_full_movie)
                .into(thumbnailView);
    }

    private boolean isVideoResult() {
        return resultType == 1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_RESULT_TYPE, resultType);
        outState.putString(EXTRA_RESULT_PATH, filePath);
    }

    /**
     * Checking on every resume catches a file that was deleted or moved while this page was in the
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkFileExists();
    }

    private void checkFileExists() {
        // If the file is gone, the page has nothing to show, so it hands over to MainActivity and
        // closes.
        if (!StorageUtils.fileExists(filePath)) {
            MainActivity.start(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        showRateIfNeeded();

        releaseAd();

        hideProgress();
        deleteTask = null;

        super.onDestroy();

        watchingVideo = false;
    }

    /**
     * Lazily creates one indeterminate, non-cancelable dialog and reuses it, updating only the
     * message; with appendDots the resource text gets "..." added.
     */
    public void showProgress(int textResId, boolean appendDots) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        String text = getString(textResId);
        if (appendDots) {
            text = text + "...";
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showRateIfNeeded() {
        if (watchingVideo) {
            return;
        }

        // Only prompt values 1 and 2 open the rate page, and the value is passed through
        // unchanged.
        final int wantToRate = RateHelper.getRatePrompt(this, false);
        if (wantToRate == 1 ||
                wantToRate == 2) {
            RateActivity.start(this, wantToRate);
        }
    }

    public void shareResult() {
        watchingVideo = false;
        if (isFinishing()) {
            return;
        }
        if (isVideoResult() && filePath != null) {
            ScreenRecorderApp.getInstance().setDrawingEnabled(true);
            Analytics.trackEvent("RecordResultPage", "Share");
            SceneShareActivity.startShare(this, "video/*", filePath);
        } else if (!isVideoResult() && !TextUtils.isEmpty(filePath)) {
            ScreenRecorderApp.getInstance().setDrawingEnabled(true);
            Analytics.trackEvent("ScreenShotResultPage", "Share");
            SceneShareActivity.startShare(this, "image/png", filePath);
        }
    }

    /**
     * Opens the matching editor for the result type and then always finishes this page, even if
     * neither branch ran.
     */
    public void editResult() {
        if (isFinishing()) {
            return;
        }
        if (isVideoResult() && filePath != null) {
            VideoEditActivity.start(this, filePath, false,true);
            Analytics.trackEvent("RecordResultPage", "EditVideo");
        } else if (!isVideoResult() && !TextUtils.isEmpty(filePath)) {
            ImageEditActivity.start(this, filePath);
            Analytics.trackEvent("ScreenShotResultPage", "EditPhoto");
        }
        finish();
    }

    public void confirmDelete() {
        if (isVideoResult()) {
            Analytics.trackEvent("RecordResultPage", "Delete");
        } else {
            Analytics.trackEvent("ScreenShotResultPage", "Delete");
        }

        // Any earlier play intent is cleared so a later onDestroy may still show the rate prompt.
        watchingVideo = false;
        deleted = true;
        deleteConfirmed = false;
        if (isFinishing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(this)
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
                        deleteConfirmed = true;
                        dialog.dismiss();
                        deleteFile();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        // The buttons are coloured after show(), since the AlertDialog creates its buttons only
        // when it is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
    }

    /**
     * Videos open in the player with the file name as title; screenshots open in the gallery at
     * this path. The page then finishes, except when the video branch returns early because the
     * page is already finishing.
     */
    public void watchOrPreview() {
        if (isVideoResult()) {
            Analytics.trackEvent("RecordResultPage", "WatchVideo");
            watchingVideo = true;
            if (isFinishing()) {
                return;
            }
            // The flag passed to the player is true whenever RateHelper.decideRatePrompt returns a
            // value other than 2.
            SRVideoPlayer.startPlay(this, filePath, "", getFileName(filePath), -1, RateHelper.decideRatePrompt(this, false, false) != 2, true);
        } else {
            Analytics.trackEvent("ScreenShotResultPage", "PreviewImg");
            watchingVideo = false;
            GalleryActivity.startWithPath(RecordResultActivity.this, filePath, false, 1, true);
        }
        finish();
    }

    /**
     * Returns the text after the last '/', or an empty string otherwise. "/a/b.mp4" gives "b.mp4".
     * "/x" gives "" because the slash sits at index 0. "a/" gives "" because nothing follows the
     * slash. A path with no slash also gives "".
     */
    private String getFileName(String filePath) {
        String fileName = "";
        if (filePath != null) {
            int lastIndex = filePath.lastIndexOf("/");

            if (lastIndex > 0 && (lastIndex + 1) < filePath.length()) {
                fileName = filePath.substring(lastIndex + 1);
            }
        }
        return fileName;
    }

    /**
     * Deletes the single result file through MediaFileProcessor. onStart shows progress;
     * onPermissionNeeded hides it and asks for access; onComplete posts a refresh event, toasts
     * and finishes; onFailure shows an error dialog that finishes the page when dismissed.
     */
    private void deleteFile() {
        if (isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        List<String> files = new ArrayList<>();
        files.add(filePath);
        // Shared finishing step for a successful delete, skipped if the page is already going
        // away.
        final Runnable afterDelete = new Runnable() {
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
        deleteTask = new MediaFileProcessor(files, new MediaFileProcessor.ProcessCallback() {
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
                // The null check is needed because deleteTask is cleared on completion, failure
                // and destroy, any of which may come first.
                if (deleteTask != null) {
                    deleteTask.requestResult(new MediaMover.PermissionRequest(RecordResultActivity.this),
                            52131);
                }
            }

            @Override
            public void onComplete() {
                // Video deletions post a MediaListRefreshEvent and screenshot deletions post a
                // FilesDeletedEvent, so the lists of each kind can update.
                EventBus.getDefault().post(isVideoResult() ? new MediaListRefreshEvent() : new FilesDeletedEvent());
                deleteTask = null;
                afterDelete.run();
            }

            @Override
            public void onFailure() {
                deleteTask = null;
                if (isFinishing()) {
                    return;
                }
                hideProgress();
                new AlertDialog.Builder(RecordResultActivity.this)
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
        });
        // Starts the delete only after the callback is assigned to deleteTask, so
        // onPermissionNeeded can find it.
        deleteTask.processFiles(true);
    }

    /**
     * A View can have only one parent, so an ad view still attached elsewhere is removed from that
     * parent before being added here. If it already sits in this slot, it is just made visible.
     */
    private void showAdView(ResultCardAd ad) {
        if (adSlot == null) {
            return;
        }
        View adView = ad.getAdView();
        if (adView == null) {
            return;
        }

        ResultCardAdFactory.getInstance().detachAd(ad);

        ViewGroup oldParent = (ViewGroup) adView.getParent();
        if (oldParent != null) {
            if (oldParent == adSlot) {
                if (adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }

                ResultCardAdFactory.getInstance().detachAd(ad);
                return;
            } else {
                oldParent.removeView(adView);
            }
        }

        // The slot is cleared first so it never holds more than the newly added ad view.
        adSlot.removeAllViews();
        adSlot.addView(adView, ad.getLayoutParams());
        if (adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
        }

        ResultCardAdFactory.getInstance().detachAd(ad);
    }

    private void loadAd() {
        if (isFinishing()) {
            return;
        }

        // The same preference flag checked in the listener turns ads off entirely, in which case
        // no listener is registered.
        if (PrefsUtils.getBoolean2("kmgJSgyY", false)) {
            return;
        }

        adSlot = adContainer;

        if (adSlot == null) {
            return;
        }

        // The listener is registered before asking for a cached ad, so an ad that finishes loading
        // later still reaches onAdReady. A ready cached ad is shown at once; otherwise a load is
        // started.
        ResultCardAdFactory.getInstance().addListener(adListener);
        ResultCardAd ad = (ResultCardAd) ResultCardAdFactory.getInstance().getAd();
        if (ad != null && ad.isLoaded()) {
            showAdView(ad);
        } else {
            ResultCardAdFactory.getInstance().load();
        }
    }

    /**
     * The listener is always removed, even if no slot was ever set, so the factory holds no
     * reference to this page after destroy.
     */
    private void releaseAd() {
        ResultCardAdFactory.getInstance().removeListener(adListener);

        if (this.adSlot == null) {
            return;
        }

        this.adSlot.removeAllViews();

        currentAd = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                finish();
                break;
            case R.id.video_thumb_nail_iv:
                watchOrPreview();
                break;
            case R.id.share_other:
                shareResult();
                break;
            case R.id.edit_iv:
                editResult();
                break;
            case R.id.delete_iv:
                confirmDelete();
                break;
            case R.id.share_whatsapp:
                shareToApp("com.whatsapp", "WhatsApp");
                break;

            case R.id.share_youtube:
                shareToApp("com.google.android.youtube", "YouTube");
                break;

            case R.id.share_instagram:
                shareToApp("com.instagram.android", "Instagram");
                break;

            case R.id.share_facebook:
                shareToApp("com.facebook.katana", "Facebook");
                break;
            default:
                break;
        }
    }

    /**
     * Shares the file straight to the given package with a type that matches the result: video/mp4
     * or image/png. If AppUtils.shareFile returns false, a toast names the app as not installed.
     */
    private void shareToApp(String packageName, String appName) {
        Analytics.trackEvent("RecordResultPage", "Share" + appName);
        if (!AppUtils.shareFile(packageName, this, filePath, isVideoResult() ? "video/mp4" : "image/png")) {
            ToastUtils.showToast(getString(R.string.app_not_installed_title, appName));
        }
    }
}
