/*
 * Drives the recorder's settings page: it shows the stored recording options, lets the user change
 * them, and keeps the floating tools and permissions in line with those choices. onCreateView
 * inflates the layout and registers with EventBus. onViewCreated binds every view, makes this
 * fragment the click and check listener, and fills the labels from shared preferences.
 * onSupportVisible runs each time the page is shown and re-reads overlay permission, runtime
 * permissions, storage and purchase state. Row clicks open option dialogs or activities, while
 * switch changes write preferences and start or stop FloatingService and FloatingFaceCamService.
 * EventBus subscribers and the purchase, record-mode and audio-source callbacks update the labels
 * later, and onDestroyView unregisters from both EventBus and BillingManager.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.cody.evrato.activity.AboutActivity;
import com.welrolin.screenrecorder.AppConfig;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.FAQActivity;
import com.welrolin.screenrecorder.activities.InternalAudioListActivity;
import com.welrolin.screenrecorder.activities.LogReportActivity;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.ProDetailActivity;
import com.welrolin.screenrecorder.activities.ProSuccessActivity;
import com.welrolin.screenrecorder.activities.RequestPermissionActivity;
import com.welrolin.screenrecorder.activities.SettingWebViewActivity;
import com.welrolin.screenrecorder.activities.ShowTouchGuideActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.services.FloatingFaceCamService;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.utils.AppConstants;
import com.welrolin.screenrecorder.utils.AudioConfig;
import com.welrolin.screenrecorder.utils.ExternalStorageUtils;
import com.welrolin.screenrecorder.utils.FileUtils;
import com.welrolin.screenrecorder.utils.MiscUtils;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.ServerConfig;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.widget.AudioSelectDialog;
import com.welrolin.screenrecorder.widget.BrushWindowView;
import com.welrolin.screenrecorder.widget.RecordModeDialog;
import com.welrolin.screenrecorder.widget.ShortCutDialog;
import com.welrolin.screenrecorder.widget.StorageSwitchPanel;
import com.cylalor.permissionguide.PermissionGuideManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Settings screen that also acts as the listener for its own rows and switches, for purchase
 * results, and for the record-mode and audio-source dialogs, so all of these callbacks land in
 * this one instance and share its fields.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        com.welrolin.screenrecorder.iab.PurchaseResultHandler.PurchaseSuccessListener, RecordModeDialog.RecordModeListener,
        com.welrolin.screenrecorder.widget.AudioSourcePanel.AudioSourceListener {

    /**
     * Host context, saved in onAttach. It is cast to MainActivity in several places, so the
     * fragment must be hosted by MainActivity.
     */
    private Context context;

    private View rootView;
    private TextView batteryDesc;
    private TextView enableShowTopSwitch;
    private TextView saveLocationValue;
    private TextView saveLocationDesc;
    private TextView recordModeValue;
    private TextView recordModePerformanceValue;
    private TextView countDownValue;
    private TextView languageDesc;
    private TextView joinFacebookDesc;
    private TextView shareDesc;
    private TextView resolutionValue;
    private TextView qualityValue;
    private TextView fpsValue;
    private TextView orientationValue;
    private TextView availableTimeValue;
    private TextView availableSpaceValue;
    private TextView proBenefitText;
    private ImageView appNameIcon;
    private ImageView proArrowIcon;
    private TextView recordAudioValue;

    private ScrollView scrollContent;
    private View resolutionRow;
    private View qualityRow;
    private View fpsRow;
    private View orientationRow;
    private View saveLocationRow;
    private View countDownRow;
    private View languageRow;
    private View feedbackRow;
    private View joinFacebookRow;
    private View debugLogRow;
    private View shareRow;
    private View policyView;
    private View recordModeRow;
    private View legalView;
    private View faqRow;
    private View enableShowTopRow;
    private View enableShowTopLayout;
    private View permissionTitle;
    private View batteryRow;
    private View purchaseBackground;
    private View removeAdsRow;
    private View createShortcutRow;
    /**
     * Purchase handler created and registered with BillingManager in bindViews; onDestroyView
     * passes the same object to unregister.
     */
    private com.welrolin.screenrecorder.iab.PurchaseResultHandler iabHelper;

    private AppCompatCheckBox recordAudioSwitch;
    private AppCompatCheckBox screenshotResultSwitch;
    private AppCompatCheckBox hideFloatSwitch;
    private AppCompatCheckBox keepRecordSwitch;
    private AppCompatCheckBox shakeSwitch;
    private AppCompatCheckBox screenShotSwitch;
    private AppCompatCheckBox cameraSwitch;
    private AppCompatCheckBox brushSwitch;

    /**
     * Option dialogs are created lazily on first click and reused afterwards; each one is given
     * the TextView it updates and a kind index (0 to 4).
     */
    private com.welrolin.screenrecorder.widget.ResolutionOptions resolutionDialog;
    private com.welrolin.screenrecorder.widget.ResolutionOptions qualityDialog;
    private com.welrolin.screenrecorder.widget.ResolutionOptions fpsDialog;
    private com.welrolin.screenrecorder.widget.ResolutionOptions orientationDialog;
    private com.welrolin.screenrecorder.widget.ResolutionOptions countDownDialog;

    /**
     * Last microphone decision made by checkAudioPermission: the stored RecordWithAudio value when
     * permission is available, and false otherwise.
     */
    private boolean recordWithAudio;
    /**
     * Random integer in the range 0 to 999999 (Math.random is below 1), fixed per instance and
     * passed to the purchase handler.
     */
    private final int randomId = (int) (Math.random() * 1000000);
    /**
     * Request code that checkPermission last chose to ask for, or -1 when the permission was
     * already granted or permanently refused.
     */
    private int pendingPermissionRequest = -1;

    private boolean openScreenShot;
    private boolean openScreenShotResult;
    private boolean openCamera;
    /**
     * Set by checkPermission. When true, the switch handlers show the explanatory permission
     * dialog instead of calling requestPermissions.
     */
    private boolean showPermissionRationale;
    private View showTouchRow;
    private View shakeRow;
    private View recordAudioRow;
    private View repairUiRow;
    private View showTouchPoint;
    private View audioListRow;
    private View audioListPoint;
    private AudioSelectDialog audioSelectDialog;
    private ShortCutDialog shortCutDialog;
    private RecordModeDialog recordModeDialog;
    private View bottomView;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Sets up the permission guide before any view exists, so the battery row can show it later.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPermissionGuide();
    }

    /**
     * Builds the guide config with the launcher icon and the app name and hides its title; init
     * receives the config before start is called.
     */
    private void initPermissionGuide() {
        PermissionGuideConfig dialogConfig = new PermissionGuideConfig();
        dialogConfig.iconResId = com.cylalor.permissionguide.R.mipmap.ic_launcher;
        dialogConfig.appName = getString(com.example.libshortcut.R.string.app_name);
        dialogConfig.showTitle = false;
        PermissionGuideManager.getInstance().init(getContext(), dialogConfig);
        PermissionGuideManager.getInstance().start(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The isRegistered check prevents a double registration when the view is recreated;
     * onDestroyView is the matching unregister.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settins, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * bindViews must run first, because refreshSettingsText writes into the TextViews that it
     * looks up.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        refreshSettingsText();
    }

    /**
     * Each stored preference is an index into the matching option array, so a stored value outside
     * the array's range would throw. Quality, Fps and Orientation default to 0 and
     * CountdownBeforeStart defaults to 1; for example, a stored Fps of 2 shows fpsOptions()[2].
     */
    private void refreshSettingsText() {
        resolutionValue.setText(com.welrolin.screenrecorder.widget.ResolutionOptions.getResolutionLabel());
        qualityValue.setText(com.welrolin.screenrecorder.widget.ResolutionOptions.qualityOptions()[PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt("Quality", 0)]);
        fpsValue.setText(com.welrolin.screenrecorder.widget.ResolutionOptions.fpsOptions()[PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt("Fps", 0)]);
        orientationValue.setText(com.welrolin.screenrecorder.widget.ResolutionOptions.orientationOptions()[PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt("Orientation", 0)]);
        countDownValue.setText(com.welrolin.screenrecorder.widget.ResolutionOptions.delayOptions()[PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt("CountdownBeforeStart", 1)]);

        // A language index below 0 means follow the system language, shown as the "auto" label;
        // any other value indexes AppConstants.languageNames.
        int languageIndex = PrefsUtils.getLanguageIndex(context);
        languageDesc.setText(languageIndex < 0 ? getString(R.string.auto) : AppConstants.languageNames[languageIndex]);

        refreshRecordModeUi();
    }

    /**
     * Looks up every view, sets the app-name based texts and attaches this fragment as the
     * listener. It then sets the initial switch states and registers the purchase handler, whose
     * returned state styles the pro banner.
     */
    private void bindViews() {
        scrollContent = rootView.findViewById(R.id.scrollContent);
        enableShowTopLayout = rootView.findViewById(R.id.enable_show_top_ll);
        enableShowTopRow = rootView.findViewById(R.id.enable_show_top_rl);
        batteryRow = rootView.findViewById(R.id.battery_rl);
        batteryDesc = rootView.findViewById(R.id.battery_desc_tv);

        permissionTitle = rootView.findViewById(R.id.title_permission);
        enableShowTopSwitch = rootView.findViewById(R.id.enable_show_top_switch_tv);
        resolutionRow = rootView.findViewById(R.id.resolution_rl);
        qualityRow = rootView.findViewById(R.id.quality_rl);
        fpsRow = rootView.findViewById(R.id.fps_rl);
        orientationRow = rootView.findViewById(R.id.orientation_rl);
        recordAudioSwitch = rootView.findViewById(R.id.record_audio_switch);
        screenshotResultSwitch = rootView.findViewById(R.id.result_window_screenshot_switch);
        audioListRow = rootView.findViewById(R.id.enable_capture_audio_list_rl);
        hideFloatSwitch = rootView.findViewById(R.id.hide_record_float_view_switch);
        shakeRow = rootView.findViewById(R.id.shake_rl);
        shakeSwitch = rootView.findViewById(R.id.shake_switch);
        keepRecordSwitch = rootView.findViewById(R.id.keep_record_in_screen_off_switch);
        screenShotSwitch = rootView.findViewById(R.id.screen_shot_switch);
        cameraSwitch = rootView.findViewById(R.id.camera_switch);
        brushSwitch = rootView.findViewById(R.id.brush_switch);
        showTouchRow = rootView.findViewById(R.id.show_touch_rl);

        saveLocationRow = rootView.findViewById(R.id.save_location_rl);
        repairUiRow = rootView.findViewById(R.id.repair_ui_rl);
        countDownRow = rootView.findViewById(R.id.count_down_rl);
        languageRow = rootView.findViewById(R.id.language_rl);
        faqRow = rootView.findViewById(R.id.faq_rl);
        recordModeRow = rootView.findViewById(R.id.record_mode_rl);
        debugLogRow = rootView.findViewById(R.id.debug_log_rl);
        purchaseBackground = rootView.findViewById(R.id.purchase_bg);
        proBenefitText = rootView.findViewById(R.id.pro_benefit_tv);
        appNameIcon = rootView.findViewById(R.id.app_name_iv);
        proArrowIcon = rootView.findViewById(R.id.pro_arrow_iv);
        resolutionValue = rootView.findViewById(R.id.resolution_value_tv);
        qualityValue = rootView.findViewById(R.id.quality_value_tv);
        fpsValue = rootView.findViewById(R.id.fps_value_tv);
        orientationValue = rootView.findViewById(R.id.orientation_value_tv);
        saveLocationValue = rootView.findViewById(R.id.save_location_value_tv);
        saveLocationDesc = rootView.findViewById(R.id.save_location_tv_desc);
        availableTimeValue = rootView.findViewById(R.id.avaliable_record_time_tv);
        availableSpaceValue = rootView.findViewById(R.id.avaliable_record_space_tv);
        countDownValue = rootView.findViewById(R.id.count_down_value_tv);
        languageDesc = rootView.findViewById(R.id.language_tv_desc);
        feedbackRow = rootView.findViewById(R.id.feedback_rl);
        joinFacebookRow = rootView.findViewById(R.id.join_facebook_rl);
        joinFacebookDesc = rootView.findViewById(R.id.join_facebook_tv_desc);
        shareRow = rootView.findViewById(R.id.share_rl);
        shareDesc = rootView.findViewById(R.id.share_tv_desc);
        policyView = rootView.findViewById(R.id.policy_tv);
        legalView = rootView.findViewById(R.id.legal_tv);
        recordModeValue = rootView.findViewById(R.id.record_mode_value_tv);
        recordModePerformanceValue = rootView.findViewById(R.id.record_mode_performance_value_tv);
        showTouchPoint = rootView.findViewById(R.id.show_touch_point);
        audioListPoint = rootView.findViewById(R.id.enable_capture_audio_list_point);
        createShortcutRow = rootView.findViewById(R.id.create_shortcut_rl);
        recordAudioRow = rootView.findViewById(R.id.record_audio);
        recordAudioValue = rootView.findViewById(R.id.record_audio_value_tv);

        // The bottom view is only looked up and shown when live mode is enabled; otherwise
        // bottomView stays null.
        if (ScreenRecorderApp.getInstance().isLiveEnabled()) {
            bottomView = rootView.findViewById(R.id.bottom_view);
            bottomView.setVisibility(View.VISIBLE);
        }

        TextView versionInfo = rootView.findViewById(R.id.version_tv);
        versionInfo.setText(getString(R.string.version, "1.4.3.1"));
        batteryDesc.setText(getString(R.string.battery_optimization_desc, getString(com.example.libshortcut.R.string.app_name)));
        joinFacebookDesc.setText(getString(R.string.facebook_desc, getString(com.example.libshortcut.R.string.app_name)));
        shareDesc.setText(getString(R.string.share_app, getString(com.example.libshortcut.R.string.app_name)));

        // Most rows use onClick and the toggles use onCheckedChanged. recordAudioSwitch gets no
        // change listener here, and the audio row opens the source dialog instead.
        enableShowTopSwitch.setOnClickListener(this);
        batteryRow.setOnClickListener(this);
        resolutionRow.setOnClickListener(this);
        qualityRow.setOnClickListener(this);
        fpsRow.setOnClickListener(this);
        orientationRow.setOnClickListener(this);
        screenshotResultSwitch.setOnCheckedChangeListener(this);
        hideFloatSwitch.setOnCheckedChangeListener(this);
        shakeSwitch.setOnCheckedChangeListener(this);
        keepRecordSwitch.setOnCheckedChangeListener(this);
        screenShotSwitch.setOnCheckedChangeListener(this);
        cameraSwitch.setOnCheckedChangeListener(this);
        brushSwitch.setOnCheckedChangeListener(this);

        showTouchRow.setOnClickListener(this);
        saveLocationRow.setOnClickListener(this);
        repairUiRow.setOnClickListener(this);
        countDownRow.setOnClickListener(this);
        languageRow.setOnClickListener(this);
        faqRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
        joinFacebookRow.setOnClickListener(this);
        debugLogRow.setOnClickListener(this);
        shareRow.setOnClickListener(this);
        policyView.setOnClickListener(this);
        recordModeRow.setOnClickListener(this);
        purchaseBackground.setOnClickListener(this);
        audioListRow.setOnClickListener(this);
        createShortcutRow.setOnClickListener(this);
        legalView.setOnClickListener(this);
        proArrowIcon.setOnClickListener(this);

        recordAudioRow.setOnClickListener(this);

        // Read once at bind time. onSupportVisible reads the permission again, because it may
        // change while the user is in system settings.
        boolean isFloatOpened = OverlayPermissionHelper.getInstance().isOverlayGranted(context);
        // Calling setChecked here can trigger onCheckedChanged, because listeners are already
        // attached and CompoundButton notifies on any change of state.
        refreshScreenshotResultSwitch();
        refreshScreenShotSwitch(isFloatOpened);
        refreshRecordState();

        // Debug builds: tapping the version text cancels the purchase
        if (AppConfig.debugMode
                && BillingManager.getInstance().getState().isPurchased()) {
            TextView tv = rootView.findViewById(R.id.version_tv);
            tv.setText("点击取消购买1.4.3.1");
            tv.setOnClickListener(SettingsFragment::onCancelPurchaseClicked);
        }

        removeAdsRow = rootView.findViewById(R.id.remove_ads);
        // register returns the current purchase state, which is applied at the end of this method
        // through refreshProUi.
        final BillingManager.PurchaseState state = BillingManager.getInstance().register(iabHelper = new com.welrolin.screenrecorder.iab.PurchaseResultHandler(getActivity(), BillingManager.getInstance().getActiveSku(), "SettingsRemoveAd", randomId, this));
        removeAdsRow.setOnClickListener(this);
        // The repair row opens the overlay-permission settings screen, an action that exists only
        // from Android M on, so the row is hidden on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            repairUiRow.setVisibility(View.VISIBLE);
        } else {
            repairUiRow.setVisibility(View.GONE);
        }
        refreshProUi(state.isPurchased());
    }

    /**
     * Debug-only handler: when the active SKU equals the remove-ads ID, it passes that SKU to
     * BillingManager.onError with code 0. The toast is shown in every case.
     */
    private static void onCancelPurchaseClicked(View view) {
        if ("com.welrolin.screenrecorder.removeads".equals(BillingManager.getInstance().getActiveSku())) {
            BillingManager.getInstance().onError(0, "com.welrolin.screenrecorder.removeads");
        }
        ToastUtils.showToast("取消购买，请重新打开App");
    }

    /**
     * Gates the "new" marker on the internal-audio app list, which refreshRecordState manages only
     * on Android Q and later.
     */
    private boolean isAndroidQOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
    }

    /**
     * Decides whether audio is recorded and updates the label. With permission, it uses the stored
     * RecordWithAudio value (default true). Without it, it writes false to the preference and
     * shows the source as muted. The internal-or-microphone choice is read first, so the label is
     * still correct after permission returns.
     */
    private void checkAudioPermission() {
        SharedPreferences pref = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext());
        final boolean isInternal = pref.getBoolean("AudioSourceSelectedInternal", false);
        if (checkPermission(1, "android.permission.RECORD_AUDIO", "firstRequestPRecordAudio")) {
            recordWithAudio = pref.getBoolean("RecordWithAudio", true);
            updateAudioSource(isInternal, !recordWithAudio);
        } else {
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("RecordWithAudio", false);
            edit.apply();
            recordWithAudio = false;
            updateAudioSource(isInternal, true);
        }
    }

    /**
     * Mute takes priority and hides the internal-audio app list. The internal flag is only stored
     * when not muted, so muting keeps the last chosen source. The muted flag is always written to
     * AppSettings.
     */
    private void updateAudioSource(boolean isInternal, boolean isMute) {
        if (isMute) {
            recordAudioValue.setText(R.string.mute);
            audioListRow.setVisibility(View.GONE);
        } else {
            if (isInternal) {
                recordAudioValue.setText(R.string.internal_audio);
                audioListRow.setVisibility(View.VISIBLE);
            } else {
                recordAudioValue.setText(R.string.microphone);
                audioListRow.setVisibility(View.GONE);
            }
            AppSettings.getInstance().setInternalAudio(isInternal);
        }
        AppSettings.getInstance().setAudioMuted(isMute);
    }

    /**
     * Set while a storage check thread is running, so repeated onSupportVisible calls do not start
     * a second one; it is cleared inside the posted UI runnable.
     */
    private boolean storageLoading;

    /**
     * Checks for external storage on a worker thread, then posts back to the main thread to update
     * the save-location row. The isAlive check discards the result if the fragment went away in
     * the meantime.
     */
    private void refreshStorageState() {
        if (storageLoading)
            return;
        storageLoading = true;
        new Thread() {
            public void run() {
                super.run();
                final boolean hasStorage = ExternalStorageUtils.hasExternalStorage(ScreenRecorderApp.getAppContext());
                ScreenRecorderApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!SettingsFragment.this.isAlive())
                            return;
                        if (hasStorage) {
                            saveLocationRow.setClickable(true);
                            saveLocationRow.setEnabled(true);
                            saveLocationValue.setVisibility(View.VISIBLE);
                            // A null custom directory means the default location, labelled
                            // "internal". The setShowFloatingWindow flag set here is read by
                            // refreshAvailableSpace to decide which storage to measure.
                            if (StorageUtils.getCustomDir() == null) {
                                ScreenRecorderApp.getInstance().setShowFloatingWindow(true);
                                saveLocationValue.setText(context.getResources().getString(R.string.internal));
                            } else {
                                ScreenRecorderApp.getInstance().setShowFloatingWindow(false);
                                saveLocationValue.setText(context.getResources().getString(R.string.external));
                            }
                        } else {
                            // Without external storage the location cannot be changed, so the row
                            // is disabled and forced to the internal choice.
                            saveLocationRow.setClickable(false);
                            saveLocationRow.setEnabled(false);
                            ScreenRecorderApp.getInstance().setShowFloatingWindow(true);
                            saveLocationValue.setVisibility(View.GONE);
                        }
                        saveLocationDesc.setText(StorageUtils.getSaveDir());
                        storageLoading = false;
                        // Space is refreshed only after the storage flag above is set, because
                        // refreshAvailableSpace reads that flag.
                        refreshAvailableSpace();
                    }
                });
            }
        }.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordAvailableTime(RecordTimeEvent event) {
        refreshAvailableSpace();
        refreshRecordInfo();
    }

    /**
     * The event value indexes orientationOptions. The open dialog's list is refreshed as well, so
     * it marks the new choice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeOrientation(IndexHolder event) {
        orientationValue.setText(com.welrolin.screenrecorder.widget.ResolutionOptions.orientationOptions()[event.getValue()]);
        if (orientationDialog != null) {
            orientationDialog.refreshAdapter();
        }
    }

    /**
     * Computes the remaining record time and free space on a worker thread for the storage chosen
     * by the app's storage flag, then posts the labels to the main thread. Bytes are divided by
     * 1024 three times, so 5368709120 bytes becomes 5.0 before formatGb.
     */
    private void refreshAvailableSpace() {
        new Thread() {
            public void run() {
                super.run();
                final boolean isInternalCases
                        = ScreenRecorderApp.getInstance().isShowFloatingWindow();
                final String availableTime = ((MainActivity) context).getAvailableRecordTime(isInternalCases);
                final float availableSpace = FileUtils.getAvailableStorage(isInternalCases) * 1.0f / 1024 / 1024 / 1024;
                final String availableSpaceStr = MainActivity.formatGb(availableSpace);
                ((MainActivity) context).refreshStorageInfo();
                ScreenRecorderApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!SettingsFragment.this.isAlive())
                            return;
                        availableTimeValue.setText(availableTime);
                        // The time text is compared with the "no enough space" string to pick red;
                        // any other text uses the accent color.
                        if (getResources().getString(R.string.no_enough_space).equals(availableTime)) {
                            availableTimeValue.setTextColor(0xFFFF0000);
                        } else {
                            availableTimeValue.setTextColor(getResources().getColor(com.jalralin.instashot.R.color.colorAccent));
                        }
                        availableSpaceValue.setText(getString(R.string.capacity_available_left, availableSpaceStr));
                    }
                });
            }
        }.start();
    }

    /**
     * Mirrors the label logic in refreshStorageState. The null check skips the label updates if
     * the views are not bound yet, but the space refresh, the toast and the capacity panel update
     * still run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSavePathChanged(SavePathChangedEvent event) {
        if (saveLocationValue != null) {
            if (StorageUtils.getCustomDir() == null) {
                ScreenRecorderApp.getInstance().setShowFloatingWindow(true);
                saveLocationValue.setText(context.getResources().getString(R.string.internal));
            } else {
                ScreenRecorderApp.getInstance().setShowFloatingWindow(false);
                saveLocationValue.setText(context.getResources().getString(R.string.external));
            }
            saveLocationDesc.setText(StorageUtils.getSaveDir());
        }
        refreshAvailableSpace();
        refreshRecordInfo();
        ToastUtils.showToastById(R.string.switch_storage_success);

        final StorageSwitchPanel panel = ((MainActivity) context).getCapacityWidget();
        if (panel != null) {
            panel.updateLayoutVisibility(false, true);
        }
    }

    /**
     * The parameter is the purchase state. MainActivity's pro tip is shown only when not
     * purchased. A purchase switches the banner to gold styling, hides the remove-ads row and
     * shows the arrow; the else branch restores the white styling.
     */
    private void refreshProUi(boolean liftProTip) {
        if (!isAlive()) return;
        ((MainActivity) context).updateProTip(!liftProTip);
        if (liftProTip) {
            purchaseBackground.setBackground(context.getResources().getDrawable(R.drawable.bg_setting_purchase_pro));
            proBenefitText.setText(R.string.pro_enjoy_feature);
            proBenefitText.setTextColor(context.getResources().getColor(R.color.color_FFC664));
            appNameIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_FFC664)));
            removeAdsRow.setVisibility(View.GONE);
            proArrowIcon.setVisibility(View.VISIBLE);
        } else {
            purchaseBackground.setBackground(context.getResources().getDrawable(R.drawable.bg_setting_purchase));
            proBenefitText.setText(R.string.purchase_info);
            proBenefitText.setTextColor(context.getResources().getColor(R.color.color_white));
            appNameIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_white)));
            removeAdsRow.setVisibility(View.VISIBLE);
            proArrowIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Runs each time the page becomes visible. Overlay permission is read once here and passed to
     * every switch refresh, so the refreshes agree even if the user just returned from system
     * settings.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        refreshProUi(BillingManager.getInstance().getState().isPurchased());
        boolean hasOverlayPermission = OverlayPermissionHelper.getInstance().isOverlayGranted(context);
        Analytics.trackPageView("SettingsPage");
        refreshStorageState();
        refreshCountDownRow(hasOverlayPermission);
        refreshBatteryRow();
        checkAudioPermission();
        // Each setChecked below can fire onCheckedChanged, which writes the same value back to
        // preferences.
        hideFloatSwitch.setChecked(PrefsUtils.getPreferences(context).getBoolean("HideRecordFloatView", false));
        shakeSwitch.setChecked(PrefsUtils.getPreferences(context).getBoolean("ShakeToStopRecord", false));
        keepRecordSwitch.setChecked(PrefsUtils.getPreferences(context).getBoolean("KeepRecordWhenScreenOff", false));
        refreshCameraSwitch(hasOverlayPermission);
        refreshScreenShotSwitch(hasOverlayPermission);
        refreshRecordInfo();
        refreshBrushSwitch(hasOverlayPermission);
    }

    /**
     * The mode preference defaults to the app's HD mode. true shows the performance label and
     * false shows the other one, matching onRecordModeSelected.
     */
    private void refreshRecordModeUi() {
        boolean isBasicMode = PrefsUtils.getPreferences(context)
                .getBoolean("BasicScreenRecorderMode", ScreenRecorderApp.getInstance().isHdMode());
        if (isBasicMode) {
            recordModeValue.setVisibility(View.GONE);
            recordModePerformanceValue.setVisibility(View.VISIBLE);
        } else {
            recordModeValue.setVisibility(View.VISIBLE);
            recordModePerformanceValue.setVisibility(View.GONE);
        }
    }

    /**
     * The result-dialog preference defaults to true, unlike the other switches, which default to
     * false.
     */
    private void refreshScreenshotResultSwitch() {
        openScreenShotResult = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("OpenScreenShotResultDialog", true);
        screenshotResultSwitch.setChecked(openScreenShotResult);
    }

    /**
     * Without overlay permission the switch is forced off, but the preference is left unchanged.
     * With permission, a switch that is currently checked turns the app's rewarded flag on, and
     * the show action is sent only if that flag was off before, so the view is not shown twice.
     */
    private void refreshScreenShotSwitch(boolean isFloatOpened) {
        openScreenShot = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("OpenScreenShotView", false);
        if (isFloatOpened) {
            if (screenShotSwitch.isChecked()) {
                boolean openMenu = ScreenRecorderApp.getInstance().isRewardedEnabled();
                ScreenRecorderApp.getInstance().setRewardedEnabled(true);
                if (!openMenu) {
                    FloatingService.startAction(ScreenRecorderApp.getInstance(),
                            "ACTION_SHOW_SCREEN_SHOT_VIEW");
                }
            }
            screenShotSwitch.setChecked(openScreenShot);
        } else {
            screenShotSwitch.setChecked(false);
        }
    }

    /**
     * The camera switch shows the stored OpenCamera value only when both overlay and camera
     * permission are present. checkPermission also sets the rationale and pending-request fields
     * as a side effect.
     */
    private void refreshCameraSwitch(boolean isFloatOpened) {
        if (!isFloatOpened) {
            cameraSwitch.setChecked(false);
        } else {
            openCamera = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("OpenCamera", false);
            if (checkPermission(2, "android.permission.CAMERA", "firstRequestPOpenCamera")) {
                cameraSwitch.setChecked(openCamera);
            } else {
                cameraSwitch.setChecked(false);
            }
        }
    }

    /**
     * The brush preference is read before the branch, but only used when overlay permission
     * exists; otherwise the switch shows off.
     */
    private void refreshBrushSwitch(boolean isFloatOpened) {
        boolean openBrush = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("OpenBrushView", false);
        if (!isFloatOpened) {
            this.brushSwitch.setChecked(false);
        } else {
            this.brushSwitch.setChecked(openBrush);
        }
    }

    /**
     * The marker dots stay visible until the matching page has been visited, as recorded by the
     * two Have* preferences.
     */
    private void refreshRecordState() {
        if (isAndroidQOrLater()) {
            final boolean clickInternalAudioApp = PrefsUtils.getPreferences(context).getBoolean("HaveClickInternalAudioApp", false);
            audioListPoint.setVisibility(clickInternalAudioApp ? View.GONE : View.VISIBLE);
        }
        final boolean enterShowTouchGuidePage = PrefsUtils.getPreferences(context).getBoolean("HaveEnterShowTouchGuidePage", false);
        showTouchPoint.setVisibility(enterShowTouchGuidePage ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCameraSwitch(ToggleEvent event) {
        if (cameraSwitch != null) {
            cameraSwitch.setChecked(event.getEnabled());
        }
    }

    /**
     * These three subscribers only move a switch to match an event from elsewhere. The setChecked
     * call can re-enter onCheckedChanged and write the preference again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateScreenShotSwitch(CheckEvent event) {
        if (screenShotSwitch != null) {
            screenShotSwitch.setChecked(event.getChecked());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBrushSwitch(VisibilityEvent event) {
        if (brushSwitch != null) {
            brushSwitch.setChecked(event.getVisible());
        }
    }

    /**
     * SelectionEvent is also posted by this fragment, and since it is itself a subscriber, those
     * posts re-run checkAudioPermission here too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMicrophoneSwitch(SelectionEvent event) {
        checkAudioPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The battery row is hidden once the app already ignores battery optimizations, or when the
     * device lacks runtime permissions.
     */
    private void refreshBatteryRow() {
        batteryRow.setVisibility((com.cylalor.permissionguide.utils.PermissionUtils.isIgnoringBatteryOptimizations(getContext())
                || !MiscUtils.supportsRuntimePermissions()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns whether overlay permission is granted. Without it, the enable-overlay prompt is
     * shown, the countdown row is made unclickable and shows "off". With it, the stored countdown
     * option is shown, using the same default of 1 as refreshSettingsText.
     */
    private boolean refreshCountDownRow(boolean hasOverlay) {
        if (!hasOverlay) {
            enableShowTopLayout.setVisibility(View.VISIBLE);
            refreshPermissionTitle();
            countDownRow.setClickable(false);
            countDownValue.setText(com.jalralin.instashot.R.string.off);
            return false;
        } else {
            enableShowTopLayout.setVisibility(View.GONE);
            refreshPermissionTitle();
            countDownRow.setClickable(true);
            countDownValue.setText(com.welrolin.screenrecorder.widget.ResolutionOptions.delayOptions()[PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt("CountdownBeforeStart", 1)]);
            return true;
        }
    }

    /**
     * Relies on the enable-overlay layout visibility having been set first, so both callers set it
     * before calling this.
     */
    private void refreshPermissionTitle() {
        boolean allPermission = enableShowTopLayout.getVisibility() == View.GONE;
        permissionTitle.setVisibility(allPermission ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true only when the permission is held. If it is missing, a stored permissionType key
     * (meaning the user was asked before) together with a false rationale flag counts as permanent
     * refusal and sets showPermissionRationale. Otherwise the request code is kept as pending. For
     * code 1 (audio) that is granted while settings are unlocked, the result also depends on
     * AudioConfig.isAudioSupported. For example, audio granted but unsupported returns false with
     * showPermissionRationale true.
     */
    private boolean checkPermission(int requestCode, String permission, String permissionType) {
        boolean ok = false;
        pendingPermissionRequest = -1;
        ok = PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), permission);
        if (!ok) {
            boolean shouldShow = PreferenceManager.getDefaultSharedPreferences(context).contains(permissionType)
                    && !SettingsFragment.this.shouldShowRequestPermissionRationale(permission);
            if (!shouldShow) {
                pendingPermissionRequest = requestCode;
                showPermissionRationale = false;
            } else {
                showPermissionRationale = true;
            }
        }
        // The audio support check is skipped while isSettingsLocked is true, so a granted
        // permission alone returns true in that state.
        if (requestCode == 1 && ok && !isSettingsLocked()) {
            ok = AudioConfig.isAudioSupported();
            if (!ok) {
                showPermissionRationale = true;
            }
        }
        return ok;
    }

    /**
     * When true, the resolution, quality, fps, orientation and save-location rows only show a
     * toast and do not open their dialogs.
     */
    private boolean isSettingsLocked() {
        return ScreenRecorderApp.getInstance().getSettings().getFirst();
    }

    @Override
    public void onClick(View v) {
        // Routes each row click by view ID; analytics events are sent alongside the actions.
        switch (v.getId()) {
            case R.id.enable_show_top_switch_tv: {
                Analytics.trackEvent("SettingsPage", "TurnOnFloatingViewButtonClick");
                OverlayPermissionHelper.getInstance().requestOverlayPermission(context);
                break;
            }
            case R.id.repair_ui_rl: {
                openOverlaySettings();
                break;
            }
            case R.id.battery_rl:
                optimizeBattery();
                break;
            case R.id.language_rl: {
                showLanguageDialog();
                break;
            }
            case R.id.policy_tv: {
                // Region type 1 sends the policy through Telemetry.sendReport with fixed colors, a
                // contact address and a policy URL passed through ServerConfig.replaceDomain.
                // Every other region opens the policy in the in-app web view.
                if (AdConfigUtil.getRegionType(getContext()) == 1) {
                    Telemetry.sendReport(getContext(),
                            getString(R.string.policy),
                            0XFF212121,
                            0XFF212121,
                            "contact@site.example",
                            ServerConfig.replaceDomain("https://site.example/website/privacypolicy_eu.html"));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SettingWebViewActivity.class);
                    intent.putExtra("content", "Policy");
                    startActivity(intent);
                }
                break;
            }
            case R.id.feedback_rl:
                Analytics.trackEvent("SettingsPage", "Feedback");
                com.welrolin.screenrecorder.utils.FeedbackUtils.showFeedbackDialogSimple((MainActivity) context, null);
                break;
            case R.id.faq_rl: {
                FAQActivity.launch(context);
                Analytics.trackEvent("SettingsPage", "FAQ");
                break;
            }
            case R.id.debug_log_rl:
                LogReportActivity.start(context);
                break;
            case R.id.join_facebook_rl: {
                Analytics.trackEvent("SettingsPage", "JoinGroup");
                openFacebookGroup();
                break;
            }
            case R.id.legal_tv: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AboutActivity.class);
                intent.putExtra("content", "Legal");
                startActivity(intent);
                break;
            }
            case R.id.share_rl: {
                Analytics.trackEvent("SettingsPage", "Share");
                shareApp();
                break;
            }
            // The arrow, the banner and the remove-ads row share one action: the pro detail page
            // with source 3 before purchase, and the success page after it.
            case R.id.pro_arrow_iv:
            case R.id.purchase_bg:
            case R.id.remove_ads: {
                Analytics.trackEvent("SettingsPage", "JoinPro");
                boolean notPurchase = !BillingManager.getInstance().getState().isPurchased();
                if (notPurchase) {
                    ProDetailActivity.start(context, 3);
                } else {
                    ProSuccessActivity.start(context);
                }
                break;
            }
            case R.id.resolution_rl: {
                Analytics.trackEvent("SettingsPage", "Resolution");
                // The isShowing check stops a second tap from calling show on a dialog that is
                // already open.
                if (isSettingsLocked()) {
                    ToastUtils.showToastById(R.string.modify_settings_tips);
                } else {
                    if (resolutionDialog == null) {
                        resolutionDialog = new com.welrolin.screenrecorder.widget.ResolutionOptions(context, getString(R.string.resolution), 0, resolutionValue);
                    }
                    if (!resolutionDialog.isShowing()) {
                        resolutionDialog.show();
                    }
                }
                break;
            }
            // Unlike the other option rows, the countdown row ignores the settings lock. It is
            // made unclickable instead when overlay permission is missing.
            case R.id.count_down_rl: {
                Analytics.trackEvent("SettingsPage", "CountDown");
                if (countDownDialog == null) {
                    countDownDialog = new com.welrolin.screenrecorder.widget.ResolutionOptions(context, getString(R.string.control_settings_tip), 4, countDownValue);
                }
                if (!countDownDialog.isShowing()) {
                    countDownDialog.show();
                }
                break;
            }
            case R.id.quality_rl: {
                Analytics.trackEvent("SettingsPage", "Quality");
                if (isSettingsLocked()) {
                    ToastUtils.showToastById(R.string.modify_settings_tips);
                } else {
                    if (qualityDialog == null) {
                        qualityDialog = new com.welrolin.screenrecorder.widget.ResolutionOptions(context, getString(R.string.quality), 1, qualityValue);
                    }
                    if (!qualityDialog.isShowing()) {
                        qualityDialog.show();
                    }
                }
                break;
            }
            case R.id.fps_rl: {
                Analytics.trackEvent("SettingsPage", "Fps");
                if (isSettingsLocked()) {
                    ToastUtils.showToastById(R.string.modify_settings_tips);
                } else {
                    if (fpsDialog == null) {
                        fpsDialog = new com.welrolin.screenrecorder.widget.ResolutionOptions(context, getString(R.string.fps), 2, fpsValue);
                    }
                    if (!fpsDialog.isShowing()) {
                        fpsDialog.show();
                    }
                }
                break;
            }
            case R.id.orientation_rl: {
                Analytics.trackEvent("SettingsPage", "Orientation");
                if (isSettingsLocked()) {
                    ToastUtils.showToastById(R.string.modify_settings_tips);
                } else {
                    if (orientationDialog == null) {
                        orientationDialog = new com.welrolin.screenrecorder.widget.ResolutionOptions(context, getString(R.string.orientation), 3, orientationValue);
                    }
                    if (!orientationDialog.isShowing()) {
                        orientationDialog.show();
                    }
                }
                break;
            }
            case R.id.save_location_rl: {
                Analytics.trackEvent("SettingsPage", "SaveLocation");
                if (isSettingsLocked()) {
                    ToastUtils.showToastById(R.string.modify_settings_tips);
                } else {
                    ExternalStorageUtils.showStoragePathDialog(context, StorageUtils.getCustomDir());
                }
                break;
            }
            case R.id.record_mode_rl: {
                Analytics.trackEvent("SettingsPage", "RecordingMode");
                showRecordModeDialog();
                break;
            }
            // Hides the marker at once on tap; the HaveClickInternalAudioApp preference read by
            // refreshRecordState is not written here.
            case R.id.enable_capture_audio_list_rl: {
                audioListPoint.setVisibility(View.GONE);
                InternalAudioListActivity.start(context);
                Analytics.trackEvent("SettingsPage", "InternalAudioAppList");
                break;
            }
            case R.id.show_touch_rl:
                Analytics.trackEvent("SettingsPage", "ShowTouch");
                showTouchPoint.setVisibility(View.GONE);
                ShowTouchGuideActivity.start(context);
                break;
            case R.id.create_shortcut_rl:
                if (shortCutDialog == null) {
                    shortCutDialog = new ShortCutDialog(context);
                }
                if (!shortCutDialog.isShowing()) {
                    shortCutDialog.show();
                }
                Analytics.trackEvent("SettingsPage", "CreateShortcut");
                break;
            case R.id.record_audio:
                Analytics.trackEvent("SettingsPage", "AudioSource");
                showAudioSourceDialog();
                break;
        }
    }

    /**
     * Opens the system overlay-permission screen for the package named in the URI, with request
     * code 0, which onActivityResult does not handle.
     */
    private void openOverlaySettings() {
        startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + "com.android.systemui")),
                0);
    }

    /**
     * The guide is shown only while optimizations still apply. The row is re-checked straight
     * away, so it stays visible until a later onSupportVisible finds the setting changed.
     */
    private void optimizeBattery() {
        if (!com.cylalor.permissionguide.utils.PermissionUtils.isIgnoringBatteryOptimizations(getContext())) {

            PermissionGuideManager.getInstance().show(getContext(),
                    false, true, false, true);
        }
        refreshBatteryRow();
        Analytics.trackEvent("Settings", "BatteryOptimize");
    }

    /**
     * Tries to open the group link in the named app package first. If that throws, for example
     * because the app is not installed, it retries with no package so any handler may open the
     * link; a second failure is ignored.
     */
    private void openFacebookGroup() {
        Uri uriUrl = Uri.parse("https://www.facebook.com/groups/123456789012345/");
        Intent intent2 = new Intent(Intent.ACTION_VIEW);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.setData(uriUrl);
        try {
            intent2.setPackage("com.facebook.katana");
            startActivity(intent2);
        } catch (Exception e) {
            try {
                intent2.setPackage(null);
                startActivity(intent2);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The list has an extra "auto" entry at position 0, so list positions are the stored index
     * plus 1. For example, a stored index of -1 (auto) selects position 0, and tapping position 3
     * stores 2. Picking the current entry only dismisses the dialog; any other choice updates the
     * locale and restarts MainActivity on tab 0.
     */
    private void showLanguageDialog() {
        final int selectedIndex = PrefsUtils.getLanguageIndex(ScreenRecorderApp.getAppContext()) + 1;
        AlertDialog.Builder builder = new AlertDialog.Builder((MainActivity) context);
        List<String> list = new ArrayList<>(AppConstants.languageNames.length + 1);
        list.add(String.format(Locale.ENGLISH, "%s (%s)",
                getString(R.string.auto), Resources.getSystem().getConfiguration().locale.getDisplayLanguage(Resources.getSystem().getConfiguration().locale)));
        list.addAll(Arrays.asList(AppConstants.languageNames));
        builder.setTitle(com.jalralin.instashot.R.string.change_language_title).setSingleChoiceItems(list.toArray(new String[list.size()]), selectedIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (selectedIndex == which)
                            return;
                        PrefsUtils.setLanguageIndex(ScreenRecorderApp.getAppContext(), which - 1);
                        ScreenRecorderApp.getInstance().updateLocale(ScreenRecorderApp.getAppContext());
                        ((MainActivity) context).finish();
                        MainActivity.startWithTab(context, 0);
                    }
                }).show();
    }

    /**
     * Shares plain text: the subject and body include the app name, and the store link is appended
     * to the body.
     */
    @SuppressLint("StringFormatInvalid")
    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/html");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject_screen_record, getString(com.example.libshortcut.R.string.app_name)));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content_screen_record, getString(com.example.libshortcut.R.string.app_name))
                + "https://play.google.com/store/apps/details?id=screenrecorder");
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_subject_screen_record, getString(com.example.libshortcut.R.string.app_name))));
    }

    /**
     * Only request code 5 is handled. If overlay permission is now granted, the countdown row is
     * refreshed and the floating service gets its normal action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            boolean hasPermission = OverlayPermissionHelper.getInstance().isOverlayGranted(context);
            if (refreshCountDownRow(hasPermission)) {
                FloatingService.startAction(context, "ACTION_NORMAL");
            }
        }
    }

    /**
     * Handles every switch, including programmatic setChecked calls made while refreshing, so each
     * branch writes its preference again in that case as well. The isAlive check ignores callbacks
     * after the fragment is gone.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isAlive())
            return;
        boolean isFloatOpened;
        switch (buttonView.getId()) {
            case R.id.brush_switch:
                toggleBrushView(isChecked);
                break;
            case R.id.hide_record_float_view_switch:
                ScreenRecorderApp.getInstance().setMirrorAudio(isChecked);
                PrefsUtils.getPreferences(SettingsFragment.this.context).edit()
                        .putBoolean("HideRecordFloatView", isChecked)
                        .apply();
                break;
            case R.id.result_window_screenshot_switch:
                Analytics.trackEvent("SettingsPage", "ScreenShotResultPopup");
                PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit()
                        .putBoolean("OpenScreenShotResultDialog", isChecked)
                        .apply();
                break;
            // Turning shake off also disables it in the app at once; turning it on only stores the
            // preference.
            case R.id.shake_switch:
                if (!isChecked) {
                    ScreenRecorderApp.getInstance().enableShake(false, null);
                }
                PrefsUtils.getPreferences(SettingsFragment.this.context).edit()
                        .putBoolean("ShakeToStopRecord", isChecked)
                        .apply();
                break;
            case R.id.keep_record_in_screen_off_switch:
                ScreenRecorderApp.getInstance().setKeepRecordWhenScreenOff(isChecked);
                PrefsUtils.getPreferences(SettingsFragment.this.context).edit()
                        .putBoolean("KeepRecordWhenScreenOff", isChecked)
                        .apply();
                break;
            case R.id.record_audio_switch:
                Analytics.trackEvent("SettingsPage", "RecordAudio");
                // Without permission, only turning the switch on asks for it. After permanent
                // refusal it shows the explanatory dialog and then resets the switch to the real
                // permission state. Otherwise it posts FloatViewDisplayEvent(true) and requests
                // the permission with code 4, which onRequestPermissionsResult matches.
                if (!checkPermission(1, "android.permission.RECORD_AUDIO", "firstRequestPRecordAudio")) {
                    if (isChecked) {
                        if (showPermissionRationale) {
                            PermissionUtils.showPermissionDialogWithAction(((MainActivity) context), null,
                                    true, 2, new PopupWindow.OnDismissListener() {
                                        public void onDismiss() {
                                            recordAudioSwitch.setChecked(PermissionUtils
                                                    .hasPermission(ScreenRecorderApp.getAppContext(), "android.permission.RECORD_AUDIO"));
                                        }
                                    });
                        } else {
                            EventBus.getDefault().post(new FloatViewDisplayEvent(true));
                            requestPermissions(PermissionUtils.audioPermissions, 4);
                        }
                    }
                } else {
                    PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit()
                            .putBoolean("RecordWithAudio", isChecked)
                            .apply();
                    // The deny toast only appears when the user turned the switch off by touch,
                    // not when it was changed in code.
                    if (buttonView.isPressed() && !isChecked) {
                        ToastUtils.showToastById(R.string.record_audio_deny);
                    }
                    AppSettings.getInstance().setAudioMuted(!isChecked);
                    EventBus.getDefault().post(new SelectionEvent(isChecked));
                }
                refreshAvailableSpace();
                refreshRecordInfo();
                break;
            case R.id.screen_shot_switch:
                Analytics.trackEvent("SettingsPage", "ScreenShot");
                isFloatOpened = OverlayPermissionHelper.getInstance().isOverlayGranted(context);
                if (isFloatOpened) {
                    // The previous rewarded flag is read before it is overwritten, so the show
                    // action is sent only when it was off. Turning the switch off always sends the
                    // close action.
                    boolean openMenu = ScreenRecorderApp.getInstance().isRewardedEnabled();
                    ScreenRecorderApp.getInstance().setRewardedEnabled(isChecked);
                    PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit()
                            .putBoolean("OpenScreenShotView", isChecked)
                            .apply();
                    if (isChecked) {
                        if (!openMenu) {
                            FloatingService.startAction(ScreenRecorderApp.getInstance(),
                                    "ACTION_SHOW_SCREEN_SHOT_VIEW");
                        }
                    } else {
                        FloatingService.startAction(ScreenRecorderApp.getInstance(), "ACTION_CLOSE_SCREEN_SHOT_VIEW");
                    }
                } else {
                    // Without overlay permission the preference still stores the user's choice,
                    // and turning the switch on also asks for overlay permission.
                    if (isChecked) {
                        OverlayPermissionHelper.getInstance().requestOverlayPermission(context);
                    }
                    PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit()
                            .putBoolean("OpenScreenShotView", isChecked)
                            .apply();
                }
                break;
            case R.id.camera_switch:
                Analytics.trackEvent("SettingsPage", "Camera");
                isFloatOpened = OverlayPermissionHelper.getInstance().isOverlayGranted(context);
                if (isFloatOpened) {
                    // With both permissions, the switch starts or stops the face-cam service
                    // directly and stores the choice.
                    if (checkPermission(2, "android.permission.CAMERA", "firstRequestPOpenCamera")) {
                        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit()
                                .putBoolean("OpenCamera", isChecked)
                                .apply();
                        if (isChecked) {
                            FloatingFaceCamService.startWithAction(context, "");
                        } else {
                            FloatingFaceCamService.stopService(context);
                        }
                    } else {
                        // Without camera permission, turning the switch off leaves the preference
                        // unchanged. Turning it on follows the same rationale-or-request path as
                        // audio, using request code 1.
                        if (!isChecked) {
                            // unchecked without permission: nothing to request
                            break;
                        }
                        if (showPermissionRationale) {
                            PermissionUtils.showPermissionDialogWithAction(((MainActivity) context), null, true, 3, new PopupWindow.OnDismissListener() {
                                public void onDismiss() {
                                    cameraSwitch.setChecked(PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), "android.permission.CAMERA"));
                                }
                            });
                        } else {
                            EventBus.getDefault().post(new FloatViewDisplayEvent(true));
                            requestPermissions(PermissionUtils.cameraPermissions, 1);
                        }
                    }
                } else {
                    // Without overlay permission OpenCamera is always stored as false, even when
                    // the user turned the switch on.
                    if (isChecked) {
                        OverlayPermissionHelper.getInstance().requestOverlayPermission(context);
                    }
                    PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit()
                            .putBoolean("OpenCamera", false)
                            .apply();
                }
                break;
        }
    }

    /**
     * The dialog is created once with this fragment as its listener, so choices arrive in
     * onRecordModeSelected.
     */
    private void showRecordModeDialog() {
        if (recordModeDialog == null) {
            recordModeDialog = new RecordModeDialog(context);
            recordModeDialog.setRecordModeListener(this);
        }
        if (!recordModeDialog.isShowing()) {
            recordModeDialog.show();
        }
    }

    /**
     * Created once with this fragment as its listener, so choices arrive in onAudioSourceChanged.
     */
    private void showAudioSourceDialog() {
        if (audioSelectDialog == null) {
            audioSelectDialog = new AudioSelectDialog(context);
            audioSelectDialog.setAudioOption(this);
        }
        if (!audioSelectDialog.isShowing()) {
            audioSelectDialog.show();
        }
    }

    /**
     * While a brush window is active, only turning the switch off does anything: it closes the
     * window and sends the close action, and the preference is not written. With no active window,
     * the choice is stored, then shown or closed when overlay permission exists, or overlay
     * permission is requested when turning it on.
     */
    private void toggleBrushView(boolean isChecked) {
        final BrushWindowView view = ScreenRecorderApp.getInstance().getBrushWindow();
        if (view != null && view.getActive()) {
            if (!isChecked) {
                view.close();
                FloatingService.startAction(context, "ACTION_CLOSE_FLOAT_BRUSH_VIEW");
            }
        } else {
            PrefsUtils.getPreferences(context).edit()
                    .putBoolean("OpenBrushView", isChecked)
                    .apply();
            if (OverlayPermissionHelper.getInstance().isOverlayGranted(context)) {
                if (isChecked) {
                    FloatingService.startAction(context, "ACTION_SHOW_FLOAT_BRUSH_VIEW");
                } else {
                    if (ScreenRecorderApp.getInstance().getBrushWindow() != null) {
                        ScreenRecorderApp.getInstance().getBrushWindow().close();
                    }
                    FloatingService.startAction(context, "ACTION_CLOSE_FLOAT_BRUSH_VIEW");
                }
            } else {
                if (isChecked) {
                    OverlayPermissionHelper.getInstance().requestOverlayPermission(context);
                }
            }
        }
        Analytics.trackEvent("Settings", "ToolsBrush");
    }

    /**
     * Any code other than 4 is treated as the camera request (code 1). Both branches post
     * FloatViewDisplayEvent(false) to undo the true posted before the request. Both also mark the
     * permission as asked, which checkPermission reads to detect permanent refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (!isAlive())
            return;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EventBus.getDefault().post(new FloatViewDisplayEvent(false));
        if (requestCode == 4) {
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                    .putInt("firstRequestPRecordAudio", 1)
                    .apply();
            if (PermissionUtils.verifyPermissions(grantResults)) {
                recordAudioSwitch.setChecked(true);
            } else {
                recordAudioSwitch.setChecked(false);
            }
            refreshAvailableSpace();
            refreshRecordInfo();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                    .putInt("firstRequestPOpenCamera", 1)
                    .apply();
            // On grant, the camera choice is stored and the face-cam service started before the
            // switch is checked. The re-entrant onCheckedChanged then finds the permission granted
            // and stores true again.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit()
                        .putBoolean("OpenCamera", true)
                        .apply();
                FloatingFaceCamService.startWithAction(context, "");
                cameraSwitch.setChecked(true);
            } else {
                cameraSwitch.setChecked(false);
            }
        }
    }

    /**
     * Mirrors the registrations made in onCreateView and bindViews. onCreateView registers again
     * if the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        BillingManager.getInstance().unregister(iabHelper);
    }

    @Override
    public void onPurchaseSuccess() {
        refreshProUi(true);
    }

    /**
     * true shows the performance label, as refreshRecordModeUi does when the stored mode flag is
     * true.
     */
    @Override
    public void onRecordModeSelected(boolean hdMode) {
        if (!isAlive())
            return;
        if (hdMode) {
            recordModeValue.setVisibility(View.GONE);
            recordModePerformanceValue.setVisibility(View.VISIBLE);
        } else {
            recordModeValue.setVisibility(View.VISIBLE);
            recordModePerformanceValue.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same label rules as updateAudioSource. When the third flag is true, it posts
     * SelectionEvent(!isMute), which also re-runs checkAudioPermission here, and shows the deny
     * toast on mute. When it is false, it posts FloatViewDisplayEvent(true) and starts
     * RequestPermissionActivity with code 5.
     */
    @Override
    public void onAudioSourceChanged(boolean isInternal, boolean isMute, boolean isInternal2) {
        if (!isAlive())
            return;
        if (isMute) {
            recordAudioValue.setText(R.string.mute);
            audioListRow.setVisibility(View.GONE);
            if (isInternal2) {
                ToastUtils.showToastById(R.string.record_audio_deny);
            }
        } else {
            if (isInternal) {
                recordAudioValue.setText(R.string.internal_audio);
                audioListRow.setVisibility(View.VISIBLE);
            } else {
                recordAudioValue.setText(R.string.microphone);
                audioListRow.setVisibility(View.GONE);
            }
            AppSettings.getInstance().setInternalAudio(isInternal);
        }
        AppSettings.getInstance().setAudioMuted(isMute);
        if (isInternal2) {
            EventBus.getDefault().post(new SelectionEvent(!isMute));
        }
        refreshAvailableSpace();
        refreshRecordInfo();
        if (!isInternal2) {
            EventBus.getDefault().post(new FloatViewDisplayEvent(true));
            RequestPermissionActivity.start(context, 5);
        }
    }

    private void refreshRecordInfo() {
    }
}
