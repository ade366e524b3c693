package com.welrolin.screenrecorder.widget;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.LiveSelectPlatformActivity;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.RequestPermissionActivity;
import com.welrolin.screenrecorder.activities.SplashActivity;
import com.welrolin.screenrecorder.activities.StartRecordActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;
import com.welrolin.screenrecorder.recorder.basicmode.BasicScreenRecordService;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.services.ScreenRecorderService;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AppSettings;
import unnamed.FlagSet;
import unnamed.LandscapeClickEvent;
import unnamed.TimestampHolder;
import unnamed.VisibilityEvent;

/**
 * 悬浮球
 */
public class MyFloatDialog extends BaseFloatDialog {

    /**
     * Root views returned by the create*View overrides; the logo and screenshot roots are kept so
     * showDeleteArea and the drag callbacks can hide, show or rescale them.
     */
    private View topMenuView;
    private View bottomMenuView;
    private View leftMenuView;
    private View rightMenuView;
    private View logoMenuView;
    private View screenshotMenuView;

    /**
     * Each menu has its own time text besides the logo's durationView; onLogoDropped writes the
     * same elapsed string into the four menu copies so whichever menu opens shows the current
     * time.
     */
    private TextView topDurationView;
    private TextView bottomDurationView;
    private TextView leftDurationView;
    private TextView rightDurationView;
    private TextView durationView;

    /**
     * Shown when not recording; while recording it is hidden or made invisible and durationView
     * takes its place.
     */
    private AppCompatImageView logoImageView;

    private AppCompatImageView topSettingsIcon;
    private AppCompatImageView bottomSettingsIcon;
    private AppCompatImageView leftSettingsIcon;
    private AppCompatImageView rightSettingsIcon;

    /**
     * Per-menu button references, all found by the same ids in each menu layout, so each layout
     * must contain every id or its setup method fails at setOnClickListener.
     */
    private View topStartRecordView;
    private View topLogoView;
    private View topToolsView;
    private View topHomeView;
    private View topStopView;
    private View topToolsInRecordingView;
    private View topBrushView;

    private View bottomStartRecordView;
    private View bottomLogoView;
    private View bottomToolsView;
    private View bottomHomeView;
    private View bottomStopView;
    private View bottomToolsInRecordingView;
    private View bottomBrushView;

    private View leftStartRecordView;
    private View leftLogoView;
    private View leftToolsView;
    private View leftHomeView;
    private View leftStopView;
    private View leftToolsInRecordingView;
    private View leftBrushView;

    private View rightStartRecordView;
    private View rightLogoView;
    private View rightToolsView;
    private View rightHomeView;
    private View rightStopView;
    private View rightToolsInRecordingView;
    private View rightBrushView;

    private AppCompatImageView leftPauseIcon;
    private AppCompatImageView rightPauseIcon;
    private AppCompatImageView topPauseIcon;
    private AppCompatImageView bottomPauseIcon;

    /**
     * Ordered button lists: indexes 0 to 3 are the idle buttons (start, tools, home, settings) and
     * 4 to 7 the recording buttons (pause, stop, brush, recording tools); the animate*Buttons
     * methods depend on this order.
     */
    private List<View> leftButtons;
    private List<View> topButtons;
    private List<View> bottomButtons;
    private List<View> rightButtons;

    /**
     * Set when that menu is opened and cleared when the logo comes back; the color timer and
     * startScreenshotSnap touch only menus whose flag is set.
     */
    private boolean leftMenuActive;
    private boolean rightMenuActive;;
    private boolean topMenuActive;
    private boolean bottomMenuActive;

    /**
     * True after showLogoLeft, showLogoRight or showLogoBottom parks the logo against an edge;
     * onLogoPickedUp clears it, and while it is set the logo's time text is kept empty.
     */
    private boolean minimized;

    private MenuListener listener;

    /**
     * Last accepted setRecordClock time on the elapsedRealtime clock, used to drop updates
     * arriving less than 500 ms apart.
     */
    private long lastTimerUpdateMs = 0;
    /**
     * Tick source that alternates the time text colors every 500 ms while recording is paused;
     * created lazily by createIdleTimer and set to null in onDismissed.
     */
    private CountDownTimer timer;

    /**
     * The first flag gates all recording UI and service actions; the second, while set, makes the
     * pause button send resume and the time text alternate colors. The constructor replaces this
     * initial value.
     */
    private FlagSet recordState = new FlagSet(false, false);
    /**
     * Current take's time in milliseconds; it is divided by 1000 and compared or summed with
     * FloatingService.fileLength and lastFileLength.
     */
    private TimestampHolder recordClock = new TimestampHolder(FloatingService.fileLength);

    /**
     * True when the color timer is stopped and may be started; createIdleTimer clears it after
     * starting so repeated calls do not start it twice, and setOverlayTypeO sets it again after
     * cancelling.
     */
    private boolean timerNeedsStart = true;
    /**
     * Last formatted time from onLogoDropped, reused by onLogoPickedUp while recording instead of
     * formatting again.
     */
    private String elapsedText;
    /**
     * Once-per-dock guards: each is cleared when its hide animation runs and set again in
     * onLogoPickedUp, so repeated edge callbacks animate the logo only once. hideLogoLeft checks
     * canDockRight and hideLogoRight checks canDockLeft.
     */
    private boolean canDockRight = true;
    private boolean canDockLeft = true;
    private boolean canDockBottom = true;

    /**
     * The two colors the timer alternates between; the dim one is also the resting color set by
     * setOverlayType.
     */
    private int activeTextColor;
    private int dimTextColor;

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public MyFloatDialog(Context context) {
        super(context);

        // Read once here; each tick compares getCurrentTextColor against dimTextColor, so the two
        // colors must differ for the alternation to show.
        activeTextColor = getContext().getResources().getColor(R.color.transparent_white_color);
        dimTextColor = getContext().getResources().getColor(R.color.transparent_87_white_color);
        // Overwrites the field's initial value with the FlagSet from the app's getSettings(), so
        // the dialog starts from the recording state the app already holds.
        recordState = ScreenRecorderApp.getInstance().getSettings();
    }

    /**
     * Declares no methods; the instance given to setListener is only stored here and cleared in
     * onDismissed.
     */
    public interface MenuListener {

    }

    /**
     * Static, so the 800 ms window in initWindowParams is shared by every instance;
     * clickIntervalMs is public and can be changed by other code.
     */
    private static long lastClickTime;
    public static int clickIntervalMs = 800;

    /**
     * Dispatches every menu button by view id; all four menu layouts use the same ids, so one
     * switch serves them. Most branches first call the base class's startLogoSnap(false) before
     * acting, and ids not listed do nothing.
     */
    private void onButtonClick(boolean dockedLeft, View view) {
        switch (view.getId()) {

            case R.id.start_record_iv:
                createHideTimer();
                break;

            // Both tools buttons open the same ToolsWindow and differ only in the analytics event
            // they log.
            case R.id.tools_in_recording_iv:
                Analytics.trackEvent("Floating", "RecordingTools");
                startLogoSnap(false);
                ToolsWindow.showTools(getContext());
                break;
            case R.id.tools_iv:
                Analytics.trackEvent("FloatingWindowView", "Tools");
                startLogoSnap(false);
                ToolsWindow.showTools(getContext());
                break;
            case R.id.home_iv:
                Analytics.trackEvent("FloatingWindowView", "Home");
                startLogoSnap(false);
                // In landscape, both home and settings only post a LandscapeClickEvent instead of
                // opening screens.
                if (ScreenRecorderApp.getInstance().isLandscape()) {
                    createScreenshotTimer();
                } else {
                    // If MainActivity is not in the app's activity stack the app is launched
                    // through SplashActivity; FLAG_ACTIVITY_NEW_TASK is required by Android when
                    // starting an activity from a context that is not an Activity, such as a
                    // Service.
                    if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                        Intent intent = new Intent(getContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DisplayUtils.startActivity(getContext(), intent);
                    } else {
                        MainActivity.startWithTab(getContext(), 0);
                    }
                }
                break;
            case R.id.settings_iv:
                startLogoSnap(false);
                if (ScreenRecorderApp.getInstance().isLandscape()) {
                    createScreenshotTimer();
                } else {
                    // With live streaming enabled this button opens platform selection; the same
                    // flag gave it the livestream icon in the setup methods.
                    if (ScreenRecorderApp.getInstance().isLiveEnabled()) {
                        LiveSelectPlatformActivity.start(getContext());
                        Analytics.trackEvent("FloatingWindowView", "LiveStream");
                    } else {
                        // 设置
                        Analytics.trackEvent("FloatingWindowView", "Settings");
                        if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                            Intent intent = new Intent(getContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Carries 4, the same tab number passed to startWithTab in the other
                            // branch.
                            intent.putExtra("z3IPa0OC", 4);
                            DisplayUtils.startActivity(getContext(), intent);
                        } else {
                            MainActivity.startWithTab(getContext(), 4);
                        }
                    }
                }
                break;
            case R.id.pause_iv:
                startLogoSnap(false);
                // Set means paused, so this click resumes; clear means running, so it pauses. The
                // flag itself is not changed here.
                if (recordState.getSecond()) {
                    Analytics.trackEvent("FloatingWindowView", "ResumeRecord");
                    setOverlayTypeToast();
                } else {
                    Analytics.trackEvent("FloatingWindowView", "PauseRecord");
                    setOverlayTypeLegacy();
                }
                break;
            case R.id.stop_iv:
                Analytics.trackEvent("FloatingWindowView", "StopRecord");
                startLogoSnap(false);
                stopRecording();
                break;
            case R.id.brush_in_recording_iv:
                Analytics.trackEvent("Floating", "RecordBrush");
                startLogoSnap(false);
                // initViews toggles the brush window on or off.
                initViews();
                break;
        }
    }

    /**
     * Toggles the brush overlay: when the app holds no BrushWindowView it asks FloatingService to
     * close its floating brush view, creates and shows a new window, stores it on the app
     * singleton and posts VisibilityEvent(true); otherwise it closes the stored window and posts
     * VisibilityEvent(false).
     */
    private void initViews() {
       if (ScreenRecorderApp.getInstance().getBrushWindow() == null) {
          FloatingService.startAction(getContext(), "ACTION_CLOSE_FLOAT_BRUSH_VIEW");
           BrushWindowView brushWindowView = new BrushWindowView(getContext());
           brushWindowView.setActive(true);
           brushWindowView.show();
           ScreenRecorderApp.getInstance().setBrushWindow(brushWindowView);
          EventBus.getDefault().post(new VisibilityEvent(true));
       } else {
           if (ScreenRecorderApp.getInstance().getBrushWindow() != null) {
               ScreenRecorderApp.getInstance().getBrushWindow().close();
           }
           EventBus.getDefault().post(new VisibilityEvent(false));
       }
    }

    /**
     * Only posts a LandscapeClickEvent on the default EventBus; its subscribers decide what
     * happens in landscape.
     */
    private void createScreenshotTimer() {
        EventBus.getDefault().post(new LandscapeClickEvent());
    }

    /**
     * Starts recording from the floating button: sets AppSettings' record-from-floating flag,
     * zeroes the time texts, then either launches StartRecordActivity and dismisses this dialog
     * when both storage and audio permissions are granted, or snaps the logo back and opens
     * RequestPermissionActivity.
     */
    private void createHideTimer() {
        AppSettings.getInstance().setRecordFromFloating(true);
        Analytics.trackEvent("FloatingWindowView", "StartRecord");
        // Null checks let this run before the menus exist; only the left, right and logo texts are
        // reset here, not top and bottom.
        if (leftDurationView != null) {
            leftDurationView.setText("00:00");
        }

        if (rightDurationView != null) {
            rightDurationView.setText("00:00");
        }

        if (durationView != null) {
            durationView.setText("00:00");
        }

        // 无录屏权限则去申请，有权限就开始录屏
        if (PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
            // dismiss runs only together with the recording launch, so without a context the
            // dialog stays.
            if (getContext() != null) {
                StartRecordActivity.startRecording(getContext(), 1);
                dismiss();
            }
        } else {
            startLogoSnap(false);
            RequestPermissionActivity.start(getContext(), 1);
        }
    }

    /**
     * Rebinds the top menu from a freshly inflated root: a new button list replaces any old one,
     * the ten views are looked up by shared ids, buttons get the click dispatcher, and the time
     * text and logo get the base class's touch listener so the menu can be dragged from them.
     */
    private void setupTopMenu(View.OnTouchListener listener, View rootView) {
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(false, v);
            }
        };

        // The previous list is cleared and dropped so views from an earlier inflation are not
        // kept.
        if (topButtons != null) {
            topButtons.clear();
            topButtons = null;
        }

        topButtons = new ArrayList<>();

        topDurationView = rootView.findViewById(R.id.duration_tv);
        topStartRecordView = rootView.findViewById(R.id.start_record_iv);
        topLogoView = rootView.findViewById(R.id.logo);
        topToolsView = rootView.findViewById(R.id.tools_iv);
        topHomeView = rootView.findViewById(R.id.home_iv);
        topSettingsIcon = rootView.findViewById(R.id.settings_iv);
        topStopView = rootView.findViewById(R.id.stop_iv);
        topPauseIcon = rootView.findViewById(R.id.pause_iv);
        topToolsInRecordingView = rootView.findViewById(R.id.tools_in_recording_iv);
        topBrushView = rootView.findViewById(R.id.brush_in_recording_iv);

        topStartRecordView.setOnClickListener(buttonClickListener);
        topToolsView.setOnClickListener(buttonClickListener);
        topHomeView.setOnClickListener(buttonClickListener);
        topSettingsIcon.setOnClickListener(buttonClickListener);
        topStopView.setOnClickListener(buttonClickListener);
        topPauseIcon.setOnClickListener(buttonClickListener);
        topToolsInRecordingView.setOnClickListener(buttonClickListener);
        topBrushView.setOnClickListener(buttonClickListener);
        topDurationView.setOnTouchListener(listener);

        topLogoView.setOnTouchListener(listener);

        // Insertion order defines the index ranges used by animateTopButtons: 0 to 3 idle, 4 to 7
        // recording.
        topButtons.add(topStartRecordView);
        topButtons.add(topToolsView);
        topButtons.add(topHomeView);
        topButtons.add(topSettingsIcon);

        topButtons.add(topPauseIcon);
        topButtons.add(topStopView);

        topButtons.add(topBrushView);
        topButtons.add(topToolsInRecordingView);

        // The icon is chosen at setup, so a later change of the live flag shows only after the
        // menu is inflated again.
        topSettingsIcon.setImageResource(ScreenRecorderApp.getInstance().isLiveEnabled() ?
                R.drawable.ic_float_window_livestream : R.drawable.ic_float_window_settings);
    }

    /**
     * Same wiring and button order as setupTopMenu, for the bottom layout.
     */
    private void setupBottomMenu(View.OnTouchListener listener, View rootView) {
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(false, v);
            }
        };

        if (bottomButtons != null) {
            bottomButtons.clear();
            bottomButtons = null;
        }

        bottomButtons = new ArrayList<>();

        bottomDurationView = rootView.findViewById(R.id.duration_tv);
        bottomStartRecordView = rootView.findViewById(R.id.start_record_iv);
        bottomLogoView = rootView.findViewById(R.id.logo);
        bottomToolsView = rootView.findViewById(R.id.tools_iv);
        bottomHomeView = rootView.findViewById(R.id.home_iv);
        bottomSettingsIcon = rootView.findViewById(R.id.settings_iv);
        bottomStopView = rootView.findViewById(R.id.stop_iv);
        bottomPauseIcon = rootView.findViewById(R.id.pause_iv);
        bottomToolsInRecordingView = rootView.findViewById(R.id.tools_in_recording_iv);
        bottomBrushView = rootView.findViewById(R.id.brush_in_recording_iv);

        bottomStartRecordView.setOnClickListener(buttonClickListener);
        bottomToolsView.setOnClickListener(buttonClickListener);
        bottomHomeView.setOnClickListener(buttonClickListener);
        bottomSettingsIcon.setOnClickListener(buttonClickListener);
        bottomStopView.setOnClickListener(buttonClickListener);
        bottomPauseIcon.setOnClickListener(buttonClickListener);
        bottomToolsInRecordingView.setOnClickListener(buttonClickListener);
        bottomBrushView.setOnClickListener(buttonClickListener);
        bottomDurationView.setOnTouchListener(listener);

        bottomLogoView.setOnTouchListener(listener);

        bottomButtons.add(bottomStartRecordView);
        bottomButtons.add(bottomToolsView);
        bottomButtons.add(bottomHomeView);
        bottomButtons.add(bottomSettingsIcon);

        bottomButtons.add(bottomPauseIcon);
        bottomButtons.add(bottomStopView);

        bottomButtons.add(bottomBrushView);
        bottomButtons.add(bottomToolsInRecordingView);

        bottomSettingsIcon.setImageResource(ScreenRecorderApp.getInstance().isLiveEnabled() ?
                R.drawable.ic_float_window_livestream : R.drawable.ic_float_window_settings);
    }

    /**
     * Same wiring and button order as setupTopMenu, for the left layout; its dispatcher passes
     * true as onButtonClick's first argument.
     */
    private void setupLeftMenu(View.OnTouchListener listener, View rootView) {
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(true, v);
            }
        };

        if (leftButtons != null) {
            leftButtons.clear();
            leftButtons = null;
        }

        leftButtons = new ArrayList<>();

        leftDurationView = rootView.findViewById(R.id.duration_tv);
        leftStartRecordView = rootView.findViewById(R.id.start_record_iv);
        leftLogoView = rootView.findViewById(R.id.logo);
        leftToolsView = rootView.findViewById(R.id.tools_iv);
        leftHomeView = rootView.findViewById(R.id.home_iv);
        leftSettingsIcon = rootView.findViewById(R.id.settings_iv);
        leftStopView = rootView.findViewById(R.id.stop_iv);
        leftPauseIcon = rootView.findViewById(R.id.pause_iv);
        leftToolsInRecordingView = rootView.findViewById(R.id.tools_in_recording_iv);
        leftBrushView = rootView.findViewById(R.id.brush_in_recording_iv);

        leftStartRecordView.setOnClickListener(buttonClickListener);
        leftToolsView.setOnClickListener(buttonClickListener);
        leftHomeView.setOnClickListener(buttonClickListener);
        leftSettingsIcon.setOnClickListener(buttonClickListener);
        leftStopView.setOnClickListener(buttonClickListener);
        leftPauseIcon.setOnClickListener(buttonClickListener);
        leftToolsInRecordingView.setOnClickListener(buttonClickListener);
        leftBrushView.setOnClickListener(buttonClickListener);
        leftDurationView.setOnTouchListener(listener);

        leftLogoView.setOnTouchListener(listener);

        leftButtons.add(leftStartRecordView);
        leftButtons.add(leftToolsView);
        leftButtons.add(leftHomeView);
        leftButtons.add(leftSettingsIcon);

        leftButtons.add(leftPauseIcon);
        leftButtons.add(leftStopView);

        leftButtons.add(leftBrushView);
        leftButtons.add(leftToolsInRecordingView);

        leftSettingsIcon.setImageResource(ScreenRecorderApp.getInstance().isLiveEnabled() ?
                R.drawable.ic_float_window_livestream : R.drawable.ic_float_window_settings);
    }

    /**
     * Same wiring and button order as setupTopMenu, for the right layout.
     */
    private void setupRightMenu(View.OnTouchListener listener, View rootView) {
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(false, v);
            }
        };

        if (rightButtons != null) {
            rightButtons.clear();
            rightButtons = null;
        }

        rightButtons = new ArrayList<>();

        rightDurationView = rootView.findViewById(R.id.duration_tv);
        rightStartRecordView = rootView.findViewById(R.id.start_record_iv);
        rightLogoView = rootView.findViewById(R.id.logo);
        rightToolsView = rootView.findViewById(R.id.tools_iv);
        rightHomeView = rootView.findViewById(R.id.home_iv);
        rightSettingsIcon = rootView.findViewById(R.id.settings_iv);
        rightStopView = rootView.findViewById(R.id.stop_iv);
        rightPauseIcon = rootView.findViewById(R.id.pause_iv);
        rightToolsInRecordingView = rootView.findViewById(R.id.tools_in_recording_iv);
        rightBrushView = rootView.findViewById(R.id.brush_in_recording_iv);

        rightStartRecordView.setOnClickListener(buttonClickListener);
        rightToolsView.setOnClickListener(buttonClickListener);
        rightHomeView.setOnClickListener(buttonClickListener);
        rightSettingsIcon.setOnClickListener(buttonClickListener);
        rightStopView.setOnClickListener(buttonClickListener);
        rightPauseIcon.setOnClickListener(buttonClickListener);
        rightToolsInRecordingView.setOnClickListener(buttonClickListener);
        rightBrushView.setOnClickListener(buttonClickListener);
        rightDurationView.setOnTouchListener(listener);

        rightLogoView.setOnTouchListener(listener);

        rightButtons.add(rightStartRecordView);
        rightButtons.add(rightToolsView);
        rightButtons.add(rightHomeView);
        rightButtons.add(rightSettingsIcon);

        rightButtons.add(rightPauseIcon);
        rightButtons.add(rightStopView);

        rightButtons.add(rightBrushView);
        rightButtons.add(rightToolsInRecordingView);

        rightSettingsIcon.setImageResource(ScreenRecorderApp.getInstance().isLiveEnabled() ?
                R.drawable.ic_float_window_livestream : R.drawable.ic_float_window_settings);
    }

    /**
     * Binds the logo's icon and time text; every later logo update writes through these two
     * fields.
     */
    private void bindLogoView(View logoView) {
        logoImageView = logoView.findViewById(R.id.logo);
        durationView = (TextView) logoView.findViewById(R.id.duration_tv);
    }

    /**
     * Reports the base class's isSuspended flag, which onDismissed sets.
     */
    public boolean initSizes() {
        return isSuspended;
    }

    /**
     * Builds, without starting, a timer of 0x1FFFFFFF ms (536,870,911 ms, about six days) ticking
     * every 500 ms, so in practice it runs until cancelled. onFinish falls back to
     * setOverlayTypeO.
     */
    private void startIdleTimer() {
        timer = new CountDownTimer(0x1FFFFFFF, 500) {
            public void onTick(long millisUntilFinished) {

                if (durationView != null) {
                    // The logo text's current color is the only state: dim becomes active and
                    // anything else becomes dim, and the same color is copied to every active
                    // menu, so one tick later they swap back.
                    if (durationView.getCurrentTextColor() == dimTextColor) {
                        durationView.setTextColor(activeTextColor);

                        if (rightMenuActive) {
                            rightDurationView.setTextColor(activeTextColor);
                        }

                        if (leftMenuActive) {
                            leftDurationView.setTextColor(activeTextColor);
                        }

                        if (topMenuActive) {
                            topDurationView.setTextColor(activeTextColor);
                        }

                        if (bottomMenuActive) {
                            bottomDurationView.setTextColor(activeTextColor);
                        }
                    } else {
                        durationView.setTextColor(dimTextColor);

                        if (rightMenuActive) {
                            rightDurationView.setTextColor(dimTextColor);
                        }

                        if (leftMenuActive) {
                            leftDurationView.setTextColor(dimTextColor);
                        }

                        if (topMenuActive) {
                            topDurationView.setTextColor(dimTextColor);
                        }

                        if (bottomMenuActive) {
                            bottomDurationView.setTextColor(dimTextColor);
                        }
                    }
                }
            }

            public void onFinish() {
                setOverlayTypeO();
            }
        };
    }

    /**
     * Hands the base class the same FlagSet this dialog uses.
     */
    @Override
    protected FlagSet getTipConfig() {
        return recordState;
    }

    /**
     * Applies a recording state to every view: auto-hide follows the first flag; recording shows
     * the time text with pause or resume icons on all four menus and starts or stops the color
     * timer, while idle shows the logo icon, restores a minimized logo, zeroes all five time texts
     * and stops the timer.
     */
    public void updateRecordState(FlagSet recordstate) {

        setAutoHideEnabled(recordstate.getFirst());
        recordState = recordstate;

        if (recordstate.getFirst()) {
            logoImageView.setVisibility(View.GONE);

            durationView.setVisibility(View.VISIBLE);

            // Refreshes the elapsed text, letting FloatingService.fileLength win when it is larger
            // than the clock.
            onLogoDropped(true);

            if (recordstate.getSecond()) {

                leftPauseIcon.setImageResource(R.drawable.ic_float_window_resume);

                bottomPauseIcon.setImageResource(R.drawable.ic_float_window_resume);
                topPauseIcon.setImageResource(R.drawable.ic_float_window_resume);
                rightPauseIcon.setImageResource(R.drawable.ic_float_window_resume);

                createIdleTimer();
            } else {
                leftPauseIcon.setImageResource(R.drawable.ic_float_window_pause);

                bottomPauseIcon.setImageResource(R.drawable.ic_float_window_pause);
                topPauseIcon.setImageResource(R.drawable.ic_float_window_pause);
                rightPauseIcon.setImageResource(R.drawable.ic_float_window_pause);

                setOverlayTypeO();
            }
        } else {
            logoImageView.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.GONE);

            // A logo parked at an edge is restored through onLogoPickedUp with the base class's
            // dockSide, then the base class's hide timer is restarted.
            if (minimized) {
                onLogoPickedUp(dockSide, logoMenuView);
                restartHideTimer(true);
            }

            leftDurationView.setText("00:00");
            rightDurationView.setText("00:00");
            topDurationView.setText("00:00");
            bottomDurationView.setText("00:00");

            durationView.setText("00:00");

            setOverlayTypeO();
        }
    }

    /**
     * Resets all five time texts to the dim color; reached through setOverlayTypeO whenever the
     * alternation stops.
     */
    private void setOverlayType() {
        durationView.setTextColor(dimTextColor);

        rightDurationView.setTextColor(dimTextColor);

        leftDurationView.setTextColor(dimTextColor);

        topDurationView.setTextColor(dimTextColor);

        bottomDurationView.setTextColor(dimTextColor);
    }

    /**
     * Starts the alternation at most once: builds the timer if needed, starts it only when
     * timerNeedsStart is true, then clears the flag.
     */
    private void createIdleTimer() {
        if (timer == null) {
            startIdleTimer();
        }

        if (timerNeedsStart) {
            timer.start();
        }

        timerNeedsStart = false;
    }

    /**
     * Stops the alternation: restores the dim color, re-arms timerNeedsStart and cancels the timer
     * if one exists. When nothing is running it only resets the colors.
     */
    private void setOverlayTypeO() {
        setOverlayType();
        timerNeedsStart = true;

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Formats the elapsed time and spreads it to the menus and logo. Millisecond values are
     * divided by 1000 first, so timeInMillis holds whole seconds. Example with hasData true,
     * fileLength 65000, clock 62000 and lastFileLength 30000: max(65, 62) is 65, plus 30 gives 95
     * seconds, formatted by DateUtils as 01:35.
     */
    private void onLogoDropped(boolean hasData) {

        long timeInMillis = hasData ? Math.max(FloatingService.fileLength / 1000,
                recordClock.getTimestamp() / 1000) : recordClock.getTimestamp() / 1000;

        elapsedText = DateUtils.formatElapsedTime(timeInMillis + FloatingService.lastFileLength / 1000);
        leftDurationView.setText(elapsedText);
        rightDurationView.setText(elapsedText);
        topDurationView.setText(elapsedText);
        bottomDurationView.setText(elapsedText);
        // Visibility follows the first flag regardless of hasData.
        durationView.setVisibility(recordState.getFirst() ? View.VISIBLE : View.GONE);

        // While minimized the logo shows only its edge icon, so its text is cleared; the menus
        // still get the time.
        if (minimized) {
            durationView.setText("");
        } else {
            // When the third flag is set, the file length and clock restart at zero and the logo
            // shows 00:00; the four menu texts above keep the value computed before the reset
            // until the next update.
            if (recordState.getThird()) {
                FloatingService.fileLength = 0L;
                recordClock.setTimestamp(0);

                elapsedText = "00:00";
            }

            durationView.setText(elapsedText);
        }
    }

    /**
     * 更新计时器
     *
     * @param timer
     */
    public void setRecordClock(TimestampHolder timer) {
        // Updates within 500 ms of the last accepted one are dropped whole, including the new
        // clock, so the shown time can trail by that much. elapsedRealtime is monotonic, so
        // wall-clock changes do not affect this window.
        if (SystemClock.elapsedRealtime() - lastTimerUpdateMs < 500) {
            return;
        }

        recordClock = timer;
        // false uses only the clock, not FloatingService.fileLength.
        onLogoDropped(false);
        lastTimerUpdateMs = SystemClock.elapsedRealtime();
    }

    /**
     * Switches every open menu between its idle and recording button sets; each caller passes
     * recordState's first flag. Logo and start button become INVISIBLE rather than GONE so they
     * keep their layout space while the time text shows; the other idle buttons become GONE and
     * the four recording buttons visible. Closed menus are left as they are.
     */
    private void startScreenshotSnap(boolean shouldShowOverlay) {
        if (leftMenuActive) {
            if (shouldShowOverlay) {
                leftDurationView.setVisibility(View.VISIBLE);
                leftLogoView.setVisibility(View.INVISIBLE);
                leftStartRecordView.setVisibility(View.INVISIBLE);
                leftToolsView.setVisibility(View.GONE);
                leftHomeView.setVisibility(View.GONE);
                leftSettingsIcon.setVisibility(View.GONE);
                leftStopView.setVisibility(View.VISIBLE);
                leftPauseIcon.setVisibility(View.VISIBLE);
                leftToolsInRecordingView.setVisibility(View.VISIBLE);
                leftBrushView.setVisibility(View.VISIBLE);
            } else {
                leftDurationView.setVisibility(View.GONE);
                leftLogoView.setVisibility(View.VISIBLE);
                leftStartRecordView.setVisibility(View.VISIBLE);
                leftToolsView.setVisibility(View.VISIBLE);
                leftHomeView.setVisibility(View.VISIBLE);
                leftSettingsIcon.setVisibility(View.VISIBLE);
                leftStopView.setVisibility(View.GONE);
                leftPauseIcon.setVisibility(View.GONE);
                leftToolsInRecordingView.setVisibility(View.GONE);
                leftBrushView.setVisibility(View.GONE);
            }
        }

        if (rightMenuActive) {
            if (shouldShowOverlay) {
                rightDurationView.setVisibility(View.VISIBLE);
                rightLogoView.setVisibility(View.INVISIBLE);
                rightStartRecordView.setVisibility(View.INVISIBLE);
                rightToolsView.setVisibility(View.GONE);
                rightHomeView.setVisibility(View.GONE);
                rightSettingsIcon.setVisibility(View.GONE);
                rightStopView.setVisibility(View.VISIBLE);
                rightPauseIcon.setVisibility(View.VISIBLE);
                rightToolsInRecordingView.setVisibility(View.VISIBLE);
                rightBrushView.setVisibility(View.VISIBLE);
            } else {
                rightDurationView.setVisibility(View.GONE);
                rightLogoView.setVisibility(View.VISIBLE);
                rightStartRecordView.setVisibility(View.VISIBLE);
                rightToolsView.setVisibility(View.VISIBLE);
                rightHomeView.setVisibility(View.VISIBLE);
                rightSettingsIcon.setVisibility(View.VISIBLE);
                rightStopView.setVisibility(View.GONE);
                rightPauseIcon.setVisibility(View.GONE);
                rightToolsInRecordingView.setVisibility(View.GONE);
                rightBrushView.setVisibility(View.GONE);
            }
        }

        if (topMenuActive) {
            if (shouldShowOverlay) {
                topDurationView.setVisibility(View.VISIBLE);
                topLogoView.setVisibility(View.INVISIBLE);
                topStartRecordView.setVisibility(View.INVISIBLE);
                topToolsView.setVisibility(View.GONE);
                topHomeView.setVisibility(View.GONE);
                topSettingsIcon.setVisibility(View.GONE);
                topStopView.setVisibility(View.VISIBLE);
                topPauseIcon.setVisibility(View.VISIBLE);
                topToolsInRecordingView.setVisibility(View.VISIBLE);
                topBrushView.setVisibility(View.VISIBLE);
            } else {
                topDurationView.setVisibility(View.GONE);
                topLogoView.setVisibility(View.VISIBLE);
                topStartRecordView.setVisibility(View.VISIBLE);
                topToolsView.setVisibility(View.VISIBLE);
                topHomeView.setVisibility(View.VISIBLE);
                topSettingsIcon.setVisibility(View.VISIBLE);
                topStopView.setVisibility(View.GONE);
                topPauseIcon.setVisibility(View.GONE);
                topToolsInRecordingView.setVisibility(View.GONE);
                topBrushView.setVisibility(View.GONE);
            }
        }

        if (bottomMenuActive) {
            if (shouldShowOverlay) {
                bottomDurationView.setVisibility(View.VISIBLE);
                bottomLogoView.setVisibility(View.INVISIBLE);
                bottomStartRecordView.setVisibility(View.INVISIBLE);
                bottomToolsView.setVisibility(View.GONE);
                bottomHomeView.setVisibility(View.GONE);
                bottomSettingsIcon.setVisibility(View.GONE);
                bottomStopView.setVisibility(View.VISIBLE);
                bottomPauseIcon.setVisibility(View.VISIBLE);
                bottomToolsInRecordingView.setVisibility(View.VISIBLE);
                bottomBrushView.setVisibility(View.VISIBLE);
            } else {
                bottomDurationView.setVisibility(View.GONE);
                bottomLogoView.setVisibility(View.VISIBLE);
                bottomStartRecordView.setVisibility(View.VISIBLE);
                bottomToolsView.setVisibility(View.VISIBLE);
                bottomHomeView.setVisibility(View.VISIBLE);
                bottomSettingsIcon.setVisibility(View.VISIBLE);
                bottomStopView.setVisibility(View.GONE);
                bottomPauseIcon.setVisibility(View.GONE);
                bottomToolsInRecordingView.setVisibility(View.GONE);
                bottomBrushView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pauses: only while recording and with a context, starts the color alternation and sends the
     * pause action to one service, checked in order: isBitrateAuto picks LiveScreenRecordService,
     * else isStereoAudio picks BasicScreenRecordService, else ScreenRecorderService. Resume and
     * stop check the flags in the same order.
     */
    private void setOverlayTypeLegacy() {
        if (getContext() != null && recordState.getFirst()) {
            createIdleTimer();
            if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
                LiveScreenRecordService.sendAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
            } else if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
            } else {
                ScreenRecorderService.startAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
            }
        }
    }

    /**
     * Resumes: stops the alternation first in every case, then, while recording, asks the base
     * class to show the tip and sends the resume action to the service chosen as for pause.
     */
    private void setOverlayTypeToast() {

        setOverlayTypeO();
        if (getContext() != null && recordState.getFirst()) {
            updateTipVisibility(true, true);

            if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
                LiveScreenRecordService.sendAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
            } else if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
            } else {
                ScreenRecorderService.startAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
            }
        }
    }

    /**
     * Stops: ends the alternation, then while recording either shows CancelWindowView when
     * isBitrateAuto is set, sending no stop action from here, or sends the stop action to the
     * basic or standard recording service.
     */
    private void stopRecording() {

        setOverlayTypeO();
        if (getContext() != null && recordState.getFirst()) {
            if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
                CancelWindowView.show(getContext());
            } else if (ScreenRecorderApp.getInstance().isStereoAudio()) {
                BasicScreenRecordService.startAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            } else {
                ScreenRecorderService.startAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            }
        }
    }

    /**
     * Returns false if less than clickIntervalMs has passed since the last accepted call,
     * otherwise records now and returns true. Math.abs also rejects calls where the wall clock
     * moved back by less than the interval. Example: accepted at 10,000, a call at 10,500 gives
     * 500 < 800 and is rejected, one at 10,900 is accepted.
     */
    private boolean initWindowParams() {
        long currentTimeMillis = System.currentTimeMillis();
        if (Math.abs(currentTimeMillis - lastClickTime) < clickIntervalMs) {
            return false;
        } else {
            lastClickTime = currentTimeMillis;
            return true;
        }
    }

    /**
     * The base class's version always runs first; then the shared debounce may stop here,
     * otherwise the event is logged, the screenshot button hidden and FloatingService asked to
     * start the shot.
     */
    @Override
    public void cancelScreenshotTimer() {
        super.cancelScreenshotTimer();

        if (!initWindowParams()) {
            return;
        }

        Analytics.trackEvent("ScreenShotFloatWindow", "StartScreenShot");
        hideScreenshot();

        FloatingService.startAction(getContext(), "ACTION_START_SHOT_FROM_NOTIFICATION");
    }

    /**
     * Hides the logo and screenshot views while the delete area is shown and brings them back
     * afterwards; either may still be null before its create method has run.
     */
    public void showDeleteArea(boolean show) {
        if (show) {
            if (logoMenuView != null) {
                logoMenuView.setVisibility(View.GONE);
            }
            if (screenshotMenuView != null) {
                screenshotMenuView.setVisibility(View.GONE);
            }
        } else {
            if (logoMenuView != null) {
                logoMenuView.setVisibility(View.VISIBLE);
            }
            if (screenshotMenuView != null) {
                screenshotMenuView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each create*View inflates with a null parent, so the root's layout_* attributes are not
     * applied, and binds its views to this dialog before returning the root.
     */
    @Override
    protected View createTopView(LayoutInflater inflater, View.OnTouchListener listener) {
        topMenuView = inflater.inflate(R.layout.layout_menu_top, null);
        setupTopMenu(listener, topMenuView);
        return topMenuView;
    }

    @Override
    protected View createBottomView(LayoutInflater inflater, View.OnTouchListener listener) {
        bottomMenuView = inflater.inflate(R.layout.layout_menu_bottom, null);
        setupBottomMenu(listener, bottomMenuView);
        return bottomMenuView;
    }

    @Override
    protected View createLeftView(LayoutInflater inflater, View.OnTouchListener listener) {
        int layout = R.layout.layout_menu_left;
        Context context = getContext();

        leftMenuView = inflater.inflate(layout, null);
        setupLeftMenu(listener, leftMenuView);
        return leftMenuView;
    }

    @Override
    protected View createRightView(LayoutInflater inflater, View.OnTouchListener listener) {
        rightMenuView = inflater.inflate(R.layout.layout_menu_right, null);
        setupRightMenu(listener, rightMenuView);
        return rightMenuView;
    }

    /**
     * The whole screenshot view takes the base class's touch listener, so it can be dragged from
     * anywhere on it.
     */
    @Override
    protected View createScreenshotView(LayoutInflater inflater, View.OnTouchListener listener) {
        screenshotMenuView = inflater.inflate(R.layout.layout_menu_screenshot, null);

        screenshotMenuView.setOnTouchListener(listener);
        return screenshotMenuView;
    }

    @Override
    protected View createLogoView(LayoutInflater inflater) {
        logoMenuView = inflater.inflate(R.layout.layout_menu_logo, null);
        bindLogoView(logoMenuView);
        return logoMenuView;
    }

    /**
     * The tip and delete views need no bindings, so they are returned straight from inflation.
     */
    @Override
    protected View createTipView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_menu_bg, null);
    }

    @Override
    protected View createDeleteView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_float_menu_delete, null);
    }

    /**
     * Undoes the edge state when the logo is taken back: floating disabled, the three dock guards
     * re-armed, minimized cleared, alternation resumed if recording is paused. The text reuses
     * elapsedText while recording; otherwise it formats clock plus lastFileLength, e.g. 62,000 ms
     * and 30,000 ms give 92 s, shown as 01:32.
     */
    @Override
    protected void onLogoPickedUp(int mode, View view) {
        ScreenRecorderApp.getInstance().setFloatingEnabled(false);
        canDockRight = true;
        canDockLeft = true;
        canDockBottom = true;
        minimized = false;

        if (recordState.getFirst() && recordState.getSecond()) {
            createIdleTimer();
        }

        logoImageView.setImageResource(R.drawable.ic_normal_floating_window);
        logoImageView.setAlpha(1.0F);

        String elapsedTime = recordState.getFirst() ?
                elapsedText :
                DateUtils.formatElapsedTime(recordClock.getTimestamp() / 1000 + FloatingService.lastFileLength / 1000L);

        durationView.setText(elapsedTime);
        // Rotation, background and alpha undo what showLogoLeft, showLogoBottom and the hide
        // callbacks applied.
        durationView.setRotation(0.0f);
        durationView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_float_record_circle));
        durationView.setAlpha(1.0F);
        durationView.setVisibility(recordState.getFirst() ? View.VISIBLE : View.GONE);
        logoImageView.setVisibility(recordState.getFirst() ? View.INVISIBLE : View.VISIBLE);

        // Clears animations and any translate and scale left by the dock animators and showLogo
        // offsets.
        view.clearAnimation();
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }

    /**
     * Resets the screenshot view after docking: mode 0 or 1 clears only X translation and mode 2
     * or 3 only Y; other modes clear neither, while alpha and scale are always reset.
     */
    @Override
    protected void onScreenshotPickedUp(int mode, View view) {
        view.setAlpha(1.0f);

        view.clearAnimation();
        if (mode == 0 || mode == 1) {
            view.setTranslationX(0.0f);
        }
        if (mode == 2 || mode == 3) {
            view.setTranslationY(0.0f);
        }
        view.setScaleX(1);
        view.setScaleY(1);
    }

    @Override
    protected void onLogoDragged(View view, boolean intersects, boolean inDeleteArea, float touchY) {

        // The logo root is collapsed with scaleX 0 while a menu is open; it is restored once
        // intersects is reported.
        if (intersects) {
            logoMenuView.setScaleX(1);
        }

        if (!intersects && touchY <= 0) {
            durationView.setVisibility(recordState.getFirst() ? View.VISIBLE : View.GONE);
            logoImageView.setVisibility(recordState.getFirst() ? View.INVISIBLE : View.VISIBLE);
        }

        // Only in this branch is the dragged view's background removed. When not recording, both
        // branches hide the time text as INVISIBLE, so it keeps its space.
        if (intersects && touchY > 0) {

            view.setBackgroundDrawable(null);
            if (recordState.getFirst()) {
                logoImageView.setVisibility(View.INVISIBLE);
                durationView.setVisibility(View.VISIBLE);
            } else {
                logoImageView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.INVISIBLE);
            }
        } else {
            durationView.setVisibility(recordState.getFirst() ? View.VISIBLE : View.INVISIBLE);
            logoImageView.setVisibility(recordState.getFirst() ? View.INVISIBLE : View.VISIBLE);
        }

        if (inDeleteArea) {
            int sdkInt = Build.VERSION.SDK_INT;
        }
    }

    /**
     * Runs when a dock animation ends or is cancelled: if shouldHide is true and the base class
     * reports the tip shown and not hidden, the translate and scale just animated are undone.
     * Screenshot callers pass false, so their docked pose stays until onScreenshotPickedUp.
     */
    private void restoreViewTransform(View view, boolean shouldHide) {

        if (shouldHide && isTipShown() && !isHidden()) {
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }

    /**
     * Left-edge dock: floating is disabled even when the guard returns early; on the first call
     * after a pick-up it clears canDockRight, starts the shrink-and-slide animation and dims icon
     * and time text to half opacity. The cast requires the logo root to be a FrameLayout.
     */
    @Override
    public void hideLogoLeft(View view) {
        ScreenRecorderApp.getInstance().setFloatingEnabled(false);

        if (!canDockRight) {
            return;
        } else {
            canDockRight = false;
            animateLeftDock(view, true);

            ((AppCompatImageView) ((FrameLayout) view).findViewById(R.id.logo)).setAlpha(0.5f);
            // durationView is dimmed through the field, not looked up in the passed view.
            durationView.setAlpha(0.5f);
        }
    }

    /**
     * Over 500 ms with deceleration, scales the view from 1 to 0.8 in both axes and slides it left
     * by a third of its width. The width is divided as an int before the cast, e.g. 160 px gives
     * -53.
     */
    private void animateLeftDock(View view, boolean shouldHide) {

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnim, scaleYAnim;

        if (recordState.getFirst()) {
            scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f);
            scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f);
        } else {
            scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f);
            scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f);
        }

        // With a single value, the animator starts from the view's current translationX.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationX", new float[]{ ((float) (-view.getWidth() / 3)) });

        animatorSet.setDuration(500L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnim).with(scaleYAnim).with(translateAnim);

        // Cancel and end both run the restore, so an interrupted dock gets the same cleanup as a
        // finished one.
        animatorSet.addListener(new AnimatorListenerAdapter() {

            public void onAnimationCancel(Animator animation) {

                super.onAnimationCancel(animation);
                restoreViewTransform(view, shouldHide);
            }

            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                restoreViewTransform(view, shouldHide);
            }
        });

        animatorSet.start();
    }

    /**
     * Right-edge version of hideLogoLeft, guarded by canDockLeft and sliding the other way.
     */
    @Override
    public void hideLogoRight(View view) {
        ScreenRecorderApp.getInstance().setFloatingEnabled(false);

        if (!canDockLeft) {
            return;
        } else {
            canDockLeft = false;
            animateRightDock(view, true);

            ((AppCompatImageView) ((FrameLayout) view).findViewById(R.id.logo)).setAlpha(0.5f);
            durationView.setAlpha(0.5f);
        }
    }

    /**
     * Same animation as animateLeftDock but slides right by width / 3, e.g. 160 px gives 53.
     */
    private void animateRightDock(View view, boolean shouldHide) {

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnim, scaleYAnim;

        if (recordState.getFirst()) {
            scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f);
            scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f);
        } else {
            scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f);
            scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f);
        }

        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationX", new float[]{ (float) (view.getWidth() / 3) });

        animatorSet.setDuration(500L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnim).with(scaleYAnim).with(translateAnim);

        animatorSet.addListener(new AnimatorListenerAdapter() {

            public void onAnimationCancel(Animator animation) {

                super.onAnimationCancel(animation);
                restoreViewTransform(view, shouldHide);
            }

            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                restoreViewTransform(view, shouldHide);
            }
        });

        animatorSet.start();
    }

    /**
     * The top edge has no guard or animation: it only disables floating and dims icon and time
     * text to half opacity.
     */
    @Override
    protected void hideLogoTop(View view) {
        ScreenRecorderApp.getInstance().setFloatingEnabled(false);

        ((AppCompatImageView) ((FrameLayout) view).findViewById(R.id.logo)).setAlpha(0.5f);
        durationView.setAlpha(0.5f);
    }

    /**
     * Bottom-edge dock guarded by canDockBottom; the view slides down rather than sideways.
     */
    @Override
    protected void hideLogoBottom(View view) {
        ScreenRecorderApp.getInstance().setFloatingEnabled(false);

        if (!canDockBottom) {
            return;
        } else {
            canDockBottom = false;
            animateBottomDock(view, true);

            ((AppCompatImageView) ((FrameLayout) view).findViewById(R.id.logo)).setAlpha(0.5f);
            durationView.setAlpha(0.5f);
        }
    }

    /**
     * Like the side animations but on translationY, by a third of the height, e.g. 120 px gives
     * 40.
     */
    private void animateBottomDock(View view, boolean shouldHide) {

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnim, scaleYAnim;

        if (recordState.getFirst()) {
            scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f);
            scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f);
        } else {
            scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f);
            scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f);
        }

        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY",
                new float[]{ (float) (view.getHeight() / 3) });

        animatorSet.setDuration(500L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnim).with(scaleYAnim).with(translateAnim);

        animatorSet.addListener(new AnimatorListenerAdapter() {

            public void onAnimationCancel(Animator animation) {

                super.onAnimationCancel(animation);
                restoreViewTransform(view, shouldHide);
            }

            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                restoreViewTransform(view, shouldHide);
            }
        });

        animatorSet.start();
    }

    /**
     * Parks the logo at the left edge: enables floating, marks minimized, stops the alternation,
     * swaps the time text for the minimize icon rotated 180 degrees, and shifts the view left by
     * 57% of its width, e.g. 100 px gives -57, at half opacity.
     */
    @Override
    protected void showLogoLeft(View view) {
        ScreenRecorderApp.getInstance().setFloatingEnabled(true);
        minimized = true;

        setOverlayTypeO();
        // The minimize drawable replaces the round record background; onLogoPickedUp puts
        // bg_float_record_circle back.
        durationView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_float_window_min));
        durationView.setText("");

        durationView.setRotation(180.0f);
        view.setTranslationX((float) (-view.getWidth()) * 0.57f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);

        ((AppCompatImageView) ((FrameLayout) view).findViewById(R.id.logo)).setAlpha(0.5f);
        durationView.setAlpha(0.5f);
    }

    /**
     * Right-edge version: same steps with a positive 57% shift; the rotation is left untouched
     * here.
     */
    @Override
    protected void showLogoRight(View view) {
        ScreenRecorderApp.getInstance().setFloatingEnabled(true);
        minimized = true;

        setOverlayTypeO();
        durationView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_float_window_min));
        durationView.setText("");

        view.setTranslationX((float) view.getWidth() * 0.57f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);

        ((AppCompatImageView) ((FrameLayout) view).findViewById(R.id.logo)).setAlpha(0.5f);
        durationView.setAlpha(0.5f);
    }

    /**
     * The top edge only dims icon and time text; it neither sets minimized nor moves the view.
     */
    @Override
    protected void showLogoTop(View view) {
        ((AppCompatImageView) ((FrameLayout) view).findViewById(R.id.logo)).setAlpha(0.5f);
        durationView.setAlpha(0.5f);
    }

    /**
     * Bottom-edge version: the icon is rotated 90 degrees and the view shifted down by 57% of its
     * height.
     */
    @Override
    protected void showLogoBottom(View view) {
        ScreenRecorderApp.getInstance().setFloatingEnabled(true);
        minimized = true;

        setOverlayTypeO();
        durationView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_float_window_min));
        durationView.setText("");

        durationView.setRotation(90.0f);
        view.setTranslationY((float) view.getHeight() * 0.57f);
        // Scale is forced back to 1, overriding the 0.8 left by a dock animation.
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);

        ((AppCompatImageView) ((FrameLayout) view).findViewById(R.id.logo)).setAlpha(0.5f);
        durationView.setAlpha(0.5f);
    }

    /**
     * Screenshot docking reuses the logo animations with shouldHide false, so restoreViewTransform
     * never resets them; the view is also dimmed to half opacity.
     */
    @Override
    protected void hideScreenshotLeft(View view) {
        animateLeftDock(view, false);
        view.setAlpha(0.5f);
    }

    @Override
    protected void hideScreenshotRight(View view) {
        animateRightDock(view, false);
        view.setAlpha(0.5f);
    }

    /**
     * The top edge only dims the screenshot view, with no animation.
     */
    @Override
    protected void hideScreenshotTop(View view) {
        view.setAlpha(0.5f);
    }

    @Override
    protected void hideScreenshotBottom(View view) {
        animateBottomDock(view, false);
        view.setAlpha(0.5f);
    }

    /**
     * Opens the top menu: collapses the logo root with scaleX 0, dims this menu's time text unless
     * recording is paused (then the timer owns its color), hides the logo content, animates the
     * buttons in, marks the menu active and switches its button set. The flag must be set before
     * startScreenshotSnap, which skips inactive menus.
     */
    @Override
    protected void onTopSideShown(View view) {
        logoMenuView.setScaleX(0);
        if (!recordState.getFirst() || !recordState.getSecond()) {
            topDurationView.setTextColor(dimTextColor);
        }
        durationView.setVisibility(View.GONE);
        logoImageView.setVisibility(View.INVISIBLE);

        animateTopButtons(true);
        topMenuActive = true;

        startScreenshotSnap(recordState.getFirst());
    }

    /**
     * Same steps as onTopSideShown, for the bottom menu.
     */
    @Override
    protected void onBottomSideShown(View view) {
        logoMenuView.setScaleX(0);
        if (!recordState.getFirst() || !recordState.getSecond()) {
            bottomDurationView.setTextColor(dimTextColor);
        }
        durationView.setVisibility(View.GONE);
        logoImageView.setVisibility(View.INVISIBLE);

        animateBottomButtons(true);
        bottomMenuActive = true;

        startScreenshotSnap(recordState.getFirst());
    }

    /**
     * Same steps as onTopSideShown, for the left menu.
     */
    @Override
    public void onLeftSideShown(View view) {
        logoMenuView.setScaleX(0);
        if (!recordState.getFirst() || !recordState.getSecond()) {
            leftDurationView.setTextColor(dimTextColor);
        }
        durationView.setVisibility(View.GONE);
        logoImageView.setVisibility(View.INVISIBLE);
        animateLeftButtons(true);
        leftMenuActive = true;
        startScreenshotSnap(recordState.getFirst());
    }

    /**
     * Same steps as onTopSideShown, for the right menu.
     */
    @Override
    public void onRightSideShown(View view) {

        logoMenuView.setScaleX(0);
        if (recordState.getFirst() && recordState.getSecond()) {

        } else {
            rightDurationView.setTextColor(dimTextColor);
        }
        durationView.setVisibility(View.GONE);
        logoImageView.setVisibility(View.INVISIBLE);
        animateRightButtons(true);
        rightMenuActive = true;

        startScreenshotSnap(recordState.getFirst());
    }

    /**
     * Closes the top and bottom menus: logo content follows the first flag, open menus animate
     * their buttons out, and both flags clear; left and right are closed by onLogoReset.
     */
    @Override
    protected void onLogoShown(View view) {
        durationView.setVisibility(recordState.getFirst() ? View.VISIBLE : View.GONE);
        logoImageView.setVisibility(recordState.getFirst() ? View.INVISIBLE : View.VISIBLE);

        if (topMenuActive) {
            animateTopButtons(false);
        }
        if (bottomMenuActive) {
            animateBottomButtons(false);
        }
        topMenuActive = false;
        bottomMenuActive = false;
    }

    /**
     * Closes the left and right menus and sets the passed view's width scale back to 1; top and
     * bottom are handled in onLogoShown.
     */
    @Override
    public void onLogoReset(View view) {
        view.setScaleX(1);
        durationView.setVisibility(recordState.getFirst() ? View.VISIBLE : View.GONE);
        logoImageView.setVisibility(recordState.getFirst() ? View.INVISIBLE : View.VISIBLE);

        if (leftMenuActive) {
            animateLeftButtons(false);
        }
        if (rightMenuActive) {
            animateRightButtons(false);
        }
        leftMenuActive = false;
        rightMenuActive = false;
    }

    // While recording, only the recording buttons (index 4 and up) are animated; otherwise the first four
    private void animateBottomButtons(final boolean toShowButtons) {

        // Example: while recording with eight buttons, i runs from 4 to 7; idle runs 0 to 3. The
        // base class's offset arrays are read with the same i, so they need at least as many
        // entries as the list.
        int initial = recordState.getFirst() ? 4 : 0;
        int end = recordState.getFirst() ? bottomButtons.size() : 4;

        for (int i = initial; i < end; i++) {
            View button = bottomButtons.get(i);
            // Made visible first so buttons left GONE by an earlier close can animate in.
            button.setVisibility(View.VISIBLE);

            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnim;

            // Showing slides from the offset to the button's place and enables clicks; hiding
            // slides back out and disables them, since a view animation moves only the drawing,
            // not the touch area.
            if (toShowButtons) {
                translateAnim = new TranslateAnimation(topShadowX[i], 0, topShadowY[i], 0);
                button.setClickable(true);
                button.setFocusable(true);
            } else {
                translateAnim = new TranslateAnimation(0, topShadowX[i], 0, topShadowY[i]);
                button.setClickable(false);
                button.setFocusable(false);
            }

            // fillAfter keeps the last frame after the 100 ms run; the end listener then marks
            // hidden buttons GONE.
            translateAnim.setFillAfter(true);
            translateAnim.setDuration(100);
            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!toShowButtons) {
                        button.setVisibility(View.GONE);
                    }
                }
            });
            animationSet.addAnimation(translateAnim);
            button.startAnimation(animationSet);
        }

    }

    private void animateTopButtons(final boolean toShowButtons) {

        // Same scheme as animateBottomButtons for the top menu, reading bottomShadowX and
        // bottomShadowY.
        int initial = recordState.getFirst() ? 4 : 0;
        int end = recordState.getFirst() ? topButtons.size() : 4;
        for (int i = initial; i < end; i++) {
            View button = topButtons.get(i);
            button.setVisibility(View.VISIBLE);

            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnim;

            if (toShowButtons) {
                translateAnim = new TranslateAnimation(bottomShadowX[i], 0, bottomShadowY[i], 0);
                button.setClickable(true);
                button.setFocusable(true);
            } else {
                translateAnim = new TranslateAnimation(0, bottomShadowX[i], 0, bottomShadowY[i]);
                button.setClickable(false);
                button.setFocusable(false);
            }

            translateAnim.setFillAfter(true);
            translateAnim.setDuration(100);
            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!toShowButtons) {
                        button.setVisibility(View.GONE);
                    }
                }
            });
            animationSet.addAnimation(translateAnim);
            button.startAnimation(animationSet);
        }
    }

    private void animateLeftButtons(final boolean toShowButtons) {

        // Same scheme for the left menu; leftShadowX gives the X offset and rightShadowX the Y
        // offset.
        int initial = recordState.getFirst() ? 4 : 0;
        int end = recordState.getFirst() ? leftButtons.size() : 4;
        for (int i = initial; i < end; i++) {
            View button = leftButtons.get(i);
            button.setVisibility(View.VISIBLE);

            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnim;

            if (toShowButtons) {
                translateAnim = new TranslateAnimation(leftShadowX[i], 0, rightShadowX[i], 0);
                button.setClickable(true);
                button.setFocusable(true);
            } else {
                translateAnim = new TranslateAnimation(0, leftShadowX[i], 0, rightShadowX[i]);
                button.setClickable(false);
                button.setFocusable(false);
            }

            translateAnim.setFillAfter(true);
            translateAnim.setDuration(100);
            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!toShowButtons) {
                        button.setVisibility(View.GONE);
                    }
                }
            });
            animationSet.addAnimation(translateAnim);
            button.startAnimation(animationSet);
        }
    }

    private void animateRightButtons(final boolean toShowButtons) {

        // Same scheme for the right menu; leftShadowY gives the X offset and rightShadowY the Y
        // offset.
        int initial = recordState.getFirst() ? 4 : 0;
        int end = recordState.getFirst() ? rightButtons.size() : 4;
        for (int i = initial; i < end; i++) {
            View button = rightButtons.get(i);
            button.setVisibility(View.VISIBLE);

            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnim;

            if (toShowButtons) {
                translateAnim = new TranslateAnimation(leftShadowY[i], 0, rightShadowY[i], 0);
                button.setClickable(true);
                button.setFocusable(true);
            } else {
                translateAnim = new TranslateAnimation(0, leftShadowY[i], 0, rightShadowY[i]);
                button.setClickable(false);
                button.setFocusable(false);
            }

            translateAnim.setFillAfter(true);
            translateAnim.setDuration(100);
            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!toShowButtons) {
                        button.setVisibility(View.GONE);
                    }
                }
            });
            animationSet.addAnimation(translateAnim);
            button.startAnimation(animationSet);
        }
    }

    /**
     * Tears down only when isAppWindowMode is true and the context is an Activity or a Service;
     * otherwise nothing happens. Teardown stops the alternation, clears left and right button
     * animations, drops the timer so the next createIdleTimer builds a new one, drops the listener
     * and sets isSuspended.
     */
    @Override
    protected void onDismissed() {

        if (!isAppWindowMode()
                || !((getContext() instanceof Activity) || (getContext() instanceof Service))) {
        } else {
            setOverlayTypeO();
            initScreenshotParams();
            timer = null;
            listener = null;
            isSuspended = true;
        }
    }

    /**
     * Clears running view animations on the left and right buttons, skipping null entries and
     * lists not yet built; the top and bottom lists are not touched.
     */
    private void initScreenshotParams() {

        if (leftButtons != null) {
            for (int i = 0; i < leftButtons.size(); i++) {
                View button = leftButtons.get(i);
                if (button != null) {
                    button.clearAnimation();
                }
            }
        }

        if (rightButtons != null) {
            for (int i = 0; i < rightButtons.size(); i++) {
                View button = rightButtons.get(i);
                if (button != null) {
                    button.clearAnimation();
                }
            }
        }
    }

}
