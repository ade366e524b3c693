/*
 * Edit tab screen that sends taps on its rows to the media picker, the video editor, a more-apps
 * screen or a promoted app, and inherits native-ad display from NativeAdFragment. The compress row
 * is gated by billing: purchased users go straight to the picker, and others get a purchase
 * dialog. A watched ad through UnlockAdController opens the picker either on dismissal or the next
 * time the page is shown. Pro-only views follow the billing state each time the page becomes
 * visible, and an EventBus subscription lets a ValueEvent of 2 open the picker.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.VideoEditorInitHelper;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.GreatAppsActivity;
import com.welrolin.screenrecorder.activities.ProDetailActivity;
import com.welrolin.screenrecorder.ad.OpenWithAdPopup;
import com.welrolin.screenrecorder.ad.OutputListAdProvider;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.iab.UnlockAdController;
import com.welrolin.screenrecorder.iab.UnlockDialogs;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.MiscUtils;
import com.welrolin.videoglitch.picker.PickerActivity;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditFragment extends NativeAdFragment implements DialogInterface.OnCancelListener, View.OnClickListener, UnlockAdController.DismissListener {
    /**
     * Set once per view by pickAdType and read by initViews and openAdApp, so the promoted label,
     * icon and opened app stay matched: 1 is the video downloader, 2 the file manager, and
     * anything else the file transfer app.
     */
    private int adType = 0;
    /**
     * Fixed for the fragment's life, so every UnlockAdController built here gets the same value.
     */
    private final int randomSeed = (int) (Math.random() * 1000000);
    /**
     * Set in onAttach; several methods cast it to Activity, so a non-Activity host makes those
     * calls throw ClassCastException.
     */
    private Context context;
    private View rootView;
    private View editVideoRl;
    private View editPhotoRl;
    private View mergeVideoPhotoRl;
    private View videoCompressRl;
    private View appWallRl;
    private View adRl;
    private ImageView adImage;
    private TextView adText;
    private View promoteContainer;
    private View proIcon;
    private View bottomView;
    private ViewGroup adContainer;
    /**
     * Null until the first watch-ad tap; every use is null-checked.
     */
    private UnlockAdController iabDialog;

    public static EditFragment newInstance() {
        return new EditFragment();
    }

    @Override
    protected OutputListAdProvider createAdManager() {
        return OutputListAdProvider.getEditTab();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new helper is built on every start, and the reference is not kept.
        new VideoEditorInitHelper(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // NativeAdFragment's setup runs first and may already show an ad and call refreshAdView;
        // adContainer is still null then, so binding waits for initViews.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_edit, container, false);
        // greenrobot EventBus throws if one subscriber registers twice, so the check is needed;
        // onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        initData();
    }

    private void initData() {

    }

    private void initViews() {
        editVideoRl = rootView.findViewById(R.id.edit_video_rl);
        editPhotoRl = rootView.findViewById(R.id.edit_photo_rl);
        mergeVideoPhotoRl = rootView.findViewById(R.id.merge_video_photo_rl);
        videoCompressRl = rootView.findViewById(R.id.video_compress_rl);
        appWallRl = rootView.findViewById(R.id.app_wall_rl);
        proIcon = rootView.findViewById(R.id.pro_iv);
        adRl = rootView.findViewById(R.id.ad_rl);
        adImage = (ImageView) rootView.findViewById(R.id.ad_iv);
        adText = (TextView) rootView.findViewById(R.id.ad_text);

        promoteContainer = rootView.findViewById(R.id.promote_container_ll);

        // bottomView is looked up only when live mode is on; otherwise it stays null and the
        // layout's own visibility applies.
        if (ScreenRecorderApp.getInstance().isLiveEnabled()) {
            bottomView = rootView.findViewById(R.id.bottom_view);
            bottomView.setVisibility(View.VISIBLE);
        }
        editVideoRl.setOnClickListener(this);
        editPhotoRl.setOnClickListener(this);
        mergeVideoPhotoRl.setOnClickListener(this);
        adRl.setOnClickListener(this);
        videoCompressRl.setOnClickListener(this);
        appWallRl.setOnClickListener(this);

        // Example: pickAdType returns 2, so the row shows the file manager text and icon, and a
        // later tap calls showFileManagerAd.
        adType = pickAdType();
        if (adType == 1) {
            adText.setText(R.string.fast_video_download);
            adImage.setImageResource(R.drawable.ic_video_download);
        } else if (adType == 2) {
            adText.setText(R.string.fm3);
            adImage.setImageResource(R.drawable.ic_file_manager);
        } else {
            adText.setText(R.string.file_transfer);
            adImage.setImageResource(R.drawable.ic_file_transfer);
        }

        updateProVisibility(BillingManager.getInstance().getState().isPurchased());

        // Looked up last, so the refreshAdView call below is the first that can bind the ad holder
        // into it.
        adContainer = (ViewGroup) rootView.findViewById(R.id.ad_container);
        refreshAdView();
    }

    /**
     * Called at setup, on each visible and after an ad is watched, so the badge tracks purchases
     * made meanwhile.
     */
    private void updateProVisibility(boolean isProOn) {
        if (isProOn) {
            promoteContainer.setVisibility(View.GONE);
            proIcon.setVisibility(View.GONE);
        } else {
            promoteContainer.setVisibility(View.VISIBLE);
            proIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set only by markPendingReload, 100 ms after onAdWatched; besides onSupportVisible, hiding
     * the fragment and onDismissed also clear it.
     */
    private boolean pendingReload;
    /**
     * Kept as one instance so onDismissed can remove exactly the callback that onAdWatched posted.
     */
    private final Runnable markPendingReloadRunnable = this::markPendingReload;

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        updateProVisibility(BillingManager.getInstance().getState().isPurchased());
        // A completed ad watch queues the picker to open the next time the page is shown. The flag is cleared
        // whether or not the picker opens.
        if (pendingReload) {
            openPicker();
        }
        pendingReload = false;
        // Storage permission is requested on every visible, not only the first.
        Analytics.trackPageView("VideoEditPage");
        AppUtils.requestStoragePermission(getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to hidden clears the queued open; becoming shown leaves it for
        // onSupportVisible.
        if (!hidden) return;
        pendingReload = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (iabDialog != null) {
            iabDialog.onHostResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (iabDialog != null) {
            iabDialog.onHostPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView; the controller is torn down too, so a tap after
        // view recreation builds a fresh one.
        EventBus.getDefault().unregister(this);

        if (iabDialog != null) {
            iabDialog.destroy();
            iabDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompressEvent(ValueEvent event) {
        // Only value 2 opens the picker; other values are ignored.
        if (event.getValue() == 2) {
            openPicker();
        }
    }

    @Override
    public void onClick(View v) {
        // Resolved once per tap and used only by the VIP checks.
        Activity activity = MainActivity.getActivityFromView(v);
        switch (v.getId()) {
            case R.id.join_in_pro_tv: {
                Analytics.trackEvent("ProWindowCompress", "JoinPro");
                ProDetailActivity.start(context, 2);
                break;
            }
            case R.id.watch_ad_ll: {
                showWatchAdDialog();
                break;
            }
            case R.id.video_compress_rl: {
                // Checks run in order: VIP popup, pending editor result, purchase state, and a
                // true result ends the tap. For example, with no popup, no pending result and no
                // purchase, the purchase dialog opens with this fragment passed in.
                if (MainActivity.popupVipDialog(activity)) {
                    return;
                }
                Analytics.trackEvent("VideoEditPage", "VideoCompress");
                if (VideoEditorInitHelper.openPendingResult(getContext())) {
                    return;
                }
                if (BillingManager.getInstance().getState().isPurchased()) {
                    openPicker();
                } else {
                    UnlockDialogs.showPurchaseDialog((Activity) context, null, this);
                }
                break;
            }
            case R.id.ad_rl: {
                openAdApp();
                break;
            }
            case R.id.edit_video_rl: {
                Analytics.trackEvent("VideoEditPage", "EditVideo");
                // If a pending editor result is opened instead, the editor is not launched.
                if (VideoEditorInitHelper.openPendingResult(getContext())) {
                    return;
                }

                openEditVideo();
                break;
            }
            case R.id.edit_photo_rl: {
                openEditPhoto();
                break;
            }
            case R.id.merge_video_photo_rl: {
                // Same VIP and pending checks as the compress row, but this row ends in the video
                // editor rather than the picker or the purchase dialog.
                if (MainActivity.popupVipDialog(activity)) {
                    return;
                }
                Analytics.trackEvent("VideoEditPage", "MergeVideoAndPhoto");
                if (VideoEditorInitHelper.openPendingResult(getContext())) {
                    return;
                }

                openEditVideo();
                break;
            }
            case R.id.app_wall_rl: {
                Analytics.trackEvent("VideoEditPage", "MoreApps");
                GreatAppsActivity.start(context);
                break;
            }
            default:
                break;
        }
    }

    private void showWatchAdDialog() {
        // The controller is built once and reused across taps. onCancel and onDestroyView destroy
        // it and set it to null, so the next tap builds a new one.
        if (iabDialog == null) {
            // onAdWatched is the reward callback.
            iabDialog = new UnlockAdController((Activity) context, this::onAdWatched, randomSeed);
        }
        iabDialog.setPlacement("VideoEditPage");
        // Placement and dismiss listener are applied on every tap, including when the controller
        // is reused.
        iabDialog.onFocusChanged(true);
        iabDialog.setDismissListener(this);
        Analytics.trackEvent("ProWindowCompress", "WatchAd");
    }

    private void onAdWatched() {
        // The reward may arrive after detach or while the activity finishes; then nothing is
        // touched.
        if (!isAlive()) {
            return;
        }
        updateProVisibility(BillingManager.getInstance().getState().isPurchased());
        // The flag is set 100 ms later on the pro icon's handler; if onDismissed runs first, it
        // removes this callback.
        proIcon.postDelayed(markPendingReloadRunnable, 100);
    }

    private void markPendingReload() {
        if (!isAlive()) {
            return;
        }
        pendingReload = true;
    }


    @Override
    public void onDismissed() {
        if (!isAlive()) {
            return;
        }

        // Cancels a queued markPendingReload, opens the picker now and clears the flag, so one
        // dismissal after a watch opens the picker once, not again on the next visible. No check
        // is made that onAdWatched ran.
        proIcon.removeCallbacks(markPendingReloadRunnable);
        openPicker();
        pendingReload = false;
    }

    private void openPicker() {
        // Same activity and first extra as openEditVideo; only the boolean extra differs (false
        // here, true there).
        Intent intent = new Intent(context, PickerActivity.class);
        intent.putExtra("YilIilI", 1);
        intent.putExtra("x3saYvD2", false);
        startActivity(intent);
    }

    private void openAdApp() {
        // Each branch passes the package of the app it promotes, following the same mapping as
        // initViews.
        if (adType == 1) {
            OpenWithAdPopup.showVideoDownloadAd((Activity) context, "VideoEditPage", "all.video.downloader.allvideodownloader");
        } else if (adType == 2) {
            OpenWithAdPopup.showFileManagerAd((Activity) context, "VideoEditPage", "files.fileexplorer.filemanager");
        } else {
            OpenWithAdPopup.showTransferAd((Activity) context, "VideoEditPage", "sharefiles.sharemusic.shareapps.filetransfer");
        }
    }

    /**
     * Returns 0 when the feature flag is off; otherwise the result depends on which of the three
     * packages MiscUtils reports. nextInt(9) yields 0..8, so % 2 == 0 holds for 5 of 9 draws.
     * Traces: all three give 0; transfer alone gives 1 or 2; transfer with download gives 2 on
     * both branches; file manager with download gives 0 on both; download alone gives 0 or 2.
     */
    private int pickAdType() {
        if (!AppConfig.isFeatureEnabled("ShowAdRandomly")) {
            return 0;
        }
        boolean transfer = MiscUtils.isPackageEnabled((Activity) context, "sharefiles.sharemusic.shareapps.filetransfer");
        boolean download = MiscUtils.isPackageEnabled((Activity) context, "all.video.downloader.allvideodownloader");
        boolean fileManager = MiscUtils.isPackageEnabled((Activity) context, "files.fileexplorer.filemanager");

        if (transfer || download || fileManager) {
            if (transfer && download && fileManager) {
                return 0;
            } else if (transfer) {
                if ((new Random().nextInt(9) % 2) == 0) {
                    return download ? 2 : 1;
                } else {
                    return fileManager ? 1 : 2;
                }
            } else if (fileManager) {
                if ((new Random().nextInt(9) % 2) == 0) {
                    return 0;
                } else {
                    return download ? 0 : 1;
                }
            } else {
                if ((new Random().nextInt(9) % 2) == 0) {
                    return 0;
                } else {
                    return 2;
                }
            }
        }
        // No package reported: each remainder comes from three of the nine draws, e.g. 7 % 3 = 1
        // promotes the video downloader.
        int random = new Random().nextInt(9);
        random = random % 3;
        if (random == 0) {
            return 0;
        } else if (random == 1) {
            return 1;
        } else if (random == 2) {
            return 2;
        }
        return 0;
    }

    private void openEditPhoto() {
        Analytics.trackEvent("VideoEditPage", "EditPhoto");
        Intent intent = new Intent(context, PickerActivity.class);
        // Uses 2 for the first extra and leaves out the boolean extra that the video paths set.
        intent.putExtra("YilIilI", 2);
        startActivity(intent);
    }

    private void openEditVideo() {
        Intent intent = new Intent(context, PickerActivity.class);
        intent.putExtra("YilIilI", 1);
        intent.putExtra("x3saYvD2", true);
        startActivity(intent);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (iabDialog != null) {
            iabDialog.destroy();
            iabDialog = null;
        }
    }

    @Override
    protected void refreshAdView() {
        // adContainer is null until initViews finds it, so earlier calls from NativeAdFragment are
        // skipped.
        if (adContainer != null) {
            bindHolder(adContainer, getAdViewHolder());
        }
    }
}
