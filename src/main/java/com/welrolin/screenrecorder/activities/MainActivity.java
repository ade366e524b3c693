/*
 * Hosts the home screen. It binds the bottom bar, then shows one page fragment per tab in
 * main_container by hiding all the others. Each page is created lazily and recovered by its
 * "tab<i>" tag after the activity is recreated. Other screens and services arrive through
 * startWithTab, so a running instance gets onNewIntent, where the exit extra finishes it or the
 * tab extra is selected again. List pages drive select mode through enterSelectMode and
 * exitSelectMode, which swap the tab bar for the share and delete bar. Storage space and the
 * estimated recording time are read on a worker thread and handed to the capacity panel.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.AppInitializer;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.utils.FileUtils;
import com.welrolin.screenrecorder.utils.MiscUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.widget.RecordModeMenu;
import com.welrolin.screenrecorder.widget.HomeTabView;
import com.welrolin.screenrecorder.widget.ResolutionOptions;
import com.welrolin.screenrecorder.widget.StorageSwitchPanel;
import com.welrolin.screenrecorder.widget.XiaomiGuideDialog;

import java.util.Locale;

import unnamed.EditFragment;
import unnamed.ScreenShotFragment;
import unnamed.SettingsFragment;
import unnamed.VideoListFragment;

/**
 * The main screen: a bottom bar with the recordings (0), screenshots (1), edit (3) and settings
 * (4) tabs around the record button (slot 2), and the selected tab's page above it.
 */
public class MainActivity extends AppActivity {

    /** The tab to show, as an index into the bottom bar. */
    private static final String EXTRA_TAB = "tab";
    /** Set by the notification's exit action: the main screen closes. */
    private static final String EXTRA_EXIT = "exit";

    /**
     * Indexed by tab number. Slot 2 is the record button, so it gets no tab view and no page, and
     * every loop over this array skips index 2.
     */
    private static final int[] TAB_IDS = {R.id.tab_video, R.id.tab_screenshot, R.id.start_record_iv,
            R.id.tab_edit, R.id.tab_settings};

    /**
     * Stays -1 until the first selectTab. While it is -1, getCurrentPage returns null, and
     * onNewIntent falls back to it when the intent carries no tab.
     */
    private int currentTab = -1;
    /** The support action bar; null under the app's no-action-bar theme. */
    public ActionBar actionBar;
    private ImageView startRecordImage;
    private TextView durationView;
    private View proTipView;
    private View tabBar;
    private View selectBar;
    private ProgressDialog progressDialog;
    private StorageSwitchPanel capacityWidget;
    private RecordModeMenu homeMenu;
    /**
     * One slot per tab index, filled lazily by selectTab; slot 2 always stays null.
     */
    private final Fragment[] pages = new Fragment[TAB_IDS.length];
    /** Items picked in the current tab's list while it is in select mode; -1 outside it. */
    private int selectedCount = -1;

    /**
     * CLEAR_TOP with SINGLE_TOP brings a running main screen forward and delivers onNewIntent
     * instead of stacking a second copy. NEW_TASK is added only for a non-activity context such as
     * a service, where startActivity requires it.
     */
    public static void startWithTab(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context) {
        startWithTab(context, 0);
    }

    /** Opens the recordings tab; page names the screen or service that asked for it. */
    public static void startFromPage(Context context, String page) {
        startWithTab(context, 0);
    }

    /** The activity a view is shown in, or null when its context wraps none. */
    public static Activity getActivityFromView(View view) {
        Context context = view == null ? null : view.getContext();
        // Peels off ContextWrapper layers until an Activity appears. A context that is not a
        // wrapper ends the loop and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Guards a Pro-only choice (merge, a resolution of 480P or more). No page of the Pro screen
     * names these and no caller says when to offer Pro here, so nothing is shown and false lets
     * the caller go on: the edit tab then takes its own unpaid path (its purchase dialog).
     */
    public static boolean popupVipDialog(final Activity activity) {
        return false;
    }

    /** A size in GB with two decimals, e.g. 2.0f gives "2.00". */
    public static String formatGb(float gb) {
        // Locale.ENGLISH keeps the decimal separator a dot whatever the device language is.
        return String.format(Locale.ENGLISH, "%.2f", gb);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /** BaseActivity calls initData before initViews, so the views are bound here, from initData. */
    @Override
    public void initViews() {
    }

    /**
     * Runs first in initData because onResume's updateProTip, the select-mode methods and
     * refreshStorageInfo all use these fields. Every slot except the record button gets a
     * HomeTabView and a click that selects its tab.
     */
    private void bindViews() {
        actionBar = getSupportActionBar();
        startRecordImage = findViewById(R.id.start_record_iv);
        durationView = findViewById(R.id.duration_tv);
        proTipView = findViewById(R.id.pro_tip_tv);
        tabBar = findViewById(R.id.bottom_bar);
        selectBar = findViewById(R.id.select_action_bar);
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (i == 2) continue;
            final int tab = i;
            ViewGroup slot = findViewById(TAB_IDS[i]);
            slot.addView(new HomeTabView(this, 0, i));
            slot.setOnClickListener(v -> selectTab(tab));
        }
        findViewById(R.id.select_share_tv).setOnClickListener(v -> shareSelected());
        findViewById(R.id.select_delete_tv).setOnClickListener(v -> deleteSelected());
        proTipView.setOnClickListener(v -> ProDetailActivity.start(this, 5));
        capacityWidget = new StorageSwitchPanel(this, findViewById(R.id.main_root));
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Views are bound before the exit check, so every field is set whichever way initData
        // returns.
        bindViews();
        // An exit intent finishes the screen before app initialisation, tab selection and the
        // guides run.
        if (handleExit(getIntent())) {
            return;
        }
        AppInitializer.initialize(this);
        // Without a tab extra, the recordings tab (0) opens.
        selectTab(getIntent().getIntExtra(EXTRA_TAB, 0));
        refreshStorageInfo();
        showGuides();
    }

    /** Back from the Pro screen (or a purchase elsewhere), a Pro user no longer gets the tip. */
    @Override
    protected void onResume() {
        super.onResume();
        // The tip shows only while the billing state reports no purchase, so it is checked again
        // on every return to this screen.
        updateProTip(!BillingManager.getInstance().getState().isPurchased());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent and not the one that
        // created the screen.
        setIntent(intent);
        if (handleExit(intent)) {
            return;
        }
        // Without a tab extra, the current tab is selected again, which still ends any select
        // mode. If no tab was ever chosen, -1 becomes 0 in selectTab.
        selectTab(intent.getIntExtra(EXTRA_TAB, currentTab));
    }

    /**
     * Returns true, after calling finish, only when the intent carries exit=true. A null intent or
     * a missing extra gives false.
     */
    private boolean handleExit(Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_EXIT, false)) {
            finish();
            return true;
        }
        return false;
    }

    /** Xiaomi phones first get the guide to the background-start permission, then the welcome. */
    private void showGuides() {
        // The stored count is handed to the guide dialog. On phones whose Build.MANUFACTURER
        // differs, or once the count reaches 3, the welcome guide is tried at once; this method
        // never shows both.
        int xiaomiGuideCount = PrefsUtils.getPreferences(this).getInt("ShowXiaomiGuideCount", 0);
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && xiaomiGuideCount < 3) {
            new XiaomiGuideDialog(this, xiaomiGuideCount).show();
        } else {
            showWelcomeDialog();
        }
    }

    /** The guide to the floating button, until the guide has once been shown (it marks that). */
    public void showWelcomeDialog() {
        // The guide starts only while FirstShowMainGuide is missing or true and no launch is
        // already requested, so repeated calls do not stack guide screens.
        if (PrefsUtils.getPreferences(this).getBoolean("FirstShowMainGuide", true)
                && !MainGuideActivity.isLaunchRequested()) {
            MainGuideActivity.start(this);
        }
    }

    /**
     * Maps tabs 1, 3 and 4 to their pages; 0 and any other value give the recordings page. It is
     * called only for a tab that has no page yet.
     */
    private Fragment createPage(int tab) {
        switch (tab) {
            case 1:
                return ScreenShotFragment.removeAd();
            case 3:
                return EditFragment.newInstance();
            case 4:
                return SettingsFragment.newInstance();
            default:
                return VideoListFragment.showAd();
        }
    }

    /**
     * Tab 2 is the record button, not a page; an unknown index shows the recordings.
     */
    public void selectTab(int tab) {
        // For example, 2 (the record button), -1 and 5 all become 0.
        if (tab < 0 || tab >= TAB_IDS.length || tab == 2) {
            tab = 0;
        }
        // Select mode belongs to the page being left, so that page ends it before the switch.
        if (isSelectMode()) {
            exitCurrentSelectMode();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            // After recreation the array starts empty, but the fragment manager may still hold the
            // pages. Finding them by tag keeps duplicates from being added on top of them.
            if (pages[i] == null) {
                pages[i] = fm.findFragmentByTag("tab" + i);
            }
            if (i != tab && pages[i] != null) {
                ft.hide(pages[i]);
            }
        }
        // A page is created and added with its tag only the first time; after that it is only
        // shown, so its state survives tab switches.
        if (pages[tab] == null) {
            pages[tab] = createPage(tab);
            ft.add(R.id.main_container, pages[tab], "tab" + tab);
        } else {
            ft.show(pages[tab]);
        }
        // commitNow applies the change at once, so getCurrentPage and the highlight below already
        // match the page on screen.
        ft.commitNow();
        currentTab = tab;
        // Only the chosen slot is marked selected; the record button's slot is left alone.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (i != 2) {
                findViewById(TAB_IDS[i]).setSelected(i == tab);
            }
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public Fragment getCurrentPage() {
        return currentTab < 0 ? null : pages[currentTab];
    }

    /** The record button in the middle of the bottom bar. */
    public ImageView getStartRecordImage() {
        return startRecordImage;
    }

    /** The running recording's length, shown above the record button. */
    public TextView getDurationView() {
        return durationView;
    }

    /** The storage panel above the list: space left, and the switch between the two storages. */
    public StorageSwitchPanel getCapacityWidget() {
        return capacityWidget;
    }

    /** The menu that the record button opens when live streaming is on: record or go live. */
    public RecordModeMenu getMediaFragment() {
        // Built on the first request, given the record button, and reused afterwards.
        if (homeMenu == null) {
            homeMenu = new RecordModeMenu(this, startRecordImage);
        }
        return homeMenu;
    }

    public void updateProTip(boolean show) {
        proTipView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * How long one can still record on the chosen storage at the chosen resolution, estimated at
     * 30 frames a second and 0.15 bits a pixel (720p: about 31 MB a minute); less than a minute
     * reads as "no enough space".
     */
    public String getAvailableRecordTime(boolean internal) {
        long available = FileUtils.getAvailableStorage(internal);
        long height = ResolutionOptions.getResolutionValue();
        // Width is taken as height*16/9, and the multiplications come before the divisions so
        // integer division loses little. At 720: 720*720*16/9 = 921600 pixels, *30 = 27648000,
        // *15/100 = 4147200 bits a second.
        long bitsPerSecond = height * height * 16 / 9 * 30 * 15 / 100;
        // A rate of zero or less gives 0 minutes instead of dividing by zero. Example: 1073741824
        // free bytes at 720 give 1073741824*8/4147200 = 2071 seconds, which is 34 whole minutes.
        long minutes = bitsPerSecond <= 0 ? 0 : available * 8 / bitsPerSecond / 60;
        if (minutes < 1) {
            return getString(R.string.no_enough_space);
        }
        return getString(R.string.available_record_minutes, minutes);
    }

    /** Reads the space of the current storage off the main thread and shows it in the panel. */
    public void refreshStorageInfo() {
        // The storage choice, total, free space and time text are all read on this thread, then
        // posted together so the panel updates in one step.
        new Thread() {
            @Override
            public void run() {
                final boolean internal = ScreenRecorderApp.getInstance().isShowFloatingWindow();
                final float total = FileUtils.getTotalStorage(internal);
                final long left = FileUtils.getAvailableStorage(internal);
                final String time = getAvailableRecordTime(internal);
                ScreenRecorderApp.getInstance().post(() -> {
                    // The screen may have finished while the thread ran; in that case the result
                    // is dropped.
                    if (isFinishing() || capacityWidget == null) return;
                    // The float total is cast to long for formatting, so any fraction is dropped.
                    capacityWidget.updateCapacityText(total, left, MiscUtils.formatFileSize((long) total),
                            MiscUtils.formatFileSize(left), time);
                    capacityWidget.refreshStorageState();
                });
            }
        }.start();
    }

    /** A list entered select mode with count items picked: share and delete replace the tabs. */
    public void enterSelectMode(int count) {
        // Any count, 0 included, means select mode; only -1 means outside it.
        // invalidateOptionsMenu lets the menu be rebuilt for the new mode.
        selectedCount = count;
        tabBar.setVisibility(View.GONE);
        selectBar.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Reached through exitCurrentSelectMode: directly for pages other than the two lists, and the
     * two list pages are asked to end select mode themselves.
     */
    public void exitSelectMode() {
        selectedCount = -1;
        selectBar.setVisibility(View.GONE);
        tabBar.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    public boolean isSelectMode() {
        return selectedCount >= 0;
    }

    /**
     * Only the recordings and screenshots pages take part; on any other page the share button does
     * nothing.
     */
    private void shareSelected() {
        Fragment page = getCurrentPage();
        if (page instanceof VideoListFragment) {
            ((VideoListFragment) page).loadAd().shareSelected();
        } else if (page instanceof ScreenShotFragment) {
            ((ScreenShotFragment) page).loadAd().shareSelected();
        }
    }

    private void deleteSelected() {
        Fragment page = getCurrentPage();
        if (page instanceof VideoListFragment) {
            ((VideoListFragment) page).loadAd().confirmDelete();
        } else if (page instanceof ScreenShotFragment) {
            ((ScreenShotFragment) page).loadAd().confirmDelete();
        }
    }

    /**
     * The list pages are told to leave select mode on their own; for any other page the bars are
     * reset here directly.
     */
    private void exitCurrentSelectMode() {
        Fragment page = getCurrentPage();
        if (page instanceof VideoListFragment) {
            ((VideoListFragment) page).loadAd().exitSelectMode();
        } else if (page instanceof ScreenShotFragment) {
            ((ScreenShotFragment) page).loadAd().exitSelectMode();
        } else {
            exitSelectMode();
        }
    }

    @Override
    public void onBackKey() {
        // Back ends select mode first; the usual back handling runs only outside it.
        if (isSelectMode()) {
            exitCurrentSelectMode();
        } else {
            super.onBackKey();
        }
    }

    /**
     * A single dialog is created once and reused, with its message and cancelability reset on each
     * call. A finishing screen shows nothing.
     */
    public void showProgress(int messageId, boolean cancelable) {
        if (isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(messageId));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so a showing dialog does not outlive the activity's window.
        dismissProgress();
        super.onDestroy();
    }
}
