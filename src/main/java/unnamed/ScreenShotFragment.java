/*
 * Shows the screenshot list as a three-column grid of square thumbnails with a select-all row, an
 * ad header and an empty-state placeholder. A load starts once the view exists, again on each
 * becoming visible while shouldReload is set, and half a second after a delete event arrives over
 * EventBus; MediaFileLoader reports each result to onFilesLoaded. That callback sets the adapter's
 * selection mode and contents from the first folder, then the empty state, which clears
 * shouldReload once anything was found.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.ad.OutputListAdProvider;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.picker.MediaFileInfo;
import com.welrolin.screenrecorder.picker.MediaFileLoader;
import com.welrolin.screenrecorder.picker.MediaFolder;
import com.welrolin.screenrecorder.recorder.RecordActivity;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.GridSpacingItemDecoration;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.widget.HeaderFooterSpanSizeLookup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScreenShotFragment extends NativeAdFragment implements View.OnClickListener, MediaFileLoader.ResultCallback {

    private Context context;
    private View rootView;
    private View emptyLayout;
    private ImageView emptyImage;
    private TextView selectCountText;
    private TextView selectPercentText;
    private View selectAllLayout;
    private AppCompatCheckBox selectAllCheck;
    private RecyclerView recyclerView;
    private ScreenshotAdapter adapter;
    private int itemWidth;
    private int itemHeight;
    /**
     * True while nothing has been found since the view was created; onSupportVisible reloads only
     * then, and onDestroyView sets it back.
     */
    private boolean shouldReload = true;

    public static ScreenShotFragment removeAd() {
        return new ScreenShotFragment();
    }

    @Override
    protected OutputListAdProvider createAdManager() {
        return OutputListAdProvider.getScreenShot();
    }

    public ScreenshotAdapter loadAd() {
        return adapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_screen_shot, container, false);

        // Register for reload events
        EventBus eventBus = EventBus.getDefault();
        // EventBus throws when the same subscriber registers twice, so the check lets onCreateView
        // run more than once.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews();

        this.showAd();
    }

    private void showAd() {
        this.requestMediaList();
    }

    private void requestMediaList() {
        if (!isAlive()) {
            return;
        }

        // Without write-storage permission nothing loads, and the list and empty state stay as
        // they are.
        if (!PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        MediaFileLoader.loadAsync(context.getApplicationContext(), 2, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadData(DeleteSuccessEvent event) {
        // The cast requires the host activity to be MainActivity; its storage info is refreshed
        // before the list reloads.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).refreshStorageInfo();
                requestMediaList();
            }
        }, 500);
    }

    private void initViews() {
        View recordButton = rootView.findViewById(R.id.screen_shot_tv);
        selectAllLayout = rootView.findViewById(R.id.select_all_rl);
        selectCountText = rootView.findViewById(R.id.title_select_count);
        selectPercentText = rootView.findViewById(R.id.title_select_percent);
        selectAllCheck = rootView.findViewById(R.id.check_all);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        adapter = new ScreenshotAdapter(context, 2);
        // Example: where 5 dp is 15 px on a 1080 px screen, each cell is (1080 - 60) / 3 = 340 px
        // wide, and the height copies the width so thumbnails are square.
        int itemSize = DisplayUtils.dpToPx(context, 5.0F);
        // three columns with four gaps
        itemWidth = (DisplayUtils.getScreenWidth(context) - itemSize * 4) / 3;
        itemHeight = itemWidth;
        adapter.setThumbSize(itemWidth, itemHeight);

        GridLayoutManager layoutManager = new GridLayoutManager(ScreenRecorderApp.getAppContext(), 3);
        layoutManager.setSpanSizeLookup(new HeaderFooterSpanSizeLookup(adapter, layoutManager));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(itemSize, 3, adapter));
        recyclerView.setAdapter(adapter);

        adapter.setViews(selectCountText, selectPercentText, selectAllCheck, selectAllLayout);
        // The row carries its check box as a tag and the adapter is its click listener, so a tap
        // on the row reaches the box without another lookup.
        selectAllLayout.setTag(selectAllCheck);
        selectAllLayout.setOnClickListener(adapter);

        recordButton.setOnClickListener(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Analytics.trackPageView("ScreenShotListPage");

        if (shouldReload) {
            requestMediaList();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.screen_shot_tv) {
            Intent startRecordActivity = new Intent(this.getContext(), RecordActivity.class);
            startActivity(startRecordActivity);
        }
    }

    @Override
    public void onFilesLoaded(@NonNull List<MediaFolder> folders) {
        // Loading is asynchronous, so the fragment may no longer be alive when results arrive;
        // they are then dropped.
        if (!isAlive()) {
            return;
        }

        this.updateSelection(folders);

        // Only an empty or null list counts as empty; a folder with no files still hides the
        // placeholder.
        boolean isEmpty = folders == null || folders.isEmpty();
        this.updateEmptyState(isEmpty);
    }

    private void updateEmptyState(boolean isEmpty) {
        if (!isEmpty) {
            shouldReload = false;
        }

        if (rootView == null || !isAlive()) {
            return;
        }

        // A ViewStub can inflate only once, so the inflated views are kept in fields;
        // onDestroyView nulls them so the next view inflates its own stub.
        if (emptyLayout == null || emptyImage == null) {
            View v = ((ViewStub) (rootView.findViewById(R.id.stub_empty_layout))).inflate();
            emptyLayout = v.findViewById(R.id.empty_layout);
            emptyImage = v.findViewById(R.id.empty_iv);
            emptyImage.setImageResource(R.drawable.img_photo_empty_box);
        }

        if (emptyLayout != null) {
            emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }

        // Like onReloadData, this cast requires the host to be MainActivity.
        if (isEmpty) {
            // refresh the options menu when nothing is left
            ((MainActivity) context).invalidateOptionsMenu();
        }

        // if folder empty, hide the select-all row
        if (adapter.isSelectionMode()) {
            selectAllLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        } else {
            // remove the selection part
            selectAllLayout.setVisibility(View.GONE);
        }

        // if folder empty, hide the recyclerView
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * With no folders the ad header and items are cleared; otherwise the current mode is kept,
     * re-entering selection mode with no file given or leaving it, before the header and the first
     * folder's files are set. Any further folders are ignored.
     */
    private void updateSelection(List<MediaFolder> folders) {
        if (folders == null || folders.isEmpty() || this.adapter == null) {
            if (this.adapter != null) {
                this.adapter.setHeader((AdViewHolder) null);
                this.adapter.checkItems(new ArrayList<MediaFileInfo>());
            }

            return;
        }

        if (this.adapter.isSelectionMode()) {
            this.adapter.enterSelectMode((MediaFileInfo) null);
        } else {
            this.adapter.exitSelectMode();
        }

        MediaFolder folder = folders.get(0);
        this.adapter.setHeader(this.getAdViewHolder());
        this.adapter.checkItems(folder.files);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so the next created view loads its list again.
        shouldReload = true;
        emptyLayout = null;
        emptyImage = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void refreshAdView() {
        if (this.adapter != null) {
            // The ad header appears only when the adapter has items, and the full refresh redraws
            // the grid with or without it.
            this.adapter.setHeader(this.adapter.getCount() > 0 ? this.getAdViewHolder() : null);
            this.adapter.notifyDataSetChanged();
        }
    }
}
