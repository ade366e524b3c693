/*
 * Shows a media wall where the user browses videos and images by tab and by folder, and passes
 * picked items on to import or long-press preview fragments that are pushed onto the activity's
 * back stack. It is the view half of an MVP pair: the presenter handles loading, applying and
 * cancelling, and calls back through the VideoImportView methods to update views owned by the host
 * activity and to show or close a progress dialog and a confirm dialog. Setup runs in a fixed
 * order: onViewCreated restores the tab and the folder, then checks storage permissions, and the
 * pager adapter is attached only once access is held. Media chosen in a system picker comes back
 * through onActivityResult and goes to the presenter's loadVideoInfo.
 */
package com.jalralin.appwall.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.jalralin.appwall.AppWallCallback;
import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.appwall.ItemSelectListener;
import com.jalralin.appwall.ThumbnailLoader;
import com.jalralin.appwall.WallSizes;
import com.jalralin.appwall.adapter.WallPagerAdapter;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.FragmentAnimationUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.widget.FloatingActionButton;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.AllowStorageAccessFragment;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.fragment.common.DialogCallback;
import com.jalralin.instashot.fragment.common.FragmentCallback;
import com.jalralin.instashot.fragment.image.ImagePressFragment;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.fragment.video.VideoPressFragment;
import com.jalralin.instashot.widget.MyRecyclerView;
import com.jalralin.instashot.widget.NoScrollViewPager;
import com.jalralin.instashot.widget.VideoEditLayoutView;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.jalralin.utils.EventBusHelper;
import com.jalralin.utils.IntentUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ToastUtils;
import com.jalralin.utils.ViewUtils;
import com.google.android.material.tabs.TabLayout;
import com.zenvafen.filepicker.entity.MediaItem;
import com.welrolin.screenrecorder.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import unnamed.Analytics;
import unnamed.FragmentHelper;
import unnamed.FragmentVisibility;
import unnamed.PermissionEvents;
import rx.functions.Action1;
import unnamed.RxViews;
import unnamed.VideoImportView;
import unnamed.VideoSelectionPresenter;

/**
 * The presenter, the folder-list callbacks, the item listeners, the thumbnail loader, the dialogs
 * and the tab layout all call back into this one instance.
 */
public class VideoSelectionFragment extends BaseMvpFragment<VideoImportView, VideoSelectionPresenter>
        implements View.OnClickListener, AppWallCallback, ItemSelectListener, ThumbnailLoader,
        DialogCallback, FragmentCallback, TabLayout.OnTabSelectedListener,
        VideoImportView {

    @BindView(R.id.wallTabLayout)
    TabLayout mWallTabLayout;

    @BindView(R.id.arrowImageView)
    ImageView mArrowImageView;

    /**
     * setLoadingVisible switches this pager's swiping on and off.
     */
    @BindView(R.id.wallViewPager)
    NoScrollViewPager mWallViewPager;

    @BindView(R.id.directoryListView)
    MyRecyclerView mDirectoryListView;

    /**
     * Its expand listener rotates the arrow, and onBackPressed hides it before doing anything
     * else.
     */
    @BindView(R.id.directoryLayout)
    DirectoryListLayout mDirectoryLayout;

    @BindView(R.id.directoryTextView)
    AppCompatTextView mDirectoryTextView;

    @BindView(R.id.moreWallImageView)
    AppCompatImageView mMoreWallImageView;

    @BindView(R.id.wallBackImageView)
    AppCompatImageView mWallBackImageView;

    /**
     * Hidden when the wall is built and whenever an import or press-preview screen is opened.
     */
    @BindView(R.id.longPressPreviewTextView)
    TextView mPressPreviewTextView;

    @BindView(R.id.selectDirectoryLayout)
    RelativeLayout mSelectDirectoryLayout;

    @BindView(R.id.applySelectVideo)
    FloatingActionButton mApplySelectVideoButton;

    private final String tag = "VideoSelectionFragment";
    /**
     * The folder the wall currently shows. It comes from saved state or from the presenter's saved
     * folder path, onPathChanged replaces it, and onSaveInstanceState stores it.
     */
    private String preferredDirectory;
    /**
     * Both permissions are checked together, and the wall is built only when both are held.
     */
    private final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Comes from saved state, or else from the last wall type kept in AppPreferences, which
     * onTabSelected updates on every tab change.
     */
    private int wallType; // the pager position to select when the wall is set up
    /**
     * Set the first time the allow-storage dialog is requested, so that getAllowStorageDialog
     * shows it at most once for each instance of this fragment.
     */
    private boolean allowFragmentRequested;

    // Views of the host activity.
    private ItemView itemView;
    private TextView durationTextView;
    private TimelineSeekBar timelineSeekBar;
    private VideoEditLayoutView editLayout;
    /**
     * Cached progress dialog. It is null after recreation, and getPreExamineFragment then looks
     * the dialog up by class.
     */
    private PreExamineFragment preExamineFragment;

    /**
     * Turns the arrow from 0 to 180 degrees over 100 ms when the folder list opens. The collapse
     * animation continues from 180 to 360, so one full open and close leaves the arrow where it
     * started.
     */
    private Runnable arrowExpandRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator.ofFloat(mArrowImageView, View.ROTATION, 0.0f, 180.0f)
                    .setDuration(100)
                    .start();
        }
    };

    private Runnable arrowCollapseRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator.ofFloat(mArrowImageView, View.ROTATION, 180.0f, 360.0f)
                    .setDuration(100)
                    .start();
        }
    };

    @Override
    protected VideoSelectionPresenter createPresenter(@NonNull VideoImportView view) {
        return new VideoSelectionPresenter(view);
    }

    /**
     * The order matters here. Dialogs left from an earlier instance are closed first, and state is
     * restored before the permission check so that setupWallPager can select the restored tab.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Closes a progress dialog that can outlive the previous instance after recreation.
        finishPreExamineFragment("onViewCreated");
        dismissAllowStorageDialog();

        // These lookups search the host activity's layout and may return null. That is why each
        // setter used by the presenter checks the view before using it.
        itemView = activity.findViewById(R.id.item_view);
        editLayout = activity.findViewById(R.id.edit_layout);
        durationTextView = activity.findViewById(R.id.total_clips_duration);
        timelineSeekBar = activity.findViewById(R.id.timeline_seekBar);

        // Saved state wins, and on a fresh start the last tab stored in AppPreferences is used.
        wallType = getWallType(savedInstanceState);
        preferredDirectory = getPreferredDirectory(savedInstanceState);

        eventHelper = EventBusHelper.getInstance();

        // onTabSelected logs each tab that is shown and stores it as the last wall type.
        mWallTabLayout.addOnTabSelectedListener(this);
        mWallTabLayout.setupWithViewPager(mWallViewPager);

        mWallBackImageView.setOnClickListener(this);
        mSelectDirectoryLayout.setOnClickListener(this);
        mApplySelectVideoButton.setOnClickListener(this);

        // Caps the folder name at the wall's content width, so a long name is cut off at that
        // width instead of growing past it.
        int widthB = WallSizes.getContentWidth(context);
        mDirectoryTextView.setMaxWidth(widthB);
        // A 6 dp black shadow with no offset surrounds the hint text evenly on every side.
        mPressPreviewTextView.setShadowLayer(MediaUtils.dpToPx(context, 6),
                0, 0, 0xFF000000);

        mDirectoryLayout.setOnExpandListener((view1, expanded) -> onExpandChanged(view1, expanded));

        // Builds the wall right away, or asks for access and leaves the build to
        // onPermissionsGranted.
        checkStoragePermissions();

        // throttleFirst keeps only the first click in each second, so a double tap opens one
        // system picker instead of two.
        RxViews.clicks(mMoreWallImageView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleMoreClick((Void) o);
                    }

                    public void handleMoreClick(Void unused) {
                        openPickerForTab(mWallTabLayout.getSelectedTabPosition());
                    }
                });

        // Setup initial directory name
        mDirectoryTextView.setText(presenter.getDisplayName(preferredDirectory));
    }

    private void onExpandChanged(View triggerView, boolean expanded) {
        if (expanded) {
            arrowExpandRunnable.run();
        } else {
            arrowCollapseRunnable.run();
        }
    }

    /**
     * Closes an allow-storage dialog left from before recreation. Any exception while closing it
     * is logged and ignored, so view setup carries on.
     */
    private void dismissAllowStorageDialog() {
        Fragment allowStorageDialog = FragmentHelper.findFragment(activity, AllowStorageAccessFragment.class);
        try {
            if (allowStorageDialog instanceof AllowStorageAccessFragment) {
                ((AllowStorageAccessFragment) allowStorageDialog).dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "finishAllowStorageAccessFragment occur exception", e);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in getPreferredDirectory and getWallType.
        outState.putString("mPreferredDirectory", preferredDirectory);
        // Saves the tab selected now, not the initial wallType, so a tab change survives rotation.
        outState.putInt("mCurrentAppWallType", mWallTabLayout.getSelectedTabPosition());
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the screen comes back, any progress dialog is closed and a leftover long-press
        // preview is popped.
        finishPreExamineFragment("onResume");
        restorePressFragments();
    }

    /**
     * Runs only once storage access is held. It attaches a new WallPagerAdapter on the child
     * fragment manager and then selects the restored tab.
     */
    private void setupWallPager() {
        mWallViewPager.setAdapter(new WallPagerAdapter(context, getChildFragmentManager()));
        // Selection has to come after setAdapter, because the tab layout linked in onViewCreated
        // has no tabs until it sees an adapter.
        selectTab(wallType);

        ViewUtils.setViewVisible(mPressPreviewTextView, false);
    }

    /**
     * The annotation ties this method to request code 1001, the same code used in
     * requestStoragePermissions and checked in onPermissionsGranted.
     */
    @AfterPermissionGranted(1001)
    private void checkStoragePermissions() {
        if (EasyPermissions.hasPermissions(context, storagePermissions)) {
            setupWallPager();
        } else {
            // The system prompt does not appear right away. It follows when the user accepts or
            // closes the explanatory dialog.
            requestStoragePermissions(storagePermissions);

            Logger.info(tag, "No read and write storage permissions");
        }
    }

    /**
     * Whether the user taps allow or close, the system request goes out with code 1001. If
     * getAllowStorageDialog returns null because the dialog is already visible or was requested
     * before, no request is made here.
     */
    private void requestStoragePermissions(@NonNull final String[] permissions) {
        AllowStorageAccessFragment allowStorageFragment = getAllowStorageDialog();
        if (allowStorageFragment != null) {
            allowStorageFragment.setListener(new AllowStorageAccessFragment.StorageAccessListener() {
                @Override
                public void onAllow() {
                    requestPermissions(permissions, 1001);
                }

                @Override
                public void onClose() {
                    requestPermissions(permissions, 1001);
                }
            });
        }
    }

    /**
     * Returns null when the dialog is already visible or this instance has already requested it.
     * Otherwise it marks the dialog as requested and shows it through
     * FragmentHelper.showAuxDialog, so callers must treat null as "nothing new shown".
     */
    private AllowStorageAccessFragment getAllowStorageDialog() {
        if (FragmentVisibility.isFragmentShown(activity, AllowStorageAccessFragment.class)) {
            return null;
        }

        if (allowFragmentRequested) {
            return null;
        }

        allowFragmentRequested = true;

        return FragmentHelper.showAuxDialog(activity);
    }

    /**
     * The saved folder comes first. The presenter's saved folder path is the fallback both when
     * there is no state and when the key is missing.
     */
    private String getPreferredDirectory(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getString("mPreferredDirectory", presenter.getSavedFolderPath());
        }
        return presenter.getSavedFolderPath();
    }

    /**
     * With saved state, a missing key gives tab 0. Without saved state, the stored last wall type
     * is used.
     */
    private int getWallType(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getInt("mCurrentAppWallType", 0);
        }
        return AppPreferences.getLastWallType(context);
    }

    /**
     * Prefers the instance kept by createPreExamineFragment. When that field is null, for example
     * after recreation, the dialog is looked up by class in the activity.
     */
    private PreExamineFragment getPreExamineFragment() {
        if (preExamineFragment != null) {
            Logger.info(tag, "mPreExamineFragment=" + preExamineFragment);
            return preExamineFragment;
        }
        return (PreExamineFragment) FragmentHelper.findFragment(activity, PreExamineFragment.class);
    }

    /**
     * The player position the caller passed in through arguments, which is handed on to the import
     * and preview fragments. It is 0 when there are no arguments or no such key.
     */
    private long getPlayerPosition() {
        if (getArguments() != null) {
            return getArguments().getLong("Key.Player.Current.Position", 0L);
        }
        return 0;
    }

    private void openPickerForTab(int position) {
        switch (position) {
            case 0:
                IntentUtils.startGalleryIntent(this, "video/*", 7);
                break;
            case 1:
                IntentUtils.startGalleryIntent(this, "image/*", 5);
                break;
            case 2:
                IntentUtils.startGalleryIntent(this, "*/*", 5);
                break;
        }
    }

    ////////////////////////////////////////////////
    ////////////////// Callbacks ///////////////////
    ////////////////////////////////////////////////

    @Override
    public void onClick(View view) {
        // Back cancels through the presenter, the folder row opens or closes the folder list, and
        // the apply button asks the presenter to apply the selection.
        switch (view.getId()) {
            case R.id.moreWallImageView:
                openPickerForTab(mWallTabLayout.getSelectedTabPosition());
                break;
            case R.id.wallBackImageView:
                presenter.onCancel();
                break;
            case R.id.selectDirectoryLayout:
                mDirectoryLayout.toggle();
                break;
            case R.id.applySelectVideo:
                presenter.onApply();
                break;
        }
    }

    @Override
    public void onDialogResult(int code, Bundle data) {
        // 4115 is the request code that showConfirmExamineFragment sets on the confirm dialog. A
        // matching result calls onForceApply, and every other code is ignored.
        if (code == 4115) {
            presenter.onForceApply();
        }
    }

    @Override
    public void onDialogResult(int code) {
        // Same handling for the callback that carries no data.
        if (code == 4115) {
            presenter.onForceApply();
        }
    }

    /**
     * Does nothing if the tab is already selected. Otherwise it moves the indicator and selects
     * the tab, which fires onTabSelected. An index that has no tab leaves the selection as it is.
     */
    public void selectTab(int wallType) {
        if (mWallTabLayout.getSelectedTabPosition() != wallType) {
            mWallTabLayout.setScrollPosition(wallType, 0.0f, true);
            TabLayout.Tab tab = mWallTabLayout.getTabAt(wallType);
            if (tab != null) {
                tab.select();
            }
        }
    }

    @Override
    public void refreshItemView() {
        // The host item view may not exist, so the redraw is skipped when it is null.
        if (itemView != null) {
            itemView.invalidate();
        }
    }

    @Override
    public void setDurationText(String text) {
        if (durationTextView != null) {
            durationTextView.setText(text);
        }
    }

    @Override
    public void setProgress(int clipIndex, long progress) {
        if (timelineSeekBar != null) {
            timelineSeekBar.setProgress(clipIndex, progress);
        }
    }

    @Override
    public void updateEditLayout(int fillMode, int transitionIndex) {
        if (editLayout != null) {
            editLayout.updateLayout(fillMode, transitionIndex);
        }
    }

    @Override
    public void showLoadingProgress(int current, int max) {
        // With current 2 and max 5, the message is the loading string followed by "(2/5)". When no
        // dialog is found, the update is dropped.
        PreExamineFragment preExamineFragment = getPreExamineFragment();
        if (preExamineFragment != null) {
            preExamineFragment.setMessage(String.format("%s(%d/%d)",
                    context.getString(com.jalralin.instashot.R.string.loading), current, max));
        }
    }

    @Override
    public void showPreExamineFragment(boolean show) {
        PreExamineFragment preExamine = getPreExamineFragment();
        Logger.info(tag, "showPreExamineFragment, fragment=" + preExamine + ", isShow=" + show);

        // A dialog is created only when showing is asked for and none exists. A hide request, or a
        // show request while a dialog already exists, goes to finishPreExamineFragment.
        if (show && preExamine == null) {
            createPreExamineFragment();

            Logger.info(tag, "showAllowingStateLoss");
        } else {
            finishPreExamineFragment("show");
        }
    }

    /**
     * Shown through the activity's fragment manager rather than the child manager, so the
     * activity-level lookup in getPreExamineFragment can find it again. Failures are logged and
     * swallowed.
     */
    private void createPreExamineFragment() {
        try {
            preExamineFragment = (PreExamineFragment) DialogFragment
                    .instantiate(context, PreExamineFragment.class.getName());
            preExamineFragment.show(activity.getSupportFragmentManager(), PreExamineFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "newPreExamineFragment occur exception", e);
        }
    }

    /**
     * Returns true only when a dialog was found and closing it did not throw.
     * dismissAllowingStateLoss lets this run from lifecycle callbacks even after state has been
     * saved.
     */
    public boolean finishPreExamineFragment(String showTag) {
        PreExamineFragment fragment = getPreExamineFragment();
        Logger.info(tag, "finishPreExamineFragment, tag=" + showTag + ", fragment=" + fragment);

        if (fragment != null) {
            try {
                // The cache is cleared before dismissing, so the next show request creates a fresh
                // dialog.
                preExamineFragment = null;
                fragment.dismissAllowingStateLoss();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(tag, "finishPreExamineFragment occur exception", e);
            }
        }
        return false;
    }

    @Override
    public void showConfirmExamineFragment(int count) {
        // Only one confirm dialog is allowed at a time. The count travels in the arguments, and
        // the target code routes the result back to onDialogResult.
        if (FragmentVisibility.isFragmentShown(activity, ExamineConfirmFragment.class)) {
            return;
        }

        try {
            Bundle args = BundleBuilder.create()
                    .putInt("Key.Examine.Failed.Count", count)
                    .getBundle();
            ExamineConfirmFragment fragment = (ExamineConfirmFragment) Fragment
                    .instantiate(context, ExamineConfirmFragment.class.getName(), args);
            fragment.setTargetFragment(this, 4115);
            fragment.show(activity.getSupportFragmentManager(), ExamineConfirmFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "showConfirmExamineFragment occur exception", e);
        }
    }

    @Override
    public void setApplyButtonColors(int normalColor, int pressedColor) {
        mApplySelectVideoButton.setColorNormal(normalColor);
        mApplySelectVideoButton.setColorPressed(pressedColor);
    }

    /**
     * Handles the picked media.
     */
    @Override
    public void onMediaPicked(Uri selectUri, int clipIndex, boolean forceImport) {
        // Ignored while an import or press-preview screen is open, so repeated picks cannot stack
        // up import screens.
        if (FragmentVisibility.isFragmentShown(activity, VideoImportFragment.class) ||
                FragmentVisibility.isFragmentShown(activity, VideoPressFragment.class)) {
            Logger.info(tag, "showVideoImportFragment, Blocking-in import or Press preview UI");
            return;
        }
        try {
            // The presenter's player is released before VideoImportFragment is added over the
            // wall.
            presenter.releasePlayer();

            Bundle bundle = BundleBuilder.create()
                    .putParcelable("Key.Selected.Uri", selectUri)
                    .putInt("Key.Current.Clip.Index", clipIndex)
                    .putInt("Key.Import.Theme", com.jalralin.instashot.R.style.PreCutLightStyle)
                    .putBoolean("Key.Force.Import.Clip", forceImport)
                    .putBoolean("Key.From.Selection.Fragment", true)
                    .putLong("Key.Player.Current.Position", getPlayerPosition())
                    .getBundle();

            mPressPreviewTextView.setVisibility(View.GONE);
            Fragment fragment = Fragment.instantiate(context, VideoImportFragment.class.getName(), bundle);
            // The screen is added to the full-screen container on the back stack, so back or
            // finishVideoSelection returns to the wall. commitAllowingStateLoss lets this run even
            // after state was saved.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.full_screen_fragment_container, fragment, VideoImportFragment.class.getName())
                    .addToBackStack(VideoImportFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finishVideoSelection() {
        try {
            // Without an activity there is nothing to pop. Otherwise the activity's top back-stack
            // entry is removed.
            FragmentManager manager = getActivity() != null ? getActivity().getSupportFragmentManager() : null;
            if (manager != null) {
                manager.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "finishVideoSelectionFragment occur exception", e);
        }
    }

    /**
     * The toast text used when a picker returns no data: code 7 gives the video hint, 5 and 13
     * give the image hint, and any other code gives an empty string.
     */
    private String getOpenFailedHint(int requestCode) {
        switch (requestCode) {
            case 7:
                return context.getResources().getString(com.jalralin.instashot.R.string.open_video_failed_hint);
            case 5:
            case 13:
                return context.getResources().getString(com.jalralin.instashot.R.string.open_image_failed_hint);
            default:
                return "";
        }
    }

    ////////////////////////////////////////////////
    ////// pub.devrel.easypermissions ///////
    ////////////////////////////////////////////////
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 1001) {
            // Builds the wall only for the storage request code.
            setupWallPager();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // When a permission is permanently denied, the system will not prompt again.
        // FragmentHelper.showFirstDialog is shown either after the explanatory dialog closes or
        // right away if that dialog cannot be shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AllowStorageAccessFragment allowStorageDialog = getAllowStorageDialog();
            if (allowStorageDialog != null) {
                allowStorageDialog.setListener(new AllowStorageAccessFragment.StorageAccessListener() {
                    @Override
                    public void onAllow() {
                        FragmentHelper.showFirstDialog(activity);
                    }

                    @Override
                    public void onClose() {
                        FragmentHelper.showFirstDialog(activity);
                    }
                });
            } else {
                FragmentHelper.showFirstDialog(activity);
            }

            // Permanent and ordinary denials are logged as separate events.
            PermissionEvents.logPermissionsPermanentlyDenied(perms);
        } else {
            PermissionEvents.logPermissionsDenied(perms);
        }

        Logger.info(tag, "onPermissionsDenied");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.info(tag, "onActivityResult: resultCode=" + resultCode);

        // Checks run in order: no activity, a request code other than 5, 7 or 13, a result that is
        // not OK, and finally missing data. Each one stops processing, and only missing data shows
        // a toast.
        if (getActivity() == null) {
            Logger.info(tag, "onActivityResult failed: activity == null");
            return;
        }

        if (requestCode != 5 &&
                requestCode != 7 &&
                requestCode != 13) {
            Logger.info(tag, "onActivityResult failed, requestCode=" + requestCode);
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            Logger.info(tag, "onActivityResult failed: resultCode != Activity.RESULT_OK");
            return;
        }
        if (data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                // grant read permission on the picked uri
                getActivity().grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
                // If granting throws, the uri is passed through MediaUtils.resolvePhotosUri, and a
                // null result means nothing is loaded.
                uri = MediaUtils.resolvePhotosUri(uri);
            }

            if (uri != null) {
                presenter.loadVideoInfo(uri);
            }
        } else {
            ToastUtils.showToastDuration(context, getOpenFailedHint(requestCode), Toast.LENGTH_SHORT);

            Logger.info(tag, "onActivityResult failed: data == null");
        }
    }

    /**
     * Logs which wall is shown: tab 0 as the video wall, tab 1 as the image wall, tab 2 as the
     * all-media wall.
     */
    private void logWallTab(int position) {
        switch (position) {
            case 0:
                Analytics.logWallShown(activity, "VideoWallFragment");
                break;
            case 1:
                Analytics.logWallShown(activity, "ImageWallFragment");
                break;
            case 2:
                Analytics.logWallShown(activity, "AllWallFragment");
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.info(tag, "onTabSelected=" + tab.getPosition());

        logWallTab(tab.getPosition());
        // Stores every selected tab, so a fresh start without saved state reopens it through
        // getWallType.
        AppPreferences.setLastWallType(context, tab.getPosition());
    }

    @Override
    public void onItemSelected(MediaItem data) {
        // Taps are dropped while an import screen is open. Otherwise the presenter decides what to
        // do with the item.
        if (FragmentVisibility.isFragmentShown(activity, VideoImportFragment.class)) {
            Logger.info(tag, "Import is already open, no longer processing subsequent events");
            return;
        }
        presenter.onMediaSelected(data);
    }

    @Override
    public void onFileSelected(MediaItem data) {
        try {
            // Releases the player, then opens VideoPressFragment for the file path, turned into a
            // uri, with the player position, as a full-screen screen on the back stack.
            presenter.releasePlayer();

            Uri uriVideoPath = MediaUtils.fileToUri(data.getPath());
            Bundle bundle = BundleBuilder.create()
                    .putParcelable("Key.Selected.Uri", uriVideoPath)
                    .putLong("Key.Player.Current.Position", getPlayerPosition())
                    .getBundle();

            Fragment fragment = Fragment.instantiate(context, VideoPressFragment.class.getName(), bundle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.full_screen_fragment_container, fragment, VideoPressFragment.class.getName())
                    .addToBackStack(VideoPressFragment.class.getName())
                    .commitAllowingStateLoss();

            ViewUtils.setViewVisible(mPressPreviewTextView, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileDeselected(MediaItem data) {
        try {
            // Opens ImagePressFragment in the light theme with the item path, on the full-screen
            // container and back stack, then hides the hint.
            Bundle bundle = BundleBuilder.create()
                    .putInt("Key.Image.Press.Theme", com.jalralin.instashot.R.style.ImagePressLightStyle)
                    .putString("Key.Image.Preview.Path", data.getPath())
                    .getBundle();
            Fragment fragment = Fragment.instantiate(context, ImagePressFragment.class.getName(), bundle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.full_screen_fragment_container, fragment, ImagePressFragment.class.getName())
                    .addToBackStack(ImagePressFragment.class.getName())
                    .commitAllowingStateLoss();

            ViewUtils.setViewVisible(mPressPreviewTextView, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshList() {
        mDirectoryLayout.hide();
    }

    /**
     * Video previews are checked first, and at most one press preview is popped.
     */
    private void restorePressFragments() {
        if (getActivity() == null) {
            return;
        }

        if (FragmentVisibility.isFragmentShown(activity, VideoPressFragment.class)) {
            FragmentHelper.popFragmentIfShown(activity, VideoPressFragment.class);
        } else if (FragmentVisibility.isFragmentShown(activity, ImagePressFragment.class)) {
            FragmentHelper.popFragmentIfShown(activity, ImagePressFragment.class);
        }
    }

    @Override
    public void clearSelection() {
        if (getActivity() == null) {
            return;
        }

        // Animates out whichever press preview is showing, video first, passing half the screen's
        // smaller and larger sides and 300 ms. On a 1080 by 1920 screen those values are 540 and
        // 960.
        if (FragmentVisibility.isFragmentShown(activity, VideoPressFragment.class)) {
            FragmentAnimationUtils.removeFragment(activity, VideoPressFragment.class,
                    MediaUtils.getScreenMinSize(context) / 2,
                    MediaUtils.getScreenMaxSize(context) / 2,
                    300L);
        } else if (FragmentVisibility.isFragmentShown(activity, ImagePressFragment.class)) {
            FragmentAnimationUtils.removeFragment(activity, ImagePressFragment.class,
                    MediaUtils.getScreenMinSize(context) / 2,
                    MediaUtils.getScreenMaxSize(context) / 2,
                    300L);
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // Passes the flag straight to the pager: true lets the user swipe between walls, false
        // locks it.
        mWallViewPager.setEnableScroll(visible);
    }

    @Override
    public DirectoryListLayout getDirectoryLayout() {
        return mDirectoryLayout;
    }

    @Override
    public String getCurrentPath() {
        // Returns the stored folder, which onPathChanged keeps up to date.
        return this.preferredDirectory;
    }

    @Override
    public void onPathChanged(String path) {
        this.preferredDirectory = path;
    }

    @Override
    public void setCurrentPath(String path) {
        // Changes only the label. The stored folder changes through onPathChanged.
        mDirectoryTextView.setText(path);
    }

    @Override
    public void load(MediaItem data, ImageView imageView, int width, int height) {
        // Thumbnail loading is handed to the presenter.
        presenter.loadThumbnail(data, imageView, width, height);
    }

    @Override
    public boolean onBackPressed() {
        // An open folder list is closed first. Back cancels through the presenter only when the
        // list is hidden.
        if (mDirectoryLayout.getVisibility() == View.VISIBLE) {
            mDirectoryLayout.hide();
        } else {
            presenter.onCancel();
        }
        // Here always consumes the event back
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_selection_layout;
    }
}
