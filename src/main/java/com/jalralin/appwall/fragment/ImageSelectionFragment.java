/*
 * Screen for picking a photo. The presenter delivers directories through showDirectories, which
 * fills the directory list and shows the selected directory's items in a four-column grid. Tapping
 * an image either posts a sticky UriHolder and pops back, when the arguments ask for pick mode, or
 * opens ImageEditActivity and finishes the host activity. Long-pressing shows ImagePreviewFragment
 * full screen, and the touch listener waits until the finger lifts before centring it. The more
 * button opens the system gallery with request code 5, and its result goes through the same
 * pick-or-edit choice.
 */
package com.jalralin.appwall.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.appwall.GridSpacingItemDecoration;
import com.jalralin.appwall.ThumbnailLoader;
import com.jalralin.appwall.WallSizes;
import com.jalralin.appwall.adapter.DirectoryWallAdapter;
import com.jalralin.appwall.adapter.MediaWallAdapter;
import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.FragmentAnimationUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.ImageEditActivity;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.fragment.image.ImagePreviewFragment;
import com.jalralin.instashot.widget.MyRecyclerView;
import com.jalralin.utils.IntentUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ToastUtils;
import com.jalralin.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;
import com.welrolin.screenrecorder.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.EditTracker;
import unnamed.FragmentHelper;
import unnamed.FragmentVisibility;
import unnamed.ImageAdapterDelegate;
import unnamed.ImageSelectionPresenter;
import unnamed.ImageSelectionView;
import unnamed.UriHolder;
import unnamed.WallRecyclerTouchListener;

public class ImageSelectionFragment
        extends CommonMvpFragment<ImageSelectionView, ImageSelectionPresenter>
        implements View.OnClickListener,
        ThumbnailLoader<MediaItem>, ImageSelectionView {
    /**
     * Used as the log tag and as the screen name sent to analytics in onResume.
     */
    private final String TAG = "ImageSelectionFragment";

    @BindView(R.id.directoryLayout)
    DirectoryListLayout mDirectoryLayout;
    @BindView(R.id.directoryTextView)
    AppCompatTextView mDirectoryTextView;
    @BindView(R.id.arrowImageView)
    AppCompatImageView mArrowImageView;
    @BindView(R.id.wallRecyclerView)
    RecyclerView mWallRecyclerView;
    @BindView(R.id.directoryListView)
    MyRecyclerView mDirectoryListView;
    @BindView(R.id.noPhotoTextView)
    AppCompatTextView mNoPhotoTextView;
    @BindView(R.id.moreWallImageView)
    AppCompatImageView mMoreWallImageView;
    @BindView(R.id.wallBackImageView)
    AppCompatImageView mWallBackImageView;
    @BindView(R.id.longPressPreviewTextView)
    TextView mPressPreviewTextView;
    @BindView(R.id.selectDirectoryLayout)
    RelativeLayout mSelectDirectoryLayout;

    /**
     * Created in onViewCreated and null before then, which is why the click handlers check it.
     */
    private MediaWallAdapter wallAdapter;
    private XBaseAdapter<Directory<MediaItem>> directoryAdapter;

    /**
     * Rotates the arrow 0 to 180 degrees in 100 ms when the list expands. The collapse turns it
     * 180 to 360, which looks the same as 0, so the next expand starts without a jump.
     */
    private Runnable expandArrowRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator.ofFloat(mArrowImageView, "rotation", 0.0F, 180.0f)
                    .setDuration(100).start();
        }
    };
    private Runnable collapseArrowRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator.ofFloat(mArrowImageView, "rotation", 180.0f, 360.0f)
                    .setDuration(100).start();
        }
    };


    private WallRecyclerTouchListener touchListener = new WallRecyclerTouchListener() {
        // Set by a long press and cleared on each ACTION_DOWN. It runs at most once, on the
        // ACTION_UP or ACTION_CANCEL that ends the same gesture.
        private Runnable pendingRunnable;

        @Override
        public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
            if (wallAdapter == null) {
                return;
            }

            MediaItem mediaItem = wallAdapter.getItem(position);
            if (mediaItem == null) {
                return;
            }

            Uri srcUri = MediaUtils.fileToUri(mediaItem.getPath());
            if (isPickingImage()) {
                // Sticky, so a receiver that registers after this fragment is popped still gets
                // the chosen uri.
                eventHelper.postSticky(new UriHolder(srcUri));
                popBackStackSafely();
            } else {
                openImageEdit(srcUri, false);
            }
        }

        @Override
        public void onItemLongClick(RecyclerView.Adapter adapter, View v, int position) {
            super.onItemLongClick(adapter, v, position);

            MediaItem mediaItem = wallAdapter.getItem(position);
            if (mediaItem == null) {
                return;
            }

            showFullPreview(mediaItem);

            // Centring is deferred rather than run now, so the preview moves only after the finger
            // lifts.
            pendingRunnable = () -> centerPreview();
            Logger.log(TAG, "onItemLongClick, position=" + position + ", mPendingRunnable=" + pendingRunnable);
        }

        private void runPendingRunnable(String msg) {
            if (pendingRunnable != null) {
                pendingRunnable.run();
                pendingRunnable = null;
            }
        }

        private void centerPreview() {
            centerPreviewFragment();
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // A new gesture drops any centring left over from an earlier long press.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                pendingRunnable = null;
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                runPendingRunnable("onInterceptTouchEvent");
            }

            // While a centring is pending, the gesture is intercepted so its later events reach
            // onTouchEvent instead of the rows. On the lifting event the pending action has
            // already run and been cleared just above, so the result falls back to super's
            // decision.
            if (pendingRunnable == null && !super.onInterceptTouchEvent(rv, e)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            super.onTouchEvent(rv, e);
            // Covers the case where the gesture was already intercepted, so onInterceptTouchEvent
            // no longer sees the lift.
            if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                runPendingRunnable("onTouchEvent");
            }
        }
    };

    @Override
    protected ImageSelectionPresenter createPresenter(@NonNull ImageSelectionView view) {
        return new ImageSelectionPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWallBackImageView.setOnClickListener(this);
        mMoreWallImageView.setOnClickListener(this);
        mSelectDirectoryLayout.setOnClickListener(this);

        // The fragment itself is the ThumbnailLoader for both adapters, so every thumbnail goes
        // through the presenter.
        directoryAdapter = new DirectoryWallAdapter(context, this);
        wallAdapter = new MediaWallAdapter(context, new ImageAdapterDelegate(context, this));
        mDirectoryListView.setAdapter(directoryAdapter);
        directoryAdapter.setOnItemClickListener(directoryItemClickListener);
        mWallRecyclerView.setAdapter(wallAdapter);
        mWallRecyclerView.addOnItemTouchListener(touchListener);
        // The spacing decoration's column count must match the four spans of the GridLayoutManager
        // set below.
        mWallRecyclerView.addItemDecoration(new GridSpacingItemDecoration(context, 4));
        mDirectoryTextView.setMaxWidth(WallSizes.getContentWidth(context));
        ((SimpleItemAnimator)mWallRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mWallRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        mPressPreviewTextView.setShadowLayer(MediaUtils.dpToPx(context, 6.0F), 0, 0, Color.BLACK);

        mDirectoryLayout.setOnExpandListener(new DirectoryListLayout.OnToggleListener() {
            @Override
            public void onToggle(View view, boolean expand) {
                if (expand) {
                    expandArrowRunnable.run();
                } else {
                    collapseArrowRunnable.run();
                }
            }
        });

        ViewUtils.setViewVisible(mPressPreviewTextView, false);

        // Shows the stored directory name before the presenter has delivered any list.
        String selectedDirectory = presenter.getSelectedCategoryName();
        mDirectoryTextView.setText(presenter.getDisplayName(selectedDirectory));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes a preview that is still showing when the screen comes back to the foreground.
        updatePreviewFragment();

        unnamed.Analytics.logScreen(activity, TAG);
    }

    private boolean isPickingImage() {
        // A missing arguments Bundle or a missing key both mean edit mode.
        return getArguments() != null && getArguments().getBoolean("Key.Pick.Image.Action", false);
    }

    private void setNoPhotoVisibility(int visibility) {
        // The bound view is null after unbind, so late calls are ignored.
        if (mNoPhotoTextView != null) {
            mNoPhotoTextView.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wallBackImageView: {
                try {
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.moreWallImageView: {
                // Request code 5 must match the check in onActivityResult.
                IntentUtils.startGalleryIntent(this, "image/*", 5);
                break;
            }
            case R.id.selectDirectoryLayout: {
                mDirectoryLayout.toggle();
                break;
            }
            default: {
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult: resultCode=" + resultCode);

        if (getActivity() == null) {
            Logger.log(TAG, "onActivityResult failed: activity == null");
            return;
        }

        // Results for other request codes are logged and ignored.
        if (requestCode != 5) {
            Logger.log(TAG, "onActivityResult failed, requestCode=" + requestCode);
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            Logger.log(TAG, "onActivityResult failed: resultCode != Activity.RESULT_OK");
            return;
        }

        if (data == null || data.getData() == null) {
            ToastUtils.showToastDuration(context, context.getResources().getString(com.jalralin.instashot.R.string.open_image_failed_hint), Toast.LENGTH_SHORT);
            Logger.log(TAG, "onActivityResult failed: data == null");
            return;
        }

        Uri uri = data.getData();
        try {
            // Grants read access on the uri to this app's own package. If that throws, the uri is
            // swapped for MediaUtils.resolvePhotosUri's result, and a null result ends here
            // without a message.
            getActivity().grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
            uri = MediaUtils.resolvePhotosUri(uri);
        }

        if (uri != null) {
            if (isPickingImage()) {
                eventHelper.postSticky(new UriHolder(uri));
                popBackStackSafely();
            } else {
                openImageEdit(uri, false);
            }
        }
    }

    /**
     * Every call in this class passes false for picEntrance, which is stored both as an extra and
     * in preferences.
     */
    private void openImageEdit(Uri filePath, boolean picEntrance) {
        Intent intent = new Intent();
        intent.setClass(context, ImageEditActivity.class);
        // The same uri string goes out under two keys and as a one-element list under
        // "Key.File.Paths".
        intent.putExtra("filePath", filePath.toString());
        intent.putExtra("Key.File.Path", filePath.toString());
        ArrayList<String> audios = new ArrayList<>(1);
        audios.add(filePath.toString());
        intent.putExtra("Key.Entry.Collage", picEntrance);
        intent.putStringArrayListExtra("Key.File.Paths", audios);
        AppPreferences.getPreferences(context).edit().putBoolean("isEntryCollage", picEntrance).apply();
        startActivity(intent);
        // Finishing the host means back from the editor does not return to this picker.
        getActivity().finish();
        EditTracker.track("MainToImageEdit");
        Analytics.logEvent(context, TAG, "MainToEdit", "SelectPhoto");
    }

    // 长按显示图片全屏预览
    private void showFullPreview(MediaItem mediaItem) {
        try {
            Bundle bundle = BundleBuilder.create()
                    .putString("Key.Image.Preview.Path",
                            mediaItem.getPath()
                    ).getBundle();

            // The preview is added on top of this screen, with its class name as both tag and
            // back-stack name. commitAllowingStateLoss lets this run even after state is saved.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.full_screen_fragment_container,
                            Fragment.instantiate(context, ImagePreviewFragment.class.getName(), bundle),
                            ImagePreviewFragment.class.getName()
                    )
                    .addToBackStack(ImagePreviewFragment.class.getName())
                    .commitAllowingStateLoss();
            ViewUtils.setViewVisible(mPressPreviewTextView, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePreviewFragment() {
        if (getActivity() == null) {
            return;
        }

        // The preview is popped only when it is showing.
        if (FragmentVisibility.isFragmentShown(activity, ImagePreviewFragment.class)) {
            FragmentHelper.popFragmentIfShown(activity, ImagePreviewFragment.class);
        }
    }

    private void centerPreviewFragment() {
        if (getActivity() == null) {
            return;
        }

        if (FragmentVisibility.isFragmentShown(activity, ImagePreviewFragment.class)) {
            // Moves the preview to half the short side and half the long side, which is the centre
            // of a portrait screen: 1080x2340 gives (540, 1170), over 300 ms.
            FragmentAnimationUtils.animateFragment(activity, ImagePreviewFragment.class,
                    MediaUtils.getScreenMinSize(context) / 2, MediaUtils.getScreenMaxSize(context) / 2, 300);
        }
    }

    public void popBackStackSafely() {
        try {
            if (getActivity() != null) {
                // popBackStack can throw once state has been saved, so failures are only logged.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BaseQuickAdapter.OnItemClickListener directoryItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Ignores taps before setup or at positions outside the adapter.
            if (directoryAdapter == null || position < 0 || position >= directoryAdapter.getItemCount()) {
                return;
            }

            Directory directory = (Directory) directoryAdapter.getItem(position);
            if (directory != null) {
                // The grid's list is replaced and the name is stored in AppPreferences, so the
                // chosen directory is kept.
                wallAdapter.setItems(directory.getItems());
                mDirectoryTextView.setText(presenter.getDisplayName(directory.getName()));
                AppPreferences.setSelectedDirectory(context, directory.getName());
            }

            if (mDirectoryLayout != null) {
                // The list is hidden after every valid tap, even when the item at that position is
                // null.
                mDirectoryLayout.hide();
            }
        }
    };


    // begin: ImageSelectionView
    @Override
    public void showDirectories(List<Directory<MediaItem>> directoryList) {
        // Directories are shown first; the grid is filled only when at least one exists.
        directoryAdapter.setNewData(directoryList);

        if (directoryList.size() > 0) {
            // The presenter chooses which directory to show; its result is used without a null
            // check.
            Directory directory = presenter.findSelectedCategory(directoryList);
            wallAdapter.setItems(directory.getItems());
            String category = presenter.getSelectedCategoryName();
            mDirectoryTextView.setText(presenter.getDisplayName(category));
        }

        // The empty-state text is shown only when no directory was delivered.
        setNoPhotoVisibility(directoryList.size() > 0 ? View.GONE : View.VISIBLE);
    }
    // end: ImageSelectionView

    @Override
    public void load(@NonNull MediaItem mediaItem, @NonNull ImageView imageView, int width, int height) {
        presenter.loadThumbnail(mediaItem, imageView, width, height);
    }

    @Override
    public boolean interceptBackPressed() {
        // Back first closes an open directory list, and only then falls through to the default
        // handling.
        if (mDirectoryLayout.getVisibility() == View.VISIBLE) {
            mDirectoryLayout.hide();
            return true;
        } else {
            return super.interceptBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_selection_layout;
    }
}
