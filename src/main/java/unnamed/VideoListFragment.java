/*
 * Shows the recorded videos in a list, drives the host activity's record button and duration
 * label, and opens a chosen video in the compress screen. Loading starts in onViewCreated through
 * MediaFileLoader, and its callback onFilesLoaded either fills the adapter or shows the empty
 * view. EventBus events, registered in onCreateView and unregistered in onDestroyView, reload the
 * list and update the button icon and timer. Opening a video goes through onSelected, which shows
 * a purchase dialog unless the user has purchased or an ad reward has set adPending. It then runs
 * one ProgressTask at a time to build the video info. The host must be MainActivity, because its
 * views and methods are reached by casting.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.AppErrorException;
import com.jalralin.instashot.VideoCompressActivity;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.LiveSelectPlatformActivity;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.ProDetailActivity;
import com.welrolin.screenrecorder.activities.StartRecordActivity;
import com.welrolin.screenrecorder.ad.OutputListAdProvider;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.iab.UnlockAdController;
import com.welrolin.screenrecorder.iab.UnlockDialogs;
import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;
import com.welrolin.screenrecorder.picker.MediaFileInfo;
import com.welrolin.screenrecorder.picker.MediaFileLoader;
import com.welrolin.screenrecorder.picker.MediaFolder;
import com.welrolin.screenrecorder.recorder.basicmode.BasicScreenRecordService;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.services.ScreenRecorderService;
import com.welrolin.screenrecorder.utils.ItemSpacingDecoration;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.ThrottleUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.widget.AudioSourcePanel;
import com.welrolin.screenrecorder.widget.CancelWindowView;
import com.welrolin.screenrecorder.widget.RecordModeMenu;
import com.welrolin.screenrecorder.widget.StorageSwitchPanel;
import com.welrolin.videoglitch.picker.ProgressTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListFragment extends NativeAdFragment implements SelectionListener<MediaFileInfo, Integer>,
        View.OnClickListener, UnlockAdController.DismissListener, MediaFileLoader.ResultCallback {
    private RecyclerView recyclerView;
    private ImageView recordButton;
    private LinearLayoutManager layoutManager;
    private View rootView;
    /**
     * Created once per fragment and attached again to each new view in initViews.
     */
    public VideoListAdapter adapter = new VideoListAdapter();
    private AppCompatCheckBox checkAllBox;
    private View selectAllLayout;
    private View emptyLayout;
    private TextView selectCountView;
    private TextView selectPercentView;
    private TextView recordTimeView;
    private View loadingBar;

    private Context context;
    private long lastRefreshTime = 0;
    /**
     * Replaced by each FlagSet event. Its first flag picks the button icon and decides whether a
     * click stops or starts, and its third flag blanks the timer.
     */
    private FlagSet recordingState = new FlagSet(false, false);
    /**
     * Latest length update, which is divided by 1000 before formatting and so is treated as
     * milliseconds; it starts from FloatingService.fileLength.
     */
    private TimestampHolder recordingFileLength = new TimestampHolder(FloatingService.fileLength);
    /**
     * True until a non-empty list has loaded, and set back to true in onDestroyView; removeAd
     * returns it.
     */
    private boolean listReady = true;
    /**
     * Non-null while a video-info task is running, which stops a second task from starting.
     */
    private ProgressTask videoPicker;
    /**
     * Position of the last selection, replayed by onSupportVisible, onCompressEvent and
     * onDismissed.
     */
    private int lastPosition;
    /**
     * Set 100 ms after an ad reward; while it is true, onSelected skips the purchase dialog. It is
     * cleared when the fragment becomes visible again or is hidden.
     */
    private boolean adPending;
    /**
     * A random number from 0 to 999999, fixed for each fragment and passed to the ad controller.
     */
    private final int randomId = (int) (Math.random() * 1_000_000);
    private UnlockAdController adHelper;
    private int pendingRequestCode = -1;
    private RecordModeMenu homeMenu;
    /**
     * Time of the last click that took the start branch, used for the one-second gap in
     * canStartRecord and in the media-projection branch.
     */
    private long lastRecordClickTime;

    /**
     * Returns listReady, which is true while no non-empty list has loaded in the current view.
     */
    public boolean removeAd() {
        return listReady;
    }

    @Override
    protected OutputListAdProvider createAdManager() {
        return OutputListAdProvider.getVideoList();
    }

    /**
     * Returns the shared adapter; nothing is loaded here.
     */
    public VideoListAdapter loadAd() {
        return adapter;
    }

    /**
     * Factory that returns a new fragment with nothing loaded yet.
     */
    public static VideoListFragment showAd() {
        return new VideoListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter.setSplitConfig(true, (byte) 1);
        layoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        // Guarded because the view can be created again for the same fragment, and EventBus throws
        // when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupData();
    }

    private void setupData() {
        loadVideoList();
    }

    private void initViews() {
        // The casts assume the host is MainActivity; the record button and the duration label
        // belong to the activity, not to this layout.
        adapter.attach((MainActivity) getActivity(), layoutManager);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        selectAllLayout = rootView.findViewById(R.id.select_all_rl);
        selectCountView = rootView.findViewById(R.id.title_select_count);
        selectPercentView = rootView.findViewById(R.id.title_select_percent);
        checkAllBox = rootView.findViewById(R.id.check_all);
        loadingBar = rootView.findViewById(R.id.loading_bar);
        recordButton = ((MainActivity) getActivity()).getStartRecordImage();
        recordTimeView = ((MainActivity) getActivity()).getDurationView();
        recyclerView.setLayoutManager(layoutManager);
        ItemSpacingDecoration itemDecoration =
                new ItemSpacingDecoration(context, LinearLayout.VERTICAL, layoutManager);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        // The checkbox is stored on the row as its tag, and clicks on the row are handled by the
        // adapter, not by this fragment.
        selectAllLayout.setTag(checkAllBox);
        selectAllLayout.setOnClickListener(adapter);
        recordButton.setOnClickListener(this);
        adapter.bindHeaderViews(selectCountView, selectPercentView, checkAllBox, selectAllLayout);
        // Item selections come back through onSelected.
        adapter.setPositionListener(this);
    }

    public void loadVideoList() {
        // Without storage permission, or while items are being selected, nothing loads and the
        // loading bar is left unchanged.
        if (!PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                adapter.isSelectMode()) {
            return;
        }
        adapter.resetSplitTip();
        showLoading();
        // Type 1 is passed to the loader; results arrive in onFilesLoaded, which hides the bar
        // again.
        MediaFileLoader.loadAsync(context.getApplicationContext(), 1, this);
    }

    public void showLoading() {
        if (!isAlive()) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (!isAlive()) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // After an ad reward, the pending item is reopened instead of querying the recorder.
        if (adPending) {
            onSelected(null, lastPosition);
        } else {
            queryRecorderStatus();
            Analytics.trackPageView("VideoListPage");
        }
        // The split hint animation restarts 500 ms after each time the page becomes visible, and
        // adPending is cleared whether or not it was used.
        adapter.postSplitAnimation(adapter.getSplitSignView(), 500);
        adPending = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the hide transition matters here: it drops a pending ad reward and stops the
        // animation.
        if (!hidden) return;
        adPending = false;
        adapter.stopSplitAnimation(adapter.getSplitSignView());
    }

    private void queryRecorderStatus() {

        // Nothing is queried in night mode.
        if (ScreenRecorderApp.getInstance().isNightMode())
            return;

        try {
            // The first of isBitrateAuto and isStereoAudio that is true picks the service;
            // otherwise the default service is asked. Any exception while sending is printed and
            // ignored.
            if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
                LiveScreenRecordService.sendAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            } else if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            } else {
                ScreenRecorderService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadVideoRecordList(MediaListRefreshEvent event) {
        // Waits 500 ms on this view's handler, then refreshes the storage info and reloads.
        // loadVideoList still skips the reload in select mode or without permission.
        selectAllLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).refreshStorageInfo();
                loadVideoList();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingState(FlagSet state) {
        recordingState = state;
        // Any state change closes the mode menu.
        if (homeMenu != null) {
            homeMenu.hideMenu();
        }
        if (recordButton != null) {
            // The icon set depends on live mode. In either set, the first flag selects the save
            // icon and otherwise the start icon is shown.
            if (ScreenRecorderApp.getInstance().isLiveEnabled()) {
                recordButton.setImageResource(state.getFirst() ?
                        R.drawable.ic_video_list_record_save_b_type :
                        R.drawable.ic_video_list_select_record);
            } else {
                recordButton.setImageResource(state.getFirst() ?
                        R.drawable.ic_video_list_record_save :
                        R.drawable.ic_video_list_start_record);
            }
            StorageSwitchPanel capacityWidget = ((MainActivity) context).getCapacityWidget();
            if (capacityWidget != null) {
                // The storage switch is locked while the first flag is set.
                capacityWidget.setSwitchEnabled(!state.getFirst());
            }

        }
        if (recordTimeView != null) {
            if (state.getFirst()) {
                recordTimeView.setVisibility(View.VISIBLE);
                // Takes the larger of the stored length and the service's static length, then adds
                // the earlier length, each in whole seconds. For example, 65500 and 60000 ms give
                // 65 s, and 30900 ms adds 30 s, so 95 s is formatted as 01:35.
                long timestamp = Math.max(recordingFileLength.getTimestamp(), FloatingService.fileLength);
                String timeText = DateUtils.formatElapsedTime(timestamp / 1000 + FloatingService.lastFileLength / 1000);

                // recordingState is the state just received; when its third flag is set, the
                // stored length is zeroed and the label is left blank.
                if (recordingState.getThird()) {
                    recordingFileLength.setTimestamp(0);
                    timeText = "";
                }

                recordTimeView.setText(timeText);
            } else {
                // When the first flag is clear, the length is reset and the label is hidden
                // showing 00:00.
                if (recordingFileLength != null) {
                    recordingFileLength.setTimestamp(0);
                }
                recordTimeView.setText(DateUtils.formatElapsedTime(0));
                recordTimeView.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingFileLength(TimestampHolder state) {
        // Updates within 100 ms of the last accepted one are dropped; the first one always passes
        // because lastRefreshTime starts at 0.
        if ((SystemClock.elapsedRealtime() - lastRefreshTime) < 100) {
            return;
        }
        // Uses the same formula as onUpdateRecordingState.
        recordingFileLength = state;
        long timestamp = Math.max(recordingFileLength.getTimestamp(), FloatingService.fileLength);
        String timeText = DateUtils.formatElapsedTime(timestamp / 1000 + FloatingService.lastFileLength / 1000);
        recordTimeView.setText(timeText);
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompressEvent(ValueEvent event) {
        // Only value 1 acts: it reopens the item at lastPosition if the fragment is alive.
        if (event.getValue() == 1) {
            if (!isAlive()) {
                return;
            }
            onSelected(null, lastPosition);
        }
    }

    // True once a second has passed since the last click, or when the recording has reached its maximum length
    private boolean canStartRecord() {
        long currentTime = System.currentTimeMillis();
        boolean enabled = (currentTime - lastRecordClickTime) > 1000;
        boolean exceeded = Math.max(recordingFileLength.getTimestamp(), FloatingService.fileLength) > FloatingService.maxFileLength;
        return enabled || exceeded;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_in_pro_tv:
                ProDetailActivity.start(this.context, 1);
                break;
            case R.id.close:
                break;
            // After the ad, control comes back to onSelected through resumeAfterAd and
            // onSupportVisible.
            case R.id.watch_ad_ll:
                showWatchAd();
                break;
            case R.id.start_record_iv:

                // In live mode, repeat clicks within 300 ms are dropped; otherwise ThrottleUtils'
                // default interval applies.
                if (ScreenRecorderApp.getInstance().isLiveEnabled()) {
                    if (ThrottleUtils.shouldThrottle(v.getId(), 300)) {
                        return;
                    }
                } else if (ThrottleUtils.shouldThrottle(v.getId())) {
                    return;
                }
                if (recordingState == null) {
                    return;
                }

                // While the projection is marked ready, a click can only stop. It stops only when
                // more than a second has passed since lastRecordClickTime and the first flag is
                // set, and readiness is cleared before stopping. The click handling ends here in
                // every case.
                if (ScreenRecorderApp.getInstance().isMediaProjectionReady()) {
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - lastRecordClickTime) > 1000 && recordingState.getFirst()) {
                        ScreenRecorderApp.getInstance().setMediaProjectionReady(false);
                        stopRecording();
                        Analytics.trackEvent("VideoListPage", "Record");
                    }
                    return;
                }

                // Stops when the first flag is set and canStartRecord allows it. Otherwise control
                // takes the start branch, and that includes a set first flag less than a second
                // after the last start-branch click.
                if (recordingState.getFirst() && canStartRecord()) {
                    stopRecording();
                    Analytics.trackEvent("VideoListPage", "Record");
                } else {
                    // Live mode offers a choice through the menu. Otherwise recording starts at
                    // once if audio permission is already held, or else from the permission
                    // result.
                    if (ScreenRecorderApp.getInstance().isLiveEnabled()) {
                        showHomeMenu();
                    } else {
                        RecordPreferences.getInstance().setSaveRecordingSound(true);
                        if (requestRecordAudioPermission(1)) {
                            startRecordActivity();
                        }
                        Analytics.trackEvent("VideoListPage", "Record");
                    }

                    // Only the start branch stamps the click time.
                    lastRecordClickTime = System.currentTimeMillis();
                }
        }
    }

    private void showHomeMenu() {

        // The menu comes from the activity, and each call replaces any earlier mode listener with
        // a new one.
        homeMenu = ((MainActivity) context).getMediaFragment();
        homeMenu.setModeListener(new RecordModeMenu.ModeSelectListener() {
            @Override
            public void onModeSelected(boolean useCamera) {
                // useCamera true opens the live platform picker; false follows the same
                // permission-then-start path as a plain click.
                if (useCamera) {
                    LiveSelectPlatformActivity.start(context);
                    Analytics.trackEvent("VideoListPage", "LiveStream");
                } else {
                    RecordPreferences.getInstance().setSaveRecordingSound(true);
                    if (!requestRecordAudioPermission(1)) {
                        return;
                    }
                    startRecordActivity();
                }
            }
        });
        homeMenu.toggleMenu();
        Analytics.trackEvent("VideoListPage", "HomeButton");
    }

    private void startRecordActivity() {
        if (context == null) {
            return;
        }
        StartRecordActivity.startRecording(context, 1);
    }


    private void stopRecording() {
        // Needs both a context and the activity's duration label.
        if (context == null || recordTimeView == null) {
            return;
        }

        // With isBitrateAuto, the cancel window is shown and no stop action is sent from here.
        // Otherwise the label is reset and hidden, and ACTION_STOP goes to the basic service when
        // isStereoAudio is set, or else to the default service.
        if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
            CancelWindowView.show(context);
        } else {
            recordTimeView.setText("00:00");
            recordTimeView.setVisibility(View.GONE);

            if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            } else {
                ScreenRecorderService.startAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            }
        }
    }

    /**
     * Returns true only when audio permission is already held, and then the caller starts
     * recording. When permission is missing it returns false, and recording is started later by
     * onRequestPermissionsResult, so the caller must not start it.
     */
    private boolean requestRecordAudioPermission(int requestCode) {
        pendingRequestCode = -1;
        boolean hasPermission = PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), Manifest.permission.RECORD_AUDIO);
        if (!hasPermission) {
            // Asked before and the system will not show the rationale again
            boolean ask = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                    .contains("firstRequestPRecordAudio") && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
            if (ask) {
                // From Android Q the permission is requested again; below Q, recording starts
                // without asking again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestPermissions(PermissionUtils.audioPermissions, 4);
                } else {
                    startRecordActivity();
                }
            } else {
                // First request: the request code is remembered and the permission is requested.
                pendingRequestCode = requestCode;
                requestPermissions(PermissionUtils.audioPermissions, 4);
            }
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (context == null) {
            return;
        }
        // Every result records that the user has been asked, and the check in
        // requestRecordAudioPermission reads that key.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putInt("firstRequestPRecordAudio", 1).apply();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4) {
            // Audio settings are reset only when PermissionUtils.verifyPermissions accepts the
            // grant results for request 4.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                AudioSourcePanel.resetAudioSettings(this.context);
            }
        }
        // Recording starts whatever the outcome or the request code.
        startRecordActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adHelper != null) {
            // The ad controller exists only after showWatchAd, and it follows the host's resume
            // and pause.
            adHelper.onHostResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.onHostPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adHelper != null) {
            // Destroyed with the view; showWatchAd creates a new one when needed.
            adHelper.destroy();
            adHelper = null;
        }
        listReady = true;
        // The layout manager outlives the view; the next view's list can only take it once freed.
        recyclerView.setLayoutManager(null);
        rootView = null;
        emptyLayout = null;
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    private void onDataLoaded() {
        // Marks the list as loaded and hides any empty view left from an earlier load.
        listReady = false;
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (rootView == null) return;
        if (!isAlive()) {
            return;
        }
        // The stub is inflated only once per view. Later calls reuse emptyLayout, which
        // onDestroyView clears so that a new view inflates its own stub.
        if (emptyLayout == null) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.stub_empty_layout);
            View root = stub.inflate();
            emptyLayout = root.findViewById(R.id.empty_layout);
        }
        if (emptyLayout != null && emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilesLoaded(@NonNull List<MediaFolder> folders) {
        hideLoading();
        // For a dead fragment, a missing list or an empty result, the adapter is cleared, the
        // options menu is refreshed and the empty view is shown.
        if (!isAlive() || adapter == null || folders == null || folders.isEmpty()) {
            if (adapter != null) {
                adapter.setHeader((AdViewHolder) null);
                adapter.checkItems(new ArrayList());
            }
            ((MainActivity) context).invalidateOptionsMenu();
            showEmptyView();
            return;
        }
        // If select mode is on when the results arrive, it is entered again with no item;
        // otherwise it is switched off.
        if (adapter.isSelectMode()) {
            adapter.enterSelectMode((MediaFileInfo) null);
        } else {
            adapter.exitSelectMode();
        }
        adapter.setHeader(getAdViewHolder());
        // Only the first folder's files are shown.
        adapter.checkItems(folders.get(0).files);
        onDataLoaded();
    }

    private void showWatchAd() {
        if (adHelper == null) {
            // The reward callback is resumeAfterAd. The controller is created once and reused
            // until the view is destroyed.
            adHelper = new UnlockAdController((Activity) context, () -> resumeAfterAd(), randomId);
        }
        adHelper.setPlacement("VideoListPage");
        adHelper.onFocusChanged(true);
        adHelper.setDismissListener(this);
        Analytics.trackEvent("VideoListPage", "WatermarkWatchAd");
    }

    private void resumeAfterAd() {
        if (!isAlive()) {
            return;
        }
        // adPending is set 100 ms later if the fragment is still alive, and the next
        // onSupportVisible then reopens the item.
        recordButton.postDelayed(() -> setAdPending(), 100);
    }

    private void setAdPending() {
        if (!isAlive()) {
            return;
        }
        adPending = true;
    }

    @Override
    public void onSelected(MediaFileInfo fileInfo, Integer position) {
        lastPosition = position;
        // A null fileInfo means a replay: the item is looked up again at position. Nothing happens
        // if the list is empty or too short, for example position 5 with 5 items.
        if (fileInfo == null) {
            if (adapter == null) {
                return;
            }
            List<MediaFileInfo> list = adapter.getMediaList();
            int size = list.size();
            if (size <= 0 || size <= position) {
                return;
            }
            fileInfo = list.get(position);
        }

        // Without a purchase and without a pending ad reward, the purchase dialog opens with this
        // fragment as its dismiss listener, and onDismissed calls back here.
        if (!BillingManager.getInstance().getState().isPurchased() && !adPending) {
            UnlockDialogs.showPurchaseDialog((Activity) context, null, this);
        } else {
            // Only one info task can run at a time; a selection made while one is running is
            // ignored.
            if (videoPicker != null) {
                return;
            }
            videoPicker = new ProgressTask((Activity) context, 500);
            MediaFileInfo finalFileInfo = fileInfo;
            // The task builds the video info with getVideoInfo and hands the result, which may be
            // null, to openVideoCompress.
            videoPicker.execute(() -> getVideoInfo(finalFileInfo), info -> openVideoCompress(info));
        }
    }

    private VideoFileInfo getVideoInfo(MediaFileInfo fileInfo) {
        // Always asks for type 1, which loadVideoFileInfo treats as video.
        return loadVideoFileInfo(fileInfo.getPath(), 1);
    }

    private VideoFileInfo loadVideoFileInfo(String path, int type) {
        VideoFileInfo fileInfo = null;
        try {
            // Type 2 builds image info and every other value builds video info. A failure is
            // printed and returns null.
            if (type == 2) {
                fileInfo = PlayerHelper.createImageFileInfo(context, path);
            } else {
                fileInfo = PlayerHelper.createVideoFileInfo(context, path);
            }
        } catch (AppErrorException e) {
            e.printStackTrace();
        }
        return fileInfo;
    }

    private void openVideoCompress(VideoFileInfo info) {
        // The task reference is cleared on every path, so a later selection can start a new task.
        if (!isAlive()) {
            videoPicker = null;
            return;
        }
        if (videoPicker != null) {
            videoPicker.detach();
            videoPicker = null;
        }
        // A null result, for example after a failed load, shows a toast instead of opening the
        // compress screen.
        if (info == null) {
            ToastUtils.showToastById(com.jalralin.instashot.R.string.open_video_failed_hint);
            return;
        }
        VideoCompressActivity.start(context, info);
    }

    @Override
    public void onDismissed() {
        // Closing the purchase dialog tries the same item again.
        if (!isAlive()) {
            return;
        }
        onSelected(null, lastPosition);
    }

    @Override
    protected void refreshAdView() {
        if (adapter != null) {
            // The header ad is shown only while the list has items.
            adapter.setHeader(adapter.getMediaCount() > 0 ? getAdViewHolder() : null);
            adapter.notifyDataSetChanged();
        }
    }
}
